/*
 * Doc-node desktop item whose constructor sets itemType to 3, docNodeType to 1 and docNodeAction
 * to 0.
 */
package com.telviza.softhub;

/**
 * LocalDesktopDocNode
 */
public class LocalDesktopDocNode extends LocalDesktopItemBase
{
	public int	docNodeType   = 0;
	public int	docNodeAction;
	
	
	public LocalDesktopDocNode()
	{
		this.docNodeType = 1;
		this.itemType 	 = 3;
		this.docNodeAction = 0;
	}
}

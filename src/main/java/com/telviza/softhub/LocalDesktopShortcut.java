/*
 * Shortcut desktop item whose constructor sets itemType to 1; it adds a shortcutType field.
 */
package com.telviza.softhub;

/**
 * LocalDesktopShortcut
 */

public class LocalDesktopShortcut extends LocalDesktopItemBase
{
	public int	  shortcutType;	
	
	public LocalDesktopShortcut()
	{
		this.itemType = 1;//1:shortcut 
	}
}

/*
 * Common fields of local desktop items; itemType stays 2 unless a subclass constructor overrides
 * it.
 */
package com.telviza.softhub;

/**
 * LocalDesktopItemBase
 */
public class LocalDesktopItemBase 
{
	public String title;
	public int  id;			
	public int  itemType = 2;//1:shortcut 3:docNode
}

/*
 * Plain data holder for an application: a title plus id, catID and appType, each int defaulting to
 * 0.
 */
package com.telviza.softhub;

/**
 * An application item
 */
public class ApplicationItem 
{
	public String title;
	public int 	  id = 0;
	public int 	  catID = 0;
	public int 	  appType = 0;
}

/*
 * Holds a catalog's title, id, parent id and its list of applications, keeping at most one
 * application per id.
 */
package com.telviza.softhub;

import java.util.ArrayList;

/**
 * A catalog item
 */
public class CatalogItem
{
	public String  				   title;
	public ArrayList<ApplicationItem> appList = new ArrayList<ApplicationItem>();
	public int 					   id = 0;
	public int 					   parent = 0;
	
	/****************************************************************************
	 * AddApplication
	 * @param application application
	 *************************************************************************/
	public void AddApplication(ApplicationItem application)
	{
		for(int i=0;i<this.appList.size();i++)
		{
			// On a duplicate id the item already in the list stays and the new one is dropped;
			// adding id 5 twice keeps only the first. Each add scans the whole list.
			if(this.appList.get(i).id == application.id)
				return;
		}
		appList.add(application);
	}
	
	/****************************************************************************
	 * FoundApplicationByID
	 * @param programID programID
	 * @return ApplicationItem
	 *************************************************************************/
	public ApplicationItem FoundApplicationByID(int programID)
	{
		for(int i=0;i<this.appList.size();i++)
		{
			if(this.appList.get(i).id == programID)
			{
				return this.appList.get(i);
			}
		}
		// Returns null when no id matches, including when the list is empty, so callers must check
		// the result.
		return null;
	}
}

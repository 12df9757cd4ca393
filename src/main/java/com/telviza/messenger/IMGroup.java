/*
 * A named contact group with organization and group IDs, holding IMFriend entries in insertion
 * order; the contact list adapter reads its count and members by position.
 */
package com.telviza.messenger;

import java.util.ArrayList;

/**
 * 	我的好友组类
 * 
 */


public class IMGroup {
	public String groupName;//组名
	public String groupDesc;//说明
	public int orgID      = 0;//所属组织ID
	public int groupID    = 0;//好友组ID
	
	public ArrayList<IMFriend> friendArray = new ArrayList<IMFriend>();
	
	public int getCount()
	{
		return friendArray.size();
	}
	public IMFriend getFriend(int Index)
	{
		return friendArray.get(Index);
	}
	
	
	public void addFriend(IMFriend friend)
	{
		friendArray.add(friend);
	}
}

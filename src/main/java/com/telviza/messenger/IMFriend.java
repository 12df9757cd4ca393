/*
 * Holds one contact's identity, icon, status and group, plus the list of messages exchanged with
 * them, and answers list-display questions from that list. The unread count compares each stored
 * message's ID against lastMessageReadID, which refreshLastUnreadTime raises to the newest
 * message's ID. When messageArray is empty, the last-message text and date come from lastMsgStr
 * and lastMsgDate instead.
 */
package com.telviza.messenger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 	我的好友信息类
 * 
 */

public class IMFriend {

	public String userName;//好友名
	
	public ArrayList<IMMessageItem> messageArray = new ArrayList<IMMessageItem>();//与自己的消息记录
	
	/**
	 * Messages whose ID is above this value count as unread. It starts at 0, so a message built
	 * with ID 0 is never counted.
	 */
	int lastMessageReadID = 0;//最后读消息的ID
	
	/**
	 * These fallbacks are returned by getLastMessage and the date getters only while messageArray
	 * is empty.
	 */
	public String lastMsgStr = null;
	public Date   lastMsgDate = null;
	
	public int userID    		= 0;//好友ID
	
	public int iconID    		= 0;//图标ID
	public int status    		= 0;
	public int groupID   		= 0;//好友组ID
	
	/**
	 * When true, this entry stands for a whole group. The adapter then shows a group suffix and
	 * group icon, and FriendListActivity passes userID as the group ID.
	 */
	boolean groupVirtualUser = false;//是否为组类型用户
	
	public int getUnreadMessageCount(){
		//计算未读消息
		int unreadMessageCount = 0;
		int messageCount = messageArray.size();
		// Walks every message whatever its order. With IDs 3, 4, 5 and lastMessageReadID 3, the
		// result is 2.
		for(int i = 0;i < messageCount; ++i)
		{
			IMMessageItem mi = messageArray.get(messageCount-i-1);
			if(mi.messageID > lastMessageReadID )
				++unreadMessageCount;
		}
		return unreadMessageCount;
	}
	
	/**
	 * Marks messages read by taking the last appended message's ID. If messages were appended in
	 * creation order, the unread count then drops to 0. An empty list leaves the value unchanged.
	 */
	public void refreshLastUnreadTime()
	{
		if(messageArray.size() > 0 )
			lastMessageReadID = messageArray.get(messageArray.size() -1).messageID;
	}
	
	public void appendMessage(IMMessageItem immi)
	{
		messageArray.add(immi);
		
	}
	
	public boolean isGroupVirtualUser(){ return groupVirtualUser;}
	
	public void SetGroupVirtualUser(boolean flg)
	{
		groupVirtualUser = flg;
	}

	public String getLastMessage()
	{
		if(messageArray.size() == 0)
		{
			if(lastMsgStr != null)
				return lastMsgStr;
			return "";
		}
		return messageArray.get(messageArray.size()-1).messageContent;
	}
	/**
	 * The pattern gives month-day and 24-hour time with no year. The result is an empty string
	 * when there are no messages and no lastMsgDate.
	 */
	public String getlastMesageDateStr()
	{
		String dateStr = "";
		if(messageArray.size() == 0)
		{
			if(lastMsgDate != null)
			{
				SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd HH:mm:ss");      
				dateStr  = formatter.format(lastMsgDate);
			}
			return dateStr;
		}
		SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd HH:mm:ss");      
		dateStr  = formatter.format(messageArray.get(messageArray.size()-1).messageDate);
		
		return dateStr;
	}
	/**
	 * Returns null when neither a message nor lastMsgDate is available.
	 */
	public Date getlastMesageDate()
	{
		if(messageArray.size() == 0)
		{
			if(lastMsgDate != null)
				return lastMsgDate;
			return null;
		}
		
		return messageArray.get(messageArray.size()-1).messageDate;
	}
}

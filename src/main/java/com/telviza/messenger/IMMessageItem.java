/*
 * Represents one chat message: its type, which side sent it, text or media reference, timestamp,
 * and the two IMFriend endpoints. Each constructed item takes the next value of a static counter
 * as its local messageID. IMFriend compares that ID when counting unread messages.
 */
package com.telviza.messenger;

import java.util.Date;

public class IMMessageItem {

	public static final int MESSAGE_TYPE_TEXT   = 0;//文本消息
	public static final int MESSAGE_TYPE_IMAGE  = 1;//图片消息
	public static final int MESSAGE_TYPE_AUDIO  = 2;
	public static final int MESSAGE_TYPE_VIDEO  = 3;
	
	public static final int MESSAGE_OWNER_TYPE_SYSTEM  = 0;
	public static final int MESSAGE_OWNER_TYPE_ME     = 1;
	public static final int MESSAGE_OWNER_TYPE_FRIEND = 2;
	
	/**
	 * This counter is shared by all instances and bumped by every constructor call, so IDs start
	 * at 0 and rise by one per item in the process.
	 */
	static int messageIDBase = 0;
	public int messageServerDBID =0;//服务器数据库ID
	
	public int messageID         = 0;//消息ID
	public boolean groupMessage = false;//是否组消息
	public int messageType      = MESSAGE_TYPE_TEXT;
	
	public int messageOwnerType;//1-为自己消息;2-好友消息
	public String messageContent;//消息内容
	public String resFileName;
	public String resPath;
	public Date   messageDate;
	public String   mediaIDStr;//图片UUID名
	
	
	public int getMessageID()
	{
		return messageID;
	}
	public IMMessageItem()
	{
		messageID = messageIDBase++;
	}
	
	public IMFriend fromUser = null;
	public IMFriend toUser = null;
	
	
	/**
	 * The ID getters dereference toUser or fromUser, so that endpoint must be assigned first,
	 * either directly or through a setter.
	 */
	public int getToUserID()
	{
		return toUser.userID;
	}
	public int getFromUserID()
	{
		return fromUser.userID; 
	}
	public int getToUserGroupID()
	{
		return toUser.groupID;
	}
	public int getFromUserGroupID()
	{
		return fromUser.groupID; 
	}
	
	/**
	 * Each setter creates a bare IMFriend placeholder on first use, so a message can carry
	 * endpoint IDs without a full contact object.
	 */
	public void setToUserID(int value)
	{
		if(toUser == null)
			toUser = new IMFriend();
		toUser.userID = value;
	}


	public void setFromUserID(int value)
	{
		if(fromUser == null)
			fromUser = new IMFriend();
		fromUser.userID = value;

	}
	public void setToUserGroupID(int value)
	{
		if(toUser == null)
			toUser = new IMFriend();
		toUser.groupID = value;
	}


	public void setFromUserGroupID(int value)
	{
		if(fromUser == null)
			fromUser = new IMFriend();
		fromUser.groupID = value;

	}
}

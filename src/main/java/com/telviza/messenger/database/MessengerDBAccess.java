/*
 * Stores chat messages in, and reads them back from, the local SQLite database opened through a
 * MessengerSQLiteOpenHelper, converting between table rows and IMMessageItem objects. Each method
 * takes the helper as an argument, opens a database from it and runs one insert, delete or query,
 * and most then close that database before returning. Message times are written as text with the
 * pattern yyyy-MM-dd HH:mm:ss.sss and parsed back with the same pattern, so writers and readers
 * must keep those patterns in step. The group flag is stored as 1 or 0, and readers turn only 1
 * back into true.
 */
package com.telviza.messenger.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telviza.messenger.IMMessageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessengerDBAccess {

	
	/**
	 * Writes one message row owned by accountUserID and returns the id SQLite gave it, which is
	 * the value the query methods later load into messageID. It returns 0 if the follow-up query
	 * yields no row.
	 */
	public static int insertMessage(int accountUserID,IMMessageItem ii,MessengerSQLiteOpenHelper myHelper){

		SQLiteDatabase smdb = myHelper.getWritableDatabase();
		ContentValues v = new ContentValues();

		v.put("accountUserID", accountUserID);
		v.put("serverDBID",ii.messageServerDBID);
		v.put("fromUserID",ii
				.getFromUserID());
		v.put("toUserID",ii
				.getToUserID());
		v.put("fromUserGroupID",ii
				.getFromUserGroupID());
		v.put("toUserGroupID",ii
				.getToUserGroupID());
		v.put("groupMessage",ii
				.groupMessage ? 1 : 0);
		v.put("messageContent",ii
				.messageContent);
		
		// messageDateTime
		SimpleDateFormat formatter1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.sss", Locale.SIMPLIFIED_CHINESE);	
		// The fields are zero-padded and run from year down to second, so the stored text sorts in
		// time order, which the max(messageDateTime) in queryUserLastMessageList depends on.
		v.put("messageDateTime",formatter1.format(ii.messageDate));
		
		smdb.insert("UserMessageHistoryT", "id", v);
		v.clear();
		int  dbMessageID=0;
		// last_insert_rowid() reports the rowid of the latest insert on this connection, so it
		// must run on smdb before the database is closed. The FROM clause repeats that same value
		// once per table row, and only the first row is read.
		String sql="select last_insert_rowid() from UserMessageHistoryT";
		
		Cursor mCursor=smdb.rawQuery(sql, null);
		if (mCursor.moveToFirst()) {
			dbMessageID=mCursor.getInt(0);
		}
		mCursor.close();
		smdb.close();	
		return dbMessageID;
	}
	

	
	/**
	 * Removes the row whose id equals messageDBId from UserMessageT; accountUserID plays no part
	 * in the match.
	 */
	public static void deletetMessage(int accountUserID,int messageDBId,MessengerSQLiteOpenHelper myHelper){
		
		SQLiteDatabase smdb = myHelper.getWritableDatabase();
		String[] arr = new String[1];
		arr[0] = String.valueOf(messageDBId);
		smdb.delete("UserMessageT", "id=?", arr);
		
	}

	 /**
	  * Loads the newest rowCount messages of one conversation for accountUserID and returns them
	  * oldest first. For a group chat it matches rows sent to toGroupID/toUserID with
	  * groupMessage=1; otherwise it matches messages in both directions between the from and to
	  * pairs with groupMessage=0.
	  */
	 public static ArrayList<IMMessageItem> queryUserMessageList(MessengerSQLiteOpenHelper myHelper,int accountUserID,int toGroupID,int toUserID,int fromGroupID,int fromUserID,boolean isGroupMsg,Date beforDateTime,int rowCount) 
	 {
		 ArrayList<IMMessageItem> resultList= new ArrayList<IMMessageItem>();
		 SQLiteDatabase smdb = myHelper.getReadableDatabase();	
		 String whereStr;
		 if(isGroupMsg) {
			 whereStr=" accountUserID=? and  toUserGroupID=? and toUserID=? and groupMessage=1  ";
		 }else {
			 whereStr=" accountUserID=? and ((fromUserGroupID=? and fromUserID=?  and toUserGroupID=? and toUserID=?) or (fromUserGroupID=? and fromUserID=?  and toUserGroupID=? and toUserID=?)   ) and groupMessage=0  ";
		 }
		 
		 String[] whereArgs;
		 
		 if(isGroupMsg) {
			 whereArgs = new String[3]; 
			 whereArgs[0]=String.valueOf(accountUserID);
			 whereArgs[1]=String.valueOf(toGroupID);
			 whereArgs[2]=String.valueOf(toUserID);
		 }else {
			 // Args 1 to 4 fill the first bracket as from (fromGroupID, fromUserID) to (toGroupID,
			 // toUserID), and args 5 to 8 fill the second bracket with the pairs swapped, so
			 // messages sent by either side match. The order here must follow the placeholder
			 // order in whereStr.
			 whereArgs = new String[9]; 
			 whereArgs[0]=String.valueOf(accountUserID);
			 whereArgs[1]=String.valueOf(fromGroupID);
			 whereArgs[2]=String.valueOf(fromUserID);
			 
			 whereArgs[3]=String.valueOf(toGroupID);
			 whereArgs[4]=String.valueOf(toUserID);
			 whereArgs[5]=String.valueOf(toGroupID);
			 whereArgs[6]=String.valueOf(toUserID);
			 
			 whereArgs[7]=String.valueOf(fromGroupID);
			 whereArgs[8]=String.valueOf(fromUserID);
		 }
		 
		 String returnRows;
		 returnRows=String.valueOf(rowCount);
		 
		 // Ordering by id descending with a limit keeps the newest rows; with ids 1 to 20 and
		 // rowCount 5, the cursor yields 20, 19, 18, 17, 16.
		 Cursor myCursor=smdb.query("UserMessageHistoryT", null, whereStr,   
				   whereArgs, null, null, "id desc",returnRows);
		 int fromIDIndex=myCursor.getColumnIndex("id");
		 int messageContentIndex=myCursor.getColumnIndex("messageContent");
		 
		 int fromUserGroupIDIndex=myCursor.getColumnIndex("fromUserGroupID");
		 int fromUserIDIndex=myCursor.getColumnIndex("fromUserID");
		 
		 int toUserGroupIDIndex=myCursor.getColumnIndex("toUserGroupID");
		 int toUserIDIndex=myCursor.getColumnIndex("toUserID");
		 
		 int groupMessage=myCursor.getColumnIndex("groupMessage");
		 
		 int messageDateTimeIndex=myCursor.getColumnIndex("messageDateTime");
		 myCursor.moveToFirst();  
		    while (myCursor.isAfterLast() == false) {  
		    	IMMessageItem pMessageItem=new IMMessageItem();
		    	// Inserting at index 0 reverses the cursor order, so the example above becomes
		    	// [16, 17, 18, 19, 20], oldest first.
		    	resultList.add(0,pMessageItem);
		    	
		    	pMessageItem.messageID=myCursor.getInt(fromIDIndex);
		    	pMessageItem.messageContent=myCursor.getString(messageContentIndex);
		    	pMessageItem.setFromUserGroupID(myCursor.getInt(fromUserGroupIDIndex));
		    	pMessageItem.setFromUserID(myCursor.getInt(fromUserIDIndex));
		    	pMessageItem.setToUserGroupID(myCursor.getInt(toUserGroupIDIndex));
		    	pMessageItem.setToUserID(myCursor.getInt(toUserIDIndex));
		    	
		    	if (myCursor.getInt(groupMessage)==1)
		    	{
		    		pMessageItem.groupMessage=true;
		    	}else
		    	{
		    		pMessageItem.groupMessage=false;
		    	}
		    	
		    	String myDate=myCursor.getString(messageDateTimeIndex);
		    	
		    	// A text that fails to parse is ignored, so that item keeps messageDate untouched
		    	// and the rest of the rows still load.
		    	try
		   		{	   			
		    		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.SIMPLIFIED_CHINESE);   			
		    		Date d = parser.parse(myDate);
		    		pMessageItem.messageDate=d;
		   		}catch (Exception e)
		   		{
		   			
		   		}
		    	
		    	myCursor.moveToNext();  
		    }  
		    myCursor.close();  
		    smdb.close();	
		return resultList;
	}
	
/**
 * Instance method, unlike its neighbours: it queries UserMessageT with a filter on group messages
 * and messageDateTime, ordered ascending and limited to rowCount, and it adds rows in cursor
 * order. It does not fill messageDate.
 */
public ArrayList<IMMessageItem> queryUserGroupMessageList(int accountUserID,MessengerSQLiteOpenHelper myHelper,Long endTimestamp, int rowCount ) {
		
		ArrayList<IMMessageItem> resultList= new ArrayList<IMMessageItem>();
		SQLiteDatabase smdb = myHelper.getReadableDatabase();	
		
		String whereStr="accountUserID=? and toUserGroupID=? and groupMessage=1 and messageDateTime<? ";
		String[] whereArgs = new String[1]; 
		whereArgs[0]=String.valueOf(endTimestamp);
		String returnRows;
		returnRows=String.valueOf(rowCount);
		
		Cursor myCursor=smdb.query("UserMessageT", null, whereStr,   
				   whereArgs, null, null, "messageDateTime asc",returnRows);
		int fromIDIndex=myCursor.getColumnIndex("id");
		int messageContentIndex=myCursor.getColumnIndex("messageContent");
		int fromUserGroupIDIndex=myCursor.getColumnIndex("fromUserGroupID");
		int fromUserIDIndex=myCursor.getColumnIndex("fromUserID");
		 
		int toUserGroupIDIndex=myCursor.getColumnIndex("toUserGroupID");
		int toUserIDIndex=myCursor.getColumnIndex("toUserID");
		
		int groupMessage=myCursor.getColumnIndex("groupMessage");
		 
		myCursor.moveToFirst();  
		    while (myCursor.isAfterLast() == false) {  
		    	IMMessageItem pMessageItem=new IMMessageItem();
		    	resultList.add(pMessageItem);
		    	pMessageItem.messageContent=myCursor.getString(messageContentIndex);
		    	pMessageItem.messageID=myCursor.getInt(fromIDIndex);
		    	
		    	pMessageItem.setFromUserGroupID(myCursor.getInt(fromUserGroupIDIndex));
		    	pMessageItem.setFromUserID(myCursor.getInt(fromUserIDIndex));
		    	pMessageItem.setToUserGroupID(myCursor.getInt(toUserGroupIDIndex));
		    	pMessageItem.setToUserID(myCursor.getInt(toUserIDIndex));
		    	
		    	if (myCursor.getInt(groupMessage)==1)
		    	{
		    		pMessageItem.groupMessage=true;
		    	}else
		    	{
		    		pMessageItem.groupMessage=false;
		    	}
		    	myCursor.moveToNext();  
		    }  
		    myCursor.close();  
		    smdb.close();	
		return resultList;
	}
	
	/**
	 * Returns the latest message of each sender for accountUserID. Subquery b groups rows by
	 * sender user, sender group and group flag and keeps the highest messageDateTime; with a
	 * single max() SQLite takes the bare toUserID and toUserGroupID from the row holding that
	 * maximum. The join then keeps the rows of a matching those values, so a sender with messages
	 * at 10:00 and 10:05 yields only the 10:05 row, and two rows tied on the latest time both come
	 * back.
	 */
	public static ArrayList<IMMessageItem> queryUserLastMessageList(int accountUserID,MessengerSQLiteOpenHelper myHelper,long endTimestamp, int rowCount ) {
		
		ArrayList<IMMessageItem> resultList= new ArrayList<IMMessageItem>();
		SQLiteDatabase smdb = myHelper.getReadableDatabase();	
		
		String sqlStr="select * "+ 
		 "  from UserMessageHistoryT a, (select fromUserID,fromUserGroupID,toUserID,toUserGroupID,groupMessage,max(messageDateTime)"+
		 " as messageDateTime  from "+ 
		 " UserMessageHistoryT group by fromUserID,fromUserGroupID,groupMessage) b "+ 
		 " where "+
		 " a.accountUserID=? and "+
		 "a.fromUserID=b.fromUserID"+ 
		 " and a.fromUserGroupID=b.fromUserGroupID"+ 
		 " and  a.toUserID=b.toUserID and a.toUserGroupID=b.toUserGroupID "+ 
		 " and a.groupMessage=b.groupMessage and a.messageDateTime=b.messageDateTime ";
		String[] whereArgs = new String[1]; 
		whereArgs[0]=String.valueOf(accountUserID);
		String returnRows;
		returnRows=String.valueOf(rowCount);
		
		Cursor myCursor=smdb.rawQuery(sqlStr
				   , whereArgs);
		// select * returns same-named columns from both a and b, but the join makes those columns
		// equal, so whichever copy getColumnIndex finds gives the same value; id and
		// messageContent exist only in a.
		int fromIDIndex=myCursor.getColumnIndex("id");
		int messageContentIndex=myCursor.getColumnIndex("messageContent");
		int fromUserGroupIDIndex=myCursor.getColumnIndex("fromUserGroupID");
		int fromUserIDIndex=myCursor.getColumnIndex("fromUserID");
		 
		int toUserGroupIDIndex=myCursor.getColumnIndex("toUserGroupID");
		int toUserIDIndex=myCursor.getColumnIndex("toUserID");
		
		int groupMessage=myCursor.getColumnIndex("groupMessage");		
		int messageDateTimeIndex=myCursor.getColumnIndex("messageDateTime");
		 
		myCursor.moveToFirst();  
		    while (myCursor.isAfterLast() == false) {  
		    	IMMessageItem pMessageItem=new IMMessageItem();
		    	resultList.add(pMessageItem);	    	
		    	
		    	pMessageItem.messageID=myCursor.getInt(fromIDIndex);
		    	pMessageItem.messageContent=myCursor.getString(messageContentIndex);
		    	pMessageItem.setFromUserGroupID(myCursor.getInt(fromUserGroupIDIndex));
		    	pMessageItem.setFromUserID(myCursor.getInt(fromUserIDIndex));
		    	pMessageItem.setToUserGroupID(myCursor.getInt(toUserGroupIDIndex));
		    	pMessageItem.setToUserID(myCursor.getInt(toUserIDIndex));
		    	
		    	if (myCursor.getInt(groupMessage)==1)
		    	{
		    		pMessageItem.groupMessage=true;
		    	}else
		    	{
		    		pMessageItem.groupMessage=false;
		    	}
		    	
		    	String myDate=myCursor.getString(messageDateTimeIndex);
		    	
		    	try
		   		{	   			
		    		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.SIMPLIFIED_CHINESE);   			
		    		Date d = parser.parse(myDate);
		    		pMessageItem.messageDate=d;
		   		}catch (Exception e)
		   		{
		   			
		   		}
		    	
		    	myCursor.moveToNext();  
		    }  
		    myCursor.close();  
		    smdb.close();	
		return resultList;
	}
}

/*
 * A named list of issue entries plus the rules for adding to it. A text entry from the author of
 * the newest text entry overwrites that entry; other entries are appended, and voice entries can
 * be inserted in time order. Entry times are strings: addIssueItem(ResAttachmentIssueItem) stamps
 * them as "yyyy-MM-dd HH:mm:ss", a fixed-width format whose string order follows time order.
 */
package com.telviza.android;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ResAttachmentPropertyItem {

	public String name;
	public ArrayList<ResAttachmentIssueItem> issueItemsArray = new ArrayList<ResAttachmentIssueItem>();
	public static final String SYSTEM_ISSUE_USER_NAME = "";
	
	/**
	 * Returns "" when the list is empty.
	 */
	public String GetFirstIssue(){
		if (issueItemsArray.size() == 0)
			return "";
		
		return issueItemsArray.get(0).content;
	}
	
	public boolean isEmpty(){
		return issueItemsArray.isEmpty();
	}
	
	
	/**
	 * Inserts before the first entry whose time string sorts after the new one. For example, with
	 * times 10:00 and 12:00, a new 11:00 entry lands at index 1. Equal times go after the existing
	 * entries, and if no entry sorts later the new one is appended.
	 */
	void InsertVoiceIssueItem(ResAttachmentIssueItem rii){
		for(int i =0;i<issueItemsArray.size();i++){
			int cRt = Collator.getInstance(Locale.ENGLISH).compare(issueItemsArray.get(i).lastUpdateTime, rii.lastUpdateTime);
			if (cRt > 0){
				issueItemsArray.add(i, rii);
				return;
			}
		}
		issueItemsArray.add(rii);
	}
	
	/**
	 * Only the newest, last entry is examined. The result is null when the list is empty, when the
	 * logon name differs (compared ignoring case), or when the type differs and ISSUE_TYPE_ALL was
	 * not requested.
	 */
	public ResAttachmentIssueItem getMyLastIssue(String userName, int issueType){
		ResAttachmentIssueItem rRt = null;
		if (issueItemsArray.size() > 0){
			ResAttachmentIssueItem rai =
				issueItemsArray.get(issueItemsArray.size() - 1);
			if (rai.userLogonName.equalsIgnoreCase(userName))
				if (issueType == ResAttachmentIssueItem.ISSUE_TYPE_ALL)
					rRt = rai;
				else if (rai.issueType == issueType)
					rRt = rai;
		}
		return rRt;
	}
	
	/**
	 * True only if the newest entry has the same author and type as rii and exactly the same
	 * content.
	 */
	public boolean sameAs(ResAttachmentIssueItem rii){
		ResAttachmentIssueItem myLastRii = getMyLastIssue(rii.userLogonName, rii.issueType);
		if (myLastRii == null)
			return false;
		
		if (myLastRii.content.compareTo(rii.content) == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * A trimmed non-blank id replaces the counter id; a null or blank id keeps the counter id. The
	 * given time is stored as is, and no merging is done.
	 */
	public void addIssueItem(String userLogonName, String userName, String id, String content, String lastUpdateTime){
		ResAttachmentIssueItem rai = new ResAttachmentIssueItem();
		if(id != null){
			id = id.trim();
			if(!id.isEmpty()){
				rai.id = id;
			}
		}
		rai.content = content;
		rai.lastUpdateTime = lastUpdateTime;
		rai.userLogonName = userLogonName;
		rai.userName = userName;
		issueItemsArray.add(rai);
	}
	
	public void addIssueItem(ResAttachmentIssueItem rii){
		ResAttachmentIssueItem lastItemIsMine = null;
		//只单行文本类型的消息才能和自己的最后一条合并
		if (rii.issueType == ResAttachmentIssueItem.ISSUE_TYPE_TEXT){
			lastItemIsMine =
					getMyLastIssue(rii.userLogonName, ResAttachmentIssueItem.ISSUE_TYPE_TEXT);
		}
		if(lastItemIsMine != null){
			// When merging, the existing entry takes the new content and the current time, and rii
			// itself is not stored, so its id is lost.
			lastItemIsMine.content = rii.content;
			Date now = new Date();	
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			String lastModifiedTimeStr = formatter.format (now);
			lastItemIsMine.lastUpdateTime = lastModifiedTimeStr;
		}
		else{		
			// rii is stored by reference and then stamped, so any later change to it shows in the
			// list.
			issueItemsArray.add(rii);
			Date now = new Date();	
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			String lastModifiedTimeStr = formatter.format (now);
			rii.lastUpdateTime = lastModifiedTimeStr;
		}
	}
	
	public void addSysIssue(String content){
		// System entries have empty names, id "0" and an empty time. A text entry added later with
		// an empty logon name therefore merges into a trailing system entry.
		addIssueItem(SYSTEM_ISSUE_USER_NAME, SYSTEM_ISSUE_USER_NAME, "0", content, "");
	}
	
	public ArrayList<ResAttachmentIssueItem> getAllIssueArray(){
		// Returns the live list, not a copy.
		return issueItemsArray;
	}
	
	public String getIssueAppendedStr()
	{
		return GetFirstIssue();
	}
	
	
}

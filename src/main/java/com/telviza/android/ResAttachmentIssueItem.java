/*
 * One issue entry, text or voice, with its author, content, update time and, for voice entries,
 * the related explorer items.
 */
package com.telviza.android;

import com.telviza.smb.WHExplorerItem;

public class ResAttachmentIssueItem {
	public static final int ISSUE_TYPE_ALL = 0;
	public static final int ISSUE_TYPE_TEXT = 1;
	public static final int ISSUE_TYPE_VOICE = 2;
	
	/**
	 * A shared counter incremented by each new instance to give it a default id, so the first
	 * instance gets "1" and the next gets "2".
	 */
	static public int idBase = 1;
	public int issueType = ISSUE_TYPE_TEXT;
	public String userLogonName = "";
	public String userName = "";
	public String content = "";
	public String lastUpdateTime = "";
	public String id = String.valueOf(idBase++);
	
	public String voiceDurTime = "";
	public WHExplorerItem voiceIssueItem = null;
	public WHExplorerItem voiceIssueOwnerItem = null;
}

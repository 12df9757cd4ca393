package com.telviza.messenger.android;

import com.melvavan.android.WHApplication;
import com.telviza.messenger.IMFriend;
import com.telviza.messenger.IMGroup;
import com.telviza.messenger.IMMessageItem;
import com.telviza.messenger.database.MessengerDBAccess;
import com.telviza.messenger.database.MessengerSQLiteOpenHelper;
import com.telviza.messenger.net.MessageServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** The messenger's state: the server, the logged-on user, the groups and users known, the open screens. */
public class MessengerGlobal {
	public static String messageServerName;
	/** The messenger service's UDP port on the logon's server. */
	public static int messageServerMainPort = 8022;
	public static MessageServer messageServer;

	public static int userID = 0;
	public static String userName;
	public static int headIconID = 0;
	public static byte[] userIDByteData;

	public static ArrayList<IMGroup> groupList = new ArrayList<IMGroup>();
	private static final HashMap<String, IMFriend> users = new HashMap<String, IMFriend>();

	public static FriendListActivity currentFriendListActivity;
	public static FriendMessageActivity currentFriendMessageActivity;
	public static FriendMessageListActivity currentFriendMessageListActivity;

	private static String key(IMFriend f) {
		return key(f.groupID, f.userID, f.isGroupVirtualUser());
	}

	private static String key(int groupID, int userID, boolean group) {
		return groupID + "-" + userID + (group ? "-g" : "");
	}

	/** True when the group was not known before. */
	public static synchronized boolean regGroupInfo(IMGroup group) {
		for (IMGroup g : groupList)
			if (g.groupID == group.groupID)
				return false;
		return true;
	}

	/** True when the user was not known before. */
	public static synchronized boolean regUserInfo(IMFriend friend) {
		if (users.containsKey(key(friend)))
			return false;
		users.put(key(friend), friend);
		return true;
	}

	public static synchronized IMFriend GetUser(int groupID, int userID) {
		return users.get(key(groupID, userID, false));
	}

	public static synchronized IMFriend GetGroupVirtualUser(int groupID, int userID) {
		return users.get(key(groupID, userID, true));
	}

	public static synchronized boolean isUserGroupLoaded() {
		return !groupList.isEmpty();
	}

	public static synchronized int GetTotalUnreadMsgCount() {
		int n = 0;
		for (IMFriend f : users.values())
			n += f.getUnreadMessageCount();
		return n;
	}

	/**
	 * A message that came in: kept with the user (or the group) it is from, stored in the history, and shown
	 * where a screen is open.
	 */
	public static void cacheMessage(int fromGroupID, int fromUserID, int toGroupID, int toUserID, int messageID,
			String text, Date date, boolean isGroup) {
		IMFriend peer = isGroup ? GetGroupVirtualUser(toGroupID, toGroupID) : GetUser(fromGroupID, fromUserID);
		if (peer == null)
			return;
		IMMessageItem item = new IMMessageItem();
		item.messageServerDBID = messageID;
		item.groupMessage = isGroup;
		item.messageOwnerType = IMMessageItem.MESSAGE_OWNER_TYPE_FRIEND;
		item.messageContent = text;
		item.messageDate = date;
		item.fromUser = GetUser(fromGroupID, fromUserID);
		if (item.fromUser == null)
			item.fromUser = peer;
		item.toUser = isGroup ? peer : GetUser(toGroupID, toUserID);
		synchronized (MessengerGlobal.class) {
			peer.appendMessage(item);
		}
		if (item.toUser != null && WHApplication.getAppContext() != null)
			MessengerDBAccess.insertMessage(userID, item, new MessengerSQLiteOpenHelper(WHApplication.getAppContext()));
		FriendMessageActivity chat = currentFriendMessageActivity;
		if (chat != null) {
			if (chat.messageFromThisFriend(isGroup, isGroup ? toGroupID : fromGroupID, fromUserID))
				chat.refreshListView();
			else
				chat.refreshMsgCount();
		}
		if (currentFriendMessageListActivity != null)
			currentFriendMessageListActivity.setLastMessageInfo();
	}

	/** Logs off and forgets the session. */
	public static synchronized void clear() {
		if (messageServer != null) {
			messageServer.Logoff();
			messageServer.stop();
			messageServer = null;
		}
		MessengerTimerManager.StopMessageSendTimeOutTimer();
		userID = 0;
		userName = null;
		headIconID = 0;
		groupList.clear();
		users.clear();
	}
}

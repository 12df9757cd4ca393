/* Part of the stand-in server (see StandInServer): the command numbers of src/main/jni/softhub.h, same names. */
package com.telviza.standin;

final class SoftHubCommands {
	static final int SH_HEADER_SIZE = 6;
	static final int SH_PROTOCOL_MAJOR = 1;
	static final int SH_PROTOCOL_MINOR = 0;

	static final int SH_C2S_LOGON = 0x0001;
	static final int SH_C2S_OPEN_REMOTE_TASKBAR = 0x0002;
	static final int SH_C2S_REMOTE_LOGOFF = 0x0003;
	static final int SH_C2S_REINVALIDATE = 0x0004;
	static final int SH_C2S_OPEN_REMOTE_RES = 0x0005;
	static final int SH_C2S_DELETE_REMOTE_RES = 0x0006;
	static final int SH_C2S_CREATE_SHORTCUT = 0x0007;
	static final int SH_C2S_OPEN_REMOTE_VIRTUAL_DESKTOP = 0x0008;
	static final int SH_C2S_EMPTY_RECYCLE_BIN = 0x0009;
	static final int SH_C2S_COMPOSITION = 0x000A;
	static final int SH_C2S_COPY_TO_VDESKTOP_RESPONSE = 0x000B;
	static final int SH_C2S_OPEN_SHORTCUT_ON_CLIENT_END = 0x000C;

	static final int SH_S2C_SERVER_HELLO = 0x1001;
	static final int SH_S2C_SERVER_PROGRESS = 0x1002;
	static final int SH_S2C_SET_DISCONNECTED_FLG = 0x1003;
	static final int SH_S2C_CLIP_WINDOW = 0x1004;
	static final int SH_S2C_SET_CURSOR_POSITION = 0x1005;
	static final int SH_S2C_INVALID_VERSION = 0x1006;
	static final int SH_S2C_RESOURCE_CATALOGS = 0x1007;
	static final int SH_S2C_APPLICATIONS = 0x1008;
	static final int SH_S2C_SHORTCUTS = 0x1009;
	static final int SH_S2C_DOC_NODES = 0x100A;
	static final int SH_S2C_RESOURCE_ICONS = 0x100B;
	static final int SH_S2C_DEFAULT_OPEN_METHODS = 0x100C;
	static final int SH_S2C_OPEN_METHOD_PROGRAMS = 0x100D;
	static final int SH_S2C_DELETE_SHORTCUT = 0x100E;
	static final int SH_S2C_COPY_TO_VDESKTOP_REQUEST = 0x100F;
	static final int SH_S2C_VIRTUAL_TASKBAR_INFO = 0x1010;
	static final int SH_S2C_OPEN_SOFT_KEYBOARD = 0x1011;
	static final int SH_S2C_FOLD_LOCAL_VIRTUALIZATION_INFO = 0x1012;
	static final int SH_S2C_ENABLE_OPEN_LOCAL_VDESKTOP = 0x1013;
	static final int SH_S2C_OPEN_SHORTCUT_RESPONSE = 0x1014;
	static final int SH_S2C_SERVER_DESKTOP_OPEN = 0x1015;
	static final int SH_S2C_DEVICE_ID_VALIDATING = 0x1016;
	static final int SH_S2C_MESSAGE_NOTIFY = 0x1017;
	static final int SH_S2C_KEEP_ALIVE = 0x1018;
	static final int SH_S2C_INFO_DEBUG = 0x1019;

	static final int PC_C2S_ARRANGE_WINDOWS = 0x2001;
	static final int PC_C2S_WINDOW_EVENT = 0x2002;
	static final int PC_C2S_KEY_EVENT = 0x2003;
	static final int PC_C2S_REMOTE_OPEN_DOCUMENT = 0x2004;
	static final int PC_C2S_REMOTE_CONTROL_IMAGE_VIEWER_WINDOW = 0x2005;
	static final int PC_C2S_REMOTE_CONTROL_DEMO_DOC = 0x2006;
	static final int PC_C2S_REMOTE_CONTROL_VIDEO_PLAYER = 0x2007;
	static final int PC_C2S_SET_REMOTE_IMAGE_VIEWER_DISPLAY_PARAM = 0x2008;
	static final int PC_C2S_REMOTE_CONTROL_VOICE_NOTE = 0x2009;
	static final int PC_C2S_REMOTE_CONTROL_SYSTEM_COMMAND = 0x200A;
	static final int PC_C2S_MOUSE_EVENT = 0x200B;
	static final int PC_C2S_SET_CURSOR = 0x200C;
	static final int PC_C2S_OPEN_ISSUE_WINDOW = 0x200D;
	static final int PC_C2S_QUERY_CURRENT_PLAYING_PAGE_INFO = 0x200E;
	static final int PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO = 0x200F;
	static final int PC_C2S_QUERY_CURRENT_PLAYING_VIDEO_INFO = 0x2010;
	static final int PC_C2S_QUERY_STORAGE_DEVICE_INFO = 0x2011;
	static final int PC_C2S_QUERY_CURRENT_DEVICE_INFO = 0x2012;
	static final int PC_C2S_CONVERT_DOC_TO_IMAGE_REQUEST = 0x2013;
	static final int PC_C2S_CREATE_THUMBNAIL_REQUEST = 0x2014;
	static final int PC_C2S_COPY_RES_REQUEST = 0x2015;
	static final int PC_C2S_COPY_RES_CANCEL = 0x2016;
	static final int PC_C2S_QUERY_SERVER_IP = 0x2017;
	static final int PC_C2S_SCAN_SERVER = 0x2018;
	static final int PC_C2S_KEEP_ALIVE_REQUEST = 0x2019;
	static final int PC_C2S_QUERY_CURRENT_PLAYING_PPT_INFO = 0x201A;
	static final int PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO = 0x201B;
	static final int PC_C2S_SEND_COMPOSITION = 0x201C;
	static final int PC_S2C_QUERY_STORAGE_DEVICE_INFO = 0x3001;
	static final int PC_S2C_QUERY_CURRENT_PLAYING_PAGE_INFO = 0x3002;
	static final int PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO = 0x3003;
	static final int PC_S2C_QUERY_CURRENT_PLAYING_VIDEO_INFO = 0x3004;
	static final int PC_S2C_QUERY_CURRENT_DEVICE_INFO = 0x3005;
	static final int PC_S2C_CONVERT_DOC_TO_IMAGE = 0x3006;
	static final int PC_S2C_CREATE_THUMBNAIL = 0x3007;
	static final int PC_S2C_COPY_RES = 0x3008;
	static final int PC_S2C_QUERY_SERVER_IP = 0x3009;
	static final int PC_S2C_SCAN_SERVER = 0x300A;
	static final int PC_S2C_KEEP_ALIVE = 0x300B;
	static final int PC_S2C_QUERY_CURRENT_PLAYING_PPT_INFO = 0x300C;
	static final int PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO = 0x300D;

	private SoftHubCommands() {
	}

	// messenger, client to server
	static final int MSG_C2S_LOGIN = 0x4001;
	static final int MSG_C2S_SEND_MSG = 0x4002;
	static final int MSG_C2S_KEEP_ALIVE = 0x4003;
	static final int MSG_C2S_LOGOFF = 0x4004;
	static final int MSG_C2S_GET_GROUP_LIST = 0x4005;
	static final int MSG_C2S_GET_FRIEND_LIST = 0x4006;
	// messenger, server to client
	static final int MSG_S2C_LOGIN = 0x5001;
	static final int MSG_S2C_SEND_MSG = 0x5002;
	static final int MSG_S2C_KEEP_ALIVE = 0x5003;
	static final int MSG_S2C_MESSAGE_COMING = 0x5004;
	static final int MSG_S2C_GROUP_LIST = 0x5005;
	static final int MSG_S2C_FRIEND_LIST = 0x5006;
}

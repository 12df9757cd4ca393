/*
 * Defines the numeric and string codes shared by a message protocol: command identifiers for
 * video, voice notes, slide shows, image viewing, input events, and account and security-channel
 * requests, plus the result, error, state and flag values that answer them. Every member is a
 * public static final constant and the class has no methods, so there is no shared state and no
 * required call order. Many groups restart at 0 or 1 and reuse the same numbers, so a value means
 * something only alongside the message field it came from and should be compared only with codes
 * from its own group.
 */
package com.telviza.softhub;

/**
 * Every field is initialised with a constant expression, so Java copies its value into each class
 * that reads it at compile time; after changing any value here, recompile every class that uses
 * it, or stale copies keep the old number.
 */
public class SHProtocol {
	
	/**
	 * A single vertical bar. String.split treats its argument as a regular expression, where a
	 * bare "|" matches the empty string and splits between every character, so quote it (for
	 * example with Pattern.quote) before splitting on it.
	 */
	public static final String USER_ORG_TOKEN = "|";
	
	
	public static final String NONE_PPT_PLAYER_RESERVED_PATH = "nonePPTPlayer";
	
	public static final String NONE_IMAGE_BROWSER_RESERVED_PATH = "noneImageBrowser";
	
	public static final String NONE_VIDEO_PLAYER_RESERVED_PATH = "noneVideoPlayer";
	
	/**
	 * Shortcut kinds use 0 and 1 and are compared by equality, not as bits.
	 */
	public static final int WINDOWS_SYSTEM_SHORTCUT = 0;
	
	public static final int SOFTHUB_SHORTCUT = 1;
	/**
	 * Each following constant is one less than the one before, giving -1, -2 and -3; a new command
	 * in this chain should continue at -4 to stay distinct.
	 */
	public static final int UI_SYSTEM_COMMAND_OPEN_MY_COMPUTER = -1;
	public static final int UI_SYSTEM_COMMAND_OPEN_MY_PARTNER = UI_SYSTEM_COMMAND_OPEN_MY_COMPUTER - 1;
	public static final int UI_SYSTEM_COMMAND_OPEN_MY_RECYCLE_BIN = UI_SYSTEM_COMMAND_OPEN_MY_PARTNER - 1;
	
	/**
	 * The twenty video commands run consecutively from 0x0201 to 0x0214, so the high byte is
	 * always 0x02 and the low byte counts 0x01 to 0x14.
	 */
	public static final int VIDEO_COMMAND_OPEN = 0x0201;
	public static final int VIDEO_COMMAND_CLOSE = 0x0202;
	public static final int VIDEO_COMMAND_PLAY = 0x0203;
	public static final int VIDEO_COMMAND_STOP = 0x0204;
	/**
	 * Each toggle form follows its one-way pair: PLAY_STOP comes after PLAY and STOP. The same
	 * pattern holds for PAUSE_RESUME, VOICE_ON_OFF and FULL_SCREEN_ON_OFF.
	 */
	public static final int VIDEO_COMMAND_PLAY_STOP = 0x0205;
	public static final int VIDEO_COMMAND_PAUSE = 0x0206;
	public static final int VIDEO_COMMAND_RESUME = 0x0207;
	public static final int VIDEO_COMMAND_PAUSE_RESUME = 0x0208;
	public static final int VIDEO_COMMAND_NEXT = 0x0209;
	public static final int VIDEO_COMMAND_PREV = 0x020A;
	public static final int VIDEO_COMMAND_FASET_FORWARD = 0x020B;
	public static final int VIDEO_COMMAND_FASET_BACKWARD  = 0x020C;
	public static final int VIDEO_COMMAND_SEEK_TO  = 0x020D;
	public static final int VIDEO_COMMAND_VOICE_ON  = 0x020E;
	public static final int VIDEO_COMMAND_VOICE_OFF  = 0x020F;
	public static final int VIDEO_COMMAND_VOICE_ON_OFF  = 0x0210;
	public static final int VIDEO_COMMAND_VOLUME  = 0x0211;
	public static final int VIDEO_COMMAND_FULL_SCREEN_ON  = 0x0212;
	public static final int VIDEO_COMMAND_FULL_SCREEN_OFF  = 0x0213;
	public static final int VIDEO_COMMAND_FULL_SCREEN_ON_OFF  = 0x0214;
	
	
	/**
	 * Remote system commands are the plain codes 1 to 3; the RRIVATE prefix is part of the names
	 * as declared and must be used exactly.
	 */
	public static final int RRIVATE_CHANNEL_REMOTE_SYSTEM_COMMAND_SHUTDOWN = 1;

	public static final int RRIVATE_CHANNEL_REMOTE_SYSTEM_COMMAND_DISPLAY_ROTATE = 2;

	public static final int RRIVATE_CHANNEL_REMOTE_SYSTEM_COMMAND_REBOOT = 3;
	
	
	
	/**
	 * This bit, 0x800, lies outside the event bits 0x01 to 0x08 below, so it can be ORed with
	 * them; an absolute move is 0x800 | 0x04 = 0x804.
	 */
	public static final int PRIVATE_CHANNEL_MOUSE_EVENT_ABSOLUTE = 0x00000800;
	
	/**
	 * DOWN, UP, MOVE and DOWN_UP each occupy a separate bit (0x01, 0x02, 0x04, 0x08), so tests
	 * with a bit mask keep them apart.
	 */
	public static final int PRIVATE_CHANNEL_MOUSE_EVENT_DOWN = 0x01;

	public static final int PRIVATE_CHANNEL_MOUSE_EVENT_UP = 0x02;
	
	public static final int PRIVATE_CHANNEL_MOUSE_EVENT_MOVE = 0x04;
	
	public static final int PRIVATE_CHANNEL_MOUSE_EVENT_DOWN_UP = 0x08;
	
	/**
	 * Button values are plain codes, not bits: MIDDLE is 3, which equals LEFT | RIGHT, so compare
	 * buttons with equality and never combine them with OR.
	 */
	public static final int PRIVATE_CHANNEL_MOUSE_BUTTON_LEFT = 0x01;
	
	public static final int PRIVATE_CHANNEL_MOUSE_BUTTON_RIGHT = 0x02;
	
	public static final int PRIVATE_CHANNEL_MOUSE_BUTTON_MIDDLE = 0x03;
	
	public static final int PRIVATE_CHANNEL_MOUSE_BUTTON_WHEEL = 0x04;
	
	/**
	 * Key actions use the separate bits 0x01, 0x02 and 0x04, so each can be tested with a mask.
	 */
	public static final int PRIVATE_CHANNEL_KEY_DOWN = 0x01;
	
	public static final int PRIVATE_CHANNEL_KEY_UP = 0x02;
	
	public static final int PRIVATE_CHANNEL_KEY_DOWN_UP = 0x04;
	
	
	/**
	 * Window messages are the plain codes 1 to 3, compared by equality.
	 */
	public static final int PRIVATE_CHANNEL_WIN_MSG_CLOSE = 0x01;
	
	public static final int PRIVATE_CHANNEL_WIN_MSG_MIN = 0x02;
	
	public static final int PRIVATE_CHANNEL_WIN_MSG_MAX = 0x03;
	
	/**
	 * Port 7032 lies in the valid 16-bit range and above 1023.
	 */
	public static final int PRIVATE_CHANNEL_UDP_DEFAULT_PORT = 7032;
	
	
	/**
	 * The navigation keys that follow run consecutively from 0x21 to 0x28 in declaration order:
	 * page up, page down, end, home, then left, up, right and down.
	 */
	public static final int PC_VKEY_SPACE = 0x20;
	
	public static final int PC_VKEY_ESCAPE = 0x1B;
	
	public static final int PC_VKEY_RETURN = 0x0D;
	
	public static final int PC_VKEY_PAGE_UP = 0x21;
	
	public static final int PC_VKEY_PAGE_DOWN = 0x22;
	
	public static final int PC_VKEY_PAGE_END = 0x23;
	
	public static final int PC_VKEY_PAGE_HOME = 0x24;
	
	public static final int PC_VKEY_LEFT_ARROW = 0x25;
	
	public static final int PC_VKEY_UP_ARROW = 0x26;
	
	public static final int PC_VKEY_RIGHT_ARROW = 0x27;
	
	public static final int PC_VKEY_DOWN_ARROW = 0x28;
	
	/**
	 * Function keys are consecutive, so key Fn has the value 0x6F + n; for example F12 = 0x6F + 12
	 * = 0x7B.
	 */
	public static final int PC_VKEY_F1 = 0x70;
	
	public static final int PC_VKEY_F2 = 0x71;
	
	public static final int PC_VKEY_F3 = 0x72;
	
	public static final int PC_VKEY_F4 = 0x73;
	
	public static final int PC_VKEY_F5 = 0x74;
	
	public static final int PC_VKEY_F6 = 0x75;
	
	public static final int PC_VKEY_F7 = 0x76;
	
	public static final int PC_VKEY_F8 = 0x77;
	
	public static final int PC_VKEY_F9 = 0x78;
	
	public static final int PC_VKEY_F10 = 0x79;
	
	public static final int PC_VKEY_F11 = 0x7A;
	
	public static final int PC_VKEY_F12 = 0x7B;
	
	/**
	 * 0x41 and 0x42 are the ASCII codes of uppercase 'A' (65) and 'B' (66).
	 */
	public static final int PC_VKEY_A = 0x41;
	
	public static final int PC_VKEY_B = 0x42;
	
	
	/**
	 * Application types are the consecutive codes 0 to 4, compared by equality.
	 */
	public static final int APPTYPE_CS = 0x0000;
	
	public static final int APPTYPE_BS = 0x0001;
	
	public static final int APPTYPE_DOC = 0x0002;
	
	public static final int APPTYPE_FOLD = 0x0003;
	
	public static final int APPTYPE_DOC_LINK = 0x0004;
	
	public static final int SYNCHRONIZE_LARGE_ICON_SHORTCUT = 1;

	public static final int SYNCHRONIZE_LARGE_ICON_PROGRAM = 2;
	
	public static final int SYNCHRONIZE_LARGE_ICON_DOC_NODE = 3;
	
	public static final int RES_TYPE_SHORTCUT = 1;
	
	public static final int RES_TYPE_PROGRAM = 2;
	
	public static final int RES_TYPE_DOC_NODE = 3;
	
	
	/**
	 * Copy responses run 1 to 4: handling, completely, blocking, progress.
	 */
	public static final int  COPY_RES_RESPONSE_CODE_HANDLING=1;
	    
	public static final int  COPY_RES_RESPONSE_CODE_COMPLETLY=2;
	    
	public static final int  COPY_RES_RESPONSE_CODE_BLOCKING=3;
	
	public static final int  COPY_RES_RESPONSE_CODE_PROGRESS=4;
	
	
	/**
	 * Thumbnail responses reuse the copy numbering for handling (1), completely (2) and blocking
	 * (3), and have no progress code.
	 */
	public static final int  CREATE_THUMBNAIL_RESPONSE_CODE_HANDLING=1;
	    
	public static final int  CREATE_THUMBNAIL_RESPONSE_CODE_COMPLETLY=2;
	    
	public static final int  CREATE_THUMBNAIL_RESPONSE_CODE_BLOCKING=3;
	
	/**
	 * Remote resource operations are the plain codes 1 and 2.
	 */
	public static final int REMOTE_RES_OP_TYPE_COPY = 0X01;
	
	public static final int REMOTE_RES_OP_TYPE_CREATE_SHORTCUT = 0X02;
	
	
	/**
	 * Logon error values are not declared in ascending order: 0x22 to 0x25 appear after 0x30, and
	 * 0x08, 0x21 and 0x2B are not assigned. Search the whole list before picking a new value,
	 * because Java does not reject two constants with the same number.
	 */
	public static final int USER_LOGON_ERROR_INVALID_USER = 0X01;
	
	public static final int USER_LOGON_ERROR_TIMEOUT = 0X02;
	
	public static final int USER_LOGON_ERROR_CONTROL = 0X03;
	
	public static final int USER_LOGON_ERROR_AN_UNKNOWN_ERROR = 0X04;
	
	public static final int USER_LOGON_ERROR_INTERNAL_ERROR = 0X05;
	
	public static final int USER_LOGON_ERROR_OUTOFMEMORY = 0X06;

	public static final int USER_LOGON_ERROR_WINDOW_CREATION_ERROR = 0X07;
	
	public static final int USER_LOGON_ERROR_UNRECOVERABLE_ERROR = 0X09;
	
	public static final int USER_LOGON_ERROR_WINSOCK_INITIALIZATION_ERROR = 0X0A;
	
	
	/**
	 * The arbitration codes take the consecutive values 0x0B to 0x10.
	 */
	public static final int USER_LOGON_ERROR_ARBITRATION_CODE_BUMP_OPTIONS = 0X0B;
	
	public static final int USER_LOGON_ERROR_ARBITRATION_CODE_CONTINUE_LOGON = 0X0C;
	
	public static final int USER_LOGON_ERROR_ARBITRATION_CODE_CONTINUE_TERMINATE = 0X0D;
	
	public static final int USER_LOGON_ERROR_ARBITRATION_CODE_NOPERM_DIALOG = 0X0E;
	
	public static final int USER_LOGON_ERROR_ARBITRATION_CODE_REFUSED_DIALOG = 0X0F;
	
	public static final int USER_LOGON_ERROR_ARBITRATION_CODE_RECONN_OPTIONS = 0X10;
	
	public static final int USER_LOGON_ERROR_ERROR_CODE_ACCESS_DENIED = 0X11;

	public static final int USER_LOGON_ERROR_LOGON_FAILED_BAD_PASSWORD = 0X12;
	
	public static final int USER_LOGON_ERROR_LOGON_FAILED_OTHER = 0X13;

	public static final int USER_LOGON_ERROR_LOGON_FAILED_UPDATE_PASSWORD = 0X14;

	public static final int USER_LOGON_ERROR_LOGON_WARNING = 0X15;

	public static final int USER_LOGON_ERROR_STATUS_ACCOUNT_RESTRICTION = 0X16;

	public static final int USER_LOGON_ERROR_STATUS_LOGON_FAILURE = 0X17;

	public static final int USER_LOGON_ERROR_STATUS_PASSWORD_MUST_CHANGE = 0X18;

	public static final int USER_LOGON_ERROR_DNS_FAILURE = 0X19;

	public static final int USER_LOGON_ERROR_CONNECTION_TIMEDOUT = 0X1A;

	public static final int USER_LOGON_ERROR_CONNECT_FAILED = 0X1B;

	public static final int USER_LOGON_ERROR_HOST_NOT_FOUND = 0X1C;

	public static final int USER_LOGON_ERROR_SOCKETS_FAILED= 0X1D;

	public static final int USER_LOGON_ERROR_IP_ADDRESS_ERROR = 0X1E;

	public static final int USER_LOGON_ERROR_RECV_CALL_FAILED = 0X1F;

	public static final int USER_LOGON_ERROR_SECURITY_DATAERROR = 0X20;

	
	public static final int USER_LOGON_ERROR_BAD_IP_ADDRESS = 0X26;

	public static final int USER_LOGON_ERROR_LICENSE_NEGOTIATION_FAILED = 0X27;

	public static final int USER_LOGON_ERROR_SOCKET_CLOSED = 0X28;

	public static final int USER_LOGON_ERROR_INTERNAL_SECURITY_ERROR = 0X29;

	public static final int USER_LOGON_ERROR_LICENSING_TIME_OUT = 0X2A;

	public static final int USER_LOGON_ERROR_ENCRYPTION_ERROR = 0X2C;

	public static final int USER_LOGON_ERROR_DECRYPTION_ERROR = 0X2D;

	public static final int USER_LOGON_ERROR_DECOMPRESSION_ERROR = 0X2E;

	public static final int USER_LOGON_ERROR_USB_TOKEN_WRONG_PIN = 0X2F;

	public static final int USER_LOGON_ERROR_WRONG_SECURITY_CHANNEL_RESPONSE = 0X30;

	/**
	 * This value and the next three are declared in descending order, 0x25 down to 0x22, and fill
	 * the gap between 0x20 and 0x26.
	 */
	public static final int USER_LOGON_ERROR_TIME_OUT = 0X25;

	public static final int USER_LOGON_ERROR_INTERNAL_TIMER_ERROR = 0X24;

	public static final int USER_LOGON_ERROR_DNS_GETHOSTBYNAME_FAILED = 0X23;

	public static final int USER_LOGON_ERROR_DNS_LOOKUP_FAILED = 0X22;
	
	
	/**
	 * The local and packet errors sit at 0x5A to 0x5C, clear of the security-channel range that
	 * ends at 0x56.
	 */
	public static final int USER_LOGON_ERROR_LOCAL_DECODE_ERROR = 0X5A;
	
	public static final int USER_LOGON_ERROR_LOCAL_USBKEY_DECRYPT_ERROR = 0X5B;
	
	public static final int USER_LOGON_ERROR_NET_PACKET_ERROR = 0X5C;
	
	
	/**
	 * These logon codes share names with the SECURITY_CHANNEL_ERROR codes below, but not a fixed
	 * offset. UNKNOWN is 0x3C here and 0x01 there (a gap of 0x3B), while NO_RSA_PRIVATE_KEY is
	 * 0x4E against 0x15 (a gap of 0x39). Converting one set to the other therefore needs a mapping
	 * per name, not arithmetic.
	 */
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_UNKNOWN = 0X3C;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_INVALID_COMMAND = 0X3D;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_EMPTY_PARAM = 0X3E;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_WRONG_PARAM_FORMAT = 0X3F;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_NO_ACCOUNT_INFO_IN_DB = 0X40;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_NO_ACCOUNT_PASSWORD_IN_DB = 0X41;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_NO_CA_SERVER_INFO_IN_DB = 0X42;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_WRONG_CA_CHECK_MODE = 0X43;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CERT_NOT_FOUND = 0X44;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CERT_EXPIRED = 0X45;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CERT_INVALID = 0X46;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CERT_REVOKED = 0X47;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CRYPT_PROCESS_WRROR = 0X48;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CRYPT_UNKNOWN = 0X49;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_OPEN_CERT_STORE = 0X4A;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_ISSURE_NAME = 0X4B;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_WRONG_LDAP_FORMAT = 0X4C;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_NO_RSA_PUBLIC_KEY = 0X4D;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_NO_RSA_PRIVATE_KEY = 0X4E;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_WRONG_DB_LOGONNAME_PASSWORD = 0X4F;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_INVALID_DEVICEID = 0X50;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_OUT_OF_DEVICE_COUNT = 0X51;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_NO_CLOUD_STORAGE_MODULE = 0X52;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_ACCOUNT_DISABLE = 0X53;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_CONNECT_DIRECTLY = 0X54;
	
	public static final int USER_LOGON_ERROR_NETWORK_REQUEST_ERROR = 0X55;
	
	public static final int USER_LOGON_ERROR_SECURITY_CHANNEL_ERROR_INTERNET_ACCESSS_DENIED = 0X56;
	
	
	/**
	 * Security-channel errors take 0x01 to 0x1B, each value once. NEED_USB_TOKEN (0x13) has no
	 * USER_LOGON_ERROR counterpart among these constants.
	 */
	public static final int SECURITY_CHANNEL_ERROR_UNKNOWN = 0X01;
	
	public static final int SECURITY_CHANNEL_ERROR_INVALID_COMMAND = 0X02;
	
	public static final int SECURITY_CHANNEL_ERROR_EMPTY_PARAM = 0X03;
	
	public static final int SECURITY_CHANNEL_ERROR_WRONG_PARAM_FORMAT = 0X04;
	
	public static final int SECURITY_CHANNEL_ERROR_NO_ACCOUNT_INFO_IN_DB = 0X05;
	
	public static final int SECURITY_CHANNEL_ERROR_NO_ACCOUNT_PASSWORD_IN_DB = 0X06;
	
	public static final int SECURITY_CHANNEL_ERROR_NO_CA_SERVER_INFO_IN_DB = 0X07;
	
	public static final int SECURITY_CHANNEL_ERROR_WRONG_CA_CHECK_MODE = 0X08;
	
	public static final int SECURITY_CHANNEL_ERROR_CERT_NOT_FOUND = 0X09;
	
	public static final int SECURITY_CHANNEL_ERROR_CERT_EXPIRED = 0X0A;
	
	public static final int SECURITY_CHANNEL_ERROR_CERT_INVALID = 0X0B;
	
	public static final int SECURITY_CHANNEL_ERROR_CERT_REVOKED = 0X0C;
	
	public static final int SECURITY_CHANNEL_ERROR_CRYPT_PROCESS_WRROR = 0X0D;
	
	public static final int SECURITY_CHANNEL_ERROR_CRYPT_UNKNOWN = 0X0E;
	
	public static final int SECURITY_CHANNEL_ERROR_OPEN_CERT_STORE = 0X0F;
	
	public static final int SECURITY_CHANNEL_ERROR_ISSURE_NAME = 0X10;
	
	public static final int SECURITY_CHANNEL_ERROR_WRONG_LDAP_FORMAT = 0X11;
	
	public static final int SECURITY_CHANNEL_ERROR_NO_RSA_PUBLIC_KEY = 0X12;
	
	public static final int SECURITY_CHANNEL_ERROR_NEED_USB_TOKEN = 0X13;
	
	public static final int SECURITY_CHANNEL_ERROR_NO_RSA_PRIVATE_KEY = 0X15;
	
	public static final int SECURITY_CHANNEL_ERROR_WRONG_DB_LOGONNAME_PASSWORD = 0X16;
	
	public static final int SECURITY_CHANNEL_ERROR_INVALID_DEVICEID = 0X17;
	
	public static final int SECURITY_CHANNEL_ERROR_OUT_OF_DEVICE_COUNT = 0X18;
	
	public static final int SECURITY_CHANNEL_ERROR_NO_CLOUD_STORAGE_MODULE = 0X19;
	
	public static final int SECURITY_CHANNEL_ERROR_INTERNET_ACCESSS_DENIED = 0X1B;
	
	public static final int SECURITY_CHANNEL_ERROR_CONNECT_DIRECTLY = 0X14;
	
	public static final int SECURITY_CHANNEL_ERROR_ACCOUNT_DISABLE = 0X1A;
	
	/**
	 * This base equals SECRUTITY_CHANNEL_COMMAND_STOC_BASE (0x1001), so the number alone cannot
	 * tell an account command from a server-sent security command; the channel it arrived on
	 * decides.
	 */
	public static final int ACCOUNT_COMMAND_CTOS_BASE = 0x1001;
	
	/**
	 * Account commands are the base plus 1 to 4, giving 0x1002 to 0x1005.
	 */
	public static final int ACCOUNT_COMMAND_CTOS_CHANGE_PASSWORD = 0x1002;
	
	public static final int ACCOUNT_COMMAND_CTOS_RESET_PASSWORD = 0x1003;
	
	public static final int ACCOUNT_COMMAND_CTOS_ACCOUNT_ENABLE = 0x1004;
	
	public static final int ACCOUNT_COMMAND_CTOS_ACCOUNT_DISABLE = 0x1005;
	
	
	/**
	 * Password change results use 0 for success and 1 to 3 for errors.
	 */
	public static final int CHANGE_PASSWORD_OK = 0x00;
	
	public static final int CHANGE_PASSWORD_ERROR_WRONG_PARAM = 0x01;
	
	public static final int CHANGE_PASSWORD_ERROR_NOT_SUPPORTED = 0x02;
	
	public static final int CHANGE_PASSWORD_ERROR_WRONG_USERNAME_OR_PASSWORD = 0x03;
	
	
	/**
	 * Enable and disable results follow the same rule, with 0 for success and 1 or 2 for errors.
	 */
	public static final int ACCOUNT_ENABLE_DISABLE_OK = 0x00;
	
	public static final int ACCOUNT_ENABLE_DISABLE_ERROR_WRONG_PARAM = 0x01;
	
	public static final int ACCOUNT_ENABLE_DISABLE_ERROR_WRONG_USERNAME = 0x02;
	
	
	/**
	 * These conversion responses order their codes differently from the copy responses: here
	 * blocking is 2 and completely is 4, while for copying completely is 2 and blocking is 3, so
	 * one decoder cannot serve both.
	 */
	public static final int CONVERT_DOC_TO_IMAGE_RESPONSE_CODE_HANDLING=1;
    
	public static final int CONVERT_DOC_TO_IMAGE_RESPONSE_CODE_BLOCKING=2;
	
	public static final int CONVERT_DOC_TO_IMAGE_RESPONSE_CODE_PROGRESS=3;
	
	public static final int CONVERT_DOC_TO_IMAGE_RESPONSE_CODE_COMPLETLY=4;
	
	/**
	 * This result pair uses 0 for failure and 1 for success, the opposite of CHANGE_PASSWORD_OK
	 * and SECURITY_CHANNEL_INI_OK, which use 0 for success.
	 */
	public static final int CONVERT_DOC_TO_IMAGE_FAILED = 0;
	
	public static final int CONVERT_DOC_TO_IMAGE_OK = 1;
	
	/**
	 * The device-id failure message is code 1.
	 */
	public static final int MESSAGE_DEVICE_ID_VALIDATE_FAILED = 1;
	
	
	/**
	 * Together with the minor value below, this gives security-channel version 1.0.
	 */
	public static final int SECRUTITY_CHANNEL_MAIN_VERSION = 1;
	
	public static final int SECRUTITY_CHANNEL_MINOR_VERSION = 0;
	
	//客户端发送的命令
	public static final int SECRUTITY_CHANNEL_COMMAND_CTOS_BASE = 0x0001;
	
	//服务器发送
	public static final int SECRUTITY_CHANNEL_COMMAND_STOC_BASE = 0x1001;
	
	
	/**
	 * Client commands 0x02 to 0x05 follow directly after SECRUTITY_CHANNEL_COMMAND_CTOS_BASE
	 * (0x0001).
	 */
	public static final int SECRUTITY_CHANNEL_COMMAND_CTOS_USB_TOKEN_INI_CHANNEL = 0x02;
	
	public static final int SECRUTITY_CHANNEL_COMMAND_CTOS_SEC_INFO_CHECK = 0x03;
	
	public static final int SECRUTITY_CHANNEL_COMMAND_CTOS_GET_PUBLIC_KEY = 0x04;
	
	public static final int SECRUTITY_CHANNEL_COMMAND_CTOS_SET_AES_KEY = 0x05;
	
	
	/**
	 * Channel initialisation reports 0 for success.
	 */
	public static final int SECURITY_CHANNEL_INI_OK = 0x00;
	
	//正确和出错码
	public static final int SERVER_CA_ERROR_CRYPT_REQ_SPACE = 0x0A;
	
	public static final int SERVER_CA_ERROR_CRYPT_REQ_PARAM = 0x09;
	
	public static final int SERVER_CA_ERROR_CRYPTACQUIRE = 0x08;
	
	public static final int SERVER_CA_ERROR_FOUND_CRYPT = 0x04;
	
	public static final int SERVER_CA_ERROR_LDAP_FORMAT = 0x01;
	
	public static final int SERVER_CA_ERROR_CONVERT_ISSURE_NAME = 0x03;
	
	public static final int SERVER_CA_OK = 0x00;
	
	public static final int SERVER_CA_ERROR_CERT_INVALID = 5;
	
	public static final int SERVER_CA_ERROR_CERT_EXPIRED = 6;
	
	public static final int SERVER_CA_ERROR_CERT_REVOKED = 7;
	
	public static final int SERVER_CA_ERROR_OPEN_CERT_STORE = 2;
	
	
	/**
	 * Check modes are 1 to 3. These numbers overlap SERVER_CA error values, so which meaning
	 * applies depends on the field the value was read from.
	 */
	public static final int SERVER_CA_CHECK_MODE_LDAP = 1;
	
	public static final int SERVER_CA_CHECK_MODE_FILE_SYSTEM = 2;
	
	public static final int SERVER_CA_CHECK_MODE_LOCAL_CERT_LIB = 3;
	
	public static final int SERVER_CA_ERROR_CRYPT_DATA = 0x0B;
	
	
	/**
	 * The open-document command is the HTTP base plus 1: 0x2000 + 1 = 0x2001.
	 */
	public static final int PRIVATE_CHANNEL_HTTP_COMMAND_CTOS_BASE = 0x2000;
	
	public static final int PRIVATE_CHANNEL_HTTP_COMMAND_CTOS_OPEN_DOCUMENT = 0x2001;
	
	/**
	 * Open-document results are 0 for success and 1 to 5 for the error cases.
	 */
	public static final int RIVATE_CHANNEL_HTTP_OPEN_DOCUMENT_OK = 0x00;
	
	public static final int RIVATE_CHANNEL_HTTP_OPEN_DOCUMENT_ERROR_WRONG_PARAM = 0x01;
	
	public static final int RIVATE_CHANNEL_HTTP_OPEN_DOCUMENT_ERROR_INVALID_COMMAND = 0X02;
	
	public static final int RIVATE_CHANNEL_HTTP_OPEN_DOCUMENT_ERROR_UNKNOWN = 0X03;
	
	public static final int RIVATE_CHANNEL_HTTP_OPEN_DOCUMENT_ERROR_MORE_THAN_TWO_USERS = 0X04;
	
	public static final int RIVATE_CHANNEL_HTTP_OPEN_DOCUMENT_ERROR_NO_USER = 0X05;
	
	//服务器发送到客户端的关于目录消息对应的处理类型，0表示新增目录，1表示删除目录
		public static final int  DOC_NODE_ACTION_ADD=0;

	    /**
	     * The delete action is 1, as described in the comment above.
	     */
	    public static final int  DOC_NODE_ACTION_DELETE=1;
		
		/**
		 * Node subtypes reuse 0 and 1 (folder, file), the same numbers as the add and delete
		 * actions, so keep the action and subtype fields apart.
		 */
		public static final int  DOC_NODE_SUBTYPE_NODE_FOLD=0;

	    public static final int  DOC_NODE_SUBTYPE_NODE_FILE=1;
	    
	    
	   /**
	    * 图片的转轮效果
	    */
		public static final int IMAGE_VIEWER_DISPLAY_PARAM_PROPERTY_NONE = 0;
		
		/**
		 * The animation property is 1; 0 means no property.
		 */
		public static final int IMAGE_VIEWER_DISPLAY_PARAM_PROPERTY_ANIMATION = 1;
		
		
		public  static final int OPEN_ON_CLIENT_END = 1;
		
		
		public static final int SERVER_PROGRESS_NOTIFY_VDESKTOP_INI_COMPLETED = 1;
		
		
		public static final int PRIVATE_CHANNEL_MOUSE_EVENT_PROPERTY_PPT_PLAY = 1;
		


     /**
      * Voice-note commands 1 to 10 follow the same order as VIDEO_COMMAND_PLAY through
      * VIDEO_COMMAND_FASET_BACKWARD, so each video value is the voice value plus 0x202; for
      * example, PAUSE is 4 and 4 + 0x202 = 0x206.
      */
     public  static final int  VOICE_NOTE_COMMAND_PLAY=1;

     public static final int  VOICE_NOTE_COMMAND_STOP=2;

     public static final int  VOICE_NOTE_COMMAND_PLAY_STOP=3;

     public static final int  VOICE_NOTE_COMMAND_PAUSE=4;

     public static final int  VOICE_NOTE_COMMAND_RESUME=5;

     public static final int  VOICE_NOTE_COMMAND_PAUSE_RESUME=6;

     public static final int  VOICE_NOTE_COMMAND_NEXT=7;

     public static final int  VOICE_NOTE_COMMAND_PREV=8;

     public static final int  VOICE_NOTE_COMMAND_FASET_FORWARD=9;

     public static final int  VOICE_NOTE_COMMAND_FASET_BACKWARD=10;
     
    /**
     * Play states are not contiguous (1, 2, 3, 6, 9, 10), so they cannot index a six-slot array
     * directly.
     */
    public static final int PLAY_STATE_STOPED = 1;
	
	public static final int PLAY_STATE_PAUSED = 2;
	
	public static final int PLAY_STATE_PLAYING = 3;
	
	public static final int PLAY_STATE_BUFFERING = 6;
	
	public static final int PLAY_STATE_CONNECTING = 9;
	
	public static final int PLAY_STATE_READY = 10;
	
	
	/**
	 * The fifteen slide viewer commands run consecutively from 2001 to 2015.
	 */
	public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_OPEN = 2001;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_OPEN_AND_RUN = 2002;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_RUN = 2003;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_STOP_RUNNING = 2004;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_NEXT = 2005;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_PREV = 2006;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_FIRST = 2007;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_LAST = 2008;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_GOTO = 2009;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_SET_POINTER_TYPE = 2010;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_SET_POINTER_COLOR = 2011;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_SET_SCREEN = 2012;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_CLEAR_ALL_PAINTING = 2013;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_SET_POINTER_OPTION = 2014;
    
    public static final int DOC_DEMO_AID_PPT_VIEWER_CMD_CLOSE = 2015;
    
    /**
     * Pointer kinds are the consecutive codes 0 to 5.
     */
    public static final int PP_SLIDE_SHOW_POINTER_NONE = 0;
	
	public static final int PP_SLIDE_SHOW_POINTER_ARROW = 1;
	
	public static final int PP_SLIDE_SHOW_POINTER_PEN = 2;
	
	public static final int PP_SLIDE_SHOW_POINTER_ALWAYS_HIDDEN = 3;
	
	public static final int PP_SLIDE_SHOW_POINTER_AUTO_ARROW = 4;
	
	public static final int PP_SLIDE_SHOW_POINTER_ERASER = 5;
	
	
		/**
		 * Cursor values form a chain starting at 0, so RED is 1.
		 */
		public static final int REMOTE_CURSOR_DEFAULT = 0;
		
		public static final int REMOTE_CURSOR_RED = REMOTE_CURSOR_DEFAULT + 1;
		
		/**
		 * A fixed string, compared exactly and case-sensitively by String.equals.
		 */
		public static final String RESERVED_SHARED_NAME_FOR_DEVICE = "myReservedDev";
		
		
		//打开的窗口类型
		public static final int ISSUE_WINDOWS_OPEN_TYPE_ALL = 0;
		
		/**
		 * The chain gives ALL = 0, CURRENT_ACTIVE_WINDOW = 1 and TARGET_WINDOW = 2.
		 */
		public static final int ISSUE_WINDOWS_OPEN_TYPE_CURRENT_ACTIVE_WINDOW = ISSUE_WINDOWS_OPEN_TYPE_ALL + 1;
		
		public static final int ISSUE_WINDOWS_OPEN_TYPE_TARGET_WINDOW = ISSUE_WINDOWS_OPEN_TYPE_CURRENT_ACTIVE_WINDOW + 1;

		//是否显示窗口
		public static final int ISSUE_WINDOWS_OPEN_FLG_SHOW = 0;
		
		/**
		 * Despite the FLG prefix these are consecutive values 0, 1 and 2, not bits: SHOW is 0 and
		 * cannot be tested with a mask, so compare with equality.
		 */
		public static final int ISSUE_WINDOWS_OPEN_FLG_HIDE = ISSUE_WINDOWS_OPEN_FLG_SHOW + 1;
		
		public static final int ISSUE_WINDOWS_OPEN_FLG_SWITCH = ISSUE_WINDOWS_OPEN_FLG_HIDE + 1;
		
		//以下用于远程控制图片浏览器
		public static final int REMOTE_CONTROL_IMAGEVIEWER_WINDOW_CLOSE = 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_WINDOW_MAX = REMOTE_CONTROL_IMAGEVIEWER_WINDOW_CLOSE + 1;
		
		
		//全局参数的序标
		public static final int FLG_FULL_SCREEN = 0x01;
		
		/**
		 * FLG_FULL_SCREEN (0x01) and FLG_VOICE_MUTE (0x02) are separate bits, so ORing both gives
		 * 0x03.
		 */
		public static final int FLG_VOICE_MUTE = 0x02;
		
		public static final int ROTATE_DMDO_DEFAULT = 0;

        /**
         * The chain gives DEFAULT 0, 90 as 1, 180 as 2 and 270 as 3, so each step adds one quarter
         * turn by the names.
         */
        public static final int ROTATE_DMDO_90   = ROTATE_DMDO_DEFAULT + 1;

        public static final int ROTATE_DMDO_180  = ROTATE_DMDO_90 + 1;

        public static final int ROTATE_DMDO_270  = ROTATE_DMDO_180 + 1;
        
        /**
         * Descending is derived as ascending minus one, so ASCE is 1 and DESC is 0.
         */
        public static final int REMOTE_CONTROL_IMAGEVIEWER_SORT_ASCE = 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_SORT_DESC = REMOTE_CONTROL_IMAGEVIEWER_SORT_ASCE - 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_NAME = 0;
		
		/**
		 * Sort keys form the chain NAME 0, SIZE 1, DATE 2, TYPE 3. These numbers overlap the sort
		 * direction values, so direction and key must travel in separate fields.
		 */
		public static final int REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_SIZE = REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_NAME + 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_DATE = REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_SIZE + 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_TYPE = REMOTE_CONTROL_IMAGEVIEWER_SORT_BY_DATE + 1;
		
		/**
		 * Starting from WINDOW_MAX (2), this chain yields 3, 4 and 5, and SET_SORT_INFO becomes 6.
		 */
		public static final int REMOTE_CONTROL_IMAGEVIEWER_START_AUTO_PLAY = REMOTE_CONTROL_IMAGEVIEWER_WINDOW_MAX + 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_STOP_AUTO_PLAY = REMOTE_CONTROL_IMAGEVIEWER_START_AUTO_PLAY + 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_START_OR_STOP_AUTO_PLAY = REMOTE_CONTROL_IMAGEVIEWER_STOP_AUTO_PLAY + 1;
		
		public static final int REMOTE_CONTROL_IMAGEVIEWER_SET_SORT_INFO = REMOTE_CONTROL_IMAGEVIEWER_START_OR_STOP_AUTO_PLAY + 1;
		
		
		
		
}

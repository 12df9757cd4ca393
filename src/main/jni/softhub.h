/*
 * The message layout shared by the THRdp channel, the private channel and the messenger, and their command
 * numbers (the stand-in server mirrors them in com.telviza.standin.SoftHubCommands with the same names).
 *
 * Little-endian: u32 total length (header included) | u16 command | fields in declaration order.
 * int: u32; boolean or byte: u8; byte[]: u32 length + bytes (strings: the UTF-16LE bytes Java hands over);
 * int[]: u32 count + u32 each; an object array: u32 count + each object's fields.
 */
#ifndef SOFTHUB_H
#define SOFTHUB_H

#include <jni.h>
#include <stdarg.h>
#include <stdint.h>

#define SH_HEADER_SIZE 6
#define SH_PROTOCOL_MAJOR 1
#define SH_PROTOCOL_MINOR 0

/* THRdp, client to server */
#define SH_C2S_LOGON 0x0001 /* major, minor, lanID, deviceID (bytes), password (bytes, masked with the key) */
#define SH_C2S_OPEN_REMOTE_TASKBAR 0x0002         /* no fields */
#define SH_C2S_REMOTE_LOGOFF 0x0003               /* mode */
#define SH_C2S_REINVALIDATE 0x0004                /* no fields: send the desktop again */
#define SH_C2S_OPEN_REMOTE_RES 0x0005             /* resType (1 shortcut, 2 program, 3 doc node), itemID, openMode */
#define SH_C2S_DELETE_REMOTE_RES 0x0006           /* itemType, itemID */
#define SH_C2S_CREATE_SHORTCUT 0x0007             /* programID */
#define SH_C2S_OPEN_REMOTE_VIRTUAL_DESKTOP 0x0008 /* 1: the remote desktop shows, 0: a local screen */
#define SH_C2S_EMPTY_RECYCLE_BIN 0x0009           /* no fields */
#define SH_C2S_COMPOSITION 0x000A                 /* text (bytes, UTF-16LE with a NUL), backspace (u8) */
#define SH_C2S_COPY_TO_VDESKTOP_RESPONSE 0x000B   /* sessionID, operation (1 copy, 2 shortcut) */
#define SH_C2S_OPEN_SHORTCUT_ON_CLIENT_END 0x000C /* title (bytes) */

/* THRdp, server to client */
#define SH_S2C_SERVER_HELLO 0x1001         /* major, minor, keyID */
#define SH_S2C_SERVER_PROGRESS 0x1002      /* progressID (1: the desktop is ready) */
#define SH_S2C_SET_DISCONNECTED_FLG 0x1003 /* flag */
#define SH_S2C_CLIP_WINDOW 0x1004          /* int[] of x, y, w, h per window */
#define SH_S2C_SET_CURSOR_POSITION 0x1005  /* x, y */
#define SH_S2C_INVALID_VERSION 0x1006      /* server major, server minor, client major, client minor */
/* object arrays, each object's fields in order; strings as bytes (UTF-16LE) */
#define SH_S2C_RESOURCE_CATALOGS 0x1007    /* CatalogItem[]: title, id, parent */
#define SH_S2C_APPLICATIONS 0x1008         /* ApplicationItem[]: title, id, catID, appType */
#define SH_S2C_SHORTCUTS 0x1009            /* LocalDesktopShortcut[]: title, id, shortcutType */
#define SH_S2C_DOC_NODES 0x100A            /* LocalDesktopDocNode[]: title, id, docNodeType, docNodeAction */
#define SH_S2C_RESOURCE_ICONS 0x100B       /* ResourceIcon[]: iconType, imageId, width, height, imgData (bytes) */
#define SH_S2C_DEFAULT_OPEN_METHODS 0x100C /* OpenMethodInfoItem[]: extName, programID */
#define SH_S2C_OPEN_METHOD_PROGRAMS 0x100D /* OpenMethodProgramItem[]: programID, extNames */
#define SH_S2C_DELETE_SHORTCUT 0x100E      /* shortcutID */
#define SH_S2C_COPY_TO_VDESKTOP_REQUEST 0x100F /* sessionID */
#define SH_S2C_VIRTUAL_TASKBAR_INFO 0x1010 /* align, showFlg */
#define SH_S2C_OPEN_SOFT_KEYBOARD 0x1011   /* flag */
#define SH_S2C_FOLD_LOCAL_VIRTUALIZATION_INFO 0x1012 /* XML (bytes, UTF-16LE) */
#define SH_S2C_ENABLE_OPEN_LOCAL_VDESKTOP 0x1013     /* XML (bytes, UTF-16LE) */
#define SH_S2C_OPEN_SHORTCUT_RESPONSE 0x1014 /* rtCode, itemID, resType, data (bytes) */
#define SH_S2C_SERVER_DESKTOP_OPEN 0x1015  /* flag */
#define SH_S2C_DEVICE_ID_VALIDATING 0x1016 /* no fields: the device is not allowed */
#define SH_S2C_MESSAGE_NOTIFY 0x1017       /* type */
#define SH_S2C_KEEP_ALIVE 0x1018           /* no fields */
#define SH_S2C_INFO_DEBUG 0x1019           /* windowCount, x, y */

/* private channel (UDP), client to server: the arguments of each native in order (userLogonName, sessionID, ...) */
#define PC_C2S_ARRANGE_WINDOWS 0x2001
#define PC_C2S_WINDOW_EVENT 0x2002
#define PC_C2S_KEY_EVENT 0x2003
#define PC_C2S_REMOTE_OPEN_DOCUMENT 0x2004
#define PC_C2S_REMOTE_CONTROL_IMAGE_VIEWER_WINDOW 0x2005
#define PC_C2S_REMOTE_CONTROL_DEMO_DOC 0x2006
#define PC_C2S_REMOTE_CONTROL_VIDEO_PLAYER 0x2007
#define PC_C2S_SET_REMOTE_IMAGE_VIEWER_DISPLAY_PARAM 0x2008
#define PC_C2S_REMOTE_CONTROL_VOICE_NOTE 0x2009
#define PC_C2S_REMOTE_CONTROL_SYSTEM_COMMAND 0x200A
#define PC_C2S_MOUSE_EVENT 0x200B
#define PC_C2S_SET_CURSOR 0x200C
#define PC_C2S_OPEN_ISSUE_WINDOW 0x200D
#define PC_C2S_QUERY_CURRENT_PLAYING_PAGE_INFO 0x200E
#define PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO 0x200F
#define PC_C2S_QUERY_CURRENT_PLAYING_VIDEO_INFO 0x2010
#define PC_C2S_QUERY_STORAGE_DEVICE_INFO 0x2011
#define PC_C2S_QUERY_CURRENT_DEVICE_INFO 0x2012
#define PC_C2S_CONVERT_DOC_TO_IMAGE_REQUEST 0x2013
#define PC_C2S_CREATE_THUMBNAIL_REQUEST 0x2014
#define PC_C2S_COPY_RES_REQUEST 0x2015
#define PC_C2S_COPY_RES_CANCEL 0x2016
#define PC_C2S_QUERY_SERVER_IP 0x2017
#define PC_C2S_SCAN_SERVER 0x2018
#define PC_C2S_KEEP_ALIVE_REQUEST 0x2019
#define PC_C2S_QUERY_CURRENT_PLAYING_PPT_INFO 0x201A
#define PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO 0x201B
#define PC_C2S_SEND_COMPOSITION 0x201C

/* private channel, server to client: the arguments of each callback in order */
#define PC_S2C_QUERY_STORAGE_DEVICE_INFO 0x3001 /* requestID, totalSize, usedSize */
#define PC_S2C_QUERY_CURRENT_PLAYING_PAGE_INFO 0x3002 /* requestID, pageIndex, resPath */
#define PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO 0x3003 /* requestID, pageIndex, resPath */
#define PC_S2C_QUERY_CURRENT_PLAYING_VIDEO_INFO 0x3004 /* requestID, pageIndex, resPath, duration, currentPos, playState, volume, bitProperty */
#define PC_S2C_QUERY_CURRENT_DEVICE_INFO 0x3005 /* requestID, deviceXML */
#define PC_S2C_CONVERT_DOC_TO_IMAGE 0x3006 /* requestID, rtCode, rtParam1, rtParam2 */
#define PC_S2C_CREATE_THUMBNAIL 0x3007 /* requestID, rtCode, rtParam */
#define PC_S2C_COPY_RES 0x3008 /* requestID, rtCode, rtParam1, rtParam2 */
#define PC_S2C_QUERY_SERVER_IP 0x3009 /* requestID, ip (4 bytes, last first) */
#define PC_S2C_SCAN_SERVER 0x300A /* requestID, ip, serverName */
#define PC_S2C_KEEP_ALIVE 0x300B /* requestID, prodEdition */
#define PC_S2C_QUERY_CURRENT_PLAYING_PPT_INFO 0x300C /* requestID, resPath, currentPageIndex, state, bitProperty */
#define PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO 0x300D /* requestID, pageIndex, bitProperty, resPath */

/* Messenger, client to server (UDP); the strings are UTF-16LE bytes */
#define MSG_C2S_LOGIN 0x4001           /* userID (bytes), password (bytes), deviceID (bytes), deviceDescription (bytes) */
#define MSG_C2S_SEND_MSG 0x4002        /* isGroup (u8), fromGroupID, fromUserID, toGroupID, toUserID, messageID, content (bytes), appendToMainGroup (u8) */
#define MSG_C2S_KEEP_ALIVE 0x4003      /* no fields */
#define MSG_C2S_LOGOFF 0x4004          /* no fields */
#define MSG_C2S_GET_GROUP_LIST 0x4005  /* topIndex, orgID (0: all) */
#define MSG_C2S_GET_FRIEND_LIST 0x4006 /* topIndex, groupID */

/* Messenger, server to client */
#define MSG_S2C_LOGIN 0x5001           /* result (0: logged in), userID, headIconID, userName (bytes) */
#define MSG_S2C_SEND_MSG 0x5002        /* messageID (the sender's), result, year, month, day, hour, minute, second */
#define MSG_S2C_KEEP_ALIVE 0x5003      /* result */
#define MSG_S2C_MESSAGE_COMING 0x5004  /* fromGroupID, fromUserID, toGroupID, toUserID, messageID, content (bytes), year, month, day, hour, minute, second, isGroup (u8), backup (u8) */
#define MSG_S2C_GROUP_LIST 0x5005      /* IMGroup[]: groupName (bytes), groupDesc (bytes), orgID, groupID */
#define MSG_S2C_FRIEND_LIST 0x5006     /* groupID, IMFriend[]: userName (bytes), userID, iconID, status */

/* a message being written */
typedef struct {
	unsigned char *data;
	uint32_t length;
	uint32_t capacity;
} sh_writer;

void sh_begin(sh_writer *w, int command);
void sh_u8(sh_writer *w, int value);
void sh_u32(sh_writer *w, uint32_t value);
void sh_bytes(sh_writer *w, const void *bytes, uint32_t length);
void sh_java_bytes(sh_writer *w, JNIEnv *env, jbyteArray bytes);
/* sets the total length and hands the message to the Java method (signature ([B)I or ([B)V) of obj */
void sh_send(sh_writer *w, JNIEnv *env, jobject obj, const char *method, const char *signature);

/* one message of the command, its fields given by format (b byte[], i int, z boolean, a int[]), sent with sh_send */
jboolean sh_requestv(JNIEnv *env, jobject obj, int command, const char *method, const char *signature,
		const char *format, va_list args);

/* a message being read; reads past the end give zeros and set failed */
typedef struct {
	const unsigned char *data;
	uint32_t position;
	uint32_t end;
	int failed;
} sh_reader;

uint32_t sh_read_u32(sh_reader *r);
int sh_read_u8(sh_reader *r);
/* a byte[] of the next byte field */
jbyteArray sh_read_java_bytes(sh_reader *r, JNIEnv *env);
/* an int[] of the next int array field */
jintArray sh_read_java_ints(sh_reader *r, JNIEnv *env);
/* a String of the next byte field (UTF-16LE) */
jstring sh_read_java_string(sh_reader *r, JNIEnv *env);
/*
 * An array of new objects of the class (its no-argument constructor), each field read in turn: spec lists them as
 * "name:T" separated by spaces, T being I (int), S (String) or B (byte[]).
 */
jobjectArray sh_read_java_objects(sh_reader *r, JNIEnv *env, const char *className, const char *spec);

/* Calls the void method of obj whose JNI signature lists the fields in order: I int, Z boolean, [B byte[]. */
void sh_call(JNIEnv *env, jobject obj, sh_reader *r, const char *method, const char *signature);

/*
 * Splits buffer into messages and calls handle for each (its command and a reader over its fields); stops at a
 * length that does not fit (the rest of a receive buffer). Returns the number of messages handled.
 */
int sh_each_message(JNIEnv *env, jobject obj, jbyteArray buffer,
		void (*handle)(JNIEnv *env, jobject obj, int command, sh_reader *fields));
/* The same for the one message at the start of a receive buffer (what follows it is stale). */
int sh_first_message(JNIEnv *env, jobject obj, jbyteArray buffer,
		void (*handle)(JNIEnv *env, jobject obj, int command, sh_reader *fields));

#endif

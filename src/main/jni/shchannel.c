/* The natives of com.telviza.softhub.SHChannel: the THRdp channel's messages (softhub.h). */
#include <stdarg.h>
#include <stdio.h>

#include "softhub.h"

#define SHCHANNEL(name) Java_com_telviza_softhub_SHChannel_##name

static void call(JNIEnv *env, jobject obj, const char *method, const char *signature, ...) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, method, signature);
	(*env)->DeleteLocalRef(env, cls);
	if (!mid)
		return;
	va_list args;
	va_start(args, signature);
	(*env)->CallVoidMethodV(env, obj, mid, args);
	va_end(args);
}

static jobject call_object(JNIEnv *env, jobject obj, const char *method, const char *signature, ...) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, method, signature);
	(*env)->DeleteLocalRef(env, cls);
	if (!mid)
		return NULL;
	va_list args;
	va_start(args, signature);
	jobject result = (*env)->CallObjectMethodV(env, obj, mid, args);
	va_end(args);
	return result;
}

static jint call_int(JNIEnv *env, jobject obj, const char *method) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, method, "()I");
	(*env)->DeleteLocalRef(env, cls);
	return mid ? (*env)->CallIntMethod(env, obj, mid) : 0;
}

/* The answer to the server's hello: the client's version, language, device and password (masked with the key). */
static void send_logon(JNIEnv *env, jobject obj, int keyID) {
	jbyteArray device = (jbyteArray) call_object(env, obj, "GetDeviceID", "()[B");
	jbyteArray password = (jbyteArray) call_object(env, obj, "GetPasswordBytes", "()[B");
	jbyteArray key = (jbyteArray) call_object(env, obj, "GetMd5KeyBytes", "(I)[B", keyID);
	if ((*env)->ExceptionCheck(env))
		return;
	jsize n = password ? (*env)->GetArrayLength(env, password) : 0;
	jsize k = key ? (*env)->GetArrayLength(env, key) : 0;
	jbyte masked[n > 0 ? n : 1];
	jbyte mask[k > 0 ? k : 1];
	if (n)
		(*env)->GetByteArrayRegion(env, password, 0, n, masked);
	if (k)
		(*env)->GetByteArrayRegion(env, key, 0, k, mask);
	for (jsize i = 0; i < n && k > 0; i++)
		masked[i] ^= mask[i % k];
	sh_writer w;
	sh_begin(&w, SH_C2S_LOGON);
	sh_u32(&w, SH_PROTOCOL_MAJOR);
	sh_u32(&w, SH_PROTOCOL_MINOR);
	sh_u32(&w, call_int(env, obj, "GetClientLanID"));
	sh_java_bytes(&w, env, device);
	sh_bytes(&w, masked, n);
	sh_send(&w, env, obj, "SendDataToServer", "([B)I");
}

/* Reads an object array and hands it to the callback, whose one parameter is that array. */
static void objects(JNIEnv *env, jobject obj, sh_reader *r, const char *method, const char *className, const char *spec) {
	jobjectArray array = sh_read_java_objects(r, env, className, spec);
	if (!array || r->failed)
		return;
	char signature[128];
	snprintf(signature, sizeof signature, "([L%s;)V", className);
	call(env, obj, method, signature, array);
	(*env)->DeleteLocalRef(env, array);
}

/* Reads count ints and hands them to the callback, whose parameters are those ints. */
static void ints(JNIEnv *env, jobject obj, sh_reader *r, const char *method, int count) {
	jint v[3] = { 0, 0, 0 };
	for (int i = 0; i < count; i++)
		v[i] = sh_read_u32(r);
	if (r->failed)
		return;
	const char *signature = count == 1 ? "(I)V" : count == 2 ? "(II)V" : "(III)V";
	call(env, obj, method, signature, v[0], v[1], v[2]);
}

static void handle(JNIEnv *env, jobject obj, int command, sh_reader *r) {
	switch (command) {
	case SH_S2C_SERVER_HELLO: {
		uint32_t major = sh_read_u32(r), minor = sh_read_u32(r), keyID = sh_read_u32(r);
		if (!r->failed && major == SH_PROTOCOL_MAJOR)
			send_logon(env, obj, keyID);
		(void) minor;
		break;
	}
	case SH_S2C_SERVER_PROGRESS: {
		int id = sh_read_u32(r);
		if (!r->failed)
			call(env, obj, "ServerProgressNotify", "(I)V", id);
		break;
	}
	case SH_S2C_SET_DISCONNECTED_FLG: {
		int flag = sh_read_u32(r);
		if (!r->failed)
			call(env, obj, "SetDisconnectedFlg", "(I)V", flag);
		break;
	}
	case SH_S2C_CLIP_WINDOW: {
		jintArray rects = sh_read_java_ints(r, env);
		if (!r->failed)
			call(env, obj, "ClipWindow", "([I)V", rects);
		(*env)->DeleteLocalRef(env, rects);
		break;
	}
	case SH_S2C_SET_CURSOR_POSITION: {
		int x = sh_read_u32(r), y = sh_read_u32(r);
		if (!r->failed)
			call(env, obj, "SetCursorPosition", "(II)V", x, y);
		break;
	}
	case SH_S2C_RESOURCE_CATALOGS:
		objects(env, obj, r, "CreateResourceCatalogs", "com/telviza/softhub/CatalogItem", "title:S id:I parent:I");
		break;
	case SH_S2C_APPLICATIONS:
		objects(env, obj, r, "CreateApplications", "com/telviza/softhub/ApplicationItem", "title:S id:I catID:I appType:I");
		break;
	case SH_S2C_SHORTCUTS:
		objects(env, obj, r, "CreateShortcuts", "com/telviza/softhub/LocalDesktopShortcut", "title:S id:I shortcutType:I");
		break;
	case SH_S2C_DOC_NODES:
		objects(env, obj, r, "CreateDocNodes", "com/telviza/softhub/LocalDesktopDocNode",
				"title:S id:I docNodeType:I docNodeAction:I");
		break;
	case SH_S2C_RESOURCE_ICONS:
		objects(env, obj, r, "CreateResourceIcons", "com/telviza/softhub/ResourceIcon",
				"iconType:I imageId:I width:I height:I imgData:B");
		break;
	case SH_S2C_DEFAULT_OPEN_METHODS:
		objects(env, obj, r, "BuildDefaultOpenMethodInfo", "com/telviza/softhub/OpenMethodInfoItem", "extName:S programID:I");
		break;
	case SH_S2C_OPEN_METHOD_PROGRAMS:
		objects(env, obj, r, "BuildOpenMethodProgramInfo", "com/telviza/softhub/OpenMethodProgramItem", "programID:I extNames:S");
		break;
	case SH_S2C_DELETE_SHORTCUT:
		ints(env, obj, r, "DeleteShortcutNotifyFromServer", 1);
		break;
	case SH_S2C_COPY_TO_VDESKTOP_REQUEST:
		ints(env, obj, r, "CopyToVDesktopRequest", 1);
		break;
	case SH_S2C_VIRTUAL_TASKBAR_INFO:
		ints(env, obj, r, "VirtualTaskbarInfoNotify", 2);
		break;
	case SH_S2C_OPEN_SOFT_KEYBOARD:
		ints(env, obj, r, "OpenSoftKeyboard", 1);
		break;
	case SH_S2C_SERVER_DESKTOP_OPEN:
		ints(env, obj, r, "ServerDesktopOpen", 1);
		break;
	case SH_S2C_MESSAGE_NOTIFY:
		ints(env, obj, r, "MessageNotiy", 1);
		break;
	case SH_S2C_INFO_DEBUG:
		ints(env, obj, r, "InfoDebug", 3);
		break;
	case SH_S2C_DEVICE_ID_VALIDATING:
		call(env, obj, "ClientDeviceIDValidating", "()V");
		break;
	case SH_S2C_KEEP_ALIVE:
		call(env, obj, "KeepAlive", "()V");
		break;
	case SH_S2C_FOLD_LOCAL_VIRTUALIZATION_INFO:
	case SH_S2C_ENABLE_OPEN_LOCAL_VDESKTOP: {
		jbyteArray xml = sh_read_java_bytes(r, env);
		if (!r->failed)
			call(env, obj, command == SH_S2C_ENABLE_OPEN_LOCAL_VDESKTOP ? "EnableOpenLocalVirtualDesktop"
					: "FoldLocalVirtualizationInfo", "([B)V", xml);
		(*env)->DeleteLocalRef(env, xml);
		break;
	}
	case SH_S2C_OPEN_SHORTCUT_RESPONSE: {
		int rt = sh_read_u32(r), id = sh_read_u32(r), type = sh_read_u32(r);
		jbyteArray data = sh_read_java_bytes(r, env);
		if (!r->failed)
			call(env, obj, "OpenShortcutOnClientEndResponse", "(III[B)V", rt, id, type, data);
		(*env)->DeleteLocalRef(env, data);
		break;
	}
	case SH_S2C_INVALID_VERSION: {
		int smaj = sh_read_u32(r), smin = sh_read_u32(r), cmaj = sh_read_u32(r), cmin = sh_read_u32(r);
		if (!r->failed)
			call(env, obj, "InvalidVersionNotify", "(IIII)V", smaj, smin, cmaj, cmin);
		break;
	}
	default:
		break;
	}
}

JNIEXPORT jboolean JNICALL SHCHANNEL(nativeCMDProcess)(JNIEnv *env, jobject obj, jbyteArray s) {
	return s != NULL && sh_each_message(env, obj, s, handle) > 0;
}

JNIEXPORT void JNICALL SHCHANNEL(nativeGetMianProtocolVersion)(JNIEnv *env, jclass cls, jintArray version) {
	jint v[2] = { SH_PROTOCOL_MAJOR, SH_PROTOCOL_MINOR };
	if (version && (*env)->GetArrayLength(env, version) >= 2)
		(*env)->SetIntArrayRegion(env, version, 0, 2, v);
}

/* The requests to the server: a message of the command and the given ints. */
static void request(JNIEnv *env, jobject obj, int command, int count, ...) {
	sh_writer w;
	sh_begin(&w, command);
	va_list args;
	va_start(args, count);
	for (int i = 0; i < count; i++)
		sh_u32(&w, va_arg(args, jint));
	va_end(args);
	sh_send(&w, env, obj, "SendDataToServer", "([B)I");
}

JNIEXPORT void JNICALL SHCHANNEL(nativeUIOpenRemoteTaskbar)(JNIEnv *env, jobject obj) {
	request(env, obj, SH_C2S_OPEN_REMOTE_TASKBAR, 0);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeRemoteLogoff)(JNIEnv *env, jobject obj, jint mode) {
	request(env, obj, SH_C2S_REMOTE_LOGOFF, 1, mode);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeReinvalidateRequest)(JNIEnv *env, jobject obj) {
	request(env, obj, SH_C2S_REINVALIDATE, 0);
}

/* The callers pass (resType, itemID, openMode). */
JNIEXPORT void JNICALL SHCHANNEL(nativeOpenRemoteRes)(JNIEnv *env, jobject obj, jint resType, jint itemID, jint openMode) {
	request(env, obj, SH_C2S_OPEN_REMOTE_RES, 3, resType, itemID, openMode);
}

/* The callers pass (itemType, itemID). */
JNIEXPORT void JNICALL SHCHANNEL(nativeDeleteRemoteRes)(JNIEnv *env, jobject obj, jint itemType, jint itemID) {
	request(env, obj, SH_C2S_DELETE_REMOTE_RES, 2, itemType, itemID);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeCreateShortcut)(JNIEnv *env, jobject obj, jint programID) {
	request(env, obj, SH_C2S_CREATE_SHORTCUT, 1, programID);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeOpenRemoteVirtualDesktop)(JNIEnv *env, jobject obj, jint show) {
	request(env, obj, SH_C2S_OPEN_REMOTE_VIRTUAL_DESKTOP, 1, show);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeEmptyRecyleBin)(JNIEnv *env, jobject obj) {
	request(env, obj, SH_C2S_EMPTY_RECYCLE_BIN, 0);
}

/* The callers pass (sessionID, operation). */
JNIEXPORT void JNICALL SHCHANNEL(nativeCopyToVDesktopResponse)(JNIEnv *env, jobject obj, jint sessionID, jint operation) {
	request(env, obj, SH_C2S_COPY_TO_VDESKTOP_RESPONSE, 2, sessionID, operation);
}

JNIEXPORT jboolean JNICALL SHCHANNEL(nativeSendCompositionStringToServer)(JNIEnv *env, jobject obj, jbyteArray text,
		jbyte backspace) {
	sh_writer w;
	sh_begin(&w, SH_C2S_COMPOSITION);
	sh_java_bytes(&w, env, text);
	sh_u8(&w, backspace);
	sh_send(&w, env, obj, "SendDataToServer", "([B)I");
	return !(*env)->ExceptionCheck(env);
}

JNIEXPORT jboolean JNICALL SHCHANNEL(nativeUIOpenShortcutOnClientEndRequest)(JNIEnv *env, jobject obj, jbyteArray title,
		jint length) {
	sh_writer w;
	sh_begin(&w, SH_C2S_OPEN_SHORTCUT_ON_CLIENT_END);
	sh_java_bytes(&w, env, title);
	sh_send(&w, env, obj, "SendDataToServer", "([B)I");
	return !(*env)->ExceptionCheck(env);
}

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

static void handle(JNIEnv *env, jobject obj, int command, sh_reader *r) {
	switch (command) {
	case SH_S2C_SERVER_HELLO: {
		uint32_t major = sh_read_u32(r), minor = sh_read_u32(r), keyID = sh_read_u32(r);
		if (!r->failed && major == SH_PROTOCOL_MAJOR)
			send_logon(env, obj, keyID);
		(void) minor;
		break;
	}
	case SH_S2C_SERVER_PROGRESS:
		sh_call(env, obj, r, "ServerProgressNotify", "(I)V");
		break;
	case SH_S2C_SET_DISCONNECTED_FLG:
		sh_call(env, obj, r, "SetDisconnectedFlg", "(I)V");
		break;
	case SH_S2C_CLIP_WINDOW: {
		jintArray rects = sh_read_java_ints(r, env);
		if (!r->failed)
			call(env, obj, "ClipWindow", "([I)V", rects);
		(*env)->DeleteLocalRef(env, rects);
		break;
	}
	case SH_S2C_SET_CURSOR_POSITION:
		sh_call(env, obj, r, "SetCursorPosition", "(II)V");
		break;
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
		sh_call(env, obj, r, "DeleteShortcutNotifyFromServer", "(I)V");
		break;
	case SH_S2C_COPY_TO_VDESKTOP_REQUEST:
		sh_call(env, obj, r, "CopyToVDesktopRequest", "(I)V");
		break;
	case SH_S2C_VIRTUAL_TASKBAR_INFO:
		sh_call(env, obj, r, "VirtualTaskbarInfoNotify", "(II)V");
		break;
	case SH_S2C_OPEN_SOFT_KEYBOARD:
		sh_call(env, obj, r, "OpenSoftKeyboard", "(I)V");
		break;
	case SH_S2C_SERVER_DESKTOP_OPEN:
		sh_call(env, obj, r, "ServerDesktopOpen", "(I)V");
		break;
	case SH_S2C_MESSAGE_NOTIFY:
		sh_call(env, obj, r, "MessageNotiy", "(I)V");
		break;
	case SH_S2C_INFO_DEBUG:
		sh_call(env, obj, r, "InfoDebug", "(III)V");
		break;
	case SH_S2C_DEVICE_ID_VALIDATING:
		sh_call(env, obj, r, "ClientDeviceIDValidating", "()V");
		break;
	case SH_S2C_KEEP_ALIVE:
		sh_call(env, obj, r, "KeepAlive", "()V");
		break;
	case SH_S2C_FOLD_LOCAL_VIRTUALIZATION_INFO:
		sh_call(env, obj, r, "FoldLocalVirtualizationInfo", "([B)V");
		break;
	case SH_S2C_ENABLE_OPEN_LOCAL_VDESKTOP:
		sh_call(env, obj, r, "EnableOpenLocalVirtualDesktop", "([B)V");
		break;
	case SH_S2C_OPEN_SHORTCUT_RESPONSE:
		sh_call(env, obj, r, "OpenShortcutOnClientEndResponse", "(III[B)V");
		break;
	case SH_S2C_INVALID_VERSION:
		sh_call(env, obj, r, "InvalidVersionNotify", "(IIII)V");
		break;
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

/* The requests to the server: a message of the command, its fields given by format (softhub.h, sh_requestv). */
static jboolean request(JNIEnv *env, jobject obj, int command, const char *format, ...) {
	va_list args;
	va_start(args, format);
	jboolean sent = sh_requestv(env, obj, command, "SendDataToServer", "([B)I", format, args);
	va_end(args);
	return sent;
}

JNIEXPORT void JNICALL SHCHANNEL(nativeUIOpenRemoteTaskbar)(JNIEnv *env, jobject obj) {
	request(env, obj, SH_C2S_OPEN_REMOTE_TASKBAR, "");
}

JNIEXPORT void JNICALL SHCHANNEL(nativeRemoteLogoff)(JNIEnv *env, jobject obj, jint mode) {
	request(env, obj, SH_C2S_REMOTE_LOGOFF, "i", mode);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeReinvalidateRequest)(JNIEnv *env, jobject obj) {
	request(env, obj, SH_C2S_REINVALIDATE, "");
}

/* The callers pass (resType, itemID, openMode). */
JNIEXPORT void JNICALL SHCHANNEL(nativeOpenRemoteRes)(JNIEnv *env, jobject obj, jint resType, jint itemID, jint openMode) {
	request(env, obj, SH_C2S_OPEN_REMOTE_RES, "iii", resType, itemID, openMode);
}

/* The callers pass (itemType, itemID). */
JNIEXPORT void JNICALL SHCHANNEL(nativeDeleteRemoteRes)(JNIEnv *env, jobject obj, jint itemType, jint itemID) {
	request(env, obj, SH_C2S_DELETE_REMOTE_RES, "ii", itemType, itemID);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeCreateShortcut)(JNIEnv *env, jobject obj, jint programID) {
	request(env, obj, SH_C2S_CREATE_SHORTCUT, "i", programID);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeOpenRemoteVirtualDesktop)(JNIEnv *env, jobject obj, jint show) {
	request(env, obj, SH_C2S_OPEN_REMOTE_VIRTUAL_DESKTOP, "i", show);
}

JNIEXPORT void JNICALL SHCHANNEL(nativeEmptyRecyleBin)(JNIEnv *env, jobject obj) {
	request(env, obj, SH_C2S_EMPTY_RECYCLE_BIN, "");
}

/* The callers pass (sessionID, operation). */
JNIEXPORT void JNICALL SHCHANNEL(nativeCopyToVDesktopResponse)(JNIEnv *env, jobject obj, jint sessionID, jint operation) {
	request(env, obj, SH_C2S_COPY_TO_VDESKTOP_RESPONSE, "ii", sessionID, operation);
}

JNIEXPORT jboolean JNICALL SHCHANNEL(nativeSendCompositionStringToServer)(JNIEnv *env, jobject obj, jbyteArray text,
		jbyte backspace) {
	return request(env, obj, SH_C2S_COMPOSITION, "bz", text, (int) backspace);
}

JNIEXPORT jboolean JNICALL SHCHANNEL(nativeUIOpenShortcutOnClientEndRequest)(JNIEnv *env, jobject obj, jbyteArray title,
		jint length) {
	return request(env, obj, SH_C2S_OPEN_SHORTCUT_ON_CLIENT_END, "b", title);
}

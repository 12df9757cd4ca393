/* The natives of com.telviza.softhub.SHChannel: the THRdp channel's messages (softhub.h). */
#include <stdarg.h>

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

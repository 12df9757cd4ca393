/* The natives of com.telviza.softhub.WHPrivateChannel: the private channel's datagrams (softhub.h). */
#include <stdarg.h>
#include <string.h>

#include "softhub.h"

#define PRIVATECHANNEL(name) Java_com_telviza_softhub_WHPrivateChannel_##name

/* One request datagram to the server, or to the broadcast address for the requests that look for servers. */
static jboolean request(JNIEnv *env, jobject obj, int command, int broadcast, const char *format, ...) {
	va_list args;
	va_start(args, format);
	jboolean sent = sh_requestv(env, obj, command,
			broadcast ? "sendPrivateChannelData_broadcast" : "sendPrivateChannelData", "([B)V", format, args);
	va_end(args);
	return sent;
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelArrangeWindows)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1) {
	return request(env, obj, PC_C2S_ARRANGE_WINDOWS, 0, "bi", a0, a1);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelWindowEvent)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jint a3, jint a4) {
	return request(env, obj, PC_C2S_WINDOW_EVENT, 0, "biiii", a0, a1, a2, a3, a4);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelKeyEvent)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jint a3) {
	return request(env, obj, PC_C2S_KEY_EVENT, 0, "biii", a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelRemoteOpenDocument)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jbyteArray a2, jint a3) {
	return request(env, obj, PC_C2S_REMOTE_OPEN_DOCUMENT, 0, "bibi", a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelRemoteControlImageViewerWindow)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jbyteArray a3, jintArray a4) {
	return request(env, obj, PC_C2S_REMOTE_CONTROL_IMAGE_VIEWER_WINDOW, 0, "biiba", a0, a1, a2, a3, a4);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelRemoteControlDemoDoc)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jbyteArray a2, jint a3, jintArray a4) {
	return request(env, obj, PC_C2S_REMOTE_CONTROL_DEMO_DOC, 0, "bibia", a0, a1, a2, a3, a4);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelRemoteControlVideoPlayer)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jbyteArray a2, jint a3, jintArray a4) {
	return request(env, obj, PC_C2S_REMOTE_CONTROL_VIDEO_PLAYER, 0, "bibia", a0, a1, a2, a3, a4);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelSetRemoteImageViewerDisplayParam)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jint a3, jint a4, jbyteArray a5, jint a6, jint a7, jint a8, jint a9) {
	return request(env, obj, PC_C2S_SET_REMOTE_IMAGE_VIEWER_DISPLAY_PARAM, 0, "biiiibiiii", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelRemoteControlVoiceNote)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jbyteArray a2, jbyteArray a3, jint a4, jintArray a5) {
	return request(env, obj, PC_C2S_REMOTE_CONTROL_VOICE_NOTE, 0, "bibbia", a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelRemoteControlSystemCommand)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jintArray a3) {
	return request(env, obj, PC_C2S_REMOTE_CONTROL_SYSTEM_COMMAND, 0, "biia", a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelMouseEvent)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8, jint a9) {
	return request(env, obj, PC_C2S_MOUSE_EVENT, 0, "biiiiiiiii", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelSetCursor)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_SET_CURSOR, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelOpenIssueWindow)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jint a3, jbyteArray a4) {
	return request(env, obj, PC_C2S_OPEN_ISSUE_WINDOW, 0, "biiib", a0, a1, a2, a3, a4);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelQueryCurrentPlayingPageInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_QUERY_CURRENT_PLAYING_PAGE_INFO, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelSynchronizeCurrentPlayingVideoInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelQueryCurrentPlayingVideoInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_QUERY_CURRENT_PLAYING_VIDEO_INFO, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelQueryStorageDeviceInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jbyteArray a3) {
	return request(env, obj, PC_C2S_QUERY_STORAGE_DEVICE_INFO, 0, "biib", a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelQueryCurrentDeviceInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_QUERY_CURRENT_DEVICE_INFO, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelConvertDocToImageRequest)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jbyteArray a3) {
	return request(env, obj, PC_C2S_CONVERT_DOC_TO_IMAGE_REQUEST, 0, "biib", a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelCreateThumbnailRequest)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jbyteArray a3, jboolean a4) {
	return request(env, obj, PC_C2S_CREATE_THUMBNAIL_REQUEST, 0, "biibz", a0, a1, a2, a3, a4);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelCopyResRequest)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2, jbyteArray a3, jbyteArray a4, jbyteArray a5, jbyteArray a6) {
	return request(env, obj, PC_C2S_COPY_RES_REQUEST, 0, "biibbbb", a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelCopyResCancel)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_COPY_RES_CANCEL, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelQueryServerIP)(JNIEnv *env, jobject obj, jint a0, jbyteArray a1) {
	return request(env, obj, PC_C2S_QUERY_SERVER_IP, 1, "ib", a0, a1);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelScanServer)(JNIEnv *env, jobject obj, jint a0) {
	return request(env, obj, PC_C2S_SCAN_SERVER, 1, "i", a0);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelKeepAliveRequest)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_KEEP_ALIVE_REQUEST, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelQueryCurrentPlayingPPTInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_QUERY_CURRENT_PLAYING_PPT_INFO, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelSynchronizeCurrentPlayingPPTInfo)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jint a2) {
	return request(env, obj, PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO, 0, "bii", a0, a1, a2);
}

JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelSendComposition)(JNIEnv *env, jobject obj, jbyteArray a0, jint a1, jbyteArray a2, jint a3) {
	return request(env, obj, PC_C2S_SEND_COMPOSITION, 0, "bibi", a0, a1, a2, a3);
}

/* The callbacks of the responses: command, method, JNI signature (its parameters give the fields). */
static const struct {
	int command;
	const char *method;
	const char *signature;
} responses[] = {
	{ PC_S2C_QUERY_STORAGE_DEVICE_INFO, "queryStorageDeviceInfoResponseNotify", "(III)V" },
	{ PC_S2C_QUERY_CURRENT_PLAYING_PAGE_INFO, "queryCurrentPlayingPageInfoResponseNotify", "(II[B)V" },
	{ PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO, "synchronizeCurrentPlayingVideoInfoResponseNotify", "(II[B)V" },
	{ PC_S2C_QUERY_CURRENT_PLAYING_VIDEO_INFO, "queryCurrentPlayingVideoInfoResponseNotify", "(II[BIIIII)V" },
	{ PC_S2C_QUERY_CURRENT_DEVICE_INFO, "queryCurrentDeviceInfoResponseNotify", "(I[B)V" },
	{ PC_S2C_CONVERT_DOC_TO_IMAGE, "convertDocToImageResponseNotify", "(IIII)V" },
	{ PC_S2C_CREATE_THUMBNAIL, "createThumbnailResponseNotify", "(III)V" },
	{ PC_S2C_COPY_RES, "copyResResponseNotify", "(IIII)V" },
	{ PC_S2C_QUERY_SERVER_IP, "queryServerIPResponseNotify", "(I[B)V" },
	{ PC_S2C_SCAN_SERVER, "scanServerResponseNotify", "(I[B[B)V" },
	{ PC_S2C_KEEP_ALIVE, "keepAliveResponseNotify", "(II)V" },
	{ PC_S2C_QUERY_CURRENT_PLAYING_PPT_INFO, "queryCurrentPlayingPPTInfoResponseNotify", "(I[BIII)V" },
	{ PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO, "synchronizeCurrentPlayingPPTInfoResponseNotify", "(III[B)V" },
};

static void handle(JNIEnv *env, jobject obj, int command, sh_reader *r) {
	for (size_t i = 0; i < sizeof responses / sizeof responses[0]; i++)
		if (responses[i].command == command)
			sh_call(env, obj, r, responses[i].method, responses[i].signature);
}

/* The whole receive buffer: the message at its start says its length; the rest is stale. */
JNIEXPORT jboolean JNICALL PRIVATECHANNEL(nativePrivateChannelCMDProcess)(JNIEnv *env, jobject obj, jbyteArray buffer) {
	return buffer != NULL && sh_first_message(env, obj, buffer, handle) > 0;
}

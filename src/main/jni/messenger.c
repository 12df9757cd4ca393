/* The natives of com.telviza.messenger.net.MessageServer and MessageClient: the messenger's datagrams (softhub.h). */
#include "softhub.h"

#define MESSAGESERVER(name) Java_com_telviza_messenger_net_MessageServer_##name
#define MESSAGECLIENT(name) Java_com_telviza_messenger_net_MessageClient_##name

/* One request of the command, handed to the object's SendDataToMessengerServer. */
static jboolean request(JNIEnv *env, jobject obj, int command, const char *format, ...) {
	va_list args;
	va_start(args, format);
	jboolean sent = sh_requestv(env, obj, command, "SendDataToMessengerServer", "([B)I", format, args);
	va_end(args);
	return sent;
}

JNIEXPORT jboolean JNICALL MESSAGECLIENT(nativeMessengerLogin)(JNIEnv *env, jobject obj, jbyteArray user, jbyteArray password,
		jbyteArray device, jbyteArray description) {
	return request(env, obj, MSG_C2S_LOGIN, "bbbb", user, password, device, description);
}

JNIEXPORT jboolean JNICALL MESSAGECLIENT(nativeMessengerSendMsg)(JNIEnv *env, jobject obj, jboolean isGroup, jint fromGroupID,
		jint fromUserID, jint toGroupID, jint toUserID, jint messageID, jbyteArray content, jboolean appendToMainGroup) {
	return request(env, obj, MSG_C2S_SEND_MSG, "ziiiiibz", (int) isGroup, fromGroupID, fromUserID, toGroupID, toUserID,
			messageID, content, (int) appendToMainGroup);
}

JNIEXPORT jboolean JNICALL MESSAGESERVER(nativeMessengerKeepAlive)(JNIEnv *env, jobject obj) {
	return request(env, obj, MSG_C2S_KEEP_ALIVE, "");
}

JNIEXPORT jboolean JNICALL MESSAGESERVER(nativeMessengerLogoff)(JNIEnv *env, jobject obj) {
	return request(env, obj, MSG_C2S_LOGOFF, "");
}

JNIEXPORT jboolean JNICALL MESSAGESERVER(nativeMessengerGetFriendGroupListDetail)(JNIEnv *env, jobject obj, jint topIndex, jint orgID) {
	return request(env, obj, MSG_C2S_GET_GROUP_LIST, "ii", topIndex, orgID);
}

JNIEXPORT jboolean JNICALL MESSAGESERVER(nativeMessengerGetFriendListDetail)(JNIEnv *env, jobject obj, jint topIndex, jint groupID) {
	return request(env, obj, MSG_C2S_GET_FRIEND_LIST, "ii", topIndex, groupID);
}

static void handle(JNIEnv *env, jobject obj, int command, sh_reader *r) {
	switch (command) {
	case MSG_S2C_LOGIN:
		sh_call(env, obj, r, "LoginResponseNofity", "(III[B)V");
		break;
	case MSG_S2C_SEND_MSG:
		sh_call(env, obj, r, "MessageSendResponseNofity", "(IIIIIIII)V");
		break;
	case MSG_S2C_KEEP_ALIVE:
		sh_call(env, obj, r, "KeepAliveResponseNofity", "(I)V");
		break;
	case MSG_S2C_MESSAGE_COMING:
		sh_call(env, obj, r, "messageComing", "(IIIII[BIIIIIIZZ)V");
		break;
	case MSG_S2C_GROUP_LIST:
	case MSG_S2C_FRIEND_LIST: {
		int group = command == MSG_S2C_FRIEND_LIST;
		jint groupID = group ? (jint) sh_read_u32(r) : 0;
		jobjectArray items = group
				? sh_read_java_objects(r, env, "com/telviza/messenger/IMFriend", "userName:S userID:I iconID:I status:I")
				: sh_read_java_objects(r, env, "com/telviza/messenger/IMGroup", "groupName:S groupDesc:S orgID:I groupID:I");
		if (items == NULL || r->failed)
			break;
		jclass cls = (*env)->GetObjectClass(env, obj);
		jmethodID mid = group ? (*env)->GetMethodID(env, cls, "SetFriendListInfo", "(I[Lcom/telviza/messenger/IMFriend;)V")
				: (*env)->GetMethodID(env, cls, "SetGroupListInfo", "([Lcom/telviza/messenger/IMGroup;)V");
		if (mid && group)
			(*env)->CallVoidMethod(env, obj, mid, groupID, items);
		else if (mid)
			(*env)->CallVoidMethod(env, obj, mid, items);
		(*env)->DeleteLocalRef(env, cls);
		(*env)->DeleteLocalRef(env, items);
		break;
	}
	}
}

/* The whole receive buffer: the message at its start says its length; the rest is stale. */
JNIEXPORT jboolean JNICALL MESSAGESERVER(nativeMessengerParseComingPacket)(JNIEnv *env, jobject obj, jbyteArray buffer) {
	return buffer != NULL && sh_first_message(env, obj, buffer, handle) > 0;
}

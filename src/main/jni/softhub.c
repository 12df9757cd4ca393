/* The message layout of softhub.h. */
#include <stdlib.h>
#include <string.h>

#include "softhub.h"

static void grow(sh_writer *w, uint32_t more) {
	if (w->length + more <= w->capacity)
		return;
	while (w->length + more > w->capacity)
		w->capacity = w->capacity ? w->capacity * 2 : 256;
	w->data = realloc(w->data, w->capacity);
}

void sh_begin(sh_writer *w, int command) {
	w->data = NULL;
	w->length = 0;
	w->capacity = 0;
	sh_u32(w, 0);
	sh_u8(w, command);
	sh_u8(w, command >> 8);
}

void sh_u8(sh_writer *w, int value) {
	grow(w, 1);
	w->data[w->length++] = (unsigned char) value;
}

void sh_u32(sh_writer *w, uint32_t value) {
	for (int i = 0; i < 4; i++)
		sh_u8(w, value >> (8 * i));
}

void sh_bytes(sh_writer *w, const void *bytes, uint32_t length) {
	sh_u32(w, length);
	grow(w, length);
	if (length)
		memcpy(w->data + w->length, bytes, length);
	w->length += length;
}

void sh_java_bytes(sh_writer *w, JNIEnv *env, jbyteArray bytes) {
	jsize n = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
	sh_u32(w, n);
	grow(w, n);
	if (n)
		(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) (w->data + w->length));
	w->length += n;
}

void sh_send(sh_writer *w, JNIEnv *env, jobject obj, const char *method, const char *signature) {
	for (int i = 0; i < 4; i++)
		w->data[i] = (unsigned char) (w->length >> (8 * i));
	jbyteArray message = (*env)->NewByteArray(env, w->length);
	(*env)->SetByteArrayRegion(env, message, 0, w->length, (jbyte *) w->data);
	free(w->data);
	w->data = NULL;
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, method, signature);
	if (mid) {
		if (signature[strlen(signature) - 1] == 'V')
			(*env)->CallVoidMethod(env, obj, mid, message);
		else
			(*env)->CallIntMethod(env, obj, mid, message);
	}
	/* a Java exception of the send (a closed connection) stays pending for the caller's caller */
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, cls);
}

uint32_t sh_read_u32(sh_reader *r) {
	if (r->position + 4 > r->end) {
		r->failed = 1;
		r->position = r->end;
		return 0;
	}
	const unsigned char *p = r->data + r->position;
	r->position += 4;
	return (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
}

int sh_read_u8(sh_reader *r) {
	if (r->position + 1 > r->end) {
		r->failed = 1;
		return 0;
	}
	return r->data[r->position++];
}

jbyteArray sh_read_java_bytes(sh_reader *r, JNIEnv *env) {
	uint32_t n = sh_read_u32(r);
	if (n > r->end - r->position) {
		r->failed = 1;
		n = 0;
	}
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) (r->data + r->position));
	r->position += n;
	return bytes;
}

jintArray sh_read_java_ints(sh_reader *r, JNIEnv *env) {
	uint32_t n = sh_read_u32(r);
	if (n > (r->end - r->position) / 4) {
		r->failed = 1;
		n = 0;
	}
	jintArray ints = (*env)->NewIntArray(env, n);
	for (uint32_t i = 0; i < n; i++) {
		jint v = (jint) sh_read_u32(r);
		(*env)->SetIntArrayRegion(env, ints, i, 1, &v);
	}
	return ints;
}

jstring sh_read_java_string(sh_reader *r, JNIEnv *env) {
	uint32_t n = sh_read_u32(r);
	if (n > r->end - r->position) {
		r->failed = 1;
		n = 0;
	}
	jchar *chars = malloc(sizeof(jchar) * (n / 2 + 1));
	for (uint32_t i = 0; i < n / 2; i++)
		chars[i] = r->data[r->position + 2 * i] | r->data[r->position + 2 * i + 1] << 8;
	r->position += n;
	jstring s = (*env)->NewString(env, chars, n / 2);
	free(chars);
	return s;
}

jobjectArray sh_read_java_objects(sh_reader *r, JNIEnv *env, const char *className, const char *spec) {
	jclass cls = (*env)->FindClass(env, className);
	if (!cls)
		return NULL;
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	uint32_t count = sh_read_u32(r);
	if (count > r->end - r->position)
		count = 0;
	jobjectArray array = (*env)->NewObjectArray(env, count, cls, NULL);
	for (uint32_t i = 0; i < count && !r->failed; i++) {
		jobject o = (*env)->NewObject(env, cls, init);
		const char *p = spec;
		while (*p) {
			char name[64];
			int n = 0;
			while (*p && *p != ':' && n < 63)
				name[n++] = *p++;
			name[n] = 0;
			char type = p[1];
			p += 2;
			while (*p == ' ')
				p++;
			const char *sig = type == 'I' ? "I" : type == 'S' ? "Ljava/lang/String;" : "[B";
			jfieldID f = (*env)->GetFieldID(env, cls, name, sig);
			if (!f)
				return NULL;
			if (type == 'I') {
				(*env)->SetIntField(env, o, f, (jint) sh_read_u32(r));
			} else {
				jobject v = type == 'S' ? (jobject) sh_read_java_string(r, env) : (jobject) sh_read_java_bytes(r, env);
				(*env)->SetObjectField(env, o, f, v);
				(*env)->DeleteLocalRef(env, v);
			}
		}
		(*env)->SetObjectArrayElement(env, array, i, o);
		(*env)->DeleteLocalRef(env, o);
	}
	(*env)->DeleteLocalRef(env, cls);
	return array;
}

static int messages(JNIEnv *env, jobject obj, jbyteArray buffer, int most,
		void (*handle)(JNIEnv *env, jobject obj, int command, sh_reader *fields)) {
	jsize size = (*env)->GetArrayLength(env, buffer);
	unsigned char *data = malloc(size ? size : 1);
	(*env)->GetByteArrayRegion(env, buffer, 0, size, (jbyte *) data);
	uint32_t at = 0;
	int handled = 0;
	while (at + SH_HEADER_SIZE <= (uint32_t) size && handled < most) {
		const unsigned char *p = data + at;
		uint32_t total = (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
		if (total < SH_HEADER_SIZE || total > (uint32_t) size - at)
			break;
		sh_reader fields = { data, at + SH_HEADER_SIZE, at + total, 0 };
		handle(env, obj, p[4] | p[5] << 8, &fields);
		handled++;
		at += total;
		if ((*env)->ExceptionCheck(env))
			break;
	}
	free(data);
	return handled;
}

int sh_each_message(JNIEnv *env, jobject obj, jbyteArray buffer,
		void (*handle)(JNIEnv *env, jobject obj, int command, sh_reader *fields)) {
	return messages(env, obj, buffer, 1 << 30, handle);
}

int sh_first_message(JNIEnv *env, jobject obj, jbyteArray buffer,
		void (*handle)(JNIEnv *env, jobject obj, int command, sh_reader *fields)) {
	return messages(env, obj, buffer, 1, handle);
}

jboolean sh_requestv(JNIEnv *env, jobject obj, int command, const char *method, const char *signature,
		const char *format, va_list args) {
	sh_writer w;
	sh_begin(&w, command);
	for (const char *f = format; *f; f++) {
		switch (*f) {
		case 'b':
			sh_java_bytes(&w, env, va_arg(args, jbyteArray));
			break;
		case 'i':
			sh_u32(&w, va_arg(args, jint));
			break;
		case 'z':
			sh_u8(&w, va_arg(args, int));
			break;
		case 'a': {
			jintArray a = va_arg(args, jintArray);
			jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
			sh_u32(&w, n);
			for (jsize k = 0; k < n; k++) {
				jint v;
				(*env)->GetIntArrayRegion(env, a, k, 1, &v);
				sh_u32(&w, v);
			}
			break;
		}
		}
	}
	sh_send(&w, env, obj, method, signature);
	return !(*env)->ExceptionCheck(env);
}

void sh_call(JNIEnv *env, jobject obj, sh_reader *r, const char *method, const char *signature) {
	jvalue args[16];
	jobject locals[16];
	int n = 0, nlocals = 0;
	for (const char *s = signature + 1; *s != ')' && n < 16; s++) {
		if (*s == 'I') {
			args[n++].i = (jint) sh_read_u32(r);
		} else if (*s == 'Z') {
			args[n++].z = sh_read_u8(r) != 0;
		} else {
			jbyteArray b = sh_read_java_bytes(r, env);
			locals[nlocals++] = b;
			args[n++].l = b;
			s++;
		}
	}
	if (!r->failed) {
		jclass cls = (*env)->GetObjectClass(env, obj);
		jmethodID mid = (*env)->GetMethodID(env, cls, method, signature);
		if (mid)
			(*env)->CallVoidMethodA(env, obj, mid, args);
		(*env)->DeleteLocalRef(env, cls);
	}
	for (int k = 0; k < nlocals; k++)
		(*env)->DeleteLocalRef(env, locals[k]);
}

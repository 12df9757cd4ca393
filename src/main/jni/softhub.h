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
#include <stdint.h>

#define SH_HEADER_SIZE 6
#define SH_PROTOCOL_MAJOR 1
#define SH_PROTOCOL_MINOR 0

/* THRdp, client to server */
#define SH_C2S_LOGON 0x0001 /* major, minor, lanID, deviceID (bytes), password (bytes, masked with the key) */

/* THRdp, server to client */
#define SH_S2C_SERVER_HELLO 0x1001         /* major, minor, keyID */
#define SH_S2C_SERVER_PROGRESS 0x1002      /* progressID (1: the desktop is ready) */
#define SH_S2C_SET_DISCONNECTED_FLG 0x1003 /* flag */
#define SH_S2C_CLIP_WINDOW 0x1004          /* int[] of x, y, w, h per window */
#define SH_S2C_SET_CURSOR_POSITION 0x1005  /* x, y */
#define SH_S2C_INVALID_VERSION 0x1006      /* server major, server minor, client major, client minor */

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

/*
 * Splits buffer into messages and calls handle for each (its command and a reader over its fields); stops at a
 * length that does not fit (the rest of a receive buffer). Returns the number of messages handled.
 */
int sh_each_message(JNIEnv *env, jobject obj, jbyteArray buffer,
		void (*handle)(JNIEnv *env, jobject obj, int command, sh_reader *fields));

#endif

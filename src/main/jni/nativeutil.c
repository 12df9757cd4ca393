/* The natives of com.telviza.NativeUtil: pixel work of the remote desktop's canvas on ARGB int arrays. */
#include <stdlib.h>

#include <jni.h>

#define NATIVEUTIL(name) Java_com_telviza_NativeUtil_##name

static jintArray canvas = NULL;

/* Keeps the canvas's scratch buffer (its size is the remote desktop's). */
JNIEXPORT void JNICALL NATIVEUTIL(nativeSetCanvasInfo)(JNIEnv *env, jclass cls, jintArray data, jint width, jint height) {
	if (canvas)
		(*env)->DeleteGlobalRef(env, canvas);
	canvas = data ? (*env)->NewGlobalRef(env, data) : NULL;
}

JNIEXPORT void JNICALL NATIVEUTIL(nativeClearRes)(JNIEnv *env, jclass cls) {
	if (canvas)
		(*env)->DeleteGlobalRef(env, canvas);
	canvas = NULL;
}

/* Fills dest from start to its end with the value (the callers pass a colour as the third argument). */
JNIEXPORT void JNICALL NATIVEUTIL(nativeArraySet)(JNIEnv *env, jclass cls, jintArray dest, jint start, jint value) {
	jsize n = (*env)->GetArrayLength(env, dest);
	if (start < 0 || start >= n)
		return;
	jint *p = (*env)->GetPrimitiveArrayCritical(env, dest, NULL);
	for (jsize i = start; i < n; i++)
		p[i] = value;
	(*env)->ReleasePrimitiveArrayCritical(env, dest, p, 0);
}

/* As System.arraycopy. */
JNIEXPORT void JNICALL NATIVEUTIL(nativeIntArrayCopy)(JNIEnv *env, jclass cls, jintArray src, jint srcStart, jintArray dest,
		jint destStart, jint length) {
	if (length <= 0)
		return;
	jint *buf = malloc(sizeof(jint) * length);
	(*env)->GetIntArrayRegion(env, src, srcStart, length, buf);
	if (!(*env)->ExceptionCheck(env))
		(*env)->SetIntArrayRegion(env, dest, destStart, length, buf);
	free(buf);
}

static int in_bounds(JNIEnv *env, jintArray a, jint offset, jint count) {
	return a && offset >= 0 && count >= 0 && (long) offset + count <= (*env)->GetArrayLength(env, a);
}

/*
 * The callers pass (buffer, offset, cx, cy, pattern, brushX, brushY, foreground, background): fills cx by cy pixels
 * at buffer[offset] (rows cx apart) with the 8x8 brush, one bit a pixel, a byte a row from the top, the leftmost
 * pixel in the high bit; a set bit is the foreground. The brush's origin shifts it.
 */
JNIEXPORT void JNICALL NATIVEUTIL(nativePatBltOrder)(JNIEnv *env, jclass cls, jintArray buffer, jint offset, jint cx, jint cy,
		jbyteArray pattern, jint brushX, jint brushY, jint fg, jint bg) {
	jbyte rows[8] = { 0 };
	if (!in_bounds(env, buffer, offset, cx * cy) || !pattern)
		return;
	(*env)->GetByteArrayRegion(env, pattern, 0, (*env)->GetArrayLength(env, pattern) < 8 ? (*env)->GetArrayLength(env, pattern) : 8, rows);
	jint *p = (*env)->GetPrimitiveArrayCritical(env, buffer, NULL);
	for (jint y = 0; y < cy; y++)
		for (jint x = 0; x < cx; x++) {
			int bit = (rows[(y + brushY) & 7] >> (7 - ((x + brushX) & 7))) & 1;
			p[offset + y * cx + x] = 0xFF000000 | (bit ? fg : bg);
		}
	(*env)->ReleasePrimitiveArrayCritical(env, buffer, p, 0);
}

/*
 * The callers pass (canvasWidth, mixMode, cacheID, x, y, cx, cy, clipX, clipY, clipCx, clipCy, glyph, background,
 * foreground, buffer, offset): the buffer holds the clip rectangle's pixels (rows clipCx apart at offset); the
 * glyph, cx by cy at (x, y), rows of whole bytes, leftmost pixel in the high bit, puts the foreground on its set
 * bits, and the background on the others when the mix mode is opaque (1).
 */
JNIEXPORT void JNICALL NATIVEUTIL(nativeDrawGlyph)(JNIEnv *env, jclass cls, jint canvasWidth, jint mixMode, jint cacheID,
		jint x, jint y, jint cx, jint cy, jint clipX, jint clipY, jint clipCx, jint clipCy, jbyteArray glyph, jint bg,
		jint fg, jintArray buffer, jint offset) {
	int rowBytes = (cx + 7) / 8;
	if (!glyph || !in_bounds(env, buffer, offset, clipCx * clipCy) || (*env)->GetArrayLength(env, glyph) < rowBytes * cy)
		return;
	jbyte *bits = (*env)->GetByteArrayElements(env, glyph, NULL);
	jint *p = (*env)->GetPrimitiveArrayCritical(env, buffer, NULL);
	for (jint py = clipY; py < clipY + clipCy; py++)
		for (jint px = clipX; px < clipX + clipCx; px++) {
			int gx = px - x, gy = py - y;
			if (gx < 0 || gy < 0 || gx >= cx || gy >= cy)
				continue;
			int set = (bits[gy * rowBytes + gx / 8] >> (7 - gx % 8)) & 1;
			jint *pixel = &p[offset + (py - clipY) * clipCx + (px - clipX)];
			if (set)
				*pixel = 0xFF000000 | fg;
			else if (mixMode == 1)
				*pixel = 0xFF000000 | bg;
		}
	(*env)->ReleasePrimitiveArrayCritical(env, buffer, p, 0);
	(*env)->ReleaseByteArrayElements(env, glyph, bits, JNI_ABORT);
}

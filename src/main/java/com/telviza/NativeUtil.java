/*
 * Declares static native routines over int and byte arrays, taking offsets, widths, heights,
 * raster-operation codes and colors. They have no Java bodies, so each call throws
 * UnsatisfiedLinkError unless a native library supplying them has been loaded.
 */
package com.telviza;

public class NativeUtil {

	public static native void nativeSetCanvasInfo(int[] canvasData, int canvasWidth, int canvasHeight);
	
	public static native void nativePatBltOrder(int[] canvasData, int canvasOffset, int canvasWidth,
            int canvasHeight, byte[] brushInfo, int brushInfoOffset, int brushInfoLength, int rop,
            int brushColor);

	public static native void nativeRasterOp(int rop, int[] dest, int destOffset, int destWidth, int destHeight, int drawWidth, int drawHeight, int numPixelCached, int[] src,
            int srcOffset, int srcWidth, int srcPosX, int srcPosY, int flag);

	
	public static native void nativeIntArrayCopy(int[] src, int srcStart, int[] dest, int destStart, int length);

	public static native void nativeByteArrayCopy(byte[] src, int srcStart, byte[] dest, int destStart, int length);

	/**
	 * Unlike nativeArraySetEx below, this takes no value argument, so the fill value is decided on
	 * the native side.
	 */
	public static native void nativeArraySet(int[] dest, int destStart, int length);

	public static native void nativeArraySetEx(int[] dest, int destStart, int value, int length);

	public static native void nativeDrawGlyph(int canvasWidth, int canvasHeight, int dx, int dy, int dw, int dh,
			int widthBytes, int fgcolor, int bgcolor, int flags, int cyGlyph, byte[] glyphData,
			int iGlyphOffset, int hTextCacheElementWidth, int[] canvasData, int canvas_offset);
	
	public static native void nativeRasterOpRopInvert(int rop, int[]canvasData, int canvasOffset,int canvasWidth,int x, int y, int nxDest, int nyDest, int numPixelCached);

	/**
	 * Takes no arguments, so whatever it releases is not passed in per call.
	 */
	public static native void nativeClearRes();
}

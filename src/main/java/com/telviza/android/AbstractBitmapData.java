package com.telviza.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telviza.rdp.Rdp;

import java.io.IOException;

/** A frame buffer: the remote desktop's pixels in a bitmap, and the drawable that shows them. */
abstract class AbstractBitmapData {
	int framebufferwidth;
	int framebufferheight;
	int bitmapwidth;
	int bitmapheight;
	Bitmap mbitmap;
	Canvas memGraphics;
	int[] bitmapPixels;
	Rdp rdp;
	WHDesktopCanvas whCanvas;
	boolean waitingForInput;
	AbstractBitmapDrawable drawable;

	AbstractBitmapData(Rdp rdp, WHDesktopCanvas canvas) {
		this.rdp = rdp;
		whCanvas = canvas;
		drawable = createDrawable();
	}

	/** Has the view draw the frame buffer again. */
	void updateView(WHDesktopCanvas view) {
		view.invalidate();
	}

	/** Lets go of the drawable and the connection. */
	void dispose() {
		drawable = null;
		rdp = null;
		whCanvas = null;
	}

	abstract void FlushCachePixels(int x, int y, int w, int h);

	abstract AbstractBitmapDrawable createDrawable();

	abstract void copyRect(Rect src, Rect dest, Paint paint);

	abstract void drawRect(int x, int y, int w, int h, Paint paint);

	abstract int offset(int x, int y);

	abstract void scrollChanged(int newx, int newy);

	abstract void updateBitmap(int x, int y, int w, int h);

	abstract boolean validDraw(int x, int y, int w, int h);

	abstract void writeFullUpdateRequest(boolean incremental) throws IOException;

	abstract void syncScroll();
}

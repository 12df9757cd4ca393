/*
 * Holds an off-screen RGB_565 Android bitmap for a remote desktop session and draws into it
 * through a Canvas; the two light constructors only wrap a trunhoo BufferedImage, which the size,
 * graphics and subimage methods use. Pixel writes either go straight to the bitmap with setPixel
 * or setPixels, or land in the inherited bitmapPixels cache and reach the bitmap through
 * FlushCachePixels or updateBitmap. Session coordinates are shifted by xoffset and yoffset before
 * they touch the bitmap, and scrollChanged, validDraw and the drawable read that shared state
 * under the instance lock. The session constructor must finish its allocation before any bitmap
 * method is used, and myClear ends that use.
 */
package com.telviza.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.melvavan.android.WHApplication;
import com.telviza.rdp.RDPBitmap;
import com.telviza.rdp.Rdp;

import java.io.IOException;

import trunhoo.awt.Graphics;
import trunhoo.awt.image.BufferedImage;
import trunhoo.awt.image.IndexColorModel;

public class WrappedImage extends AbstractBitmapData {
	/**
	 * Estimated bytes per framebuffer pixel, used to weigh the bitmap against the memory budget in
	 * the session constructor.
	 */
	final static int CAPACITY_MULTIPLIER = 21;

	IndexColorModel cm = null;
	trunhoo.awt.image.BufferedImage bi = null;

	int xoffset = 0;
	int yoffset = 0;
	int scrolledToX = 0;
	int scrolledToY = 0;
	/**
	 * Scratch pixel array the size of the whole bitmap, shared by copyArea, setPixeles and
	 * getPixeles.
	 */
	public int[] copyAreaBuffer = null;
	int copyAreaBufferSize = 0;

	private Rect bitmapRect;

	private Paint defaultPaint;

	public WrappedImage(int width, int height, int imageType) {
		super(null, null);
		bi = new trunhoo.awt.image.BufferedImage(width, height, imageType);
	}

	public WrappedImage(int width, int height, int imageType,
			IndexColorModel cm) {
		super(null, null);
		bi = new trunhoo.awt.image.BufferedImage(width, height, 1);
		this.cm = cm;
	}

	public WrappedImage(Rdp myRdp, WHDesktopCanvas canvas, int displayWidth,
			int displayHeight, int capacity) {
		super(myRdp, canvas);

		System.gc();

		framebufferwidth = displayWidth;
		framebufferheight = displayHeight;

		// The scale makes the estimated footprint fit capacity megabytes: for 1024x768 and
		// capacity 8, 8388608/(1024*21*768) is about 0.508 and its root about 0.713; with capacity
		// 16 the root comes out above 1 and is clamped below.
		double scaleMultiplier = Math.sqrt((double) (capacity * 1024 * 1024)
				/ (framebufferwidth * CAPACITY_MULTIPLIER * framebufferheight));

		// If physical memory is very big, we may end up scaling upwards:
		if (scaleMultiplier > 1)
			scaleMultiplier = 1;

		// Because scaleMultiplier is at most 1, these floors bring each size back to the display
		// size whenever it is positive; in the capacity-8 example 730 is raised back to 1024.
		bitmapwidth = (int) (framebufferwidth * scaleMultiplier);
		if (bitmapwidth < displayWidth)
			bitmapwidth = displayWidth;
		bitmapheight = (int) (framebufferheight * scaleMultiplier);
		if (bitmapheight < displayHeight)
			bitmapheight = displayHeight;

		// Zero or negative display sizes still yield a 1x1 bitmap, so createBitmap gets valid
		// dimensions.
		if (bitmapwidth <= 0)
			bitmapwidth = 1;
		if (bitmapheight <= 0)
			bitmapheight = 1;
		try {
			mbitmap = Bitmap.createBitmap(bitmapwidth, bitmapheight,
					Bitmap.Config.RGB_565);

			// Giving the bitmap the display's density keeps it from being rescaled for density
			// when drawn.
			DisplayMetrics metrics = new DisplayMetrics();
			TelvizaAty.gTelvizaAty.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int defaultBmpDensity = mbitmap.getDensity();
			if (metrics.densityDpi != defaultBmpDensity) {
				mbitmap.setDensity(metrics.densityDpi);
			}
		} catch (OutOfMemoryError e) {
			// If allocation fails the app returns to its main activity with an out-of-memory
			// message, and the buffer, canvas and rect below stay unset.
			WHApplication.myApplication.returnToMainActivity("内存溢出！请重新启动程序，或调低低分辨率。");
			return;
		}
		copyAreaBufferSize = bitmapwidth * bitmapheight;
		copyAreaBuffer = new int[copyAreaBufferSize];
		memGraphics = new Canvas(mbitmap);
		bitmapRect = new Rect(0, 0, bitmapwidth, bitmapheight);
		defaultPaint = new Paint();
	}


	/**
	 * Releases the bitmap and its canvas; after this, any method that touches mbitmap or
	 * memGraphics dereferences null.
	 */
	public void myClear() {
		bi = null;
		mbitmap.recycle();
		mbitmap = null;
		memGraphics = null;
		bitmapPixels = null;
		System.gc();
	}

	public int getWidth() {
		return bi.getWidth();
	}

	public int getHeight() {
		return bi.getHeight();
	}

	public BufferedImage getBufferedImage() {
		return bi;
	}

	public Graphics getGraphics() {
		return bi.getGraphics();
	}

	public BufferedImage getSubimage(int x, int y, int width, int height) {
		return bi.getSubimage(x, y, width, height);
	}

	/**
	 * With an indexed color model the value is a palette index turned into RGB; otherwise it
	 * passes through unchanged.
	 */
	public int checkColor(int color) {
		return cm != null ? cm.getRGB(color) : color;
	}

	public void setIndexColorModel(IndexColorModel cm) {
		this.cm = cm;
	}

	/**
	 * Writes only the cache, so the pixel reaches the bitmap when a later FlushCachePixels or
	 * updateBitmap covers it; points outside the bitmap are ignored.
	 */
	public void setRGB_Cache(int x, int y, int color) {
		if (x < mbitmap.getWidth() && x >= 0 && y < mbitmap.getHeight()
				&& y >= 0)
			bitmapPixels[offset(x, y)] = color;
	}

	@Override
	void FlushCachePixels(int x, int y, int w, int h) {
		// Copies a w by h block from the cache, whose rows are bitmapwidth long, to the
		// offset-adjusted bitmap position.
		mbitmap.setPixels(bitmapPixels, offset(x, y), bitmapwidth, x - xoffset,
				y - yoffset, w, h);
	}


	public void setRGB(int x, int y, int color) {
		if (x < mbitmap.getWidth() && x >= 0 && y < mbitmap.getHeight()
				&& y >= 0)

			mbitmap.setPixel(x, y, color);
	}

	public void setRGBNoConversion(int x, int y, int cx, int cy, int[] data,
			int offset, int stride) {
		int mycx, mycy;

		// The area is clipped at the right and bottom edges: with a 1024-wide bitmap, x 1000 and
		// cx 50 gives 24 columns.
		mycx = mbitmap.getWidth() < x + cx ? mbitmap.getWidth() - x : cx;
		mycy = mbitmap.getHeight() < y + cy ? mbitmap.getHeight() - y : cy;

		mbitmap.setPixels(data, offset, stride, x, y, mycx, mycy);
	}

	public void setRGB(int x, int y, int cx, int cy, int[] data, int offset,
			int stride) {
		int mycx, mycy;

		mycx = mbitmap.getWidth() < x + cx ? mbitmap.getWidth() - x : cx;
		mycy = mbitmap.getHeight() < y + cy ? mbitmap.getHeight() - y : cy;

		mbitmap.setPixels(data, offset, stride, x, y, mycx, mycy);
	}

	public void copyArea(int x, int y, int cx, int cy, int dx, int dy) {
		
		// The area is staged at the tail of copyAreaBuffer, read out completely, then written at
		// the shifted spot, so overlapping source and destination still copy correctly; a 10x5
		// area in a 1024x768 buffer starts at 786432-50 = 786382.
		int bufferOffset = copyAreaBufferSize - (cx * cy);
		mbitmap.getPixels(copyAreaBuffer, bufferOffset, cx, x, y, cx, cy);
		mbitmap.setPixels(copyAreaBuffer, bufferOffset, cx, x + dx, y + dy, cx,
				cy);


	}

	public int[] getRGB(int x, int y, int cx, int cy, int[] data, int offset,
			int width) {
		// Returns a new cx*cy array; pixels start at offset with rows width apart, so those rows
		// must fit within cx*cy.
		int[] rt = new int[cx * cy];
		mbitmap.getPixels(rt, offset, width, x, y, cx, cy);
		return rt;
	}

	public int getRGB(int x, int y) {
		return mbitmap.getPixel(x, y);
	}

	/**
	 * With getPixeles, lets callers move pixels through the shared copyAreaBuffer, where offset
	 * and stride index that buffer.
	 */
	public void setPixeles(int offset, int stride, int x, int y, int width,
			int height) {
		mbitmap.setPixels(copyAreaBuffer, offset, stride, x, y, width, height);
	}

	public void getPixeles(int offset, int stride, int x, int y, int width,
			int height) {
		mbitmap.getPixels(copyAreaBuffer, offset, stride, x, y, width, height);
	}

	@Override
	AbstractBitmapDrawable createDrawable() {
		return new WrappedImageDrawable();
	}

	@Override
	void copyRect(Rect src, Rect dest, Paint paint) {
		throw new RuntimeException("copyrect Not implemented");
	}

	@Override
	void drawRect(int x, int y, int w, int h, Paint paint) {
		int localX = x - xoffset;
		int localY = y - yoffset;
		memGraphics.drawRect(localX, localY, localX + w, localY + h, paint);
	}

	// Maps a raster operation code to a PorterDuff mode
	PorterDuff.Mode GetMyMode(int opcode) {

		// Any opcode not listed keeps SRC, a plain overwrite.
		PorterDuff.Mode rt = PorterDuff.Mode.SRC;
		switch (opcode) {
		case 6:
			rt = PorterDuff.Mode.XOR;
			break;
		case 12:
			rt = PorterDuff.Mode.SRC;
			break;
		case 8:
			rt = PorterDuff.Mode.MULTIPLY;
			break;
		case 0:
			rt = PorterDuff.Mode.CLEAR;
			break;
		}
		return rt;
	}

	public void drawLine(int x1, int y1, int x2, int y2, int lineWidth,
			int color, int opcode) {
		// A new Paint is built per call, so the transfer mode set here affects only this line.
		int[] myRgb = RDPBitmap.GetRGBFromRDPColor(color);
		// 绘图设置画笔
		Paint myPaint = new Paint();
		myPaint.setXfermode(new PorterDuffXfermode(GetMyMode(opcode)));
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setStrokeWidth(lineWidth); // 设置线的宽度
		// 注意顺序BGR
		myPaint.setColor(Color.rgb(myRgb[2], myRgb[1], myRgb[0]));
		// 关闭反锯齿
		myPaint.setAntiAlias(false);
		memGraphics.drawLine(x1 - xoffset, y1 - yoffset, x2 - xoffset, y2
				- yoffset, myPaint);
		myPaint.setXfermode(null);

	}

	@Override
	int offset(int x, int y) {
		// Index into bitmapPixels for a framebuffer point: with xoffset 10, yoffset 0 and
		// bitmapwidth 1024, point (15,2) maps to 2*1024+5 = 2053.
		return (y - yoffset) * bitmapwidth + x - xoffset;
	}

	@Override
	synchronized void scrollChanged(int newx, int newy) {
		// The target recentres on the view only when it leaves the bitmap, then is kept inside the
		// framebuffer: with bitmap and framebuffer 1024 wide, view 800 and newx 300, 300+400-512 =
		// 188 is pulled back to 0.
		int newScrolledToX = scrolledToX;
		int newScrolledToY = scrolledToY;

		int visibleWidth = whCanvas.getVisibleWidth();
		int visibleHeight = whCanvas.getVisibleHeight();

		if ((newx - xoffset) < 0) {
			newScrolledToX = (newx + (visibleWidth / 2)) - bitmapwidth / 2;
			if (newScrolledToX < 0)
				newScrolledToX = 0;
		} else if ((newx - xoffset) + visibleWidth > bitmapwidth) {
			newScrolledToX = (newx + (visibleWidth / 2)) - bitmapwidth / 2;
			if (newScrolledToX + bitmapwidth > framebufferwidth)
				newScrolledToX = framebufferwidth - bitmapwidth;
		}

		if ((newy - yoffset) < 0) {
			newScrolledToY = (newy + (visibleHeight / 2)) - bitmapheight / 2;
			if (newScrolledToY < 0)
				newScrolledToY = 0;
		} else if ((newy - yoffset) + visibleHeight > bitmapheight) {
			newScrolledToY = (newy + (visibleHeight / 2)) - bitmapheight / 2;
			if (newScrolledToY + bitmapheight > framebufferheight)
				newScrolledToY = framebufferheight - bitmapheight;
		}

		// Only a real change is stored, and syncScroll runs only while waitingForInput is set.
		if (newScrolledToX != scrolledToX || newScrolledToY != scrolledToY) {
			scrolledToX = newScrolledToX;
			scrolledToY = newScrolledToY;

			if (waitingForInput)
				syncScroll();
		}
	}

	@Override
	void updateBitmap(int x, int y, int w, int h) {
		mbitmap.setPixels(bitmapPixels, offset(x, y), bitmapwidth, x - xoffset,
				y - yoffset, w, h);
	}

	@Override
	synchronized boolean validDraw(int x, int y, int w, int h) {
		// True only when the whole rectangle, after shifting by the offsets, lies inside the
		// bitmap.
		return x - xoffset >= 0 && (x - xoffset) + w <= bitmapwidth
				&& y - yoffset >= 0 && (y - yoffset) + h <= bitmapheight;
	}

	@Override
	synchronized void writeFullUpdateRequest(boolean incremental)
			throws IOException {
	}

	@Override
	synchronized void syncScroll() {
	}

	class WrappedImageDrawable extends AbstractBitmapDrawable {
		WrappedImageDrawable() {
			super(WrappedImage.this);
		}

		@Override
		public void draw(Canvas canvas) {
			int xoff, yoff;
			// Copying both offsets under the lock keeps a concurrent scrollChanged from pairing an
			// old x with a new y.
			synchronized (WrappedImage.this) {
				xoff = xoffset;
				yoff = yoffset;
			}
			draw(canvas, xoff, yoff);

		}

	}

}

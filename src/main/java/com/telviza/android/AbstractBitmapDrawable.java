package com.telviza.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Draws a frame buffer's bitmap. */
abstract class AbstractBitmapDrawable extends Drawable {
	final android.graphics.Paint _defaultPaint = new android.graphics.Paint();
	final AbstractBitmapData data;

	AbstractBitmapDrawable(AbstractBitmapData data) {
		this.data = data;
	}

	/** Draws the bitmap with its top left corner at (xoff, yoff). */
	void draw(Canvas canvas, int xoff, int yoff) {
		if (data.mbitmap != null)
			canvas.drawBitmap(data.mbitmap, xoff, yoff, _defaultPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		_defaultPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		_defaultPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}

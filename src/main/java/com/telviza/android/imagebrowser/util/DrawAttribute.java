package com.telviza.android.imagebrowser.util;

import android.graphics.Paint;

/** The screen's size and the paint the image editor draws with. */
public class DrawAttribute {
	public static int screenWidth;
	public static int screenHeight;
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
}

package com.telviza.android;

import android.content.Context;

/** Converts dip to pixels with the density of the screen last given. */
public class DensityUtil {
	private static float density = 1.0f;

	public DensityUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dip) {
		return (int) (dip * density + 0.5f);
	}
}

/*
 * Holds one app-wide, mutable view mode, starting in editor mode, with drag mode as the
 * alternative.
 */
package com.telviza.android.imagebrowser;

public class ImageGlobal {	
	
	/**
	 * A compile-time constant, so it reads 0 despite being declared later.
	 */
	public static int viewMode = ImageGlobal.VIEW_MODE_EDITOR;
	public static final int VIEW_MODE_EDITOR = 0; 
	public static final int VIEW_MODE_DRAG = 1;
}

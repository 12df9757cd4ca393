package com.telviza.android;

public class WHConstants {
	/**
	 * Prefixed with the package name so that it does not collide with other keys.
	 */
	public static final String CONNECTION  = "com.telviza.android.CONNECTION";
	public static final int DEFAULT_WH_PORT = 6003;

	/**
	 * Thumbnail image size
	 */
	public static final int THUMBNAIL_IMGE_SIZE = 150;
}

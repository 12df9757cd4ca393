/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.vlc.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The player's cache of cover bitmaps. */
public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	public static BitmapCache getInstance() {
		return instance;
	}

	public void clear() {
		cache.evictAll();
	}
}

package com.telviza.rdp;

import java.util.HashMap;

/** The bitmap caches the server fills and the MemBlt and TriBlt orders read: three caches of 600 entries. */
public class Cache {
	static final int CACHES = 3;
	static final int ENTRIES = 600;

	private final HashMap<Integer, RDPBitmap> bitmaps = new HashMap<Integer, RDPBitmap>();

	public synchronized void putBitmap(int cacheID, int cacheIDX, RDPBitmap bitmap) throws RdesktopException {
		bitmaps.put(key(cacheID, cacheIDX), bitmap);
	}

	public synchronized RDPBitmap getBitmap(int cacheID, int cacheIDX) throws RdesktopException {
		RDPBitmap bitmap = bitmaps.get(key(cacheID, cacheIDX));
		if (bitmap == null)
			throw new RdesktopException("No bitmap in cache " + cacheID + " at " + cacheIDX);
		return bitmap;
	}

	private static int key(int cacheID, int cacheIDX) throws RdesktopException {
		if (cacheID < 0 || cacheID >= CACHES || cacheIDX < 0 || cacheIDX >= ENTRIES)
			throw new RdesktopException("Bitmap cache " + cacheID + " has no entry " + cacheIDX);
		return cacheID * ENTRIES + cacheIDX;
	}
}

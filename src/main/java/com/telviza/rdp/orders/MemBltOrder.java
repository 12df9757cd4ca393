package com.telviza.rdp.orders;

/** Copy from a cached bitmap; opcode is the ROP2 index 0-15. */
public class MemBltOrder extends ScreenBltOrder {
	private final int cacheID;
	private final int cacheIDX;

	public MemBltOrder(int x, int y, int cx, int cy, int opcode, int srcX, int srcY, int cacheID, int cacheIDX) {
		super(x, y, cx, cy, opcode, srcX, srcY);
		this.cacheID = cacheID;
		this.cacheIDX = cacheIDX;
	}

	public int getCacheID() {
		return cacheID;
	}

	public int getCacheIDX() {
		return cacheIDX;
	}
}

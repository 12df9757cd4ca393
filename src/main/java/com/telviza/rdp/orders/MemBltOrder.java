package com.telviza.rdp.orders;

/** Copy from a cached bitmap; opcode is the ROP2 index 0-15. */
public class MemBltOrder {
	private final int x;
	private final int y;
	private final int cx;
	private final int cy;
	private final int opcode;
	private final int srcX;
	private final int srcY;
	private final int cacheID;
	private final int cacheIDX;

	public MemBltOrder(int x, int y, int cx, int cy, int opcode, int srcX, int srcY, int cacheID, int cacheIDX) {
		this.x = x;
		this.y = y;
		this.cx = cx;
		this.cy = cy;
		this.opcode = opcode;
		this.srcX = srcX;
		this.srcY = srcY;
		this.cacheID = cacheID;
		this.cacheIDX = cacheIDX;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getCX() {
		return cx;
	}

	public int getCY() {
		return cy;
	}

	public int getOpcode() {
		return opcode;
	}

	public int getSrcX() {
		return srcX;
	}

	public int getSrcY() {
		return srcY;
	}

	public int getCacheID() {
		return cacheID;
	}

	public int getCacheIDX() {
		return cacheIDX;
	}
}

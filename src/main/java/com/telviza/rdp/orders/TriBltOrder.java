package com.telviza.rdp.orders;

/** Cached bitmap combined with a pattern; opcode is the raw ROP3. */
public class TriBltOrder {
	private final int x;
	private final int y;
	private final int cx;
	private final int cy;
	private final int opcode;
	private final int srcX;
	private final int srcY;
	private final int cacheID;
	private final int cacheIDX;
	private final int foregroundColor;
	private final int backgroundColor;
	private final Brush brush;

	public TriBltOrder(int x, int y, int cx, int cy, int opcode, int srcX, int srcY, int cacheID, int cacheIDX, int foregroundColor, int backgroundColor, Brush brush) {
		this.x = x;
		this.y = y;
		this.cx = cx;
		this.cy = cy;
		this.opcode = opcode;
		this.srcX = srcX;
		this.srcY = srcY;
		this.cacheID = cacheID;
		this.cacheIDX = cacheIDX;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.brush = brush;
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

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public Brush getBrush() {
		return brush;
	}
}

package com.telviza.rdp.orders;

/** Copy within the screen; opcode is the ROP2 index 0-15. */
public class ScreenBltOrder {
	private final int x;
	private final int y;
	private final int cx;
	private final int cy;
	private final int opcode;
	private final int srcX;
	private final int srcY;

	public ScreenBltOrder(int x, int y, int cx, int cy, int opcode, int srcX, int srcY) {
		this.x = x;
		this.y = y;
		this.cx = cx;
		this.cy = cy;
		this.opcode = opcode;
		this.srcX = srcX;
		this.srcY = srcY;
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
}

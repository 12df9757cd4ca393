package com.telviza.rdp.orders;

/** Copy within the screen; opcode is the ROP2 index 0-15. */
public class ScreenBltOrder extends DestBltOrder {
	private final int srcX;
	private final int srcY;

	public ScreenBltOrder(int x, int y, int cx, int cy, int opcode, int srcX, int srcY) {
		super(x, y, cx, cy, opcode);
		this.srcX = srcX;
		this.srcY = srcY;
	}

	public int getSrcX() {
		return srcX;
	}

	public int getSrcY() {
		return srcY;
	}
}

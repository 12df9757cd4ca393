package com.telviza.rdp.orders;

/** Operation on the destination only; opcode is the ROP2 index 0-15. */
public class DestBltOrder {
	private final int x;
	private final int y;
	private final int cx;
	private final int cy;
	private final int opcode;

	public DestBltOrder(int x, int y, int cx, int cy, int opcode) {
		this.x = x;
		this.y = y;
		this.cx = cx;
		this.cy = cy;
		this.opcode = opcode;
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
}

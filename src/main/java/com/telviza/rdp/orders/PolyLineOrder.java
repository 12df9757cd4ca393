package com.telviza.rdp.orders;

/** Lines from (x, y) by the encoded deltas in data; opcode is the raw ROP2 (1-16). */
public class PolyLineOrder {
	private final int x;
	private final int y;
	private final int opcode;
	private final int foregroundColor;
	private final int lines;
	private final byte[] data;

	public PolyLineOrder(int x, int y, int opcode, int foregroundColor, int lines, byte[] data) {
		this.x = x;
		this.y = y;
		this.opcode = opcode;
		this.foregroundColor = foregroundColor;
		this.lines = lines;
		this.data = data;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getOpcode() {
		return opcode;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getLines() {
		return lines;
	}

	public byte[] getData() {
		return data;
	}

	public int getDataSize() {
		return data.length;
	}
}

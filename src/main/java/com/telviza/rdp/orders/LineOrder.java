package com.telviza.rdp.orders;

/** A line; opcode is the raw ROP2 (1-16). */
public class LineOrder {
	private final int startX;
	private final int startY;
	private final int endX;
	private final int endY;
	private final int opcode;
	private final Pen pen;

	public LineOrder(int startX, int startY, int endX, int endY, int opcode, Pen pen) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.opcode = opcode;
		this.pen = pen;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}

	public int getOpcode() {
		return opcode;
	}

	public Pen getPen() {
		return pen;
	}
}

package com.telviza.rdp.orders;

/** Pattern fill; opcode is the ROP2 index 0-15. */
public class PatBltOrder {
	private final int x;
	private final int y;
	private final int cx;
	private final int cy;
	private final int opcode;
	private final int foregroundColor;
	private final int backgroundColor;
	private final Brush brush;

	public PatBltOrder(int x, int y, int cx, int cy, int opcode, int foregroundColor, int backgroundColor, Brush brush) {
		this.x = x;
		this.y = y;
		this.cx = cx;
		this.cy = cy;
		this.opcode = opcode;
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

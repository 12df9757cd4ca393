package com.telviza.rdp.orders;

/** Cached bitmap combined with a pattern; opcode is the raw ROP3. */
public class TriBltOrder extends MemBltOrder {
	private final int foregroundColor;
	private final int backgroundColor;
	private final Brush brush;

	public TriBltOrder(int x, int y, int cx, int cy, int opcode, int srcX, int srcY, int cacheID, int cacheIDX, int foregroundColor, int backgroundColor, Brush brush) {
		super(x, y, cx, cy, opcode, srcX, srcY, cacheID, cacheIDX);
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.brush = brush;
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

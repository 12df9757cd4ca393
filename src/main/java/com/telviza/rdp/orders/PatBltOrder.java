package com.telviza.rdp.orders;

/** Pattern fill; opcode is the ROP2 index 0-15. */
public class PatBltOrder extends DestBltOrder {
	private final int foregroundColor;
	private final int backgroundColor;
	private final Brush brush;

	public PatBltOrder(int x, int y, int cx, int cy, int opcode, int foregroundColor, int backgroundColor, Brush brush) {
		super(x, y, cx, cy, opcode);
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

package com.telviza.rdp.orders;

/** Brush of a pattern fill: style 0 solid, 2 hatch, 3 an 8x8 pattern of one bit a pixel. */
public class Brush {
	private final int style;
	private final int xOrigin;
	private final int yOrigin;
	private final byte[] pattern;

	public Brush(int style, int xOrigin, int yOrigin, byte[] pattern) {
		this.style = style;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
		this.pattern = pattern;
	}

	public int getStyle() {
		return style;
	}

	public int getXOrigin() {
		return xOrigin;
	}

	public int getYOrigin() {
		return yOrigin;
	}

	public byte[] getPattern() {
		return pattern;
	}
}

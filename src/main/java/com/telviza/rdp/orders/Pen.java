package com.telviza.rdp.orders;

public class Pen {
	private final int color;

	public Pen(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}

/* Part of the stand-in server (see StandInServer): a window of its desktop. */
package com.telviza.standin;

final class Window {
	static final int TITLE_HEIGHT = 12;

	final String title;
	final int number;
	int x, y, width, height;
	final StringBuilder text = new StringBuilder();

	Window(String title, int x, int y, int width, int height, int number) {
		this.title = title;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.number = number;
	}

	boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	boolean inTitle(int py) {
		return py < y + TITLE_HEIGHT;
	}
}

package com.telviza.rdp.keymapping;

import java.util.HashMap;

/** A keyboard layout: for a character, its scancode and whether shift goes with it. */
public class KeyCode {
	protected final HashMap<Integer, int[]> keys = new HashMap<Integer, int[]>();

	/** {scancode, 1 with shift or 0}, or null when the layout does not name the character. */
	public int[] get(int character) {
		return keys.get(character);
	}
}

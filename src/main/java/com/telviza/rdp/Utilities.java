package com.telviza.rdp;

public class Utilities {
	/** The 64-bit value whose high and low 32 bits are given, the low one unsigned. */
	public static long uniteIntToLong(int high, int low) {
		return ((long) high << 32) | (low & 0xFFFFFFFFL);
	}
}

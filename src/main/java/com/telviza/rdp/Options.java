package com.telviza.rdp;

public class Options {
	/** RDP5 virtual channels are on: the softhub, sound and drive channels need them. */
	public static boolean use_rdp5 = true;
	/** Bytes per pixel of the session's colours: 1 (palette), 2 (16 bit, 5-6-5) or 3 (24 bit). */
	public static int Bpp = 3;
}

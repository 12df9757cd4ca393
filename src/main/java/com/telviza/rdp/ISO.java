/* Stand-in for the RDP transport layer: only what the project reads. */
package com.telviza.rdp;

public class ISO {
	/** When the last frame came from the server (ms). */
	public static long lastPacketTime = 0;
}

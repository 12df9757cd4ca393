/* Stand-in for the RDP client's session state: only what the project reads and calls. */
package com.telviza.rdp;

import com.telviza.rdp.rdp5.Rdp5;

public class Rdesktop {
	/** Set by the layer once the server accepts the logon. */
	public static boolean loggedon = false;

	/** Ends the session. */
	public static void exit(int status, Rdp5 rdp, RdesktopFrame frame, boolean sysexit) {
		if (rdp != null)
			rdp.disconnect();
	}
}

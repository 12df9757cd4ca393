/*
 * Keeps the shared RDP session objects in static fields; exit passes the protocol and frame
 * objects to Rdesktop.exit with status 0.
 */
package com.telviza.rdp;

import com.telviza.rdp.rdp5.Rdp5;

public class Common {

    public static Rdp5 rdp;
    public static RdesktopFrame frame;
    public static MCS mcs;
    public static Secure secure;

    public static boolean underApplet = false;

    public static void exit() {
        Rdesktop.exit(0, rdp, frame, true);
    }
}

/* Stand-in for the RDP client's frame: the project names the type only. */
package com.telviza.rdp;

public class RdesktopFrame {
}

/* Stand-in for the RDP security layer: the project names the type only. */
package com.telviza.rdp;

public class Secure {
}

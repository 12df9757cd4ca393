/* Stand-in for the RDP MCS layer: the project names the type only. */
package com.telviza.rdp;

public class MCS {
}

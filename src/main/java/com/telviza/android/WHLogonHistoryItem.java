/*
 * One saved logon; toString gives server@logonName and leaves password out.
 */
package com.telviza.android;

public class WHLogonHistoryItem {
	public String server;
	public String    logonName;
	public String    password;
	
	public
	String toString() {
		return String.format("%s@%s", server, logonName);
	}
}

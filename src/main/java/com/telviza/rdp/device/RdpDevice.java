package com.telviza.rdp.device;

/** A device announced to the server: a drive whose files are under localPath. */
public class RdpDevice {
	public final int id;
	public final int type;
	public final String name;
	public String localPath;

	public RdpDevice(int id, int type, String name, String localPath) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.localPath = localPath;
	}
}

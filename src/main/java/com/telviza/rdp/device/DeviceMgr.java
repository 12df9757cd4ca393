package com.telviza.rdp.device;

import android.os.Environment;

import com.telviza.rdp.RdpPacket_Localised;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The devices the drive channel (rdpdr) offers the server: the device's storage as one drive. */
public class DeviceMgr {
	public static final int DEVICE_TYPE_DISK = 8;

	private static final ArrayList<RdpDevice> devices = new ArrayList<RdpDevice>();

	public static synchronized void iniDevices() {
		devices.clear();
		devices.add(new RdpDevice(1, DEVICE_TYPE_DISK, "SDCARD", Environment.getExternalStorageDirectory().getPath()));
	}

	public static synchronized RdpDevice getDevice(int id) {
		for (RdpDevice d : devices)
			if (d.id == id)
				return d;
		return null;
	}

	/** The device list announce: "rDAD", the count, then each device's type, id and 8-byte DOS name. */
	public static synchronized RdpPacket_Localised sendAvailable() {
		RdpPacket_Localised p = new RdpPacket_Localised(8 + devices.size() * 20);
		p.copyFromByteArray(new byte[] { 'r', 'D', 'A', 'D' }, 0, 0, 4);
		p.incrementPosition(4);
		p.setLittleEndian32(devices.size());
		for (RdpDevice d : devices) {
			p.setLittleEndian32(d.type);
			p.setLittleEndian32(d.id);
			byte[] name = d.name.getBytes(StandardCharsets.US_ASCII);
			p.copyFromByteArray(name, 0, p.getPosition(), Math.min(name.length, 7));
			p.incrementPosition(8);
			p.setLittleEndian32(0);
		}
		p.markEnd();
		return p;
	}
}

package com.telviza.rdp;

public class RdpPacket_Localised extends RdpPacket {
	public RdpPacket_Localised(int capacity) {
		this(new byte[capacity], 0);
	}

	/** Wraps buffer: writes land in it. Reading and writing start at position. */
	public RdpPacket_Localised(byte[] buffer, int position) {
		data = buffer;
		this.position = position;
		end = buffer.length;
		size = buffer.length;
	}

	/** A received message, whole, from start to its end. */
	public static RdpPacket_Localised received(byte[] message, boolean last) {
		RdpPacket_Localised p = new RdpPacket_Localised(message, 0);
		p.last = last;
		return p;
	}

	public void setLittleEndian16(int value) {
		set8(value);
		set8(value >> 8);
	}

	public void setBigEndian16(int value) {
		set8(value >> 8);
		set8(value);
	}

	public void setBigEndian32(int value) {
		setBigEndian16(value >> 16);
		setBigEndian16(value);
	}

	/** The end becomes the current position. */
	public void markEnd() {
		end = position;
	}

	public byte[] getDataBuffer() {
		return data;
	}
}

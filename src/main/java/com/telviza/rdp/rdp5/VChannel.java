package com.telviza.rdp.rdp5;

import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.RdpPacket;
import com.telviza.rdp.RdpPacket_Localised;
import com.telviza.rdp.crypto.CryptoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** A virtual channel: its messages to the server, and those from it handed whole to process(). */
public abstract class VChannel {
	protected int flags;
	private int mcs_id;
	Rdp5 rdp;
	final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

	public abstract String name();

	public abstract int flags();

	public abstract void release();

	public abstract void process(RdpPacket data) throws RdesktopException, IOException, CryptoException;

	public void set_mcs_id(int id) {
		mcs_id = id;
	}

	public int mcs_id() {
		return mcs_id;
	}

	/** Sends the packet's bytes from 0 to its end. */
	public void send_packet(RdpPacket_Localised data) throws RdesktopException, IOException, CryptoException {
		Rdp5 conn = rdp;
		if (conn == null)
			throw new RdesktopException("Channel " + name() + " has no connection");
		byte[] bytes = new byte[data.getEnd()];
		data.copyToByteArray(bytes, 0, 0, bytes.length);
		conn.sendChannelData(mcs_id, bytes);
	}
}

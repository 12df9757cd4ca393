package com.telviza.rdp.rdp5;

import com.telviza.rdp.FrameProtocol;
import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.RdpPacket_Localised;
import com.telviza.rdp.crypto.CryptoException;

import java.io.IOException;
import java.util.ArrayList;

/** The registered virtual channels. */
public class VChannels {
	public static final int MAX_CHANNELS = 31;

	final ArrayList<VChannel> channels = new ArrayList<VChannel>();

	public synchronized void register(VChannel v) throws RdesktopException {
		if (channels.size() >= MAX_CHANNELS)
			throw new RdesktopException("Too many channels");
		channels.add(v);
	}

	/** Releases every channel and forgets them. */
	public synchronized void clear() {
		for (VChannel v : channels)
			v.release();
		channels.clear();
	}

	synchronized VChannel find(int mcsId) {
		for (VChannel v : channels)
			if (v.mcs_id() == mcsId)
				return v;
		return null;
	}

	/**
	 * Collects a chunk of a message for the channel with this id; with the last chunk the whole message goes to
	 * the channel's process(), its isLast() true.
	 */
	public void channel_process(int mcsId, int flags, byte[] chunk) throws RdesktopException, IOException, CryptoException {
		VChannel v = find(mcsId);
		if (v == null)
			return;
		if ((flags & FrameProtocol.CHANNEL_FIRST) != 0)
			v.incoming.reset();
		v.incoming.write(chunk, 0, chunk.length);
		if ((flags & FrameProtocol.CHANNEL_LAST) != 0) {
			byte[] message = v.incoming.toByteArray();
			v.incoming.reset();
			v.process(RdpPacket_Localised.received(message, true));
		}
	}
}

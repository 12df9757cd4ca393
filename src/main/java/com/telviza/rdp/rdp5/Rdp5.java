/*
 * Stand-in for the RDP5 protocol layer: the framed protocol of Rdp with the virtual channels of a VChannels.
 */
package com.telviza.rdp.rdp5;

import com.telviza.rdp.FrameProtocol.Writer;
import com.telviza.rdp.Rdp;

public class Rdp5 extends Rdp {
	private final VChannels channels;

	public Rdp5(VChannels channels) {
		this.channels = channels;
		synchronized (channels) {
			for (VChannel v : channels.channels)
				v.rdp = this;
		}
	}

	@Override
	protected void writeChannels(Writer w) {
		synchronized (channels) {
			w.u32(channels.channels.size());
			for (VChannel v : channels.channels)
				w.string(v.name()).u32(v.mcs_id()).u32(v.flags());
		}
	}

	@Override
	protected void receiveChannelData(int channel, int flags, byte[] data) throws Exception {
		channels.channel_process(channel, flags, data);
	}

	/** Closes the connection and lets the channels go. */
	public void MyRelease() {
		disconnect();
		synchronized (channels) {
			for (VChannel v : channels.channels)
				v.rdp = null;
		}
	}
}

package com.telviza.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvavan.android.WHApplication;
import com.telviza.android.WHDesktopCanvas;
import com.telviza.android.WHGlobal;
import com.telviza.android.audio.PcmAudioDriverMgr;
import com.telviza.rdp.audio.AudioChannel;
import com.telviza.rdp.audio.SoundParameters;
import com.telviza.rdp.rdp5.Rdp5;
import com.telviza.rdp.rdp5.VChannels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

/** Channel messages that come in chunks reach the sound channel whole, as the last chunk arrives. */
@RunWith(RobolectricTestRunner.class)
public class VChannelsTest {
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	private static void chunk(FrameServer server, int flags, byte[] data) throws Exception {
		server.send(new FrameProtocol.Writer().u32(1006).u32(flags).bytes(data), FrameProtocol.CHANNEL);
	}

	@Test
	public void soundIsConfirmedOnlyWhenItsLastChunkHasCome() throws Exception {
		try (FrameServer server = new FrameServer()) {
			WHGlobal.vdpPort = server.port();
			SoundParameters sound = new SoundParameters();
			sound.mAudioDriverMgr = new PcmAudioDriverMgr();
			VChannels channels = new VChannels();
			channels.register(new AudioChannel("rdpsnd", 0xC0000000, sound));
			final Rdp5 rdp = new Rdp5(channels);
			rdp.registerDrawingSurface(new WHDesktopCanvas(WHApplication.myApplication));
			rdp.connect("alice", InetAddress.getLoopbackAddress(), 0x3B, "", "secret", "", "");
			Thread loop = new Thread() {
				public void run() {
					try {
						rdp.mainLoop(new boolean[1], new int[1]);
					} catch (Exception e) {
					}
				}
			};
			loop.start();
			int both = FrameProtocol.CHANNEL_FIRST | FrameProtocol.CHANNEL_LAST;
			// formats: one, PCM mono 8000 Hz 16 bit
			chunk(server, both, bytes(7, 0, 38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 6, 0, 0,
					1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x80, 0x3e, 0, 0, 2, 0, 16, 0, 0, 0));
			FrameProtocol.Frame formats = server.next(FrameProtocol.CHANNEL, 5000);
			assertEquals(1006, formats.u32());
			formats.u32();
			assertEquals(7, formats.bytes()[0]);

			// the wave's information (12 bytes and 4 more of data), then the rest of the data in two chunks
			chunk(server, both, bytes(2, 0, 20, 0, 0x34, 0x12, 0, 0, 5, 0, 0, 0, 1, 2, 3, 4));
			chunk(server, FrameProtocol.CHANNEL_FIRST, bytes(0, 0, 0, 0, 5, 6, 7, 8));
			assertNull(server.next(FrameProtocol.CHANNEL, 300));
			chunk(server, FrameProtocol.CHANNEL_LAST, bytes(9, 10, 11, 12));
			FrameProtocol.Frame completion = server.next(FrameProtocol.CHANNEL, 5000);
			completion.u32();
			completion.u32();
			byte[] pdu = completion.bytes();
			assertEquals(5, pdu[0]); // completion
			assertEquals(5, pdu[6]); // of block 5
			rdp.disconnect();
			loop.join(5000);
		}
	}
}

/*
 * Stand-in for the RDP protocol layer: one TCP socket to WHGlobal.serverName:WHGlobal.vdpPort carrying the
 * framed protocol of FrameProtocol (logon, input, channel data, the drawing frames) to the stand-in server.
 */
package com.telviza.rdp;

import com.telviza.android.WHDesktopCanvas;
import com.telviza.android.WHGlobal;
import com.telviza.rdp.FrameProtocol.Frame;
import com.telviza.rdp.FrameProtocol.Writer;
import com.telviza.rdp.orders.BoundsOrder;
import com.telviza.rdp.orders.Brush;
import com.telviza.rdp.orders.DestBltOrder;
import com.telviza.rdp.orders.LineOrder;
import com.telviza.rdp.orders.MemBltOrder;
import com.telviza.rdp.orders.PatBltOrder;
import com.telviza.rdp.orders.Pen;
import com.telviza.rdp.orders.PolyLineOrder;
import com.telviza.rdp.orders.ScreenBltOrder;
import com.telviza.rdp.orders.TriBltOrder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import trunhoo.awt.image.IndexColorModel;

public class Rdp {
	protected WHDesktopCanvas surface;
	private final Cache cache = new Cache();
	private IndexColorModel palette;
	private Socket socket;
	private OutputStream out;
	private boolean closing;

	public void registerDrawingSurface(WHDesktopCanvas surface) {
		this.surface = surface;
		surface.registerCache(cache);
	}

	/** Opens the connection and logs on with the surface's size; the answer comes in mainLoop. */
	public void connect(String user, InetAddress host, int flags, String domain, String password, String command,
			String directory) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, WHGlobal.vdpPort), 10000);
		synchronized (this) {
			socket = s;
			closing = false;
			out = new BufferedOutputStream(s.getOutputStream());
			Writer w = new Writer().string(user).string(domain).string(password).u32(surface.width)
					.u32(surface.height).u32(Options.Bpp * 8).u32(flags);
			writeChannels(w);
			w.send(out, FrameProtocol.LOGON);
		}
	}

	/** The channel list of the logon frame. */
	protected void writeChannels(Writer w) {
		w.u32(0);
	}

	/** Hands a channel's data on; Rdp5 passes it to its channels. */
	protected void receiveChannelData(int channel, int flags, byte[] data) throws Exception {
	}

	/**
	 * Receives until the server ends the session or the connection closes: the logon answer, channel data and the
	 * drawing frames, each drawn on the surface, which is repainted when no more data waits.
	 */
	public void mainLoop(boolean[] deactivated, int[] extDiscReason) throws Exception {
		InputStream in;
		synchronized (this) {
			if (socket == null)
				return;
			in = new BufferedInputStream(socket.getInputStream());
		}
		try {
			Frame f;
			while ((f = FrameProtocol.read(in)) != null) {
				ISO.lastPacketTime = System.currentTimeMillis();
				switch (f.type) {
				case FrameProtocol.LOGON_RESULT:
					if (f.u32() != 0)
						return;
					Rdesktop.loggedon = true;
					surface.triggerReadyToSend();
					break;
				case FrameProtocol.DISCONNECT:
					extDiscReason[0] = f.u32();
					deactivated[0] = f.u8() != 0;
					return;
				case FrameProtocol.CHANNEL:
					receiveChannelData(f.u32(), f.u32(), f.bytes());
					break;
				default:
					draw(f);
				}
				if (in.available() == 0)
					surface.reDraw();
			}
		} catch (IOException e) {
			synchronized (this) {
				if (!closing)
					throw e;
			}
		} finally {
			disconnect();
		}
	}

	private void draw(Frame f) throws RdesktopException {
		switch (f.type) {
		case FrameProtocol.BITMAP_RAW: {
			int x = f.u32(), y = f.u32(), cx = f.u32(), cy = f.u32();
			surface.displayImage(f.ints(), cx, cy, x, y, cx, cy);
			break;
		}
		case FrameProtocol.BITMAP_COMPRESSED: {
			int x = f.u32(), y = f.u32(), width = f.u32(), height = f.u32(), bpp = f.u32();
			byte[] data = f.bytes();
			surface.displayCompressed(x, y, width, height, data.length, new RdpPacket_Localised(data, 0), bpp, palette);
			break;
		}
		case FrameProtocol.PALETTE:
			palette = new IndexColorModel(f.ints());
			surface.registerPalette(palette);
			break;
		case FrameProtocol.FILL:
			surface.fillRectangle(f.u32(), f.u32(), f.u32(), f.u32(), f.u32());
			break;
		case FrameProtocol.LINE: {
			int x1 = f.u32(), y1 = f.u32(), x2 = f.u32(), y2 = f.u32(), color = f.u32();
			surface.drawLineOrder(new LineOrder(x1, y1, x2, y2, f.u32(), new Pen(color)));
			break;
		}
		case FrameProtocol.POLYLINE:
			surface.drawPolyLineOrder(new PolyLineOrder(f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.bytes()));
			break;
		case FrameProtocol.DESTBLT:
			surface.drawDestBltOrder(new DestBltOrder(f.u32(), f.u32(), f.u32(), f.u32(), f.u32()));
			break;
		case FrameProtocol.SCREENBLT:
			surface.drawScreenBltOrder(new ScreenBltOrder(f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32()));
			break;
		case FrameProtocol.PATBLT:
			surface.drawPatBltOrder(new PatBltOrder(f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(),
					new Brush(f.u32(), f.u32(), f.u32(), f.bytes())));
			break;
		case FrameProtocol.MEMBLT:
			surface.drawMemBltOrder(new MemBltOrder(f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(),
					f.u32(), f.u32()));
			break;
		case FrameProtocol.TRIBLT:
			surface.drawTriBltOrder(new TriBltOrder(f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.u32(),
					f.u32(), f.u32(), f.u32(), f.u32(), new Brush(f.u32(), f.u32(), f.u32(), f.bytes())));
			break;
		case FrameProtocol.CACHE_BITMAP: {
			int id = f.u32(), idx = f.u32(), width = f.u32();
			cache.putBitmap(id, idx, new RDPBitmap(f.ints(), width));
			break;
		}
		case FrameProtocol.GLYPH:
			surface.drawGlyph(f.u32(), f.u32(), f.u32(), f.u32(), f.u32(), f.bytes(), f.u32(), f.u32());
			break;
		case FrameProtocol.BOUNDS:
			surface.setClip(new BoundsOrder(f.u32(), f.u32(), f.u32(), f.u32()));
			break;
		case FrameProtocol.RESET_BOUNDS:
			surface.resetClip();
			break;
		default:
			throw new RdesktopException("Unknown frame type " + f.type);
		}
	}

	/** Sends one input event; dropped when not connected. */
	public void sendInput(int time, int type, int flags, int param1, int param2) {
		try {
			send(new Writer().u32(time).u32(type).u32(flags).u32(param1).u32(param2), FrameProtocol.INPUT);
		} catch (IOException e) {
			disconnect();
		}
	}

	/** Sends a channel's message in chunks of FrameProtocol.CHANNEL_CHUNK bytes. */
	public void sendChannelData(int channel, byte[] data) throws RdesktopException, IOException {
		int offset = 0;
		do {
			int n = Math.min(FrameProtocol.CHANNEL_CHUNK, data.length - offset);
			int flags = (offset == 0 ? FrameProtocol.CHANNEL_FIRST : 0)
					| (offset + n == data.length ? FrameProtocol.CHANNEL_LAST : 0);
			byte[] chunk = new byte[n];
			System.arraycopy(data, offset, chunk, 0, n);
			if (!send(new Writer().u32(channel).u32(flags).bytes(chunk), FrameProtocol.CHANNEL))
				throw new RdesktopException("Not connected");
			offset += n;
		} while (offset < data.length);
	}

	private synchronized boolean send(Writer w, int type) throws IOException {
		if (out == null)
			return false;
		w.send(out, type);
		return true;
	}

	/** Closes the connection, which ends mainLoop; any number of times, from any thread. */
	public void disconnect() {
		Socket s;
		synchronized (this) {
			s = socket;
			socket = null;
			out = null;
			closing = true;
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}

/*
 * Stand-in for the RDP wire protocol: the small framed protocol that Rdp speaks with the stand-in server
 * (stubs/), written down once for both sides. Plain Java, no Android class.
 */
package com.telviza.rdp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A frame is u8 type | u32 payload length | payload, little-endian. In a payload an int is u32, a string or a
 * byte array is u32 length + bytes (strings UTF-8), an int array is u32 count + u32 each. The fields of each
 * type, in order:
 */
public final class FrameProtocol {
	// client to server
	/** user, domain, password, width, height, bpp, flags, channels: u32 count + (name, id, flags) each */
	public static final int LOGON = 1;
	/** time, type, flags, x, y */
	public static final int INPUT = 2;
	/** both ways: channel id, flags (FIRST, LAST), bytes */
	public static final int CHANNEL = 3;
	public static final int CHANNEL_FIRST = 1, CHANNEL_LAST = 2;
	/** the most a channel frame carries; longer messages go in several */
	public static final int CHANNEL_CHUNK = 1600;

	// server to client
	/** status: 0 logged on, otherwise the reason of refusal */
	public static final int LOGON_RESULT = 16;
	/** reason, deactivated (u8) */
	public static final int DISCONNECT = 17;
	/** x, y, cx, cy, ARGB pixels (int array, cx by cy) */
	public static final int BITMAP_RAW = 32;
	/** x, y, width, height, Bpp, interleaved RLE data (bytes) */
	public static final int BITMAP_COMPRESSED = 33;
	/** RGB colours (int array) */
	public static final int PALETTE = 34;
	/** x, y, cx, cy, colour */
	public static final int FILL = 35;
	/** startX, startY, endX, endY, colour, ROP2 (1-16) */
	public static final int LINE = 36;
	/** x, y, colour, ROP2 (1-16), lines, deltas (bytes) */
	public static final int POLYLINE = 37;
	/** x, y, cx, cy, op (0-15) */
	public static final int DESTBLT = 38;
	/** x, y, cx, cy, op (0-15), srcX, srcY */
	public static final int SCREENBLT = 39;
	/** x, y, cx, cy, op (0-15), foreground, background, brush style, brush x, brush y, pattern (bytes) */
	public static final int PATBLT = 40;
	/** x, y, cx, cy, op (0-15), srcX, srcY, cache id, cache index */
	public static final int MEMBLT = 41;
	/** x, y, cx, cy, ROP3, srcX, srcY, cache id, cache index, foreground, background, brush style, x, y, pattern */
	public static final int TRIBLT = 42;
	/** cache id, cache index, width, ARGB pixels (int array) */
	public static final int CACHE_BITMAP = 43;
	/** mix mode, x, y, cx, cy, glyph bits (bytes, rows of whole bytes), background, foreground */
	public static final int GLYPH = 44;
	/** left, top, right, bottom */
	public static final int BOUNDS = 45;
	/** no fields: the clip is the whole screen again */
	public static final int RESET_BOUNDS = 46;

	private FrameProtocol() {
	}

	/** Builds a frame's payload. */
	public static final class Writer {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		public Writer u8(int v) {
			out.write(v);
			return this;
		}

		public Writer u32(int v) {
			out.write(v);
			out.write(v >> 8);
			out.write(v >> 16);
			out.write(v >> 24);
			return this;
		}

		public Writer bytes(byte[] b) {
			u32(b.length);
			out.write(b, 0, b.length);
			return this;
		}

		public Writer string(String s) {
			return bytes(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
		}

		public Writer ints(int[] a) {
			u32(a.length);
			for (int v : a)
				u32(v);
			return this;
		}

		/** Writes the frame; the caller keeps one frame at a time on out. */
		public void send(OutputStream to, int type) throws IOException {
			byte[] payload = out.toByteArray();
			byte[] head = { (byte) type, (byte) payload.length, (byte) (payload.length >> 8),
					(byte) (payload.length >> 16), (byte) (payload.length >> 24) };
			to.write(head);
			to.write(payload);
			to.flush();
		}
	}

	/** A received frame: its type and its payload, read in order with the getters. */
	public static final class Frame {
		public final int type;
		private final ByteBuffer data;

		Frame(int type, byte[] payload) {
			this.type = type;
			data = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		}

		public int u8() {
			return data.get() & 0xFF;
		}

		public int u32() {
			return data.getInt();
		}

		public byte[] bytes() {
			byte[] b = new byte[data.getInt()];
			data.get(b);
			return b;
		}

		public String string() {
			return new String(bytes(), StandardCharsets.UTF_8);
		}

		public int[] ints() {
			int[] a = new int[data.getInt()];
			for (int i = 0; i < a.length; i++)
				a[i] = data.getInt();
			return a;
		}
	}

	/** The next frame, or null at the end of the stream. */
	public static Frame read(InputStream in) throws IOException {
		int type = in.read();
		if (type < 0)
			return null;
		DataInputStream din = new DataInputStream(in);
		int length = Integer.reverseBytes(din.readInt());
		if (length < 0)
			throw new IOException("bad frame length " + length);
		byte[] payload = new byte[length];
		din.readFully(payload);
		return new Frame(type, payload);
	}
}

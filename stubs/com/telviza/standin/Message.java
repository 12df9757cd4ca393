/* Part of the stand-in server (see StandInServer): the message layout of src/main/jni/softhub.h. */
package com.telviza.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** u32 total length | u16 command | fields (int u32, byte u8, byte[] u32 length + bytes, int[] u32 count + u32 each). */
final class Message {
	final int command;
	private final ByteBuffer fields;
	private final ByteArrayOutputStream out;

	/** A message to write. */
	Message(int command) {
		this.command = command;
		fields = null;
		out = new ByteArrayOutputStream();
	}

	private Message(int command, ByteBuffer fields) {
		this.command = command;
		this.fields = fields;
		out = null;
	}

	Message u8(int v) {
		out.write(v);
		return this;
	}

	Message u32(int v) {
		for (int i = 0; i < 4; i++)
			out.write(v >> (8 * i));
		return this;
	}

	Message bytes(byte[] b) {
		u32(b.length);
		out.write(b, 0, b.length);
		return this;
	}

	Message ints(int[] a) {
		u32(a.length);
		for (int v : a)
			u32(v);
		return this;
	}

	byte[] toBytes() {
		byte[] body = out.toByteArray();
		ByteBuffer b = ByteBuffer.allocate(SoftHubCommands.SH_HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(b.capacity()).putShort((short) command).put(body);
		return b.array();
	}

	int readU32() {
		return fields.getInt();
	}

	int readU8() {
		return fields.get() & 0xFF;
	}

	byte[] readBytes() {
		byte[] b = new byte[fields.getInt()];
		fields.get(b);
		return b;
	}

	int[] readInts() {
		int[] a = new int[fields.getInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = fields.getInt();
		return a;
	}

	/** The messages in data, up to one whose length does not fit. */
	static List<Message> parse(byte[] data, int length) {
		List<Message> messages = new ArrayList<Message>();
		ByteBuffer b = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
		while (b.remaining() >= SoftHubCommands.SH_HEADER_SIZE) {
			int start = b.position();
			int total = b.getInt();
			if (total < SoftHubCommands.SH_HEADER_SIZE || total > length - start)
				break;
			int command = b.getShort() & 0xFFFF;
			ByteBuffer fields = ByteBuffer.wrap(data, start + SoftHubCommands.SH_HEADER_SIZE,
					total - SoftHubCommands.SH_HEADER_SIZE).slice().order(ByteOrder.LITTLE_ENDIAN);
			messages.add(new Message(command, fields));
			b.position(start + total);
		}
		return messages;
	}
}

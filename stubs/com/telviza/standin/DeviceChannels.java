/*
 * Part of the stand-in server (see StandInServer): the sound (rdpsnd) and drive (rdpdr) channels of a session,
 * speaking the PDUs the client's AudioChannel and FileSysChannel read and write. The server announces its sound
 * formats, trains the link and plays a beep of its own; it takes the client's drive as one of its own, lists its
 * folder in a window, and reads and writes its files.
 */
package com.telviza.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class DeviceChannels {
	static final int RDPSND = 1006, RDPDR = 1004;
	// sound PDUs
	static final int SND_WAVE = 2, SND_COMPLETION = 5, SND_TRAINING = 6, SND_FORMATS = 7;
	/** The format the server plays: PCM, 2 channels, 22050 samples a second, 16 bits. */
	static final int CHANNELS = 2, RATE = 22050, BITS = 16;
	// drive requests
	static final int IRP_MJ_CREATE = 0, IRP_MJ_CLOSE = 2, IRP_MJ_READ = 3, IRP_MJ_WRITE = 4, IRP_MJ_DIRECTORY_CONTROL = 0x0c;
	static final int STATUS_NO_MORE_FILES = 0x80000006;
	static final int GENERIC_READ = 0x80000000, GENERIC_WRITE = 0x40000000, FILE_OPEN = 1, FILE_OVERWRITE_IF = 5;

	/** Sends a channel's message: the session puts it into frames. */
	interface Sender {
		void send(int channel, byte[] message) throws IOException;
	}

	private final Sender sender;
	private boolean soundReady;
	private int block;
	final List<Integer> confirmed = new ArrayList<Integer>();
	private int deviceId = -1;
	private int nextCompletion = 1;
	private final Map<Integer, CompletableFuture<ByteBuffer>> pending = new ConcurrentHashMap<Integer, CompletableFuture<ByteBuffer>>();
	volatile List<String> listing;

	DeviceChannels(Sender sender) {
		this.sender = sender;
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A sound PDU: type, pad, body size, body. */
	private void sound(int type, byte[] body) throws IOException {
		ByteBuffer b = le(4 + body.length);
		b.put((byte) type).put((byte) 0).putShort((short) body.length).put(body);
		sender.send(RDPSND, b.array());
	}

	/** The start of both channels: the sound formats, and the drive announce. */
	void start(boolean sound, boolean drive) throws IOException {
		if (sound) {
			ByteBuffer f = le(14 + 6 + 18);
			f.position(14);
			f.putShort((short) 1).put((byte) 0).putShort((short) 6).put((byte) 0);
			f.putShort((short) 1).putShort((short) CHANNELS).putInt(RATE).putInt(RATE * CHANNELS * BITS / 8)
					.putShort((short) (CHANNELS * BITS / 8)).putShort((short) BITS).putShort((short) 0);
			sound(SND_FORMATS, f.array());
		}
		if (drive)
			sender.send(RDPDR, tagged("rDnI", le(8).putShort((short) 1).putShort((short) 5).putInt(1).array()));
	}

	private static byte[] tagged(String tag, byte[] body) {
		byte[] b = new byte[4 + body.length];
		System.arraycopy(tag.getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4);
		System.arraycopy(body, 0, b, 4, body.length);
		return b;
	}

	/** A message the client sent on one of the two channels. */
	void received(int channel, byte[] data) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if (channel == RDPSND) {
			int type = b.get() & 0xFF;
			b.get();
			b.getShort();
			if (type == SND_FORMATS) {
				sound(SND_TRAINING, le(4).putShort((short) 0x1234).putShort((short) 4).array());
			} else if (type == SND_TRAINING) {
				soundReady = true;
			} else if (type == SND_COMPLETION) {
				b.getShort();
				synchronized (confirmed) {
					confirmed.add(b.get() & 0xFF);
				}
			}
			return;
		}
		byte[] tag = new byte[4];
		b.get(tag);
		String t = new String(tag, StandardCharsets.US_ASCII);
		if (t.equals("rDCC")) {
			sender.send(RDPDR, tagged("rDPS", new byte[0]));
			sender.send(RDPDR, tagged("rDCC", le(8).putShort((short) 1).putShort((short) 5).putInt(1).array()));
		} else if (t.equals("rDAD")) {
			if (b.getInt() > 0) {
				b.getInt();
				deviceId = b.getInt();
				sender.send(RDPDR, tagged("rDrd", le(8).putInt(deviceId).putInt(0).array()));
				new Thread("stand-in drive listing") {
					public void run() {
						try {
							listing = list();
						} catch (Exception e) {
						}
					}
				}.start();
			}
		} else if (t.equals("rDCI")) {
			b.getInt();
			CompletableFuture<ByteBuffer> f = pending.remove(b.getInt());
			if (f != null)
				f.complete(b.slice().order(ByteOrder.LITTLE_ENDIAN));
		}
	}

	/** A beep of 0.1 s as one wave, when the link is ready. */
	void beep() throws IOException {
		if (!soundReady)
			return;
		int frames = RATE / 10;
		ByteBuffer pcm = le(frames * CHANNELS * 2);
		for (int i = 0; i < frames; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
			for (int c = 0; c < CHANNELS; c++)
				pcm.putShort(v);
		}
		byte[] data = pcm.array();
		int n = block++ & 0xFF;
		ByteBuffer info = le(4 + 12);
		info.put((byte) SND_WAVE).put((byte) 0).putShort((short) (12 + data.length - 4));
		info.putShort((short) 0).putShort((short) 0).put((byte) n).put(new byte[3]).put(data, 0, 4);
		sender.send(RDPSND, info.array());
		byte[] wave = new byte[data.length];
		System.arraycopy(data, 4, wave, 4, data.length - 4);
		sender.send(RDPSND, wave);
	}

	// ----- the drive

	/** Sends a request and waits for its completion: status, result, then the data. */
	private ByteBuffer request(int fileId, int major, int minor, byte[] fields) throws Exception {
		if (deviceId < 0)
			throw new IOException("no drive");
		int id;
		CompletableFuture<ByteBuffer> f = new CompletableFuture<ByteBuffer>();
		synchronized (this) {
			id = nextCompletion++;
		}
		pending.put(id, f);
		ByteBuffer b = le(20 + fields.length);
		b.putInt(deviceId).putInt(fileId).putInt(id).putInt(major).putInt(minor).put(fields);
		sender.send(RDPDR, tagged("rDRI", b.array()));
		return f.get(10, TimeUnit.SECONDS);
	}

	/** Opens the path (a folder or a file), returning its file id. */
	private int create(String path, int access, int disposition, int options) throws Exception {
		byte[] name = path.getBytes(StandardCharsets.UTF_16LE);
		ByteBuffer b = le(4 + 8 + 20 + 4 + name.length);
		b.order(ByteOrder.BIG_ENDIAN).putInt(access).order(ByteOrder.LITTLE_ENDIAN); // the client reads it big-endian
		b.putLong(0).putInt(0).putInt(7).putInt(disposition).putInt(options).putInt(name.length).put(name);
		ByteBuffer c = request(0, IRP_MJ_CREATE, 0, b.array());
		int status = c.getInt(), result = c.getInt();
		if (status != 0)
			throw new IOException("create " + path + ": status 0x" + Integer.toHexString(status));
		return result;
	}

	private void close(int fileId) throws Exception {
		request(fileId, IRP_MJ_CLOSE, 0, new byte[0]);
	}

	/** The names in the drive's folder. */
	List<String> list() throws Exception {
		int dir = create("", GENERIC_READ, FILE_OPEN, 1);
		List<String> names = new ArrayList<String>();
		byte[] pattern = "\\*".getBytes(StandardCharsets.UTF_16LE);
		for (boolean first = true;; first = false) {
			ByteBuffer b = le(4 + 1 + 4 + 23 + (first ? pattern.length : 0));
			b.putInt(3).put((byte) (first ? 1 : 0)).putInt(first ? pattern.length : 0).put(new byte[23]);
			if (first)
				b.put(pattern);
			ByteBuffer c = request(dir, IRP_MJ_DIRECTORY_CONTROL, 1, b.array());
			int status = c.getInt();
			c.getInt();
			if (status != 0)
				break;
			// the client's entry: the name's length in its byte 60, the name (UTF-16LE) from byte 93
			int nameLength = c.get(c.position() + 60) & 0xFF;
			byte[] name = new byte[Math.max(0, nameLength - 2)];
			c.position(c.position() + 93);
			c.get(name);
			names.add(new String(name, StandardCharsets.UTF_16LE));
		}
		close(dir);
		return names;
	}

	/** A file of the drive, whole. */
	byte[] read(String name) throws Exception {
		int file = create("\\" + name, GENERIC_READ, FILE_OPEN, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (;;) {
			ByteBuffer c = request(file, IRP_MJ_READ, 0, le(8).putInt(1024).putInt(out.size()).array());
			int status = c.getInt(), n = c.getInt();
			if (status != 0 || n <= 0)
				break;
			byte[] chunk = new byte[n];
			c.get(chunk);
			out.write(chunk);
		}
		close(file);
		return out.toByteArray();
	}

	/** Writes a file to the drive. */
	void write(String name, byte[] data) throws Exception {
		int file = create("\\" + name, GENERIC_WRITE, FILE_OVERWRITE_IF, 0x40);
		ByteBuffer b = le(8 + 24 + data.length);
		b.putInt(data.length).putInt(0).put(new byte[24]).put(data);
		request(file, IRP_MJ_WRITE, 0, b.array());
		close(file);
	}
}

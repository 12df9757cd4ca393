package com.telviza.android.mp3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Reads an MP3's ID3v2 tag (versions 2.3 and 2.4): the title (TIT2) and the attached picture (APIC). */
public class Mp3ReadId3v2 {
	private final InputStream in;
	private String name;
	private byte[] img;

	public Mp3ReadId3v2(InputStream in) {
		this.in = in;
	}

	/** Reads the tag, at most maxBytes of it. */
	public void readId3v2(int maxBytes) throws IOException {
		byte[] head = readFully(10);
		if (head.length < 10 || head[0] != 'I' || head[1] != 'D' || head[2] != '3')
			return;
		int version = head[3];
		byte[] tag = readFully(Math.min(syncsafe(head, 6), maxBytes));
		int pos = 0;
		while (pos + 10 <= tag.length && tag[pos] != 0) {
			String id = new String(tag, pos, 4, StandardCharsets.ISO_8859_1);
			int size = version >= 4 ? syncsafe(tag, pos + 4) : int32(tag, pos + 4);
			pos += 10;
			if (size <= 0 || pos + size > tag.length)
				break;
			if (id.equals("TIT2"))
				name = text(tag, pos + 1, size - 1, tag[pos]);
			else if (id.equals("APIC"))
				img = picture(tag, pos, size);
			pos += size;
		}
	}

	public String getName() {
		return name;
	}

	public byte[] getImg() {
		return img;
	}

	private byte[] readFully(int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while (out.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - out.size()))) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** encoding, MIME type (NUL-ended), picture type, description (NUL-ended in the encoding), data */
	private static byte[] picture(byte[] tag, int pos, int size) {
		int end = pos + size;
		int encoding = tag[pos++];
		while (pos < end && tag[pos] != 0)
			pos++;
		pos += 2;
		boolean wide = encoding == 1 || encoding == 2;
		while (pos < end && (tag[pos] != 0 || (wide && tag[pos + 1] != 0)))
			pos += wide ? 2 : 1;
		pos += wide ? 2 : 1;
		if (pos >= end)
			return null;
		byte[] data = new byte[end - pos];
		System.arraycopy(tag, pos, data, 0, data.length);
		return data;
	}

	private static String text(byte[] tag, int pos, int length, int encoding) {
		Charset cs = encoding == 1 ? StandardCharsets.UTF_16 : encoding == 2 ? StandardCharsets.UTF_16BE
				: encoding == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
		String s = new String(tag, pos, length, cs);
		int nul = s.indexOf('\0');
		return nul >= 0 ? s.substring(0, nul) : s;
	}

	private static int syncsafe(byte[] b, int pos) {
		return (b[pos] & 0x7F) << 21 | (b[pos + 1] & 0x7F) << 14 | (b[pos + 2] & 0x7F) << 7 | (b[pos + 3] & 0x7F);
	}

	private static int int32(byte[] b, int pos) {
		return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
	}
}

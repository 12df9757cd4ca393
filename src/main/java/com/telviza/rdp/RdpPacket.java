package com.telviza.rdp;

import java.nio.charset.StandardCharsets;

/**
 * A byte buffer with a position and an end. Positions are absolute indexes into the buffer; the multi-byte
 * accessors read or write at the position and move it on.
 */
public abstract class RdpPacket {
	protected byte[] data;
	protected int position;
	protected int end;
	protected int size;
	protected boolean last;

	public int get8() {
		return data[position++] & 0xFF;
	}

	public int getLittleEndian16() {
		return get8() | (get8() << 8);
	}

	public int getLittleEndian32() {
		return getLittleEndian16() | (getLittleEndian16() << 16);
	}

	public int getBigEndian32() {
		return (get8() << 24) | (get8() << 16) | (get8() << 8) | get8();
	}

	public void set8(int value) {
		data[position++] = (byte) value;
	}

	public void setLittleEndian32(int value) {
		set8(value);
		set8(value >> 8);
		set8(value >> 16);
		set8(value >> 24);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void incrementPosition(int length) {
		position += length;
	}

	public int getEnd() {
		return end;
	}

	public void markEnd(int end) {
		this.end = end;
	}

	public boolean reachEnd() {
		return position >= end;
	}

	/** Whether length more bytes stand before the end. */
	public boolean checkRem(int length) {
		return end - position >= length;
	}

	/** The buffer's size; 0 after resetSize(). */
	public int size() {
		return size;
	}

	public void resetSize() {
		size = 0;
	}

	/** True on the last (or only) chunk of a channel's message. */
	public boolean isLast() {
		return last;
	}

	public void copyToByteArray(byte[] dst, int dstOffset, int srcPosition, int length) {
		System.arraycopy(data, srcPosition, dst, dstOffset, length);
	}

	public void copyFromByteArray(byte[] src, int srcOffset, int dstPosition, int length) {
		System.arraycopy(src, srcOffset, data, dstPosition, length);
	}

	public void copyFromPacket(RdpPacket_Localised src, int srcPosition, int dstPosition, int length) {
		System.arraycopy(src.data, srcPosition, data, dstPosition, length);
	}

	/** Reads length bytes of UTF-16LE text, drops the trailing NULs and turns '\' into '/'. */
	public String getStringAndConvertToUNIXPath(int length) {
		String s = new String(data, position, length, StandardCharsets.UTF_16LE);
		position += length;
		int n = s.length();
		while (n > 0 && s.charAt(n - 1) == 0)
			n--;
		return s.substring(0, n).replace('\\', '/');
	}

	/** Writes the text as UTF-16LE, followed by a two-byte NUL when nullTerminated. */
	public void putString(String s, boolean nullTerminated) {
		byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
		copyFromByteArray(b, 0, position, b.length);
		position += b.length;
		if (nullTerminated) {
			set8(0);
			set8(0);
		}
	}
}

package com.telviza.rdp;

import com.telviza.android.WrappedImage;

import trunhoo.awt.image.IndexColorModel;

/**
 * A cached bitmap (ARGB pixels), the colour conversions of the session's colour depth, and the decoder of
 * interleaved run-length encoded bitmaps (MS-RDPBCGR 2.2.9.1.1.3.1.2.4).
 */
public class RDPBitmap {
	private final int[] data;
	private final int width;

	public RDPBitmap(int[] data, int width) {
		this.data = data;
		this.width = width;
	}

	public int[] getBitmapData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	/** A wire colour of Options.Bpp as 24 bits: 5-6-5 is widened, other depths pass as they are. */
	public static int convertTo24(int color) {
		return Options.Bpp == 2 ? widen565(color) : color & 0xFFFFFF;
	}

	private static int widen565(int color) {
		int r = (color >> 11) & 0x1F, g = (color >> 5) & 0x3F, b = color & 0x1F;
		return ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
	}

	/** Blue, green and red of a wire colour. */
	public static int[] GetRGBFromRDPColor(int color) {
		int c = convertTo24(color);
		return new int[] { c & 0xFF, (c >> 8) & 0xFF, (c >> 16) & 0xFF };
	}

	// order codes
	private static final int BG_RUN = 0x0, FG_RUN = 0x1, FGBG_IMAGE = 0x2, COLOR_RUN = 0x3, COLOR_IMAGE = 0x4;
	private static final int LITE_SET_FG_FG_RUN = 0xC, LITE_SET_FG_FGBG_IMAGE = 0xD, LITE_DITHERED_RUN = 0xE;
	private static final int MEGA_BG_RUN = 0xF0, MEGA_FG_RUN = 0xF1, MEGA_FGBG_IMAGE = 0xF2, MEGA_COLOR_RUN = 0xF3,
			MEGA_COLOR_IMAGE = 0xF4, MEGA_SET_FG_RUN = 0xF6, MEGA_SET_FGBG_IMAGE = 0xF7, MEGA_DITHERED_RUN = 0xF8,
			SPECIAL_FGBG_1 = 0xF9, SPECIAL_FGBG_2 = 0xFA, WHITE = 0xFD, BLACK = 0xFE;

	/**
	 * Decodes size bytes of data from its position (width by height pixels of Bpp bytes, bottom row first) and
	 * writes them into dst at (x, y).
	 */
	public static WrappedImage decompressImgDirect(int width, int height, int size, RdpPacket_Localised data,
			int Bpp, IndexColorModel cm, int x, int y, WrappedImage dst) throws RdesktopException {
		int[] raw = decompress(width, height, data.getDataBuffer(), data.getPosition(), data.getPosition() + size, Bpp);
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int v = raw[row * width + col];
				int c;
				if (Bpp == 1)
					c = cm != null ? cm.getRGB(v) : v * 0x010101;
				else if (Bpp == 2)
					c = widen565(v);
				else
					c = v;
				argb[(height - 1 - row) * width + col] = 0xFF000000 | c;
			}
		}
		dst.setRGB(x, y, width, height, argb, 0, width);
		return dst;
	}

	/** The raw pixel values in the order they are coded: the bottom row first. */
	static int[] decompress(int width, int height, byte[] in, int pos, int end, int Bpp) throws RdesktopException {
		int total = width * height;
		int[] out = new int[total];
		int o = 0;
		int white = Bpp == 1 ? 0xFF : Bpp == 2 ? 0xFFFF : 0xFFFFFF;
		int fg = white;
		boolean firstLine = true;
		boolean insertFgPel = false;
		try {
			while (pos < end && o < total) {
				if (firstLine && o >= width) {
					firstLine = false;
					insertFgPel = false;
				}
				int header = in[pos++] & 0xFF;
				int code = (header & 0xF0) == 0xF0 ? header : (header >> 4) >= 0xC ? header >> 4 : header >> 5;
				int run = 0;
				switch (code) {
				case BG_RUN: case FG_RUN: case COLOR_RUN: case COLOR_IMAGE:
					run = header & 0x1F;
					if (run == 0)
						run = (in[pos++] & 0xFF) + 32;
					break;
				case FGBG_IMAGE:
					run = header & 0x1F;
					run = run == 0 ? (in[pos++] & 0xFF) + 1 : run * 8;
					break;
				case LITE_SET_FG_FG_RUN: case LITE_DITHERED_RUN:
					run = header & 0x0F;
					if (run == 0)
						run = (in[pos++] & 0xFF) + 16;
					break;
				case LITE_SET_FG_FGBG_IMAGE:
					run = header & 0x0F;
					run = run == 0 ? (in[pos++] & 0xFF) + 1 : run * 8;
					break;
				case MEGA_BG_RUN: case MEGA_FG_RUN: case MEGA_FGBG_IMAGE: case MEGA_COLOR_RUN: case MEGA_COLOR_IMAGE:
				case MEGA_SET_FG_RUN: case MEGA_SET_FGBG_IMAGE: case MEGA_DITHERED_RUN:
					run = (in[pos] & 0xFF) | ((in[pos + 1] & 0xFF) << 8);
					pos += 2;
					break;
				}
				if (code == BG_RUN || code == MEGA_BG_RUN) {
					if (insertFgPel) {
						out[o] = firstLine ? fg : out[o - width] ^ fg;
						o++;
						run--;
					}
					for (; run > 0; run--, o++)
						out[o] = firstLine ? 0 : out[o - width];
					insertFgPel = true;
					continue;
				}
				insertFgPel = false;
				switch (code) {
				case LITE_SET_FG_FG_RUN: case MEGA_SET_FG_RUN:
					fg = pixel(in, pos, Bpp);
					pos += Bpp;
					// fall through
				case FG_RUN: case MEGA_FG_RUN:
					for (; run > 0; run--, o++)
						out[o] = firstLine ? fg : out[o - width] ^ fg;
					break;
				case LITE_DITHERED_RUN: case MEGA_DITHERED_RUN: {
					int a = pixel(in, pos, Bpp), b = pixel(in, pos + Bpp, Bpp);
					pos += 2 * Bpp;
					for (; run > 0; run--) {
						out[o++] = a;
						out[o++] = b;
					}
					break;
				}
				case COLOR_RUN: case MEGA_COLOR_RUN: {
					int c = pixel(in, pos, Bpp);
					pos += Bpp;
					for (; run > 0; run--)
						out[o++] = c;
					break;
				}
				case COLOR_IMAGE: case MEGA_COLOR_IMAGE:
					for (; run > 0; run--, pos += Bpp)
						out[o++] = pixel(in, pos, Bpp);
					break;
				case LITE_SET_FG_FGBG_IMAGE: case MEGA_SET_FGBG_IMAGE:
					fg = pixel(in, pos, Bpp);
					pos += Bpp;
					// fall through
				case FGBG_IMAGE: case MEGA_FGBG_IMAGE:
					for (; run > 0; run -= 8)
						o = fgbg(out, o, width, firstLine, fg, in[pos++] & 0xFF, Math.min(run, 8));
					break;
				case SPECIAL_FGBG_1:
					o = fgbg(out, o, width, firstLine, fg, 0x03, 8);
					break;
				case SPECIAL_FGBG_2:
					o = fgbg(out, o, width, firstLine, fg, 0x05, 8);
					break;
				case WHITE:
					out[o++] = white;
					break;
				case BLACK:
					out[o++] = 0;
					break;
				default:
					throw new RdesktopException("Unknown RLE order 0x" + Integer.toHexString(header));
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new RdesktopException("RLE data runs past its bitmap");
		}
		return out;
	}

	/** Writes count pixels of a foreground/background mask, bit 0 first. */
	private static int fgbg(int[] out, int o, int width, boolean firstLine, int fg, int mask, int count) {
		for (int bit = 0; bit < count; bit++, o++) {
			boolean set = (mask & (1 << bit)) != 0;
			int above = firstLine ? 0 : out[o - width];
			out[o] = set ? above ^ fg : above;
		}
		return o;
	}

	private static int pixel(byte[] in, int pos, int Bpp) {
		int v = 0;
		for (int i = 0; i < Bpp; i++)
			v |= (in[pos + i] & 0xFF) << (8 * i);
		return v;
	}
}

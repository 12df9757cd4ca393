package com.telviza.rdp;

import com.telviza.android.WrappedImage;

/**
 * The 16 binary raster operations on the frame buffer. An operation is the ROP2 code less one: 0 black,
 * 1 not (pen or dest), 2 not pen and dest, 3 not pen, 4 pen and not dest, 5 not dest, 6 pen xor dest,
 * 7 not (pen and dest), 8 pen and dest, 9 not (pen xor dest), 10 dest, 11 not pen or dest, 12 pen,
 * 13 pen or not dest, 14 pen or dest, 15 white. Colours are 24-bit RGB.
 */
public class RasterOp {

	static int rop(int op, int pen, int dst) {
		int r;
		switch (op & 0xF) {
		case 0: r = 0; break;
		case 1: r = ~(pen | dst); break;
		case 2: r = ~pen & dst; break;
		case 3: r = ~pen; break;
		case 4: r = pen & ~dst; break;
		case 5: r = ~dst; break;
		case 6: r = pen ^ dst; break;
		case 7: r = ~(pen & dst); break;
		case 8: r = pen & dst; break;
		case 9: r = ~(pen ^ dst); break;
		case 10: r = dst; break;
		case 11: r = ~pen | dst; break;
		case 12: r = pen; break;
		case 13: r = pen | ~dst; break;
		case 14: r = pen | dst; break;
		default: r = 0xFFFFFF; break;
		}
		return 0xFF000000 | (r & 0xFFFFFF);
	}

	public void do_pixel(int op, WrappedImage dst, int x, int y, int color) {
		dst.setRGB(x, y, rop(op, color, dst.getRGB(x, y)));
	}

	/**
	 * Applies op to the cx by cy rectangle at (x, y). The pen is src from (srcX, srcY) with rows srcWidth
	 * apart after srcOffset; a null src with a srcWidth reads the frame buffer itself at (srcX, srcY) (a
	 * screen copy, overlap allowed); a null src with srcWidth 0 means there is no pen.
	 */
	public void do_array(int op, WrappedImage dst, int dstWidth, int x, int y, int cx, int cy, int[] src,
			int srcOffset, int srcWidth, int srcX, int srcY) {
		int[] d = dst.getRGB(x, y, cx, cy, null, 0, cx);
		int[] s = src;
		int start = srcOffset + srcY * srcWidth + srcX;
		if (src == null && srcWidth != 0) {
			s = dst.getRGB(srcX, srcY, cx, cy, null, 0, cx);
			start = 0;
			srcWidth = cx;
		}
		for (int row = 0; row < cy; row++) {
			for (int col = 0; col < cx; col++) {
				int i = row * cx + col;
				d[i] = rop(op, s == null ? 0 : s[start + row * srcWidth + col], d[i]);
			}
		}
		dst.setRGB(x, y, cx, cy, d, 0, cx);
	}
}

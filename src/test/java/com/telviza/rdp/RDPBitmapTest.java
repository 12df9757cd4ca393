package com.telviza.rdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melvavan.android.WHApplication;
import com.telviza.android.TelvizaAty;
import com.telviza.android.WHDesktopCanvas;
import com.telviza.android.WrappedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interleaved RLE decoder and the raster operations, on the frame buffer, against pixels worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class RDPBitmapTest {
	static final int B = 0xFF0000FF, Y = 0xFFFFFF00, K = 0xFF000000, W = 0xFFFFFFFF, R = 0xFFFF0000,
			G = 0xFF00FF00, C = 0xFF00FFFF;

	private WrappedImage frame;

	@Before
	public void setUp() {
		Robolectric.buildActivity(TelvizaAty.class).setup();
		frame = new WrappedImage(null, new WHDesktopCanvas(WHApplication.myApplication), 8, 2, 1);
	}

	private int[] decode(int width, int height, int... bytes) throws RdesktopException {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		RDPBitmap.decompressImgDirect(width, height, data.length, new RdpPacket_Localised(data, 0), 3, null, 0, 0, frame);
		return frame.getRGB(0, 0, width, height, null, 0, width);
	}

	@Test
	public void runsAndDitheringFillTheRowsBottomUp() throws Exception {
		int[] px = decode(4, 2,
				0xF3, 4, 0, 0xFF, 0, 0, // mega-mega colour run: 4 blue (the bottom row)
				0xE1, 0, 0xFF, 0xFF, 0, 0, 0, // lite dithered run of 1 pair: yellow, black
				0x22); // foreground run of 2: the row below xor white = yellow
		assertArrayEquals(new int[] { Y, K, Y, Y, B, B, B, B }, px);
	}

	@Test
	public void firstLineRulesAndForegroundBackgroundImages() throws Exception {
		int[] px = decode(8, 2,
				0x02, // background run of 2 on the first line: black
				0x01, // a second background run in a row starts with a foreground (white) pixel
				0xC2, 0, 0, 0xFF, // lite set-foreground run: foreground red, 2 pixels
				0xFD, 0xFE, // white, black
				0x81, 0, 0xFF, 0, // colour image of 1: green
				0x41, 0x0F); // fg/bg image of 8, mask 0x0F: set bits xor red onto the row below
		assertArrayEquals(new int[] { R, R, C, K, R, W, K, G, K, K, W, R, R, W, K, G }, px);
	}

	@Test
	public void malformedDataIsRefused() {
		try {
			decode(4, 2, 0x81); // a colour image whose pixel is missing
			fail();
		} catch (RdesktopException expected) {
		}
		try {
			decode(4, 2, 0xF5);
			fail();
		} catch (RdesktopException expected) {
		}
	}

	@Test
	public void rasterOperationsCombinePenAndDestination() {
		RasterOp rop = new RasterOp();
		frame.setRGB(0, 0, 4, 1, new int[] { R, G, W, K }, 0, 4);
		int[] pen = { W, W, R, R };
		rop.do_array(6, frame, 8, 0, 0, 4, 1, pen, 0, 4, 0, 0); // pen xor dest
		assertArrayEquals(new int[] { C, 0xFFFF00FF, 0xFF00FFFF, R }, frame.getRGB(0, 0, 4, 1, null, 0, 4));
		rop.do_array(8, frame, 8, 0, 0, 4, 1, pen, 0, 4, 0, 0); // pen and dest
		assertArrayEquals(new int[] { C, 0xFFFF00FF, K, R }, frame.getRGB(0, 0, 4, 1, null, 0, 4));
		rop.do_array(5, frame, 8, 0, 0, 2, 1, null, 0, 0, 0, 0); // not dest, no pen
		assertArrayEquals(new int[] { R, G }, frame.getRGB(0, 0, 2, 1, null, 0, 2));
		rop.do_pixel(14, frame, 2, 0, B); // pen or dest
		assertEquals(B, frame.getRGB(2, 0));
		// a screen copy one pixel to the right over itself keeps the source as it was
		rop.do_array(12, frame, 8, 1, 0, 3, 1, null, 0, 8, 0, 0);
		assertArrayEquals(new int[] { R, R, G, B }, frame.getRGB(0, 0, 4, 1, null, 0, 4));
	}
}

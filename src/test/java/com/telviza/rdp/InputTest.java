package com.telviza.rdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.melvavan.android.WHApplication;
import com.telviza.android.WHDesktopCanvas;
import com.telviza.android.WHGlobal;
import com.telviza.rdp.rdp5.Rdp5;
import com.telviza.rdp.rdp5.VChannels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;

/** Keys of the remote desktop's canvas reaching the session as scancodes with down and up flags. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private FrameServer server;
	private Rdp5 rdp;
	private WHDesktopCanvas canvas;

	@Before
	public void setUp() throws Exception {
		server = new FrameServer();
		WHGlobal.vdpPort = server.port();
		rdp = new Rdp5(new VChannels());
		canvas = new WHDesktopCanvas(WHApplication.myApplication);
		canvas.registerCommLayer(rdp);
		rdp.registerDrawingSurface(canvas);
		rdp.connect("alice", InetAddress.getLoopbackAddress(), 0x3B, "", "secret", "", "");
		FrameProtocol.Frame logon = server.next(FrameProtocol.LOGON, 5000);
		assertEquals("alice", logon.string());
	}

	@After
	public void tearDown() throws Exception {
		rdp.disconnect();
		server.close();
	}

	private void key(int keyCode, boolean shift) {
		int meta = shift ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
		canvas.processLocalKeyEvent(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		canvas.processLocalKeyEvent(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
	}

	/** Each scancode event received as {flags, scancode}. */
	private ArrayList<int[]> events(int count) throws Exception {
		ArrayList<int[]> events = new ArrayList<int[]>();
		for (int i = 0; i < count; i++) {
			FrameProtocol.Frame f = server.next(FrameProtocol.INPUT, 5000);
			f.u32();
			assertEquals(4, f.u32());
			events.add(new int[] { f.u32(), f.u32() });
		}
		return events;
	}

	@Test
	public void keysGoDownAndUpWithTheShiftTheyNeed() throws Exception {
		key(KeyEvent.KEYCODE_A, false);
		key(KeyEvent.KEYCODE_2, true); // '@', shift and the 2 key on the US layout
		key(KeyEvent.KEYCODE_DPAD_UP, false); // an extended key
		ArrayList<int[]> e = events(8);
		assertArrayEquals(new int[] { 0x4000, 0x1e }, e.get(0));
		assertArrayEquals(new int[] { 0x8000, 0x1e }, e.get(1));
		assertArrayEquals(new int[] { 0x4000, 0x2a }, e.get(2));
		assertArrayEquals(new int[] { 0x4000, 0x03 }, e.get(3));
		assertArrayEquals(new int[] { 0x8000, 0x03 }, e.get(4));
		assertArrayEquals(new int[] { 0x8000, 0x2a }, e.get(5));
		assertArrayEquals(new int[] { 0x4100, 0x48 }, e.get(6));
		assertArrayEquals(new int[] { 0x8100, 0x48 }, e.get(7));
	}

	@Test
	public void theKeymapAssetGivesTheLocalLayout() throws Exception {
		canvas.registerKeyboard(new KeyCode_FileBased_Localised(WHApplication.myApplication.getAssets().open("keymaps/en-gb")));
		key(KeyEvent.KEYCODE_2, true); // '@' is shift and the quote key in en-gb
		key(KeyEvent.KEYCODE_A, false); // not in the keymap: the US table
		ArrayList<int[]> e = events(6);
		assertArrayEquals(new int[] { 0x4000, 0x2a }, e.get(0));
		assertArrayEquals(new int[] { 0x4000, 0x28 }, e.get(1));
		assertArrayEquals(new int[] { 0x8000, 0x28 }, e.get(2));
		assertArrayEquals(new int[] { 0x8000, 0x2a }, e.get(3));
		assertArrayEquals(new int[] { 0x4000, 0x1e }, e.get(4));
	}
}

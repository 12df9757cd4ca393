package com.telviza.android;

import static com.telviza.android.CloudDesktop.canvas;
import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The cloud desktop against the stand-in server: its desktop on the canvas, the mouse, the keys, the zoom. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopTest {
	// the stand-in's windows (stubs/standin.properties): Notes at (20, 40) 200x120 under Mail at (60, 200) 220x140
	private StandInServer server;
	private TelvizaAty logonScreen;
	private Activity desktop;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		logonScreen = CloudDesktop.logonScreen();
		logonScreen.getSharedPreferences("WHApplication", 0).edit().putBoolean("Custom_button_zoomin", true)
				.putBoolean("Custom_button_fitwindow", true).commit();
		desktop = CloudDesktop.logon(logonScreen, "127.0.0.1", "alice", "secret");
		CloudDesktop.waitUntilReady();
		assertTrue(WHDesktopCanvas.telvizaIniOk);
	}

	@After
	public void tearDown() {
		canvas().returnToMainActivity("");
		server.close();
	}

	private static int pixel(int x, int y) {
		return canvas().backstore.getRGB(x, y);
	}

	/** A title bar with the pattern of a window in the back, or plain as the focused one's. */
	private static boolean patterned(int x, int y) {
		return pixel(x, y) != pixel(x + 1, y);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		int statusBar = WHGlobal.getStatusBarHeight();
		desktop.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y + statusBar, 0));
	}

	@Test
	public void theCanvasShowsTheServersDesktop() throws Exception {
		waitFor(() -> pixel(150, 260) == 0xFFFFFFFF);
		assertEquals(0xFFFFFFFF, pixel(150, 260)); // Mail's body
		assertTrue(patterned(120, 46)); // Notes is behind
		assertTrue(!patterned(160, 206)); // Mail has the focus
		// the local desktop, with the canvas over it
		Bitmap picture = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(picture);
		for (View screen : new View[] { desktop.getWindow().getDecorView(), canvas() }) {
			screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 320, 470);
			screen.draw(c);
		}
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/cloud-desktop.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void aTapRaisesAWindowAndADragOfItsTitleMovesIt() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		waitFor(() -> !patterned(120, 46));
		assertTrue("Notes came to the front", !patterned(120, 46));
		waitFor(() -> patterned(160, 206));
		assertTrue("Mail went behind", patterned(160, 206));

		touch(MotionEvent.ACTION_DOWN, 120, 45);
		touch(MotionEvent.ACTION_MOVE, 120, 200);
		touch(MotionEvent.ACTION_MOVE, 120, 300);
		touch(MotionEvent.ACTION_UP, 120, 300);
		waitFor(() -> pixel(120, 100) != 0xFFFFFFFF);
		assertNotEquals("the old place shows the wallpaper", 0xFFFFFFFF, pixel(120, 100));
		assertEquals("Notes' body is at its new place", 0xFFFFFFFF, pixel(120, 360));
	}

	@Test
	public void hardwareKeysAreTypedIntoTheFocusedWindow() throws Exception {
		int before = countDark(64, 228, 60, 8);
		// Shift+H, i, 2: the releases reach the server too, so Shift is let go
		int[] keys = { KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_H, -KeyEvent.KEYCODE_H, -KeyEvent.KEYCODE_SHIFT_LEFT,
				KeyEvent.KEYCODE_I, -KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_2, -KeyEvent.KEYCODE_2 };
		for (int key : keys)
			desktop.dispatchKeyEvent(new KeyEvent(key > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, Math.abs(key)));
		waitFor(() -> text().length() == 3 && countDark(64, 228, 60, 8) > before);
		assertEquals("Hi2", text());
		assertTrue("text shows in Mail", countDark(64, 228, 60, 8) > before);
	}

	private String text() {
		return server.focusedWindowText("alice");
	}

	private static int countDark(int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if ((pixel(i, j) & 0xFFFFFF) < 0x303030)
					n++;
		return n;
	}

	@Test
	public void theToolbarZoomsAndFits() throws Exception {
		WHApplication app = WHApplication.myApplication;
		float[] m = new float[9];
		app.mainToolbar.findViewById(R.id.zoominButton).performClick();
		app.remoteDesktopCanvasMgr.matrix.getValues(m);
		assertEquals(1.2f, m[Matrix.MSCALE_X], 0.01f);
		assertTrue("the screen can be dragged", screenDragOffered(app));
		app.mainToolbar.findViewById(R.id.fitWindowButton).performClick();
		app.remoteDesktopCanvasMgr.matrix.getValues(m);
		assertEquals(1f, m[Matrix.MSCALE_X], 0.01f);
		assertTrue("no dragging at scale 1", !screenDragOffered(app));
	}

	private static boolean screenDragOffered(WHApplication app) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		View drag = app.mainToolbar.findViewById(R.id.disableScreenDragButton);
		return drag != null && drag.getVisibility() == View.VISIBLE;
	}
}

package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melvavan.android.R;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older full-screen canvas screen, started with a connection for the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CanvasScreenTest {
	private StandInServer server;

	@After
	public void tearDown() {
		CloudDesktop.canvas().returnToMainActivity("");
		server.close();
	}

	private static int dark(WHDesktopCanvas canvas) {
		int n = 0;
		for (int y = 228; y < 236; y++)
			for (int x = 64; x < 124; x++)
				if ((canvas.backstore.getRGB(x, y) & 0xFFFFFF) < 0x303030)
					n++;
		return n;
	}

	@Test
	public void theCanvasScreenShowsTheServersDesktopTypesAndZooms() throws Exception {
		server = CloudDesktop.startServer();
		// at the cloud desktop, whose screen the canvas's progress dialog belongs to
		CloudDesktop.logon(CloudDesktop.logonScreen(), "127.0.0.1", "alice", "secret");
		CloudDesktop.waitUntilReady();
		ConnectionBean connection = new ConnectionBean();
		connection.setAddress("127.0.0.1");
		connection.setPort(WHGlobal.vdpPort);
		WHCanvasAty screen = Robolectric.buildActivity(WHCanvasAty.class,
				new Intent().putExtra(WHConstants.CONNECTION, connection.Gen_getValues())).setup().get();
		WHDesktopCanvas canvas = (WHDesktopCanvas) screen.findViewById(R.id.wh_canvas);
		waitFor(() -> canvas.backstore != null && canvas.backstore.getRGB(150, 260) == 0xFFFFFFFF);
		assertEquals(0xFFFFFFFF, canvas.backstore.getRGB(150, 260)); // Mail's body

		// its mouse mode: the keys are typed into the server's focused window
		int before = dark(canvas);
		for (int code : new int[] { android.view.KeyEvent.KEYCODE_H, android.view.KeyEvent.KEYCODE_I })
			screen.onKeyDown(code, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
		waitFor(() -> dark(canvas) > before);
		assertTrue("text shows in Mail", dark(canvas) > before);

		// two fingers apart zoom the picture of the desktop
		long now = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		screen.onTouchEvent(CloudDesktop.twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150));
		screen.onTouchEvent(CloudDesktop.twoFingers(now, MotionEvent.ACTION_MOVE, 250));
		float[] m = new float[9];
		screen.matrix.getValues(m); // the canvas's image matrix
		assertEquals(3, m[android.graphics.Matrix.MSCALE_X], 0.01);
	}
}

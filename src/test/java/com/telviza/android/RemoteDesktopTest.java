package com.telviza.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RemoteDesktopTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(StandInServer.load("stubs/standin.properties"));
		WHGlobal.vdpPort = server.startDesktop(0);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logonShowsTheServersDesktop() throws Exception {
		TelvizaAty aty = Robolectric.buildActivity(TelvizaAty.class).setup().get();
		aty.getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit().putInt("logonType", 1).commit();
		((EditText) aty.findViewById(R.id.textServer)).setText("127.0.0.1");
		((EditText) aty.findViewById(R.id.textUserName)).setText("alice");
		((EditText) aty.findViewById(R.id.textPassword)).setText("secret");
		aty.findViewById(R.id.logonButton).performClick();
		Activity appList = follow(aty);
		Activity explorer = follow(appList);
		Activity desktop = follow(explorer);
		waitFor(() -> WHDesktopCanvas.telvizaIniOk);
		System.out.println("INI " + WHDesktopCanvas.telvizaIniOk + " err=" + ((android.widget.TextView) aty.findViewById(R.id.logonError)).getText());
		assertTrue(WHDesktopCanvas.telvizaIniOk);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		save(desktop.getWindow().getDecorView(), "desktop-screen");
		save(WHApplication.myApplication.remoteDesktopCanvasMgr.remoteDesktopCanvas, "desktop-canvas");
	}

	static void save(android.view.View v, String name) throws Exception {
		v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		java.io.File f = new java.io.File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

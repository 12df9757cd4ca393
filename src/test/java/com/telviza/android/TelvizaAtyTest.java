package com.telviza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvavan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TelvizaAtyTest {

	/** The launcher activity of the manifest, started as Android starts it. */
	private TelvizaAty launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> cls = Class.forName(launcher.getComponent().getClassName());
		return (TelvizaAty) Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), launcher).setup().get();
	}

	private static void fill(TelvizaAty aty, String server, String user, String password) {
		((EditText) aty.findViewById(R.id.textServer)).setText(server);
		((EditText) aty.findViewById(R.id.textUserName)).setText(user);
		((EditText) aty.findViewById(R.id.textPassword)).setText(password);
	}

	/** The start: the app's launcher screen is the logon screen; a picture of it goes to target/screens/logon.png. */
	@Test
	public void theAppStartsAtTheLogonScreen() throws Exception {
		TelvizaAty aty = launch();
		assertSame(aty, TelvizaAty.gTelvizaAty);
		assertEquals(View.VISIBLE, aty.findViewById(R.id.textServer).getVisibility());
		View screen = aty.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screens/logon.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void emptyFieldsAreRefusedWithTheirMessage() throws Exception {
		TelvizaAty aty = launch();
		TextView error = (TextView) aty.findViewById(R.id.logonError);
		fill(aty, "", "alice", "secret");
		aty.findViewById(R.id.logonButton).performClick();
		assertEquals(aty.getString(R.string.logonErrorMsgEmptyServerName), error.getText().toString());
		fill(aty, "127.0.0.1", "", "secret");
		aty.findViewById(R.id.logonButton).performClick();
		assertEquals(aty.getString(R.string.logonErrorMsgEmptyUserName), error.getText().toString());
		fill(aty, "127.0.0.1", "alice", "");
		aty.findViewById(R.id.logonButton).performClick();
		assertEquals(aty.getString(R.string.logonErrorMsgEmptyPassword), error.getText().toString());
		assertNull(shadowOf(aty).getNextStartedActivity());
	}

	@Test
	public void logonFillsWHGlobalAndOpensTheScreenOfItsType() throws Exception {
		TelvizaAty aty = launch();
		fill(aty, "127.0.0.1", "alice", "secret");
		aty.findViewById(R.id.logonButton).performClick();
		assertEquals("127.0.0.1", WHGlobal.serverName);
		assertEquals("alice", WHGlobal.userLogonName);
		assertEquals("secret", WHGlobal.password);
		assertArrayEquals("alice".getBytes(StandardCharsets.UTF_16LE), WHGlobal.userLogonNameByteData);
		assertEquals(7032, WHGlobal.privateChannelUdpPort);
		assertEquals(WHExplorerAty.class.getName(), shadowOf(aty).getNextStartedActivity().getComponent().getClassName());

		aty.getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit().putInt("logonType", 1)
				.putInt("resolution", Resolution.R1024X768.ordinal()).commit();
		aty.findViewById(R.id.logonButton).performClick();
		assertEquals(WHGlobal.LOGON_TYPE_DESKTOP, WHGlobal.logonType);
		assertEquals(1024, WHGlobal.remoteDesktopWidth);
		assertEquals(768, WHGlobal.remoteDesktopHeight);
		assertEquals(WHAppListAty.class.getName(), shadowOf(aty).getNextStartedActivity().getComponent().getClassName());

		// the server and the user are remembered for the next start
		TelvizaAty again = launch();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.textServer)).getText().toString());
		assertEquals("alice", ((EditText) again.findViewById(R.id.textUserName)).getText().toString());
	}

	@Test
	public void serverChosenInTheSearchLandsInTheServerField() throws Exception {
		TelvizaAty aty = launch();
		WHSearchDevicesActivity search = Robolectric.buildActivity(WHSearchDevicesActivity.class).setup().get();
		search.scanServerResponseNotify(0, new byte[] { 5, 0, 0, 127 }, "disk".getBytes(StandardCharsets.UTF_16LE));
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) search.findViewById(R.id.devicegridview);
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.5", ((EditText) aty.findViewById(R.id.textServer)).getText().toString());
	}

	@Test
	public void theInputMethodIsDeclaredAsAndroidNeedsIt() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		java.util.List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new android.content.Intent("android.view.InputMethod").setPackage(app.getPackageName()),
				android.content.pm.PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(com.telviza.android.ime.TelvizaIME.class.getName(), found.get(0).serviceInfo.name);
		assertEquals("android.permission.BIND_INPUT_METHOD", found.get(0).serviceInfo.permission);
		// what the system reads of it: its input-method description
		assertEquals(com.telviza.android.ime.TelvizaIME.class.getName(),
				new android.view.inputmethod.InputMethodInfo(app, found.get(0)).getServiceName());
	}
}

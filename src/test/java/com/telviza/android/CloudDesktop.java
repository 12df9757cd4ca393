package com.telviza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.smb.WHExplorerItem;
import com.telviza.standin.StandInServer;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** For tests: the stand-in server on 127.0.0.1, and a logon to the cloud desktop as a user does it. */
public final class CloudDesktop {
	public static StandInServer startServer() throws Exception {
		StandInServer server = new StandInServer(StandInServer.load("stubs/standin.properties"));
		WHGlobal.vdpPort = server.startDesktop(0);
		return server;
	}

	/** Starts the stand-in disk: Samba sharing target/standin-disk as smb://127.0.0.1:4450/disk/ for alice. */
	public static void startSamba() throws Exception {
		if (new ProcessBuilder("bash", "stubs/samba.sh", "start").inheritIO().start().waitFor() != 0)
			throw new AssertionError("Samba did not start");
	}

	public static void stopSamba() throws Exception {
		new ProcessBuilder("bash", "stubs/samba.sh", "stop").inheritIO().start().waitFor();
	}

	/** A folder of the disk as the explorer lists it, holding the given images (written to the disk first). */
	public static WHExplorerItem diskFolder(String path, String... images) throws Exception {
		WHExplorerItem folder = new WHExplorerItem();
		folder.title = path.substring(path.lastIndexOf('\\') + 1);
		folder.resPath = path;
		folder.SetResType(WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD);
		folder.childLoaded = true;
		File dir = new File("target/standin-disk", path.replace('\\', '/'));
		dir.mkdirs();
		for (String name : images) {
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF1976D2);
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			WHExplorerItem item = new WHExplorerItem();
			item.title = name;
			item.resPath = path + "\\" + name;
			item.SetResType(WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE);
			item.smbItem = new SmbFile("smb://127.0.0.1:4450/disk" + item.resPath.replace('\\', '/'),
					new NtlmPasswordAuthentication("", "alice", "secret"));
			item.lastModifiedDate = new java.util.Date();
			item.dateStr = "";
			item.sizeStr = "";
			folder.AddChild(item);
		}
		return folder;
	}

	/** Logs on to the server's disk (logon type 0); the explorer's private channel goes to the stand-in. */
	public static WHExplorerAty logOnToTheDisk(int privateChannelPort) {
		return logOnToTheDisk(privateChannelPort, "secret");
	}

	public static WHExplorerAty logOnToTheDisk(int privateChannelPort, String password) {
		TelvizaAty logon = CloudDesktop.logonScreen();
		logon.getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit().putInt("logonType", 0).commit();
		((EditText) logon.findViewById(R.id.textServer)).setText("127.0.0.1");
		((EditText) logon.findViewById(R.id.textUserName)).setText("alice");
		((EditText) logon.findViewById(R.id.textPassword)).setText(password);
		logon.findViewById(R.id.logonButton).performClick();
		WHGlobal.privateChannelUdpPort = privateChannelPort;
		return (WHExplorerAty) start(shadowOf(logon).getNextStartedActivity());
	}

	public static TelvizaAty logonScreen() {
		screens.clear(); // the app starts anew
		return (TelvizaAty) start(new Intent(RuntimeEnvironment.getApplication(), TelvizaAty.class));
	}

	private static final java.util.Map<String, ActivityController<? extends Activity>> screens = new java.util.HashMap<>();

	/**
	 * Starts a screen as Android does with its launch mode: a screen of another mode than the standard one that runs
	 * already comes to the front with the intent (onNewIntent, then onResume); else a new one is made.
	 */
	public static Activity start(Intent intent) {
		String name = intent.getComponent().getClassName();
		ActivityController<? extends Activity> running = screens.get(name);
		try {
			int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
			if (running != null && mode != ActivityInfo.LAUNCH_MULTIPLE && !running.get().isFinishing()
					&& running.get().getApplication() == RuntimeEnvironment.getApplication())
				return running.pause().newIntent(intent).resume().get();
			running = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		screens.put(name, running);
		return running.get();
	}

	/** Logs on with logon type 1; returns the screen that opens on top (the local desktop). */
	public static Activity logon(TelvizaAty aty, String server, String user, String password) {
		aty.getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit().putInt("logonType", 1).commit();
		((EditText) aty.findViewById(R.id.textServer)).setText(server);
		((EditText) aty.findViewById(R.id.textUserName)).setText(user);
		((EditText) aty.findViewById(R.id.textPassword)).setText(password);
		aty.findViewById(R.id.logonButton).performClick();
		return follow(aty);
	}

	/** Follows the screens started so far as Android does; returns the last. */
	public static Activity follow(Activity screen) {
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null)
			screen = start(next);
		return screen;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the desktop is ready: everything the server sends at logon has come, the toolbar shows. */
	public static void waitUntilReady() throws InterruptedException {
		waitFor(() -> WHApplication.myApplication.mainToolbar != null
				&& WHApplication.myApplication.mainToolbar.getVisibility() == android.view.View.VISIBLE);
	}

	public static String error(TelvizaAty aty) {
		return ((TextView) aty.findViewById(R.id.logonError)).getText().toString();
	}

	public static WHDesktopCanvas canvas() {
		return WHApplication.myApplication.remoteDesktopCanvasMgr.remoteDesktopCanvas;
	}

	private CloudDesktop() {
	}

	/** Two fingers: the first at (100, 100), the second at (x, 100). */
	public static android.view.MotionEvent twoFingers(long time, int action, float x) {
		android.view.MotionEvent.PointerProperties[] ids = { new android.view.MotionEvent.PointerProperties(),
				new android.view.MotionEvent.PointerProperties() };
		ids[1].id = 1;
		android.view.MotionEvent.PointerCoords[] at = { new android.view.MotionEvent.PointerCoords(),
				new android.view.MotionEvent.PointerCoords() };
		at[0].x = 100;
		at[0].y = 100;
		at[1].x = x;
		at[1].y = 100;
		return android.view.MotionEvent.obtain(time, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

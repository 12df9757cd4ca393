package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The cloud desktop's items from the stand-in server: shortcuts, documents, catalogs, applications, log off. */
@RunWith(RobolectricTestRunner.class)
public class CloudDesktopItemsTest {
	private StandInServer server;
	private TelvizaAty logonScreen;
	private Activity desktop;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		logonScreen = CloudDesktop.logonScreen();
		logonScreen.getSharedPreferences("WHApplication", 0).edit().putBoolean("Custom_button_openVirtualTaskbar", true).commit();
		desktop = CloudDesktop.logon(logonScreen, "127.0.0.1", "alice", "secret");
		CloudDesktop.waitUntilReady();
	}

	@After
	public void tearDown() {
		if (CloudDesktop.canvas() != null)
			CloudDesktop.canvas().returnToMainActivity("");
		server.close();
	}

	private List<String> desktopTitles() {
		GridView grid = (GridView) desktop.findViewById(R.id.desktop);
		List<String> titles = new ArrayList<String>();
		if (grid.getAdapter() != null)
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_title)).getText().toString());
		return titles;
	}

	private static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView)
			into.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup && !(v instanceof GridView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	@Test
	public void theDesktopShowsTheServersShortcutsAndTheAppListItsCatalogs() throws Exception {
		waitFor(() -> desktopTitles().contains("plan.txt"));
		List<String> titles = desktopTitles();
		for (String t : new String[] { "Writer", "Calculator", "Reports", "plan.txt" })
			assertTrue(t + " on the desktop", titles.contains(t));
		assertEquals(7, titles.size()); // with My Computer, My Partners and the Recycle Bin
		LinearLayout list = (LinearLayout) WHAppListAty.appListAty.findViewById(R.id.applistLayout);
		List<String> catalogs = texts(list, new ArrayList<String>());
		assertTrue(catalogs.toString(), catalogs.contains("Office") && catalogs.contains("Tools"));
	}

	@Test
	public void openingAnApplicationShowsItsWindow() throws Exception {
		waitFor(() -> WHAppListAty.appListAty.findViewById(R.id.applistLayout) != null
				&& ((ViewGroup) WHAppListAty.appListAty.findViewById(R.id.applistLayout)).getChildCount() >= 2);
		int before = WHDesktopCanvas.lastWininfoArraySize;
		ViewGroup list = (ViewGroup) WHAppListAty.appListAty.findViewById(R.id.applistLayout);
		GridView office = (GridView) list.getChildAt(1);
		office.performItemClick(null, 0, 0); // Writer
		waitFor(() -> WHDesktopCanvas.lastWininfoArraySize > before);
		assertEquals(before + 4, WHDesktopCanvas.lastWininfoArraySize);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		desktop.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void aShortcutDraggedToTheRecycleBinIsGoneOnBothSides() throws Exception {
		waitFor(() -> desktopTitles().contains("plan.txt"));
		// a document goes alone: Reports does not take the shortcut Writer with it
		dragToTheRecycleBin("Reports");
		waitFor(() -> !desktopTitles().contains("Reports"));
		assertTrue(desktopTitles().contains("Writer"));
		dragToTheRecycleBin("Calculator");
		waitFor(() -> !server.shortcutTitles("alice").contains("Calculator"));
		assertFalse(desktopTitles().contains("Calculator"));
		assertFalse(server.shortcutTitles("alice").contains("Calculator"));
	}

	private void dragToTheRecycleBin(String title) throws Exception {
		GridView grid = (GridView) desktop.findViewById(R.id.desktop);
		int position = desktopTitles().indexOf(title);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.lang.reflect.Field f = WHLocalVDesktop.class.getDeclaredField("recycleBinView");
		f.setAccessible(true);
		View bin = (View) f.get(desktop);
		int[] at = new int[2];
		bin.getLocationOnScreen(at);
		int x = at[0] + bin.getWidth() / 2, y = at[1] + bin.getHeight() / 2;
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void anApplicationDraggedToTheDesktopBecomesAShortcut() throws Exception {
		waitFor(() -> ((ViewGroup) WHAppListAty.appListAty.findViewById(R.id.applistLayout)).getChildCount() >= 2);
		MyDragGridView office = (MyDragGridView) ((ViewGroup) WHAppListAty.appListAty.findViewById(R.id.applistLayout)).getChildAt(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View sheets = office.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		office.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sheets.getLeft() + 5, sheets.getTop() + 5, 0));
		office.getOnItemLongClickListener().onItemLongClick(office, sheets, 1, 0);
		assertSame("the desktop comes to the front", desktop, CloudDesktop.start(shadowOf(WHAppListAty.appListAty).getNextStartedActivity()));
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		touch(MotionEvent.ACTION_UP, 150, 200);
		waitFor(() -> desktopTitles().contains("Sheets"));
		assertTrue(desktopTitles().contains("Sheets"));
		assertTrue(server.shortcutTitles("alice").contains("Sheets"));
	}

	@Test
	public void theToolbarsOpenTheRemoteTaskbarAndSwitch() throws Exception {
		WHApplication app = WHApplication.myApplication;
		assertNull("a button the settings turn off is gone", app.mainToolbar.findViewById(R.id.zoominButton));
		int before = WHDesktopCanvas.lastWininfoArraySize;
		app.mainToolbar.findViewById(R.id.remoteVirtualTaskbarButton).performClick();
		waitFor(() -> WHDesktopCanvas.lastWininfoArraySize > before);
		assertEquals("the server's taskbar window", before + 4, WHDesktopCanvas.lastWininfoArraySize);

		app.mainToolbar.findViewById(R.id.showThinToolbar).performClick();
		assertEquals(View.VISIBLE, app.thinToolbar.getVisibility());
		assertEquals(View.INVISIBLE, app.mainToolbar.getVisibility());
		app.thinToolbar.findViewById(R.id.showMainToolbarButton).performClick();
		assertEquals(View.VISIBLE, app.mainToolbar.getVisibility());

		// the app list comes to the front with the canvas and the toolbars; the local desktop is still there
		WHAppListAty appList = WHAppListAty.appListAty;
		app.mainToolbar.findViewById(R.id.applistButton).performClick();
		assertSame(appList, CloudDesktop.start(shadowOf(desktop).getNextStartedActivity()));
		assertSame(appList, WHGlobal.currentActiveActivity);
		assertNotNull(app.mainToolbar.getParent());
		app.mainToolbar.findViewById(R.id.localdesktopButton).performClick();
		assertSame(desktop, CloudDesktop.start(shadowOf(appList).getNextStartedActivity()));
	}

	@Test
	public void logOffReturnsToTheLogonScreen() throws Exception {
		WHApplication.myApplication.mainToolbar.findViewById(R.id.exitButton).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		List<android.content.Intent> started = new ArrayList<android.content.Intent>();
		waitFor(() -> startedSince(started) >= 2);
		Thread.sleep(500);
		assertEquals("once by the button, once as the connection ends", 2, startedSince(started));
		assertEquals(TelvizaAty.class.getName(), started.get(0).getComponent().getClassName());
		assertTrue(CloudDesktop.canvas().IsClosed());
	}

	private int startedSince(List<android.content.Intent> started) {
		for (android.content.Intent i; (i = shadowOf(logonScreen).getNextStartedActivity()) != null;)
			started.add(i);
		return started.size();
	}

	private static int darkPixels(int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if ((CloudDesktop.canvas().backstore.getRGB(i, j) & 0xFFFFFF) < 0x303030)
					n++;
		return n;
	}

	@Test
	public void theSoftKeyboardsTextReachesTheServersWindow() throws Exception {
		int before = darkPixels(64, 228, 60, 8); // the text of Mail, the focused window
		CloudDesktop.canvas().onCreateInputConnection(new EditorInfo()).commitText("hello", 1);
		waitFor(() -> darkPixels(64, 228, 60, 8) > before);
		assertTrue(darkPixels(64, 228, 60, 8) > before);
	}
}

package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melvavan.android.R;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The private channel against the stand-in server: the server search, and the remote control screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChannelTest {
	private StandInServer server;
	private int port;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		port = server.startPrivateChannel(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit()
				.putString("broadcastAddress", "127.0.0.1").commit();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private Object state(String name) {
		return server.privateChannelState().get(name);
	}

	private static ListView popupList(Object screen, String field, int listId) throws Exception {
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (ListView) ((android.widget.PopupWindow) f.get(screen)).getContentView().findViewById(listId);
	}

	@Test
	public void theVideoRemoteControlDrivesTheServersPlayer() throws Exception {
		WHExplorerAty explorer = logOnToTheDisk();
		com.telviza.smb.WHExplorerItem folder = new com.telviza.smb.WHExplorerItem();
		folder.title = "Videos";
		folder.resPath = "\\Videos";
		folder.SetResType(com.telviza.smb.WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD);
		for (String name : new String[] { "a.mp4", "b.mp4" }) {
			com.telviza.smb.WHExplorerItem v = new com.telviza.smb.WHExplorerItem();
			v.title = name;
			v.resPath = folder.resPath + "\\" + name;
			v.SetResType(com.telviza.smb.WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE);
			v.lastModifiedDate = new java.util.Date(); // as the explorer's listing gives it
			v.dateStr = "";
			v.sizeStr = "";
			folder.AddChild(v);
		}
		explorer.openItem(folder, false, false);
		android.content.Intent intent = new android.content.Intent().putExtra("videoResPath", "\\Videos\\a.mp4");
		com.telviza.android.videoplayer.VideoRemoteControlAty video = Robolectric
				.buildActivity(com.telviza.android.videoplayer.VideoRemoteControlAty.class, intent).setup().get();

		// the screen's menu: open the video in the server's player, full screen, rotate
		video.findViewById(R.id.remoteControlbtn).performClick();
		popupList(video, "myRemoteControlPopupWindow", R.id.popmenu_list).performItemClick(null, 0, 0);
		waitFor(() -> Integer.valueOf(3).equals(state("video.state")));
		assertEquals("\\Videos\\a.mp4", state("video.path"));
		video.findViewById(R.id.remoteControlbtn).performClick();
		popupList(video, "myRemoteControlPopupWindow", R.id.popmenu_list).performItemClick(null, 1, 1);
		waitFor(() -> Boolean.TRUE.equals(state("video.fullScreen")));
		assertEquals(true, state("video.fullScreen"));

		video.findViewById(R.id.voiceOnOrOffImg).performClick();
		waitFor(() -> Boolean.TRUE.equals(state("video.mute")));
		assertEquals(true, state("video.mute"));
		((android.widget.SeekBar) video.findViewById(R.id.volumBar)).setProgress(70);
		waitFor(() -> Integer.valueOf(70).equals(state("video.volume")));
		assertEquals(70, state("video.volume"));
		// the periodic query shows what the server reports: playing, its length, the volume
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ((android.widget.TextView) video.findViewById(R.id.durationText)).getText().toString().contains("01:00"));
		assertTrue(((android.widget.TextView) video.findViewById(R.id.durationText)).getText().toString().contains("01:00"));
		assertEquals(70, ((android.widget.SeekBar) video.findViewById(R.id.volumBar)).getProgress());

		video.findViewById(R.id.playOrPauseImg).performClick();
		waitFor(() -> Integer.valueOf(2).equals(state("video.state")));
		assertEquals("paused", 2, state("video.state"));
		video.findViewById(R.id.nextItemImage).performClick();
		waitFor(() -> serverDid("next video"));
		assertTrue(serverDid("next video"));
		video.findViewById(R.id.stopImg).performClick();
		waitFor(() -> Integer.valueOf(1).equals(state("video.state")));
		assertEquals("stopped", 1, state("video.state"));

		// display rotation, from the menu's submenu
		video.findViewById(R.id.remoteControlbtn).performClick();
		popupList(video, "myRemoteControlPopupWindow", R.id.popmenu_list).performItemClick(null, 3, 3);
		popupList(video, "myDisplayRoatePopupWindow", R.id.popmenu_list).performItemClick(null, 1, 1);
		waitFor(() -> Integer.valueOf(1).equals(state("display.rotation")));
		assertEquals(1, state("display.rotation"));
	}

	private boolean serverDid(String event) {
		return server.privateChannelEvents().contains(event);
	}

	@Test
	public void theSearchFindsTheServerAndFillsTheServerField() throws Exception {
		TelvizaAty logon = CloudDesktop.logonScreen();
		WHGlobal.privateChannelUdpPort = port;
		WHSearchDevicesActivity search = Robolectric.buildActivity(WHSearchDevicesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the first scan
		GridView grid = (GridView) search.findViewById(R.id.devicegridview);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1", ((EditText) logon.findViewById(R.id.textServer)).getText().toString());
	}

	/** Logs on to the server's disk (logon type 0); the explorer's private channel goes to the stand-in. */
	private WHExplorerAty logOnToTheDisk() {
		TelvizaAty logon = CloudDesktop.logonScreen();
		logon.getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit().putInt("logonType", 0).commit();
		((EditText) logon.findViewById(R.id.textServer)).setText("127.0.0.1");
		((EditText) logon.findViewById(R.id.textUserName)).setText("alice");
		((EditText) logon.findViewById(R.id.textPassword)).setText("secret");
		logon.findViewById(R.id.logonButton).performClick();
		WHExplorerAty explorer = Robolectric.buildActivity(WHExplorerAty.class).setup().get();
		WHGlobal.privateChannelUdpPort = port;
		return explorer;
	}

	@Test
	public void theRemoteControlReachesTheServer() throws Exception {
		logOnToTheDisk();
		WHRemoteControlAty remote = Robolectric.buildActivity(WHRemoteControlAty.class).setup().get();

		int[][] keys = { { R.id.keyf2, 0x71 }, { R.id.keyf5, 0x74 }, { R.id.keypgdn, 34 }, { R.id.keyhome, 36 },
				{ R.id.keyleftarrow, 37 }, { R.id.keyesc, 0x1B }, { R.id.keyEnter, 13 } };
		for (int[] k : keys)
			remote.findViewById(k[0]).performClick();
		for (int[] k : keys)
			waitFor(() -> serverDid("key " + k[1] + " 4"));
		for (int[] k : keys)
			assertTrue("key " + k[1], serverDid("key " + k[1] + " 4"));

		remote.findViewById(R.id.closeWindowImage).performClick();
		waitFor(() -> serverDid("window 1 0 0"));
		assertTrue(serverDid("window 1 0 0"));

		// the touch area as a mouse
		long now = SystemClock.uptimeMillis();
		remote.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		remote.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 130, 320, 0));
		remote.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 130, 320, 0));
		waitFor(() -> server.privateChannelEvents().stream().anyMatch(e -> e.startsWith("mouse ")));
		assertTrue(server.privateChannelEvents().stream().anyMatch(e -> e.startsWith("mouse ")));

		// typed text, through the keyboard key's input connection
		((InputImageView) remote.findViewById(R.id.keyboard)).onCreateInputConnection(new EditorInfo()).commitText("hi", 1);
		waitFor(() -> "hi".equals(server.privateChannelState().get("typed")));
		assertEquals("hi", server.privateChannelState().get("typed"));

		// the cursor menu: red cursor, black screen, arrange windows, the notes window
		for (int item = 0; item < 5; item++) {
			remote.findViewById(R.id.cursorSettingImage).performClick();
			ListView menu = (ListView) remote.myCursorPopupWindow.getContentView()
					.findViewById(R.id.icon_popmenu_list);
			menu.performItemClick(null, item, item);
		}
		waitFor(() -> serverDid("notes shown"));
		List<String> events = server.privateChannelEvents();
		assertTrue(events.toString(), events.contains("cursor 1") && events.contains("cursor 0") && events.contains("key 66 4")
				&& events.contains("arrange windows") && events.contains("notes shown"));
	}
}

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
import com.telviza.android.docimageviewer.DocImageViewerAty;
import com.telviza.android.imagebrowser.ImgBrowserAty;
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
		RuntimeEnvironment.getApplication().getSharedPreferences("WHClient", Context.MODE_PRIVATE).edit()
				.putString("broadcastAddress", "127.0.0.1").commit();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		CloudDesktop.stopSamba();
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
		WHExplorerAty explorer = CloudDesktop.logOnToTheDisk(port);
		com.telviza.smb.WHExplorerItem folder = new com.telviza.smb.WHExplorerItem();
		folder.title = "Videos";
		folder.resPath = "\\Videos";
		folder.SetResType(com.telviza.smb.WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD);
		folder.childLoaded = true;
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
		for (int i = 0; i < 35; i++) // the volume key, 2 a press
			video.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_UP));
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

	@Test
	public void theImageBrowserDrivesTheServersViewerAndFollowsIt() throws Exception {
		CloudDesktop.startSamba();
		WHExplorerAty explorer = CloudDesktop.logOnToTheDisk(port);
		explorer.openItem(CloudDesktop.diskFolder("\\Pictures", "a.png", "b.png"), false, false);
		WHGlobal.openDocumentType = 1; // images open on the server too
		ImgBrowserAty browser = Robolectric.buildActivity(ImgBrowserAty.class,
				new android.content.Intent().putExtra("imageItemPosition", 0)).setup().get();
		waitFor(() -> "\\Pictures\\a.png".equals(state("image.path")));
		assertEquals("\\Pictures\\a.png", state("image.path"));
		assertEquals("1/0", state("image.sort")); // the explorer's sort
		browser.viewPager.setCurrentItem(1, false);
		waitFor(() -> "\\Pictures\\b.png".equals(state("image.path")));
		assertEquals("\\Pictures\\b.png", state("image.path"));

		// the menu: close the server's viewer, its note window, auto play
		for (int[] item : new int[][] { { 1 }, { 2 }, { 4 } }) {
			browser.findViewById(R.id.remoteControlbtn).performClick();
			popupList(browser, "myRemoteControlPopupWindow", R.id.popmenu_list).performItemClick(null, item[0], item[0]);
		}
		waitFor(() -> Boolean.TRUE.equals(state("image.autoPlay")));
		assertEquals(1, state("image.window"));
		assertEquals(true, state("notes"));
		assertEquals(true, state("image.autoPlay"));
		browser.findViewById(R.id.stopOrPlayBtn).performClick();
		browser.findViewById(R.id.nextItemBtn).performClick();
		waitFor(() -> serverDid("voice note 7"));
		assertTrue(serverDid("voice note 3"));
		assertTrue(serverDid("voice note 7"));

		// a touch on the image sends its display to the server
		long now = SystemClock.uptimeMillis();
		browser.viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 80, 0));
		browser.viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 80, 0));
		waitFor(() -> server.privateChannelEvents().stream().anyMatch(e -> e.startsWith("display ")));
		assertTrue(server.privateChannelEvents().stream().anyMatch(e -> e.startsWith("display ")));

		// looked at here alone, then back to the server's image
		WHGlobal.openDocumentType = 0;
		browser.viewPager.setCurrentItem(0, false);
		WHGlobal.openDocumentType = 1;
		browser.findViewById(R.id.remoteControlbtn).performClick();
		popupList(browser, "myRemoteControlPopupWindow", R.id.popmenu_list).performItemClick(null, 5, 5);
		waitFor(() -> browser.viewPager.getCurrentItem() == 1);
		assertEquals(1, browser.viewPager.getCurrentItem());
		assertEquals("\\Pictures\\b.png", state("image.path"));
	}

	@Test
	public void theDocumentViewerDrivesTheServersPlayerAndFollowsItsPage() throws Exception {
		CloudDesktop.startSamba();
		WHExplorerAty explorer = CloudDesktop.logOnToTheDisk(port);
		// the pages the server made of \\Docs\\report.pptx, with their thumbnails
		com.telviza.smb.WHExplorerItem folder = CloudDesktop.diskFolder("\\Docs\\report_pptx_aiddemo", "1.png", "2.png",
				"3.png", "1.png_Thumbnailjpg", "2.png_Thumbnailjpg", "3.png_Thumbnailjpg");
		for (com.telviza.smb.WHExplorerItem item : folder.childArray)
			if (item.title.endsWith(WHGlobal.thumbnailTag))
				explorer.thumbnailItemHashtable.put(item.title, item);
		explorer.openItem(folder, false, false);
		DocImageViewerAty doc = Robolectric.buildActivity(DocImageViewerAty.class,
				new android.content.Intent().putExtra("imageItemPosition", 0)).setup().get();
		waitFor(() -> "\\Docs\\report.pptx".equals(state("doc.path")));
		assertEquals("\\Docs\\report.pptx", state("doc.path"));
		docMenu(doc, 0); // open
		waitFor(() -> Integer.valueOf(1).equals(state("doc.state")));
		assertEquals(1, state("doc.state"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page index is laid out
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) doc.findViewById(R.id.browseviewpager);
		pages.setCurrentItem(1, false);
		waitFor(() -> Integer.valueOf(1).equals(state("doc.page")));
		docMenu(doc, 1); // play from this page
		waitFor(() -> Integer.valueOf(3).equals(state("doc.state")));
		assertEquals(3, state("doc.state"));
		assertEquals(1, state("doc.page"));

		// a tap on the page turns the server's page, and the viewer follows the server
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 80, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 80, 0));
		for (int i = 0; i < 40 && pages.getCurrentItem() != 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		assertEquals(2, state("doc.page"));
		assertEquals(2, pages.getCurrentItem());

		docMenu(doc, 3); // stop
		waitFor(() -> Integer.valueOf(1).equals(state("doc.state")));
		assertEquals(1, state("doc.state"));
		docMenu(doc, 2); // close
		waitFor(() -> "nonePPTPlayer".equals(state("doc.path")));
		assertEquals("nonePPTPlayer", state("doc.path"));
	}

	private static void docMenu(DocImageViewerAty doc, int position) throws Exception {
		doc.findViewById(R.id.docViewRemoteControlbtn).performClick();
		popupList(doc, "myRemoteControlPopupWindow", R.id.popmenu_list).performItemClick(null, position, position);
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


	@Test
	public void theRemoteControlReachesTheServer() throws Exception {
		CloudDesktop.logOnToTheDisk(port);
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

package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavan.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The screens of this device's media and files that the explorer starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	private com.telviza.standin.StandInServer server;
	private WHExplorerAty explorer;

	@org.junit.Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		explorer = CloudDesktop.logOnToTheDisk(server.startPrivateChannel(0));
	}

	@org.junit.After
	public void tearDown() throws Exception {
		server.close();
	}

	private static ListView popupList(Object screen, String field) throws Exception {
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (ListView) ((android.widget.PopupWindow) f.get(screen)).getContentView().findViewById(R.id.popmenu_list);
	}

	private static void pick(ListView menu, String entry) {
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getAdapter().getView(i, null, menu).findViewById(R.id.popMenuItemTitle) instanceof TextView
					&& ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.popMenuItemTitle)).getText()
							.toString().trim().startsWith(entry)) {
				menu.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no " + entry);
	}

	private static List<String> rows(ListView list) {
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the list is refreshed by a post
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.resBrowserTextTitle)).getText()
					.toString());
		return rows;
	}

	private static WHLocalFileBrowserAty browser(int action) {
		return Robolectric.buildActivity(WHLocalFileBrowserAty.class, new Intent().putExtra("action", action)).setup().get();
	}

	@Test
	public void theLocalFileBrowserPicksChangesAndRemembers() throws Exception {
		Context app = explorer;
		File phone = new File(app.getCacheDir(), "phone");
		File dcim = new File(phone, "DCIM");
		dcim.mkdirs();
		Files.write(new File(dcim, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(dcim, "b.txt").toPath(), "bb".getBytes());
		new File(dcim, "a.txt").setLastModified(System.currentTimeMillis() - 3600000);
		shadowOf(app.getSystemService(StorageManager.class))
				.addStorageVolume(new StorageVolumeBuilder("phone", phone, "phone", android.os.Process.myUserHandle(), "mounted").build());
		ShadowStatFs.registerStats(phone, 1000, 500, 500);

		// picking files (the explorer's upload): the storage, its folders, all files of one
		WHLocalFileBrowserAty files = browser(2);
		ListView list = (ListView) files.findViewById(R.id.browserListView);
		assertEquals(1, rows(list).size());
		list.performItemClick(null, 0, 0);
		assertEquals(List.of("DCIM"), rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals(List.of("b.txt", "a.txt"), rows(list)); // newest first
		files.findViewById(R.id.sortFileBtn).performClick();
		pick(popupList(files, "mySortPopupWindow"), "名");
		assertEquals(List.of("a.txt", "b.txt"), rows(list));
		files.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(files, "myAddResPopupWindow"), "文件多选");
		files.findViewById(R.id.seletCheckSetBtn).performClick();
		files.findViewById(R.id.selectOkBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		assertEquals(List.of(new File(dcim, "a.txt").getPath(), new File(dcim, "b.txt").getPath()),
				shadowOf(files).getResultIntent().getStringArrayListExtra("selectedPaths"));

		// picking a folder (the explorer's download): it opens where it was left; there a new folder, a rename,
		// a copy pasted in the folder above, a delete
		WHLocalFileBrowserAty folder = browser(1);
		ListView list2 = (ListView) folder.findViewById(R.id.browserListView);
		assertEquals(List.of("b.txt", "a.txt"), rows(list2));
		folder.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(folder, "myAddResPopupWindow"), "创建文件夹");
		name("New");
		assertTrue(new File(dcim, "New").isDirectory());
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("a.txt"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "重命名");
		name("c.txt");
		assertTrue(new File(dcim, "c.txt").isFile() && !new File(dcim, "a.txt").exists());
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("c.txt"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "复制");
		folder.findViewById(R.id.browserPrevButtonImage).performClick();
		assertEquals(List.of("DCIM"), rows(list2));
		folder.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(folder, "myAddResPopupWindow"), "粘贴");
		waitFor(() -> new File(phone, "c.txt").isFile());
		assertEquals("a", new String(Files.readAllBytes(new File(phone, "c.txt").toPath())));
		waitFor(() -> rows(list2).contains("c.txt"));
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("c.txt"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "删除");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(phone, "c.txt").exists());
		assertTrue(!new File(phone, "c.txt").exists());
		// pasted where it lies, the copy leaves the file whole; a folder pasted elsewhere keeps its name
		list2.performItemClick(null, rows(list2).indexOf("DCIM"), 0);
		folder.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(folder, "myAddResPopupWindow"), "粘贴");
		Thread.sleep(300);
		assertEquals("a", new String(Files.readAllBytes(new File(dcim, "c.txt").toPath())));
		Files.write(new File(dcim, "New/n.txt").toPath(), "n".getBytes());
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2, rows(list2).indexOf("New"), 0);
		pick(popupList(folder, "myContextPopupWindow"), "复制");
		folder.findViewById(R.id.browserPrevButtonImage).performClick();
		folder.findViewById(R.id.myFileBtn).performClick();
		pick(popupList(folder, "myAddResPopupWindow"), "粘贴");
		waitFor(() -> new File(phone, "New/n.txt").isFile());
		assertTrue(new File(phone, "New/n.txt").isFile());
		folder.findViewById(R.id.selectOkBtn).performClick();
		assertEquals(phone.getPath(), shadowOf(folder).getResultIntent().getStringExtra("selectedPath"));
	}

	private static byte[] mp3WithPicture(byte[] picture) throws Exception {
		java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
		frame.write(0);
		frame.write("image/png".getBytes());
		frame.write(new byte[] { 0, 3, 0 }); // front cover, no description
		frame.write(picture);
		int size = 10 + frame.size();
		java.nio.ByteBuffer tag = java.nio.ByteBuffer.allocate(10 + size + 4);
		tag.put("ID3".getBytes()).put(new byte[] { 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
				(byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
		tag.put("APIC".getBytes()).putInt(frame.size()).putShort((short) 0).put(frame.toByteArray());
		return tag.put(new byte[] { (byte) 0xFF, (byte) 0xFB, 0, 0 }).array();
	}

	private String webAddress(String path, long length) throws Exception {
		String url = "http://127.0.0.1:" + WHGlobal.webPort + "/ybvideoserver/"
				+ java.net.URLEncoder.encode(path.replace(' ', '*'), "utf-8");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
				org.robolectric.shadows.util.DataSource.toDataSource(url, new java.util.HashMap<String, String>()),
				android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
		return url;
	}

	private org.robolectric.android.controller.ActivityController<com.telviza.android.videoplayer.VideoPlayerAty> play(String path) {
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		explorer.openResPath(path, false, item -> explorer.OpenDocument(item));
		final Intent[] started = new Intent[1];
		try {
			waitFor(() -> (started[0] = shadowOf(explorer).getNextStartedActivity()) != null);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return Robolectric.buildActivity(com.telviza.android.videoplayer.VideoPlayerAty.class, started[0]).setup();
	}

	@Test
	public void theVideoPlayerPlaysTheFoldersMediaFromTheWebServiceAndResumes() throws Exception {
		CloudDesktop.startSamba();
		try {
			WHGlobal.webPort = server.startWeb(0);
			File music = new File("target/standin-disk/Music");
			music.mkdirs();
			Files.write(new File(music, "a clip.mp4").toPath(), "moving pictures".getBytes());
			Files.write(new File(music, "b song.lrc").toPath(), "[00:00.00]first\n[00:01.00]second\n".getBytes());
			byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/photo.png").toPath());
			Files.write(new File(music, "b song.mp3").toPath(), mp3WithPicture(picture));
			String clip = webAddress("/Music/a clip.mp4", 120000);
			webAddress("/Music/b song.lrc", 0);
			webAddress("/Music/b song.mp3", 3000);
			// the server's web service gives the file at the address the player plays
			assertEquals("moving pictures", new String(new java.net.URL(clip).openStream().readAllBytes()));
			waitFor(() -> explorer.myPrivateDiskItem != null);

			org.robolectric.android.controller.ActivityController<com.telviza.android.videoplayer.VideoPlayerAty> first = play("\\Music\\a clip.mp4");
			com.telviza.android.videoplayer.VideoPlayerAty player = first.get();
			android.widget.SeekBar seek = (android.widget.SeekBar) player.findViewById(R.id.progressSeekBar);
			assertEquals(120, seek.getMax()); // the length of what is at that address
			assertEquals("00:02:00", ((TextView) player.findViewById(R.id.videoTotalTimeText)).getText().toString());
			player.findViewById(R.id.playImageView).performClick();
			assertTrue(!org.videolan.libvlc.LibVLC.getInstance().isPlaying());
			player.findViewById(R.id.playImageView).performClick();
			assertTrue(org.videolan.libvlc.LibVLC.getInstance().isPlaying());
			seek.setProgress(40);
			shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
			player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(player.isFinishing());
			first.pause().stop().destroy();

			// left with Back and opened again, it goes on from there; next plays the folder's next items, a song with its picture and lyrics
			player = play("\\Music\\a clip.mp4").get();
			seek = (android.widget.SeekBar) player.findViewById(R.id.progressSeekBar);
			assertEquals(40, seek.getProgress());
			assertTrue(org.videolan.libvlc.LibVLC.getInstance().getTime() >= 40000);
			player.findViewById(R.id.nextItemImage).performClick();
			player.findViewById(R.id.nextItemImage).performClick();
			assertEquals("b song.mp3", ((TextView) player.findViewById(R.id.videoTitleText)).getText().toString());
			android.widget.ImageView song = (android.widget.ImageView) player.findViewById(R.id.songImage);
			int width = android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth();
			waitFor(() -> song.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
					&& ((android.graphics.drawable.BitmapDrawable) song.getDrawable()).getBitmap().getWidth() == width); // read off the main thread
			android.graphics.drawable.Drawable cover = song.getDrawable();
			assertEquals(android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth(),
					((android.graphics.drawable.BitmapDrawable) cover).getBitmap().getWidth());
			assertEquals(0, player.Index());
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
			Thread.sleep(1200);
			assertEquals(1, player.Index()); // the second line, at one second
		} finally {
			CloudDesktop.stopSamba();
		}
	}

	/** The device's MediaStore images, which Robolectric doesn't keep: inserted rows, answered by column name. */
	public static class MediaStoreImages extends android.content.ContentProvider {
		final List<android.content.ContentValues> rows = new ArrayList<android.content.ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			for (android.content.ContentValues row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			values.put("_id", rows.size() + 1);
			rows.add(values);
			return android.content.ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void theCameraAndTheAlbumGiveTheExplorerPhotos() throws Exception {
		MediaStoreImages media = Robolectric.setupContentProvider(MediaStoreImages.class, "media");
		// the camera, as the explorer's menu starts it: it focuses, takes the photo, keeps it and tells where
		explorer.menuPicked(R.string.resMenuAddImageFromCamera, null);
		Intent camera = shadowOf(explorer).getNextStartedActivity();
		WHCameraActivity shot = Robolectric.buildActivity(WHCameraActivity.class, camera).setup().get();
		WHCameraPreview preview = (WHCameraPreview) shot.findViewById(R.id.preview);
		for (android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		java.lang.reflect.Field field = WHCameraPreview.class.getDeclaredField("camera");
		field.setAccessible(true);
		android.hardware.Camera device = (android.hardware.Camera) field.get(preview);
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		shadowOf(device).invokeAutoFocusCallback(true, device);
		assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
		String uri = shadowOf(shot).getResultIntent().getStringExtra("uriStr");
		assertTrue(uri.startsWith(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertTrue(shadowOf(shot).getResultIntent().getLongExtra("dateTaken", 0) > 0);
		assertTrue(new File(explorer.myLocalPhotoFileName).isFile());
		assertEquals(new File(explorer.myLocalPhotoFileName).getName(), media.rows.get(0).getAsString("_display_name"));

		// the album: the device's albums, the photos of one, all of them picked
		media.rows.clear();
		for (String name : new String[] { "x.jpg", "y.jpg" }) {
			android.content.ContentValues row = new android.content.ContentValues();
			row.put("_data", "/sdcard/DCIM/" + name);
			row.put("_display_name", name);
			row.put("bucket_id", "7");
			row.put("bucket_display_name", "DCIM");
			media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		WHGlobal.useSystemPhotoLibView = false;
		explorer.menuPicked(R.string.resMenuAddImageFromLib, null);
		Intent albumIntent = shadowOf(explorer).getNextStartedActivity();
		com.telviza.android.photoaibum.PhotoAlbumActivity albums = Robolectric
				.buildActivity(com.telviza.android.photoaibum.PhotoAlbumActivity.class, albumIntent).setup().get();
		final android.widget.GridView[] grid = new android.widget.GridView[1];
		android.widget.LinearLayout layout = (android.widget.LinearLayout) albums.findViewById(R.id.myLayout);
		waitFor(() -> layout.getChildAt(0) instanceof android.widget.GridView && (grid[0] = (android.widget.GridView) layout.getChildAt(0)) != null);
		assertEquals(1, grid[0].getAdapter().getCount());
		grid[0].performItemClick(null, 0, 0);
		Intent photosIntent = shadowOf(albums).getNextStartedActivity();
		com.telviza.android.photoaibum.PhotoActivity photos = Robolectric
				.buildActivity(com.telviza.android.photoaibum.PhotoActivity.class, photosIntent).setup().get();
		assertEquals(2, ((android.widget.GridView) photos.findViewById(R.id.photo_gridview)).getAdapter().getCount());
		photos.findViewById(R.id.checkAllBox).performClick();
		photos.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> photos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		shadowOf(albums).receiveResult(photosIntent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		assertEquals(List.of("/sdcard/DCIM/y.jpg", "/sdcard/DCIM/x.jpg"),
				shadowOf(albums).getResultIntent().getStringArrayListExtra("selectedPaths"));
	}

	private static void name(String name) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.textFileName)).setText(name);
		dialog.findViewById(R.id.fileNameOKButton).performClick();
	}
}

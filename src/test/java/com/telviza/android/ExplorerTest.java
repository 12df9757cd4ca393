package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.android.imagebrowser.ImgBrowserAty;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The explorer on the server's disk: Samba and the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
	private StandInServer server;
	private WHExplorerAty explorer;
	private ListView list;
	private int privateChannelPort;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		CloudDesktop.startSamba();
		CloudDesktop.diskFolder("\\Pictures", "b.png", "a.png");
		new File("target/standin-disk/Pictures/a.png_Thumbnailjpg").delete();
		Files.write(new File("target/standin-disk/notes.txt").toPath(), "a note".getBytes());
		privateChannelPort = server.startPrivateChannel(0);
		explorer = CloudDesktop.logOnToTheDisk(privateChannelPort);
		list = (ListView) explorer.findViewById(R.id.explorerListView);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		CloudDesktop.stopSamba();
	}

	private String row(int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.resTextTitle)).getText().toString();
	}

	private java.util.List<String> rows() {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(row(i));
		return rows;
	}

	/** The row of the title once it is listed (the folder may be being listed again); no more is run after. */
	private int listed(String title) throws InterruptedException {
		for (int i = 0; i < 200 && !rows().contains(title); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return rows().indexOf(title);
	}

	private void open(String title) throws InterruptedException {
		int i = listed(title);
		list.performItemClick(null, i, i);
		waitFor(() -> list.getAdapter().getCount() > 0 && !row(0).equals(title));
	}

	@Test
	public void theExplorerBrowsesTheDiskAndOpensAnImage() throws Exception {
		// the server tells the disk's share and account; the top shows the disk
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(explorer.getString(R.string.myCloudDisk), row(0));
		// its size from the server in its row; and the link is kept alive
		waitFor(() -> explorer.myPrivateDiskItem.device_total_size > 0);
		assertTrue(((DiskSizeBar) list.getAdapter().getView(0, null, list).findViewById(R.id.resSizeBar)).totalSize > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WHExplorerAty.KEEP_ALIVE_MS));
		waitFor(() -> explorer.lastProdEdition == 1);
		assertEquals(1, explorer.lastProdEdition);
		open(row(0));
		assertTrue(rows().indexOf("Pictures") >= 0);
		assertTrue("folders first", rows().indexOf("Pictures") < rows().indexOf("notes.txt"));
		open("Pictures");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("a.png", row(0));
		// a thumbnail the server makes shows in the image's row
		longPress("a.png");
		pick(R.string.contextMenuCreateThumbnail);
		waitFor(() -> thumbnailShown("a.png"));
		assertTrue(thumbnailShown("a.png"));
		File thumbnails = new File(android.os.Environment.getExternalStorageDirectory(), "winfoxExplorerCache/thumbnailCache");
		assertTrue(thumbnails.list().length > 0);
		menu(explorer.findViewById(R.id.functionBtn), R.string.functionClearCache);
		assertTrue("the thumbnails went with the cache", !thumbnails.exists());

		// by name the other way round, and the order is kept
		explorer.findViewById(R.id.sortListBtn).performClick();
		ListView sorts = (ListView) explorer.menuPopupWindow.getContentView().findViewById(R.id.popmenu_list);
		sorts.performItemClick(null, 0, 0);
		assertEquals("b.png", row(0));
		assertEquals(1, explorer.getSharedPreferences("WHClient", 0).getInt("explorerSortDirection", 0));
		// saving the settings keeps it
		org.robolectric.Robolectric.buildActivity(WHSettingAty.class).setup().get().findViewById(R.id.okBtn).performClick();
		assertEquals(1, explorer.getSharedPreferences("WHClient", 0).getInt("explorerSortDirection", 0));

		explorer.findViewById(R.id.resPrevButtonImage).performClick();
		assertTrue(rows().contains("notes.txt"));
		explorer.findViewById(R.id.resNextButtonImage).performClick();
		assertEquals("b.png", row(0));
		LinearLayout bar = (LinearLayout) explorer.findViewById(R.id.explorerResItemHistoryLayout);
		assertEquals(3, bar.getChildCount()); // home > My disk > Pictures
		bar.getChildAt(0).performClick();
		assertEquals(explorer.getString(R.string.myCloudDisk), row(0));

		// an image opens the image browser at its place among the folder's images
		explorer.findViewById(R.id.resPrevButtonImage).performClick();
		list.performItemClick(null, rows().indexOf("a.png"), 0);
		Intent started = shadowOf(explorer).getNextStartedActivity();
		assertEquals(ImgBrowserAty.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("imageItemPosition", -1));
	}

	private void menu(android.view.View button, int entry) {
		button.performClick();
		pick(entry);
	}

	private boolean thumbnailShown(String title) {
		if (!rows().contains(title))
			return false; // being listed again
		android.view.View row = list.getAdapter().getView(rows().indexOf(title), null, list);
		return ((android.widget.ImageView) row.findViewById(R.id.resThumbnailImg)).getDrawable() != null;
	}

	private void pick(int entry) {
		ListView items = (ListView) explorer.menuPopupWindow.getContentView().findViewById(R.id.popmenu_list);
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).equals(explorer.getString(entry)))
				items.performItemClick(null, i, i);
	}

	private void longPress(String title) throws InterruptedException {
		int i = listed(title);
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
	}

	private void name(String name) {
		((android.widget.EditText) explorer.nameDialog.findViewById(R.id.textFileName)).setText(name);
		explorer.nameDialog.findViewById(R.id.fileNameOKButton).performClick();
	}

	@Test
	public void aWrongPasswordOpensNoDisk() throws Exception {
		explorer = CloudDesktop.logOnToTheDisk(privateChannelPort, "wrong-password");
		list = (ListView) explorer.findViewById(R.id.explorerListView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(explorer.currentItem.childArray.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
	}

	@Test
	public void theExplorerChangesTheDisk() throws Exception {
		File disk = new File("target/standin-disk");
		new File(disk, "Reports").delete();
		new File(disk, "Old").delete();
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));

		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuCreateFold);
		name("Old");
		waitFor(() -> rows().contains("Old"));
		assertTrue(new File(disk, "Old").isDirectory());
		longPress("Old");
		pick(R.string.contextMenuRename);
		name("Reports");
		waitFor(() -> rows().contains("Reports"));
		assertTrue(new File(disk, "Reports").isDirectory());
		assertTrue(!new File(disk, "Old").exists());

		// copy and paste: the server copies on its disk, and the explorer lists the copy when it is done
		longPress("notes.txt");
		pick(R.string.contextMenuCopyResRemotely);
		longPress("Reports"); // into it
		pick(R.string.contextMenuPasteResRemotely);
		waitFor(() -> new File(disk, "Reports/notes.txt").exists());
		assertEquals("a note", new String(Files.readAllBytes(new File(disk, "Reports/notes.txt").toPath())));
		open("Reports");
		assertTrue(rows().contains("notes.txt"));
		assertEquals("the progress is gone when done", explorer.getString(R.string.app_name), explorer.getTitle().toString());

		longPress("notes.txt");
		pick(R.string.contextMenuDelete);
		waitFor(() -> !rows().contains("notes.txt"));
		assertTrue(!new File(disk, "Reports/notes.txt").exists());
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}

	private Intent opened(String title) throws InterruptedException {
		while (shadowOf(explorer).getNextStartedActivity() != null)
			; // what was started before
		list.performItemClick(null, listed(title), 0);
		waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null);
		return shadowOf(explorer).getNextStartedActivity();
	}

	@Test
	public void theExplorerOpensEachTypeWhereItBelongs() throws Exception {
		File media = new File("target/standin-disk/Media");
		CloudDesktop.diskFolder("\\Media\\q3.talk_pptx_aiddemo", "1.png");
		Files.write(new File(media, "clip one.mp4").toPath(), "moving pictures".getBytes());
		Files.write(new File(media, "song.mp3").toPath(), "a song".getBytes());
		Files.write(new File(media, "q3.talk.pptx").toPath(), "slides".getBytes());
		Files.write(new File(media, "plan.xls").toPath(), "cells".getBytes());
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		open("Media");

		// a video: on this device from the server's web service, or on the server with its remote control
		assertEquals(2, WHGlobal.openDocumentType); // files open on this device, as at logon
		Intent video = opened("clip one.mp4");
		assertEquals(com.telviza.android.videoplayer.VideoPlayerAty.class.getName(), video.getComponent().getClassName());
		assertEquals("\\Media\\clip one.mp4", video.getStringExtra("videoResPath"));
		explorer.findViewById(R.id.resSwitchOpenType).performClick(); // on the server
		assertEquals(1, WHGlobal.openDocumentType);
		video = opened("clip one.mp4");
		assertEquals(com.telviza.android.videoplayer.VideoRemoteControlAty.class.getName(), video.getComponent().getClassName());
		waitFor(() -> "\\Media\\clip one.mp4".equals(server.privateChannelState().get("video.path")));
		assertEquals("\\Media\\clip one.mp4", server.privateChannelState().get("video.path"));

		// a sound plays in the sound player from a downloaded copy
		Intent sound = opened("song.mp3");
		assertEquals(WHSoundPlayerAty.class.getName(), sound.getComponent().getClassName());
		assertEquals("a song", new String(Files.readAllBytes(new File(sound.getStringExtra("srcPath")).toPath())));

		// a document with pages made by the server opens on them (only its last dot is the extension's); another opens on the server
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		list.performItemClick(null, rows().indexOf("q3.talk.pptx"), 0);
		assertNull("the viewer waits until its pages are listed", shadowOf(explorer).peekNextStartedActivity());
		Intent pages = started();
		assertEquals(com.telviza.android.docimageviewer.DocImageViewerAty.class.getName(), pages.getComponent().getClassName());
		assertEquals("q3.talk_pptx_aiddemo", explorer.currentItem.title);
		explorer.myGoBack();
		waitFor(() -> rows().contains("plan.xls"));

		// the server makes pages of a text, and it opens on them
		StringBuilder story = new StringBuilder();
		for (int i = 1; i <= 50; i++)
			story.append("line ").append(i).append('\n');
		Files.write(new File(media, "story.txt").toPath(), story.toString().getBytes());
		deleteAll(new File(media, "story_txt_aiddemo"));
		menu(explorer.findViewById(R.id.functionBtn), R.string.functionRefreshList);
		waitFor(() -> rows().contains("story.txt"));
		longPress("story.txt");
		pick(R.string.contextMenuConvertDocToImaget);
		waitFor(() -> rows().contains("story_txt_aiddemo"));
		assertEquals(com.telviza.android.docimageviewer.DocImageViewerAty.class.getName(),
				opened("story.txt").getComponent().getClassName());
		waitFor(() -> explorer.getImageItemsList().size() == 2);
		assertEquals(2, explorer.getImageItemsList().size()); // forty lines a page
		assertEquals(2, explorer.getThumbnailArrayList().size());
		explorer.myGoBack();
		waitFor(() -> rows().contains("plan.xls"));
		list.performItemClick(null, rows().indexOf("plan.xls"), 0);
		waitFor(() -> server.privateChannelEvents().contains("open \\Media\\plan.xls"));
		assertTrue(server.privateChannelEvents().contains("open \\Media\\plan.xls"));
	}

	private Intent started() throws InterruptedException {
		waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null);
		return shadowOf(explorer).getNextStartedActivity();
	}

	@Test
	public void theExplorerFollowsTheServersViewersAndCommandsTheServer() throws Exception {
		CloudDesktop.diskFolder("\\Talks\\deck_pptx_aiddemo", "1.png", "2.png");
		Files.write(new File("target/standin-disk/Talks/deck.pptx").toPath(), "slides".getBytes());
		waitFor(() -> list.getAdapter().getCount() == 1);
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		// with no image shown on the server, it says so
		menu(explorer.findViewById(R.id.remoteActionBtn), R.string.functionSynchronizeRemoteImage);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(explorer.getString(R.string.noneImageBrower), ShadowToast.getTextOfLatestToast());
		// what the server's viewers show (opened there by someone)
		explorer.privateChannel.RemoteOpenDocument("\\Pictures\\b.png", 0);
		explorer.privateChannel.RemoteOpenDocument("\\Talks\\deck.pptx", 0);
		explorer.privateChannel.DocDemoRemoteControl(2009, "\\Talks\\deck.pptx", 1);
		waitFor(() -> Integer.valueOf(1).equals(server.privateChannelState().get("doc.page")));

		menu(explorer.findViewById(R.id.remoteActionBtn), R.string.functionSynchronizeRemoteImage);
		Intent image = started();
		assertEquals(ImgBrowserAty.class.getName(), image.getComponent().getClassName());
		assertEquals(1, image.getIntExtra("imageItemPosition", -1)); // b.png in \\Pictures
		assertTrue(image.getBooleanExtra("notOpenRemoteDocflg", false));
		assertEquals("Pictures", explorer.currentItem.title);

		menu(explorer.findViewById(R.id.remoteActionBtn), R.string.functionRemoteControlPPTDoc);
		Intent pages = started();
		assertEquals(com.telviza.android.docimageviewer.DocImageViewerAty.class.getName(), pages.getComponent().getClassName());
		assertEquals(1, pages.getIntExtra("imageItemPosition", -1)); // the second page
		assertEquals("deck_pptx_aiddemo", explorer.currentItem.title);

		menu(explorer.findViewById(R.id.remoteActionBtn), R.string.functionRemoteControlShutdown);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitFor(() -> server.privateChannelEvents().contains("system 3 0"));
		assertTrue(server.privateChannelEvents().contains("system 3 0")); // restart
	}

	@Test
	public void theExplorerUploadsAndDownloadsAndLogsOff() throws Exception {
		File disk = new File("target/standin-disk");
		new File(disk, "mine.txt").delete();
		File local = explorer.getCacheDir();
		Files.write(new File(local, "mine.txt").toPath(), "from the phone".getBytes());
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;

		// a file picked on this device goes to the folder shown
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuUploadLocalFile);
		Intent pick = started();
		assertEquals(WHLocalFileBrowserAty.class.getName(), pick.getComponent().getClassName());
		assertEquals(2, pick.getIntExtra("action", -1));
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		paths.add(new File(local, "mine.txt").getPath());
		shadowOf(explorer).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedPaths", paths));
		waitFor(() -> rows().contains("mine.txt"));
		assertEquals("from the phone", new String(Files.readAllBytes(new File(disk, "mine.txt").toPath())));

		// a file of the disk goes to a folder picked on this device
		longPress("notes.txt");
		pick(R.string.contextMenuDownloadTo);
		Intent folder = started();
		assertEquals(1, folder.getIntExtra("action", -1));
		shadowOf(explorer).receiveResult(folder, android.app.Activity.RESULT_OK, new Intent().putExtra("selectedPath", local.getPath()));
		File copy = new File(local, "notes.txt");
		waitFor(() -> copy.length() == 6);
		assertEquals("a note", new String(Files.readAllBytes(copy.toPath())));

		menu(explorer.findViewById(R.id.functionBtn), R.string.functionLogoff);
		assertEquals(TelvizaAty.class.getName(), started().getComponent().getClassName());
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void theAddMenuTakesFromTheSystemsPickerCameraAndRecorderAsTheSettingsSay() throws Exception {
		File disk = new File("target/standin-disk"), local = explorer.getCacheDir(), sounds = new File(local, "Sounds");
		for (String name : new String[] { "picked.png", "clip.mp4", "older.amr", "newer.amr" })
			new File(disk, name).delete();
		Files.write(new File(local, "picked.png").toPath(), "a picture".getBytes());
		Files.write(new File(local, "clip.mp4").toPath(), "a clip".getBytes());
		sounds.mkdirs();
		Files.write(new File(sounds, "newer.amr").toPath(), "new".getBytes());
		Files.write(new File(sounds, "older.amr").toPath(), "old".getBytes());
		new File(sounds, "older.amr").setLastModified(System.currentTimeMillis() - 60000);
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		// a photo from the system's picker, as it is
		WHGlobal.useSystemPhotoLibView = true;
		WHGlobal.uploadImageCompressType = WHGlobal.UPLOAD_IMAGE_COMPRESS_TYPE_ORIGINAL;
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuAddImageFromLib);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(explorer).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(local, "picked.png"))));
		waitFor(() -> rows().contains("picked.png"));
		assertEquals("a picture", read(new File(disk, "picked.png")));

		// a video from the system's camera, at the quality set
		WHGlobal.videoQuality = 0;
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuAddVideoFromCamera);
		Intent video = started();
		assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		assertEquals(0, video.getIntExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, -1));
		shadowOf(explorer).receiveResult(video, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(local, "clip.mp4"))));
		waitFor(() -> rows().contains("clip.mp4"));
		assertEquals("a clip", read(new File(disk, "clip.mp4")));

		// a sound from the system's recorder: the newest in the folder just set in the resource settings, as it returned none
		explorer.menuPicked(R.string.functionResourceSetting, null);
		WHResSettingsAty settings = org.robolectric.Robolectric.buildActivity(WHResSettingsAty.class, started()).setup().get();
		settings.findViewById(R.id.useSystemAudioRecorderCheck).performClick();
		((android.widget.EditText) settings.findViewById(R.id.audioRecorderRoot)).setText(sounds.getPath());
		settings.findViewById(R.id.addResOKButton).performClick();
		assertTrue(settings.isFinishing());
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuAddAudioFromRecorder);
		Intent recorder = started();
		assertEquals(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.getAction());
		shadowOf(explorer).receiveResult(recorder, android.app.Activity.RESULT_OK, new Intent());
		waitFor(() -> rows().contains("newer.amr"));
		assertEquals("new", read(new File(disk, "newer.amr")));
		assertTrue(!rows().contains("older.amr"));

		// else the app's own recorder
		WHGlobal.useSystemAudioRecorder = false;
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuAddAudioFromRecorder);
		assertNull(shadowOf(explorer).peekNextStartedActivity());
		explorer.voiceDialog.findViewById(R.id.voiceRecordOrSendBtn).performClick();
		java.lang.reflect.Field recording = WHAuidoRecordMgr.class.getDeclaredField("mFileName");
		recording.setAccessible(true);
		File recorded = new File((String) recording.get(null));
		Files.write(recorded.toPath(), "#!AMR\n".getBytes()); // Robolectric's recorder writes nothing
		explorer.voiceDialog.findViewById(R.id.voiceRecordOrSendBtn).performClick();
		waitFor(() -> rows().contains(recorded.getName()));
		assertEquals("#!AMR\n", read(new File(disk, recorded.getName())));
	}

	@Test
	public void theExplorerActsOnSeveralItems() throws Exception {
		File batch = new File("target/standin-disk/Batch"), kept = new File("target/standin-disk/Kept");
		deleteAll(batch);
		deleteAll(kept);
		kept.mkdirs();
		batch.mkdirs();
		for (String name : new String[] { "x.txt", "y.txt", "z.txt" })
			Files.write(new File(batch, name).toPath(), name.getBytes());
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		open("Batch");
		menu(explorer.findViewById(R.id.functionBtn), R.string.functionMultiSelect);
		list.performItemClick(null, rows().indexOf("x.txt"), 0);
		list.performItemClick(null, rows().indexOf("y.txt"), 0);
		explorer.findViewById(R.id.copyBtn).performClick();
		explorer.findViewById(R.id.resPrevButtonImage).performClick();
		open("Kept");
		explorer.findViewById(R.id.pasteBtn).performClick();
		waitFor(() -> rows().contains("y.txt"));
		assertEquals(java.util.Arrays.asList("x.txt", "y.txt"), rows());

		explorer.findViewById(R.id.resPrevButtonImage).performClick();
		open("Batch");
		menu(explorer.findViewById(R.id.functionBtn), R.string.functionMultiSelect);
		explorer.findViewById(R.id.seletCheckSetBtn).performClick(); // all
		explorer.findViewById(R.id.deleteBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, batch.list().length);
	}

	@Test
	public void theExplorerTakesPhotosNowAndThen() throws Exception {
		File disk = new File("target/standin-disk");
		new File(disk, "IMG1.jpg").delete();
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		WHGlobal.autoTakePhotoPeriod = 1;
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuStartAutoPhotoing);
		Intent camera = started();
		assertEquals(WHCameraActivity.class.getName(), camera.getComponent().getClassName());
		// the camera screen saves the photo and names it; it goes to the folder shown, made smaller as the settings say
		File photo = new File(explorer.getCacheDir(), "IMG1.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		WHGlobal.uploadImageCompressType = WHGlobal.UPLOAD_IMAGE_COMPRESS_TYPE_COMPRESS;
		WHGlobal.uploadImageSizeWidth = 100;
		WHGlobal.uploadImageSizeHeight = 100;
		explorer.myLocalPhotoFileName = photo.getPath();
		shadowOf(explorer).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent());
		waitFor(() -> rows().contains("IMG1.jpg"));
		java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new File(disk, "IMG1.jpg"));
		assertEquals(100, uploaded.getWidth());
		assertEquals(75, uploaded.getHeight());
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuStartAutoPhotoing); // stops
		assertTrue(!explorer.autoPhotoing);

		// recordings too: each is uploaded when it ends, here when it is stopped
		WHGlobal.autoAudioRecordPeriod = 60;
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuStartAutoRecording);
		waitFor(() -> explorer.recording != null);
		File recording = new File(explorer.recording);
		Files.write(recording.toPath(), "#!AMR\n".getBytes()); // Robolectric's recorder writes nothing
		menu(explorer.findViewById(R.id.addResBtn), R.string.resMenuStartAutoRecording);
		waitFor(() -> rows().contains(recording.getName()));
		assertEquals("#!AMR\n", read(new File(disk, recording.getName())));
	}

	@Test
	public void atTheCloudDesktopTheExplorerShowsMyDesktopAndTheFolds() throws Exception {
		new File("target/standin-disk/Desktop").mkdirs();
		new File("target/standin-disk/Projects").mkdirs();
		Files.write(new File("target/standin-disk/Projects/plan.txt").toPath(), "a plan".getBytes());
		android.app.Activity desktop = CloudDesktop.logon(CloudDesktop.logonScreen(), "127.0.0.1", "alice", "secret");
		CloudDesktop.waitUntilReady();
		WHGlobal.privateChannelUdpPort = privateChannelPort;
		explorer = WHExplorerAty.explorerAty;
		list = (ListView) explorer.findViewById(R.id.explorerListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows().contains(explorer.getString(R.string.myDesktop)));
		assertTrue(rows().contains("Projects"));
		open("Projects");
		assertTrue(rows().contains("plan.txt"));

		// open it on the server with one of the programs the server has for its type
		longPress("plan.txt");
		pick(R.string.contextMenuOpenMethod);
		ListView programs = (ListView) explorer.menuPopupWindow.getContentView().findViewById(R.id.popmenu_list);
		assertEquals(WHAppListAty.appListAty.GetProgramNameByID(101), programs.getItemAtPosition(0));
		programs.performItemClick(null, 0, 0);
		waitFor(() -> server.privateChannelEvents().contains("open \\Projects\\plan.txt with 101"));
		assertTrue(server.privateChannelEvents().contains("open \\Projects\\plan.txt with 101"));

		// an item of the local desktop opens on this device: the server tells where it is, and the explorer shows it there
		android.widget.GridView grid = (android.widget.GridView) desktop.findViewById(R.id.desktop);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_title)).getText().toString().equals("plan.txt"))
				grid.performItemClick(null, i, i);
		waitFor(() -> shadowOf(desktop).peekNextStartedActivity() != null);
		assertSame(explorer, CloudDesktop.start(shadowOf(desktop).getNextStartedActivity()));
		waitFor(() -> rows().contains("Writer.lnk"));
		assertTrue(rows().containsAll(java.util.Arrays.asList("Reports", "plan.txt", "Writer.lnk")));
		assertNotNull("the toolbar came along", WHApplication.myApplication.mainToolbar.getParent());
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private String rowText(String title, int id) {
		if (!rows().contains(title))
			return ""; // being listed again
		return ((TextView) list.getAdapter().getView(rows().indexOf(title), null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theExplorerKeepsNotesAndMarksWithTheResource() throws Exception {
		new File("target/standin-disk/notes.txt" + WHExplorerAty.ATTACHMENT_TAG).delete();
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		longPress("notes.txt");
		pick(R.string.contextMenuTextIssue);
		explorer.noteDialog.findViewById(R.id.pickFromTempAndHistoryBtn).performClick();
		Intent templates = started();
		assertEquals(WHIssueTemplateAty.class.getName(), templates.getComponent().getClassName());
		shadowOf(explorer).receiveResult(templates, android.app.Activity.RESULT_OK, new Intent().putExtra("selectedIssue", "check this"));
		explorer.noteDialog.findViewById(R.id.editDescriptionOKButton).performClick();
		File attachment = new File("target/standin-disk/notes.txt" + WHExplorerAty.ATTACHMENT_TAG);
		waitFor(() -> attachment.isFile());
		longPress("notes.txt");
		pick(R.string.contextMenuMark);
		pick(R.string.markMenuLevelThree);
		waitFor(() -> read(attachment).contains("mark=\"3\""));

		// both are on the disk: listed again, the row shows them
		menu(explorer.findViewById(R.id.functionBtn), R.string.functionRefreshList);
		final String[] shown = new String[1];
		waitFor(() -> (shown[0] = rowText("notes.txt", R.id.resTextMarkLevel) + " " + rowText("notes.txt", R.id.resTextTag))
				.equals("★3 check this"));
		assertEquals("★3 check this", shown[0]);
	}

	@Test
	public void aVoiceNoteIsRecordedBesideTheResourceAndPlaysFromItsRow() throws Exception {
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		longPress("notes.txt");
		pick(R.string.contextMenuVoiceIssue);
		explorer.voiceDialog.findViewById(R.id.voiceRecordOrSendBtn).performClick();
		// Robolectric's recorder writes nothing: the microphone's sound is put in its file here
		Files.write(new File(android.os.Environment.getExternalStorageDirectory(),
				WHExplorerAty.winfoxExplorerCacheFold + "/voicenote.amr").toPath(), "#!AMR\n".getBytes());
		explorer.voiceDialog.findViewById(R.id.voiceRecordOrSendBtn).performClick();
		File attachment = new File("target/standin-disk/notes.txt" + WHExplorerAty.ATTACHMENT_TAG);
		waitFor(() -> attachment.isFile() && read(attachment).contains("t=\"2\""));
		String voice = read(attachment).replaceAll("(?s).*t=\"2\"[^>]*>([^<]*)<.*", "$1");
		assertEquals("#!AMR\n", read(new File("target/standin-disk", voice)));

		// listed again, the recording is not a row of its own but the note's play button in its resource's row
		final android.view.View[] play = new android.view.View[1];
		waitFor(() -> !rows().contains(voice) && rows().contains("notes.txt")
				&& (play[0] = list.getAdapter().getView(rows().indexOf("notes.txt"), null, list)
						.findViewById(R.id.resPlayVoiceIssueIconImg)) != null);
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		play[0].performClick();
		final Intent[] player = new Intent[1];
		waitFor(() -> (player[0] = shadowOf(explorer).getNextStartedActivity()) != null);
		assertEquals(WHSoundPlayerAty.class.getName(), player[0].getComponent().getClassName());
		assertEquals(voice, player[0].getStringExtra("title"));
	}

	@Test
	public void theServerMakesThumbnailsOfAFoldersImages() throws Exception {
		File made = new File("target/standin-disk/Pictures/b.png_Thumbnailjpg");
		made.delete();
		CloudDesktop.diskFolder("\\Shots", "k.png");
		waitFor(() -> list.getAdapter().getCount() == 1);
		open(row(0));
		longPress("Pictures");
		pick(R.string.contextMenuCreateFolderThumbnail);
		waitFor(() -> made.isFile());
		open("Pictures");
		final boolean[] shown = new boolean[1];
		waitFor(() -> shown[0] = thumbnailShown("b.png"));
		assertTrue(shown[0]);
		// another folder listed in between, Pictures shows its own thumbnails again
		explorer.findViewById(R.id.resPrevButtonImage).performClick();
		open("Shots");
		waitFor(() -> rows().equals(java.util.List.of("k.png")));
		explorer.findViewById(R.id.resPrevButtonImage).performClick();
		open("Pictures");
		waitFor(() -> shown[0] = thumbnailShown("b.png"));
		assertTrue(shown[0]);
	}
}

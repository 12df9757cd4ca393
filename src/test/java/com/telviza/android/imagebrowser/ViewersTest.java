package com.telviza.android.imagebrowser;

import static com.telviza.android.CloudDesktop.waitFor;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.android.CloudDesktop;
import com.telviza.android.ResAttachmentIssueItem;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.docimageviewer.DocImageViewerAty;
import com.telviza.android.docimageviewer.MyDocImageViewPager;
import com.telviza.smb.WHExplorerItem;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The viewers the explorer opens on the disk's files, on this device (Samba and the stand-in server on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
	private StandInServer server;
	private WHExplorerAty explorer;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		CloudDesktop.startSamba();
		explorer = CloudDesktop.logOnToTheDisk(server.startPrivateChannel(0));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		CloudDesktop.stopSamba();
	}

	private <T extends android.app.Activity> T opened(Class<T> screen, WHExplorerItem item) {
		while (shadowOf(explorer).getNextStartedActivity() != null)
			;
		explorer.OpenDocument(item);
		Intent intent = shadowOf(explorer).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static boolean shown(MyMatrixImageView view) {
		return view != null && view.myBitmap != null && view.myBitmap.getWidth() == 40;
	}

	@Test
	public void theImageBrowserShowsTheFoldersImagesHere() throws Exception {
		WHExplorerItem folder = CloudDesktop.diskFolder("\\Album", "a.png", "b.png");
		for (WHExplorerItem item : folder.childArray)
			new java.io.File(item.GetCachedFilePath()).delete();
		folder.childArray.get(0).attachmentPropertyItem.addIssueItem("bob", "Bob", "1", "sunset", "");
		for (WHExplorerItem voice : CloudDesktop.diskFolder("\\Album", "a_Voicenote1.amr", "a_Voicenote2.amr").childArray) {
			ResAttachmentIssueItem spoken = new ResAttachmentIssueItem(); // after the text note, as the listing reads them
			spoken.issueType = ResAttachmentIssueItem.ISSUE_TYPE_VOICE;
			spoken.voiceIssueItem = voice;
			folder.childArray.get(0).attachmentPropertyItem.addIssueItem(spoken);
			folder.childArray.get(0).voiceIssueItemsArray.add(spoken);
		}
		explorer.openItem(folder, false, false);
		ImgBrowserAty browser = opened(ImgBrowserAty.class, folder.childArray.get(0));
		// downloaded from the disk and shown, with its note
		waitFor(() -> shown(browser.GetCurrentImageView()));
		assertTrue(shown(browser.GetCurrentImageView()));
		TextView note = (TextView) browser.imageIssueView.findViewById(R.id.issueTextView);
		assertEquals("sunset", note.getText().toString());
		assertEquals(View.VISIBLE, browser.imageIssueView.getVisibility());
		browser.findViewById(R.id.browseShowLocalIssuebtn).performClick();
		assertEquals(View.INVISIBLE, browser.imageIssueView.getVisibility());

		// its voice notes played here: play, next and previous go through them
		WHGlobal.current_voice_mode_for_image_viewer = 1;
		for (int[] press : new int[][] { { R.id.stopOrPlayBtn, 1 }, { R.id.nextItemBtn, 2 }, { R.id.prevItemBtn, 1 } }) {
			while (shadowOf(explorer).getNextStartedActivity() != null)
				;
			browser.findViewById(press[0]).performClick();
			final Intent[] player = new Intent[1];
			waitFor(() -> (player[0] = shadowOf(explorer).getNextStartedActivity()) != null);
			assertEquals("a_Voicenote" + press[1] + ".amr", player[0] == null ? null : player[0].getStringExtra("title"));
		}

		// two fingers apart zoom in
		MyMatrixImageView image = browser.GetCurrentImageView();
		float before = scale(image);
		long now = SystemClock.uptimeMillis();
		image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.onTouchEvent(CloudDesktop.twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150));
		image.onTouchEvent(CloudDesktop.twoFingers(now, MotionEvent.ACTION_MOVE, 250));
		assertEquals(3 * before, scale(image), 0.01);
		// once more, to five times at most
		image.onTouchEvent(CloudDesktop.twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150));
		image.onTouchEvent(CloudDesktop.twoFingers(now, MotionEvent.ACTION_MOVE, 250));
		assertEquals(5, scale(image), 0.01);

		// swiped to, the next image is downloaded and shown
		browser.viewPager.setCurrentItem(1, false);
		waitFor(() -> shown(browser.GetCurrentImageView()) && browser.GetCurrentImageView().pageIndex == 1);
		assertEquals(1, browser.GetCurrentImageView().pageIndex);
		assertTrue(browser.getTitle().toString().startsWith("b.png"));

		// a shake switches from dragging the image to the server's cursor (the setting says so)
		assertEquals(0, WHGlobal.current_touch_mode_for_image_viewer);
		WHGlobal.pauseWhenShaking = true;
		shake(browser, 0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
		shake(browser, 40);
		assertEquals(1, WHGlobal.current_touch_mode_for_image_viewer);

		// left with its own back button, its download thread ends
		Thread download = browser.myDownloadThread;
		browser.findViewById(R.id.browsebackbtn).performClick();
		browser.onDestroy();
		download.join(5000);
		assertTrue(!download.isAlive());
	}

	@Test
	public void theDocumentViewerShowsThePagesTheServerMadeHere() throws Exception {
		WHExplorerItem folder = CloudDesktop.diskFolder("\\Docs\\talk_pptx_aiddemo", "1.png", "2.png", "1.png_Thumbnailjpg",
				"2.png_Thumbnailjpg");
		for (WHExplorerItem item : folder.childArray) {
			new java.io.File(item.GetCachedFilePath()).delete();
			if (item.title.endsWith(WHGlobal.thumbnailTag))
				explorer.thumbnailItemHashtable.put(item.title, item);
		}
		explorer.openItem(folder, false, false);
		DocImageViewerAty doc = Robolectric.buildActivity(DocImageViewerAty.class, new Intent().putExtra("imageItemPosition", 0))
				.setup().get();
		MyDocImageViewPager pages = (MyDocImageViewPager) doc.findViewById(R.id.browseviewpager);
		// both pages downloaded before the main thread draws either: each is drawn in its own view
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && !new java.io.File(explorer.getImageItemsList().get(1).GetCachedFilePath()).isFile(); i++)
			Thread.sleep(50);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, pages.getChildCount());
		assertTrue(shown((MyMatrixImageView) pages.getChildAt(0)) && shown((MyMatrixImageView) pages.getChildAt(1)));
		// the index of the pages, one for each, takes to a page
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView index = (GridView) doc.findViewById(R.id.docImageViewerBottomIndexView);
		assertEquals(2, index.getAdapter().getCount());
		index.performItemClick(null, 1, 1);
		assertEquals(1, pages.getCurrentItem());
		// back to the explorer, at the document's folder
		doc.findViewById(R.id.imageViewBackbtn).performClick();
		assertTrue(doc.isFinishing());
		assertEquals(0, explorer.getImageItemsList().size()); // no longer in the pages
	}

	private static float scale(MyMatrixImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void shake(ImgBrowserAty browser, float x) {
		browser.shakeListener.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build());
	}
}

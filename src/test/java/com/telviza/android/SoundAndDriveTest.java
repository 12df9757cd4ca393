package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melvavan.android.R;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The sound and drive channels, with the Audio setting on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndDriveTest {
	private StandInServer server;
	private TelvizaAty logonScreen;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		logonScreen = CloudDesktop.logonScreen();
	}

	@After
	public void tearDown() {
		CloudDesktop.canvas().returnToMainActivity("");
		server.close();
	}

	private void logon(boolean audio) throws Exception {
		logonScreen.getSharedPreferences("WHApplication", Context.MODE_PRIVATE).edit().putBoolean("Audio", audio).commit();
		CloudDesktop.logon(logonScreen, "127.0.0.1", "alice", "secret");
		CloudDesktop.waitUntilReady();
	}

	@Test
	public void theServersSoundIsPlayedAndConfirmed() throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		final AudioFormat[] format = new AudioFormat[1];
		ShadowAudioTrack.addAudioDataListener((track, data, f) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
				format[0] = f;
			}
		});
		logon(true);
		waitFor(() -> ((ViewGroup) WHAppListAty.appListAty.findViewById(R.id.applistLayout)).getChildCount() >= 2);
		GridView office = (GridView) ((ViewGroup) WHAppListAty.appListAty.findViewById(R.id.applistLayout)).getChildAt(1);
		office.performItemClick(null, 0, 0); // the server opens a window, with a beep
		waitFor(() -> {
			try {
				return !server.confirmedWaves("alice").isEmpty() && played.size() >= 8820;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(0, (int) server.confirmedWaves("alice").get(0));
		assertTrue(played.size() >= 8820);
		assertEquals(0, played.size() % 8820); // beeps of 0.1 s of 16-bit stereo at 22050 Hz
		assertEquals(22050, format[0].getSampleRate());
		assertEquals(2, format[0].getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, format[0].getEncoding());
	}

	@Test
	public void theServerListsReadsAndWritesTheDevicesDrive() throws Exception {
		File folder = Environment.getExternalStorageDirectory();
		folder.mkdirs();
		byte[] text = "Hello from the device".getBytes(StandardCharsets.UTF_8);
		try (FileOutputStream out = new FileOutputStream(new File(folder, "hello.txt"))) {
			out.write(text);
		}
		logon(true);
		waitFor(() -> {
			try {
				return server.driveListing("alice") != null;
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(server.driveListing("alice").toString(), server.driveListing("alice").contains("hello.txt"));
		assertArrayEquals(text, server.readDriveFile("alice", "hello.txt"));
		byte[] report = "written by the server".getBytes(StandardCharsets.UTF_8);
		server.writeDriveFile("alice", "report.txt", report);
		assertArrayEquals(report, Files.readAllBytes(new File(folder, "report.txt").toPath()));
	}

	@Test
	public void withAudioOffNeitherChannelIsUsed() throws Exception {
		logon(false);
		assertTrue(WHDesktopCanvas.telvizaIniOk);
		Thread.sleep(300);
		assertNull(server.driveListing("alice"));
		assertTrue(server.confirmedWaves("alice").isEmpty());
	}
}

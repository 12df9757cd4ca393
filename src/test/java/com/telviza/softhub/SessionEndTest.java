package com.telviza.softhub;

import static com.telviza.android.CloudDesktop.error;
import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melvavan.android.R;
import com.telviza.android.CloudDesktop;
import com.telviza.android.TelvizaAty;
import com.telviza.android.WHDesktopCanvas;
import com.telviza.android.WHGlobal;
import com.telviza.rdp.ISO;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Each way a session fails or ends brings the user back to the logon screen with its message. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {
	private StandInServer server;
	private TelvizaAty logonScreen;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		logonScreen = CloudDesktop.logonScreen();
	}

	@After
	public void tearDown() {
		TimerManager.LOGON_TIMEOUT_MS = 60000;
		TimerManager.StopConnectionMonitorTimer();
		server.close();
	}

	private String backAtLogon() throws InterruptedException {
		waitFor(() -> !error(logonScreen).isEmpty());
		return error(logonScreen).trim();
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		CloudDesktop.logon(logonScreen, "127.0.0.1", "alice", "wrong");
		assertEquals(logonScreen.getString(R.string.logonMsgCheckUserPassword), backAtLogon());
		waitFor(() -> WHGlobal.currentActiveActivity == logonScreen || shadowOf(logonScreen).peekNextStartedActivity() != null);
		CloudDesktop.follow(logonScreen);
		assertSame("the logon screen with the message comes to the front", logonScreen, WHGlobal.currentActiveActivity);
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			WHGlobal.vdpPort = closed.getLocalPort();
		}
		CloudDesktop.logon(logonScreen, "127.0.0.1", "alice", "secret");
		assertEquals(logonScreen.getString(R.string.logonMsgExceptionConntectToServer), backAtLogon());
	}

	@Test
	public void aDesktopThatNeverGetsReadyTimesOut() throws Exception {
		TimerManager.LOGON_TIMEOUT_MS = 1000;
		CloudDesktop.logon(logonScreen, "127.0.0.1", "carol", "quiet");
		assertEquals(logonScreen.getString(R.string.logonMsgCheckUserPassword), backAtLogon());
	}

	@Test
	public void aSilentServerIsLeft() throws Exception {
		CloudDesktop.logon(logonScreen, "127.0.0.1", "alice", "secret");
		CloudDesktop.waitUntilReady();
		assertTrue(WHDesktopCanvas.telvizaIniOk);
		ISO.lastPacketTime = System.currentTimeMillis() - 41000; // nothing came for 41 s
		assertEquals(logonScreen.getString(R.string.winfoxNetworkException), backAtLogon());
	}
}

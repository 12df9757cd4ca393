package com.telviza.android;

import static com.telviza.android.CloudDesktop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.messenger.android.FriendListActivity;
import com.telviza.messenger.android.FriendMessageActivity;
import com.telviza.messenger.android.FriendMessageListActivity;
import com.telviza.messenger.android.MessengerGlobal;
import com.telviza.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** The messenger against the stand-in server's messenger service on 127.0.0.1, started from the explorer. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
	private StandInServer server;
	private WHExplorerAty explorer;
	private int port;

	@Before
	public void setUp() throws Exception {
		server = CloudDesktop.startServer();
		port = server.startMessenger(0);
		explorer = CloudDesktop.logOnToTheDisk(server.startPrivateChannel(0));
		MessengerGlobal.messageServerMainPort = port;
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		MessengerGlobal.clear();
		bind(8023).close(); // the messenger's own port is free again for the next test
	}

	/** A datagram of the messenger's layout (src/main/jni/softhub.h), as another user's client sends it. */
	private static byte[] message(int command, Object... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object f : fields) {
			if (f instanceof Boolean)
				out.write((Boolean) f ? 1 : 0);
			else if (f instanceof String)
				fields(out, ((String) f).getBytes(StandardCharsets.UTF_16LE));
			else
				u32(out, (Integer) f);
		}
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		u32(m, out.size() + 6);
		m.write(command);
		m.write(command >> 8);
		m.writeBytes(out.toByteArray());
		return m.toByteArray();
	}

	private static void fields(ByteArrayOutputStream out, byte[] b) {
		u32(out, b.length);
		out.writeBytes(b);
	}

	private static void u32(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++)
			out.write(v >> (8 * i));
	}

	private FriendListActivity contacts() throws Exception {
		explorer.menuPicked(R.string.gotoFriendListBtn, null);
		Intent started = shadowOf(explorer).getNextStartedActivity();
		FriendListActivity contacts = Robolectric.buildActivity(FriendListActivity.class, started).setup().get();
		waitFor(() -> MessengerGlobal.groupList.size() == 2 && MessengerGlobal.groupList.get(0).getCount() == 3);
		return contacts;
	}

	private static String lastRow(ListView rows, int text) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int last = rows.getAdapter().getCount() - 1;
		return last < 0 ? "" : ((TextView) rows.getAdapter().getView(last, null, rows).findViewById(text)).getText().toString();
	}

	/** The conversations button, as the chat goes behind the list: the list's one row, without its date. */
	private static String conversation(org.robolectric.android.controller.ActivityController<FriendMessageActivity> chat) {
		chat.get().findViewById(R.id.gotoUserMessageListBtn).performClick();
		chat.pause();
		FriendMessageListActivity conversations = (FriendMessageListActivity) CloudDesktop.start(shadowOf(chat.get()).getNextStartedActivity());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) ((android.view.ViewGroup) conversations.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getItem(0).toString().replaceAll(" \\S+ \\S+\\n", " \n");
	}

	private static boolean kept(String text) {
		try (com.telviza.messenger.database.MessengerSQLiteOpenHelper database = new com.telviza.messenger.database.MessengerSQLiteOpenHelper(
				org.robolectric.RuntimeEnvironment.getApplication());
				android.database.Cursor c = database.getReadableDatabase().rawQuery("select id from UserMessageHistoryT where messageContent = ?", new String[] { text })) {
			return c.moveToFirst();
		}
	}

	@Test
	public void aLoginTheServerRefusesChangesNothing() throws Exception {
		MessengerGlobal.userIDByteData = "mallory".getBytes(StandardCharsets.UTF_16LE); // not in the data file
		explorer.menuPicked(R.string.gotoFriendListBtn, null);
		Robolectric.buildActivity(FriendListActivity.class, shadowOf(explorer).getNextStartedActivity()).setup();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, MessengerGlobal.userName);
	}

	@Test
	public void theMessengerLogsInChatsAndKeepsTheHistory() throws Exception {
		FriendListActivity contacts = contacts();
		assertEquals(1, MessengerGlobal.userID); // alice in the data file
		ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.friendListView);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		// the team: its chat entry and its members
		java.util.List<String> team = new java.util.ArrayList<String>();
		for (int i = 0; i < MessengerGlobal.groupList.get(0).getCount(); i++)
			team.add(MessengerGlobal.groupList.get(0).getFriend(i).userName);
		assertTrue(team.containsAll(java.util.List.of("Team", "alice", "bob")));
		int bobAt = team.indexOf("bob");
		contacts.onChildClick(groups, null, 0, bobAt, 0);
		Intent chatIntent = shadowOf(contacts).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<FriendMessageActivity> chatScreen = Robolectric
				.buildActivity(FriendMessageActivity.class, chatIntent).setup();
		FriendMessageActivity chat = chatScreen.get();
		ListView rows = (ListView) chat.findViewById(R.id.messageListView);

		// sent, acknowledged by the server and kept
		((EditText) chat.findViewById(R.id.messageEditor)).setText("hello bob");
		chat.findViewById(R.id.sendMessageBtn).performClick();
		waitFor(() -> server.messengerMessages().contains("1 to user 2: hello bob"));
		assertTrue(server.messengerMessages().contains("1 to user 2: hello bob"));
		waitFor(() -> lastRow(rows, R.id.myMessage).equals("hello bob"));
		assertEquals("hello bob", lastRow(rows, R.id.myMessage));

		// bob answers from his own client; the message arrives and shows
		try (DatagramSocket bob = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			InetAddress here = InetAddress.getLoopbackAddress();
			byte[] login = message(0x4001, "bob", "1", "phone", "deviceDes");
			bob.send(new DatagramPacket(login, login.length, here, port));
			bob.receive(new DatagramPacket(new byte[1024], 1024));
			byte[] answer = message(0x4002, false, 10, 2, 10, 1, 7, "hi alice #@f003", false);
			bob.send(new DatagramPacket(answer, answer.length, here, port));
			waitFor(() -> lastRow(rows, R.id.friendMessage).startsWith("hi alice"));
		}
		TextView shown = (TextView) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.friendMessage);
		assertEquals("hi alice \uFFFC", shown.getText().toString().replaceAll("#@f003", "\uFFFC"));
		assertEquals(1, ((android.text.Spanned) shown.getText()).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);

		// the conversations list shows bob's last message
		assertEquals("bob (0) \nhi alice #@f003", conversation(chatScreen)); // read in the chat

		// back in the chat, it sends on as the server acknowledges each message, and the list, brought to the front, follows
		chatScreen.resume();
		for (String text : new String[] { "see you monday", "then we build on monday" }) {
			((EditText) chat.findViewById(R.id.messageEditor)).setText(text);
			android.widget.ListAdapter before = rows.getAdapter();
			chat.findViewById(R.id.sendMessageBtn).performClick();
			waitFor(() -> server.messengerMessages().contains("1 to user 2: " + text));
			assertTrue(server.messengerMessages().contains("1 to user 2: " + text));
			waitFor(() -> kept(text) && rows.getAdapter() != before); // acknowledged: kept, and the chat's list redrawn
			assertTrue(kept(text));
		}
		assertEquals("bob (0) \nthen we build on monday", conversation(chatScreen));

		// opened again, the chat has its history from the database
		FriendMessageActivity again = Robolectric.buildActivity(FriendMessageActivity.class, chatIntent).setup().get();
		ListView history = (ListView) again.findViewById(R.id.messageListView);
		assertEquals("then we build on monday", lastRow(history, R.id.myMessage));

		// leaving the session stops the messenger
		WHApplication.myApplication.returnToMainActivity("");
		assertEquals(null, MessengerGlobal.messageServer);
	}
	@Test
	public void aMessageTheServerNeverAcknowledgesIsSentAgainThenMarkedFailed() throws Exception {
		FriendListActivity contacts = contacts();
		ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.friendListView);
		contacts.onChildClick(groups, null, 1, 0, 0); // the builders' group chat
		FriendMessageActivity chat = Robolectric.buildActivity(FriendMessageActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		// an emoticon goes in from the picker
		chat.findViewById(R.id.faceSelectBtn).performClick();
		android.widget.GridView faces = findGrid(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		EditText editor = (EditText) chat.findViewById(R.id.messageEditor);
		assertEquals(35, faces.getAdapter().getCount());
		faces.performItemClick(null, 12, 12);
		assertEquals("#@f012", editor.getText().toString());

		// the server is gone: what listens on its port now only counts what comes
		server.close();
		try (DatagramSocket silent = bind(port)) {
			silent.setSoTimeout(25000);
			chat.findViewById(R.id.sendMessageBtn).performClick();
			int sends = 0;
			while (sends < 4) {
				DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
				silent.receive(p);
				if ((p.getData()[4] & 0xFF | (p.getData()[5] & 0xFF) << 8) == 0x4002)
					sends++;
			}
			assertEquals(4, sends); // sent, then again three times
		}
		ListView rows = (ListView) chat.findViewById(R.id.messageListView);
		waitFor(() -> lastRow(rows, R.id.systemMessage).contains("发送失败"));
		assertTrue(lastRow(rows, R.id.systemMessage).contains("#@f012"));
	}

	/** The port, once the closed socket that had it lets it go (a close waits for the receive it interrupts). */
	private static DatagramSocket bind(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new DatagramSocket(port, InetAddress.getLoopbackAddress());
			} catch (java.net.BindException e) {
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	private static android.widget.GridView findGrid(android.view.View v) {
		if (v instanceof android.widget.GridView)
			return (android.widget.GridView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}
}

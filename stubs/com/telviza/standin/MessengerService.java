/*
 * Part of the stand-in server (see StandInServer): the messenger service on UDP. Its organisations, groups and
 * members come from the data file; it checks logins, sends the group and member lists a page at a time, keeps each
 * message sent (with the server's time), forwards it to the user or the group's members logged on, acknowledges it
 * to its sender, and answers keep-alives.
 */
package com.telviza.standin;

import static com.telviza.standin.SoftHubCommands.*;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MessengerService extends UdpService {
	/** Groups and members a list answer holds at most; the client asks for the next page from its top index. */
	static final int PAGE = 20;

	/** One message kept: from whom, to whom, what, when (the server's time). */
	static final class Kept {
		final int fromGroup, fromUser, toGroup, toUser, id;
		final boolean group;
		final String text;
		final Calendar time = Calendar.getInstance();

		Kept(int id, boolean group, int fromGroup, int fromUser, int toGroup, int toUser, String text) {
			this.id = id;
			this.group = group;
			this.fromGroup = fromGroup;
			this.fromUser = fromUser;
			this.toGroup = toGroup;
			this.toUser = toUser;
			this.text = text;
		}
	}

	private final Map<Integer, String[]> groups = new TreeMap<Integer, String[]>(); // id: name, description, organisation
	private final Map<String, int[]> members = new HashMap<String, int[]>(); // logon name: group, user id, head icon
	private final Map<SocketAddress, String> logins = new HashMap<SocketAddress, String>();
	final List<Kept> messages = new ArrayList<Kept>();

	MessengerService(StandInServer server, int port) throws IOException {
		super("stand-in messenger", port);
		for (String key : server.data.stringPropertyNames()) {
			String[] f = server.data.getProperty(key).split(",\\s*");
			if (key.startsWith("messenger.group."))
				groups.put(Integer.parseInt(key.substring(16)), f);
			else if (key.startsWith("messenger.member."))
				members.put(key.substring(17), new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
		}
	}

	private static byte[] utf16(String s) {
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	private static Message time(Message m, Calendar t) {
		return m.u32(t.get(Calendar.YEAR)).u32(t.get(Calendar.MONTH) + 1).u32(t.get(Calendar.DAY_OF_MONTH))
				.u32(t.get(Calendar.HOUR_OF_DAY)).u32(t.get(Calendar.MINUTE)).u32(t.get(Calendar.SECOND));
	}

	synchronized void handle(Message m, SocketAddress from) throws IOException {
		if (m.command == MSG_C2S_LOGIN) {
			String user = new String(m.readBytes(), StandardCharsets.UTF_16LE).replace("\0", "");
			int[] member = members.get(user);
			if (member == null) {
				reply(new Message(MSG_S2C_LOGIN).u32(1).u32(0).u32(0).bytes(new byte[0]), from);
				return;
			}
			logins.put(from, user);
			reply(new Message(MSG_S2C_LOGIN).u32(0).u32(member[1]).u32(member[2]).bytes(utf16(user)), from);
			return;
		}
		String user = logins.get(from);
		if (user == null)
			return; // not logged on
		switch (m.command) {
		case MSG_C2S_KEEP_ALIVE:
			reply(new Message(MSG_S2C_KEEP_ALIVE).u32(0), from);
			break;
		case MSG_C2S_LOGOFF:
			logins.remove(from);
			break;
		case MSG_C2S_GET_GROUP_LIST: {
			int top = m.readU32(), org = m.readU32();
			List<Integer> ids = new ArrayList<Integer>();
			for (Map.Entry<Integer, String[]> g : groups.entrySet())
				if (org == 0 || Integer.parseInt(g.getValue()[2]) == org)
					ids.add(g.getKey());
			List<Integer> page = ids.subList(Math.min(top, ids.size()), Math.min(top + PAGE, ids.size()));
			Message list = new Message(MSG_S2C_GROUP_LIST).u32(page.size());
			for (int id : page) {
				String[] g = groups.get(id);
				list.bytes(utf16(g[0])).bytes(utf16(g[1])).u32(Integer.parseInt(g[2])).u32(id);
			}
			reply(list, from);
			break;
		}
		case MSG_C2S_GET_FRIEND_LIST: {
			int top = m.readU32(), group = m.readU32();
			List<String> names = new ArrayList<String>();
			for (Map.Entry<String, int[]> e : new TreeMap<String, int[]>(members).entrySet())
				if (e.getValue()[0] == group)
					names.add(e.getKey());
			List<String> page = names.subList(Math.min(top, names.size()), Math.min(top + PAGE, names.size()));
			Message list = new Message(MSG_S2C_FRIEND_LIST).u32(group).u32(page.size());
			for (String name : page) {
				int[] member = members.get(name);
				list.bytes(utf16(name)).u32(member[1]).u32(member[2]).u32(logins.containsValue(name) ? 1 : 0);
			}
			reply(list, from);
			break;
		}
		case MSG_C2S_SEND_MSG: {
			boolean group = m.readU8() != 0;
			int fromGroup = m.readU32(), fromUser = m.readU32(), toGroup = m.readU32(), toUser = m.readU32();
			int id = m.readU32();
			byte[] content = m.readBytes();
			Kept kept = new Kept(messages.size() + 1, group, fromGroup, fromUser, toGroup, toUser,
					new String(content, StandardCharsets.UTF_16LE));
			messages.add(kept);
			for (Map.Entry<SocketAddress, String> to : logins.entrySet()) {
				int[] member = members.get(to.getValue());
				boolean forIt = group ? member[0] == toGroup : member[1] == toUser;
				if (forIt && !to.getKey().equals(from))
					reply(time(new Message(MSG_S2C_MESSAGE_COMING).u32(fromGroup).u32(fromUser).u32(toGroup).u32(toUser)
							.u32(kept.id).bytes(content), kept.time).u8(group ? 1 : 0).u8(0), to.getKey());
			}
			reply(time(new Message(MSG_S2C_SEND_MSG).u32(id).u32(0), kept.time), from);
			break;
		}
		}
	}
}

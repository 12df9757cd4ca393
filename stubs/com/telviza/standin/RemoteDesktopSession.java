/*
 * Part of the stand-in server (see StandInServer): one remote-desktop connection. It checks the logon, keeps the
 * session's desktop (a wallpaper and windows), draws it to the client with the drawing frames, acts on the mouse
 * (a click raises and focuses a window, a drag of its title bar moves it) and on the keys (typed into the
 * focused window), and speaks the THRdp channel's messages.
 */
package com.telviza.standin;

import com.telviza.rdp.FrameProtocol;
import com.telviza.rdp.FrameProtocol.Frame;
import com.telviza.rdp.FrameProtocol.Writer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class RemoteDesktopSession extends Thread implements AutoCloseable {
	static final int THRDP = 1007;
	static final int LOGON_REFUSED = 2;
	private static final int WHITE = 0xFFFFFF, BLACK = 0x000000, BORDER = 0x37474F, TITLE_TEXT = 0xFFFFFF;
	private static final int[] TITLE_COLORS = { 0x1565C0, 0x2E7D32, 0x6A1B9A, 0xEF6C00 };
	private static final int[] PALETTE = { 0x000000, 0x800000, 0x008000, 0x808000, 0x000080, 0x800080, 0x008080,
			0xC0C0C0, 0x808080, 0xFF0000, 0x00FF00, 0xFFFF00, 0x0000FF, 0xFF00FF, 0x00FFFF, 0xFFFFFF };
	private static final byte[] BRUSH = { (byte) 0xAA, 0x55, (byte) 0xAA, 0x55, (byte) 0xAA, 0x55, (byte) 0xAA, 0x55 };
	private static final int ICON = 10;
	/** US scancodes of the keys typed into windows: index = scancode, lower then upper case. */
	private static final String KEYS = "\0\0" + "1234567890-=" + "\0\0" + "qwertyuiop[]" + "\0\0" + "asdfghjkl;'`"
			+ "\0\\" + "zxcvbnm,./";
	private static final String SHIFTED = "\0\0" + "!@#$%^&*()_+" + "\0\0" + "QWERTYUIOP{}" + "\0\0" + "ASDFGHJKL:\"~"
			+ "\0|" + "ZXCVBNM<>?";

	private final StandInServer server;
	private final Socket socket;
	private OutputStream out;
	private int width, height, bpp;
	private String password;
	private List<Window> windows;
	private Window dragged;
	private int grabX, grabY;
	private boolean shift;
	private final int keyID = new Random().nextInt(1 << 30);
	private final Map<Integer, ByteArrayOutputStream> incoming = new HashMap<Integer, ByteArrayOutputStream>();
	private DesktopItems items;
	final DeviceChannels devices = new DeviceChannels(this::sendChannel);
	/** The window whose body a press started in, and the copy request sent when it was dragged out. */
	private Window pressedBody;
	private int copySession;
	private Window copied;

	RemoteDesktopSession(StandInServer server, Socket socket) {
		super("stand-in session");
		setDaemon(true);
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	public void run() {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
			Frame logon = FrameProtocol.read(in);
			if (logon == null || logon.type != FrameProtocol.LOGON)
				return;
			String user = logon.string();
			logon.string();
			String given = logon.string();
			width = logon.u32();
			height = logon.u32();
			bpp = logon.u32();
			logon.u32();
			List<String> channels = new java.util.ArrayList<String>();
			for (int n = logon.u32(); n > 0; n--) {
				channels.add(logon.string());
				logon.u32();
				logon.u32();
			}
			password = server.password(user);
			if (password == null || !password.equals(given)) {
				send(new Writer().u32(LOGON_REFUSED), FrameProtocol.LOGON_RESULT);
				return;
			}
			send(new Writer().u32(0), FrameProtocol.LOGON_RESULT);
			windows = server.windows();
			items = server.desktopItems(user);
			server.sessions.put(user, this);
			devices.start(channels.contains("rdpsnd"), channels.contains("rdpdr"));
			paintDesktop();
			if (!Boolean.parseBoolean(server.data.getProperty("mute." + user)))
				sendChannel(new Message(SoftHubCommands.SH_S2C_SERVER_HELLO).u32(SoftHubCommands.SH_PROTOCOL_MAJOR)
					.u32(SoftHubCommands.SH_PROTOCOL_MINOR).u32(keyID));
			Frame f;
			while ((f = FrameProtocol.read(in)) != null) {
				if (f.type == FrameProtocol.INPUT)
					input(f.u32(), f.u32(), f.u32(), f.u32(), f.u32());
				else if (f.type == FrameProtocol.CHANNEL)
					channel(f.u32(), f.u32(), f.bytes());
			}
		} catch (IOException e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private synchronized void send(Writer w, int type) throws IOException {
		w.send(out, type);
	}

	/** A THRdp message, in chunks. */
	private void sendChannel(Message m) throws IOException {
		sendChannel(THRDP, m.toBytes());
	}

	/** A channel's message, in chunks. */
	private void sendChannel(int channel, byte[] data) throws IOException {
		for (int at = 0; at < data.length; at += FrameProtocol.CHANNEL_CHUNK) {
			int n = Math.min(FrameProtocol.CHANNEL_CHUNK, data.length - at);
			int flags = (at == 0 ? FrameProtocol.CHANNEL_FIRST : 0) | (at + n == data.length ? FrameProtocol.CHANNEL_LAST : 0);
			byte[] chunk = new byte[n];
			System.arraycopy(data, at, chunk, 0, n);
			send(new Writer().u32(channel).u32(flags).bytes(chunk), FrameProtocol.CHANNEL);
		}
	}

	private void channel(int id, int flags, byte[] chunk) throws IOException {
		ByteArrayOutputStream buf = incoming.get(id);
		if (buf == null || (flags & FrameProtocol.CHANNEL_FIRST) != 0)
			incoming.put(id, buf = new ByteArrayOutputStream());
		buf.write(chunk);
		if ((flags & FrameProtocol.CHANNEL_LAST) == 0)
			return;
		byte[] data = buf.toByteArray();
		if (id != THRDP) {
			devices.received(id, data);
			if (devices.listing != null && driveShown != devices.listing)
				showDrive(driveShown = devices.listing);
			return;
		}
		for (Message m : Message.parse(data, data.length))
			softhub(m);
	}

	private void softhub(Message m) throws IOException {
		synchronized (items) {
			softhubOf(m);
		}
	}

	private synchronized void softhubOf(Message m) throws IOException {
		switch (m.command) {
		case SoftHubCommands.SH_C2S_LOGON:
			logon(m);
			break;
		case SoftHubCommands.SH_C2S_OPEN_REMOTE_RES: {
			int type = m.readU32(), id = m.readU32();
			DesktopItems.Item item = (type == DesktopItems.PROGRAM ? items.applications
					: type == DesktopItems.SHORTCUT ? items.shortcuts : items.docNodes).get(id);
			if (item != null)
				openWindow(item.title);
			break;
		}
		case SoftHubCommands.SH_C2S_DELETE_REMOTE_RES: {
			int type = m.readU32(), id = m.readU32();
			DesktopItems.Item item = (type == DesktopItems.SHORTCUT ? items.shortcuts : items.docNodes).remove(id);
			if (item == null)
				break;
			items.recycleBin.add(item);
			sendChannel(type == DesktopItems.SHORTCUT ? new Message(SoftHubCommands.SH_S2C_DELETE_SHORTCUT).u32(id)
					: DesktopItems.docNodesMessage(java.util.Collections.singletonList(item), 1));
			break;
		}
		case SoftHubCommands.SH_C2S_EMPTY_RECYCLE_BIN:
			items.recycleBin.clear();
			break;
		case SoftHubCommands.SH_C2S_CREATE_SHORTCUT: {
			DesktopItems.Item app = items.applications.get(m.readU32());
			if (app != null)
				addShortcut(app.title);
			break;
		}
		case SoftHubCommands.SH_C2S_COMPOSITION: {
			String text = new String(m.readBytes(), StandardCharsets.UTF_16LE).replace("\0", "");
			boolean backspace = m.readU8() != 0;
			Window w = focused();
			if (w == null)
				break;
			if (backspace && w.text.length() > 0)
				w.text.setLength(w.text.length() - 1);
			else if (!backspace)
				w.text.append(text);
			paintWindow(w, w.x, w.y, w.width, w.height);
			break;
		}
		case SoftHubCommands.SH_C2S_REMOTE_LOGOFF:
			send(new Writer().u32(2).u8(0), FrameProtocol.DISCONNECT);
			socket.close();
			break;
		case SoftHubCommands.SH_C2S_OPEN_REMOTE_TASKBAR:
			openWindow("Taskbar");
			sendChannel(new Message(SoftHubCommands.SH_S2C_VIRTUAL_TASKBAR_INFO).u32(2).u32(1));
			break;
		case SoftHubCommands.SH_C2S_OPEN_REMOTE_VIRTUAL_DESKTOP:
			sendChannel(new Message(SoftHubCommands.SH_S2C_SERVER_DESKTOP_OPEN).u32(m.readU32()));
			break;
		case SoftHubCommands.SH_C2S_REINVALIDATE:
			repaint(0, 0, width, height);
			sendClipWindow();
			break;
		case SoftHubCommands.SH_C2S_COPY_TO_VDESKTOP_RESPONSE: {
			int session = m.readU32(), operation = m.readU32();
			if (session != copySession || copied == null)
				break;
			if (operation == 2) {
				addShortcut(copied.title);
			} else {
				DesktopItems.Item node = new DesktopItems.Item(items.nextItemId(), copied.title + ".txt", 1);
				items.docNodes.put(node.id, node);
				items.store(node, DesktopItems.DOC_NODE);
				sendChannel(DesktopItems.docNodesMessage(java.util.Collections.singletonList(node), 0));
				sendChannel(DesktopItems.iconsMessage(DesktopItems.DOC_NODE, java.util.Collections.singletonList(node)));
			}
			copied = null;
			break;
		}
		case SoftHubCommands.SH_C2S_OPEN_SHORTCUT_ON_CLIENT_END: {
			String title = new String(m.readBytes(), StandardCharsets.UTF_16LE).replace("\0", "");
			DesktopItems.Item found = null;
			int type = DesktopItems.DOC_NODE;
			for (DesktopItems.Item i : items.docNodes.values())
				if (i.title.equals(title))
					found = i;
			for (DesktopItems.Item i : items.shortcuts.values())
				if ((i.title + ".lnk").equals(title)) {
					found = i;
					type = DesktopItems.SHORTCUT;
				}
			String path = found == null ? "" : server.data.getProperty("desktop.storage", "") + title;
			sendChannel(new Message(SoftHubCommands.SH_S2C_OPEN_SHORTCUT_RESPONSE).u32(found == null ? 1 : 0)
					.u32(found == null ? 0 : found.id).u32(type).bytes(DesktopItems.utf16(path)));
			break;
		}
		default:
			break;
		}
	}

	private List<String> driveShown;

	/** The client's drive: a window lists its folder. */
	private synchronized void showDrive(List<String> names) throws IOException {
		openWindow("SDCARD");
		Window w = focused();
		w.text.append(String.join("\n", names));
		paintWindow(w, w.x, w.y, w.width, w.height);
	}

	/** A new window on top, cascaded, which the client then shows; a beep sounds. */
	private synchronized void openWindow(String title) throws IOException {
		devices.beep();
		int n = windows.size() + 1;
		Window w = new Window(title, Math.min(10 + 15 * n, Math.max(0, width - 180)),
				Math.min(30 + 20 * n, Math.max(0, height - 110)), Math.min(180, width), Math.min(110, height), n);
		windows.add(w);
		paintWindow(w, w.x, w.y, w.width, w.height);
		sendClipWindow();
	}

	private void addShortcut(String title) throws IOException {
		DesktopItems.Item s = new DesktopItems.Item(items.nextItemId(), title, 0);
		items.shortcuts.put(s.id, s);
		items.store(s, DesktopItems.SHORTCUT);
		sendChannel(DesktopItems.shortcutsMessage(java.util.Collections.singletonList(s)));
		sendChannel(DesktopItems.iconsMessage(DesktopItems.SHORTCUT, java.util.Collections.singletonList(s)));
	}

	private void logon(Message m) throws IOException {
		int major = m.readU32(), minor = m.readU32();
		m.readU32();
		m.readBytes();
		byte[] masked = m.readBytes();
		if (major != SoftHubCommands.SH_PROTOCOL_MAJOR) {
			sendChannel(new Message(SoftHubCommands.SH_S2C_INVALID_VERSION).u32(SoftHubCommands.SH_PROTOCOL_MAJOR)
					.u32(SoftHubCommands.SH_PROTOCOL_MINOR).u32(major).u32(minor));
			return;
		}
		byte[] key = key(keyID);
		for (int i = 0; i < masked.length; i++)
			masked[i] ^= key[i % key.length];
		if (!password.equals(new String(masked, StandardCharsets.UTF_16LE))) {
			sendChannel(new Message(SoftHubCommands.SH_S2C_SET_DISCONNECTED_FLG).u32(1));
			return;
		}
		for (DesktopItems.Item i : items.shortcuts.values())
			items.store(i, DesktopItems.SHORTCUT);
		for (DesktopItems.Item i : items.docNodes.values())
			items.store(i, DesktopItems.DOC_NODE);
		sendChannel(items.catalogsMessage());
		sendChannel(items.applicationsMessage());
		sendChannel(DesktopItems.shortcutsMessage(items.shortcuts.values()));
		sendChannel(DesktopItems.docNodesMessage(items.docNodes.values(), 0));
		sendChannel(DesktopItems.iconsMessage(DesktopItems.SHORTCUT, items.shortcuts.values()));
		sendChannel(DesktopItems.iconsMessage(DesktopItems.PROGRAM, items.applications.values()));
		sendChannel(DesktopItems.iconsMessage(DesktopItems.DOC_NODE, items.docNodes.values()));
		sendChannel(items.defaultOpenMethodsMessage());
		sendChannel(items.openMethodProgramsMessage());
		sendChannel(items.storageMessage());
		sendChannel(items.foldsMessage());
		sendChannel(new Message(SoftHubCommands.SH_S2C_SET_DISCONNECTED_FLG).u32(0));
		sendClipWindow();
		sendChannel(new Message(SoftHubCommands.SH_S2C_SET_CURSOR_POSITION).u32(width / 2).u32(height / 2));
		sendChannel(new Message(SoftHubCommands.SH_S2C_SERVER_PROGRESS).u32(1));
	}

	/** The key of the password: the upper-case MD5 of keyID in decimal, its first 32 bytes in UTF-16LE. */
	static byte[] key(int keyID) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(keyID).getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02X", b & 0xFF));
			byte[] k = new byte[32];
			System.arraycopy(hex.toString().getBytes(StandardCharsets.UTF_16LE), 0, k, 0, 32);
			return k;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void sendClipWindow() throws IOException {
		int[] rects = new int[windows.size() * 4];
		for (int i = 0; i < windows.size(); i++) {
			Window w = windows.get(i);
			rects[4 * i] = w.x;
			rects[4 * i + 1] = w.y;
			rects[4 * i + 2] = w.width;
			rects[4 * i + 3] = w.height;
		}
		sendChannel(new Message(SoftHubCommands.SH_S2C_CLIP_WINDOW).ints(rects));
	}

	// ----- input

	private synchronized void input(int time, int type, int flags, int x, int y) throws IOException {
		if (type == 0x8001) {
			if ((flags & 0x9000) == 0x9000)
				press(x, y);
			else if ((flags & 0x1000) != 0 && (flags & 0x0800) == 0 && (flags & 0x8000) == 0)
				release(x, y);
		} else if (type == 4) {
			key(flags, x);
		}
	}

	private Window windowAt(int x, int y) {
		for (int i = windows.size() - 1; i >= 0; i--)
			if (windows.get(i).contains(x, y))
				return windows.get(i);
		return null;
	}

	synchronized String focusedText() {
		Window w = focused();
		return w == null ? "" : w.text.toString();
	}

	private Window focused() {
		return windows.isEmpty() ? null : windows.get(windows.size() - 1);
	}

	/** A press raises and focuses the window under it; on its title bar it starts a drag. */
	private void press(int x, int y) throws IOException {
		Window w = windowAt(x, y);
		if (w == null)
			return;
		Window before = focused();
		if (w != before) {
			windows.remove(w);
			windows.add(w);
			paintWindow(before, before.x, before.y, before.width, before.height);
			paintWindow(w, w.x, w.y, w.width, w.height);
			sendClipWindow();
		}
		if (w.inTitle(y)) {
			dragged = w;
			grabX = x - w.x;
			grabY = y - w.y;
		} else {
			pressedBody = w;
			// a tap in a window's text: the client's keyboard opens
			sendChannel(new Message(SoftHubCommands.SH_S2C_OPEN_SOFT_KEYBOARD).u32(1));
		}
	}

	/** The end of a drag moves the window there: its pixels are copied, and what it uncovered is drawn again. */
	private void release(int x, int y) throws IOException {
		Window body = pressedBody;
		pressedBody = null;
		if (body != null && !body.contains(x, y)) {
			// the window's content dragged out of it: offered to the client's desktop
			copied = body;
			sendChannel(new Message(SoftHubCommands.SH_S2C_COPY_TO_VDESKTOP_REQUEST).u32(++copySession));
		}
		Window w = dragged;
		dragged = null;
		if (w == null)
			return;
		int nx = Math.max(0, Math.min(width - w.width, x - grabX));
		int ny = Math.max(0, Math.min(height - w.height, y - grabY));
		if (nx == w.x && ny == w.y)
			return;
		int ox = w.x, oy = w.y;
		send(new Writer().u32(nx).u32(ny).u32(w.width).u32(w.height).u32(12).u32(ox).u32(oy), FrameProtocol.SCREENBLT);
		w.x = nx;
		w.y = ny;
		repaint(ox, oy, w.width, w.height);
		sendClipWindow();
	}

	private void key(int flags, int scancode) throws IOException {
		boolean up = (flags & 0x8000) != 0;
		if (scancode == 0x2a || scancode == 0x36) {
			shift = !up;
			return;
		}
		Window w = focused();
		if (up || w == null || (flags & 0x0100) != 0)
			return;
		if (scancode == 0x0e && w.text.length() > 0)
			w.text.setLength(w.text.length() - 1);
		else if (scancode == 0x1c)
			w.text.append('\n');
		else if (scancode == 0x39)
			w.text.append(' ');
		else if (scancode < KEYS.length() && KEYS.charAt(scancode) != 0)
			w.text.append((shift ? SHIFTED : KEYS).charAt(scancode));
		else
			return;
		paintWindow(w, w.x, w.y, w.width, w.height);
	}

	// ----- drawing

	/** A colour as the session's depth sends it: 5-6-5 at 16 bits, blue-green-red at 24. */
	private int wire(int rgb) {
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		return bpp == 16 ? (r >> 3) << 11 | (g >> 2) << 5 | b >> 3 : b << 16 | g << 8 | r;
	}

	/** A pixel of a bitmap as the session's depth codes it: 5-6-5 at 16 bits, red-green-blue at 24. */
	private int bitmapPixel(int rgb) {
		return bpp == 16 ? wire(rgb) : rgb;
	}

	private static int wallpaper(int x, int y, int height) {
		return 0xFF000000 | 0x20 << 16 | (0x40 + 0x80 * y / Math.max(1, height)) << 8 | 0x90;
	}

	private void paintDesktop() throws IOException {
		send(new Writer().ints(PALETTE), FrameProtocol.PALETTE);
		int[] icon = new int[ICON * ICON];
		for (int i = 0; i < icon.length; i++) {
			int dx = Math.abs(i % ICON - ICON / 2), dy = Math.abs(i / ICON - ICON / 2);
			icon[i] = dx + dy <= ICON / 2 ? 0xFFFFC107 : 0xFFFFFFFF;
		}
		send(new Writer().u32(0).u32(0).u32(ICON).ints(icon), FrameProtocol.CACHE_BITMAP);
		repaint(0, 0, width, height);
	}

	/** Draws the rectangle again: its wallpaper, then the windows on it from the bottom up. */
	private void repaint(int x, int y, int w, int h) throws IOException {
		for (int top = y; top < y + h; top += 64) {
			int rows = Math.min(64, y + h - top);
			int[] px = new int[w * rows];
			for (int i = 0; i < px.length; i++)
				px[i] = wallpaper(x + i % w, top + i / w, height);
			send(new Writer().u32(x).u32(top).u32(w).u32(rows).ints(px), FrameProtocol.BITMAP_RAW);
		}
		for (Window win : windows)
			paintWindow(win, x, y, w, h);
	}

	/** Draws the part of the window inside the rectangle, with each kind of drawing frame. */
	private void paintWindow(Window win, int cx, int cy, int cw, int ch) throws IOException {
		int left = Math.max(win.x, cx), top = Math.max(win.y, cy);
		int right = Math.min(win.x + win.width, cx + cw) - 1, bottom = Math.min(win.y + win.height, cy + ch) - 1;
		if (left > right || top > bottom)
			return;
		int x = win.x, y = win.y, w = win.width, h = win.height, th = Window.TITLE_HEIGHT;
		int title = TITLE_COLORS[(win.number - 1) % TITLE_COLORS.length];
		boolean focused = win == focused();
		send(new Writer().u32(left).u32(top).u32(right).u32(bottom), FrameProtocol.BOUNDS);
		send(new Writer().u32(x).u32(y).u32(w).u32(h).u32(wire(WHITE)), FrameProtocol.FILL);
		send(new Writer().u32(x).u32(y).u32(w).u32(th).u32(12).u32(wire(title))
				.u32(wire(focused ? title : 0x9E9E9E)).u32(3).u32(x).u32(y).bytes(BRUSH), FrameProtocol.PATBLT);
		send(new Writer().u32(x + 1).u32(y + 1).u32(ICON).u32(ICON).u32(12).u32(0).u32(0).u32(0).u32(0), FrameProtocol.MEMBLT);
		text(win.title, x + 14, y + 3, 0, wire(TITLE_TEXT), 0);
		send(new Writer().u32(x + w - 11).u32(y + 2).u32(8).u32(8).u32(0), FrameProtocol.DESTBLT);
		int border = wire(BORDER);
		int[][] edges = { { x, y, x + w - 1, y }, { x + w - 1, y, x + w - 1, y + h - 1 }, { x, y + h - 1, x + w - 1, y + h - 1 },
				{ x, y, x, y + h - 1 } };
		for (int[] e : edges)
			send(new Writer().u32(e[0]).u32(e[1]).u32(e[2]).u32(e[3]).u32(border).u32(13), FrameProtocol.LINE);
		// a zigzag under the title: six lines, each with both deltas
		byte[] zigzag = { (byte) 0xFF, (byte) 0xF0, 6, 4, 6, 0x7C, 6, 4, 6, 0x7C, 6, 4, 6, 0x7C };
		send(new Writer().u32(x + 4).u32(y + th + 4).u32(wire(title)).u32(13).u32(6).bytes(zigzag), FrameProtocol.POLYLINE);
		chart(x + w - 24, y + th + 3);
		send(new Writer().u32(x + w - ICON - 3).u32(y + h - ICON - 3).u32(ICON).u32(ICON).u32(0xC0).u32(0).u32(0).u32(0).u32(0)
				.u32(wire(title)).u32(wire(WHITE)).u32(3).u32(0).u32(0).bytes(BRUSH), FrameProtocol.TRIBLT);
		String[] lines = win.text.toString().split("\n", -1);
		for (int i = 0; i < lines.length; i++)
			text(lines[i], x + 4, y + th + 16 + i * 9, 1, wire(BLACK), wire(WHITE));
		send(new Writer(), FrameProtocol.RESET_BOUNDS);
	}

	private void text(String s, int x, int y, int mix, int fg, int bg) throws IOException {
		for (int i = 0; i < s.length(); i++)
			send(new Writer().u32(mix).u32(x + i * Font.ADVANCE).u32(y).u32(Font.WIDTH).u32(Font.HEIGHT)
					.bytes(Font.glyph(s.charAt(i))).u32(bg).u32(fg), FrameProtocol.GLYPH);
	}

	/** A small bar chart, 20 by 8, sent run-length encoded. */
	private void chart(int x, int y) throws IOException {
		int cw = 20, ch = 8;
		int[] px = new int[cw * ch];
		for (int i = 0; i < px.length; i++) {
			int col = i % cw, rowFromBottom = i / cw;
			int bar = col / 5;
			px[i] = bitmapPixel(rowFromBottom < 2 + bar * 2 && col % 5 != 4 ? 0xE53935 + bar * 0x2000 : WHITE);
		}
		send(new Writer().u32(x).u32(y).u32(cw).u32(ch).u32(bpp / 8).bytes(rle(px, bpp / 8)), FrameProtocol.BITMAP_COMPRESSED);
	}

	/** Interleaved RLE of pixels given bottom row first: colour runs of equal pixels, colour images of the rest. */
	static byte[] rle(int[] px, int bytesPerPixel) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < px.length) {
			int run = 1;
			while (i + run < px.length && px[i + run] == px[i] && run < 0xFFFF)
				run++;
			if (run >= 3) {
				out.write(0xF3);
				out.write(run);
				out.write(run >> 8);
				pixel(out, px[i], bytesPerPixel);
				i += run;
				continue;
			}
			int start = i;
			while (i < px.length && i - start < 0xFFFF && !(i + 2 < px.length && px[i] == px[i + 1] && px[i] == px[i + 2]))
				i++;
			out.write(0xF4);
			out.write(i - start);
			out.write((i - start) >> 8);
			for (int k = start; k < i; k++)
				pixel(out, px[k], bytesPerPixel);
		}
		return out.toByteArray();
	}

	private static void pixel(ByteArrayOutputStream out, int v, int bytesPerPixel) {
		for (int b = 0; b < bytesPerPixel; b++)
			out.write(v >> (8 * b));
	}
}

/*
 * Stand-in server: plays the remote-desktop and cloud-disk server the client talks to, on 127.0.0.1, on the plain
 * JVM (no Android class). Its users, passwords and desktop windows come from a data file beside it
 * (stubs/standin.properties). Remote desktop: the framed protocol of com.telviza.rdp.FrameProtocol on TCP, with
 * the THRdp channel's messages (src/main/jni/softhub.h) inside it.
 *
 * Run: java -cp target/classes com.telviza.standin.StandInServer [data file] [remote-desktop port] [private-channel port] [web port] [messenger port]
 */
package com.telviza.standin;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class StandInServer implements AutoCloseable {
	final Properties data;
	private final List<AutoCloseable> open = new ArrayList<AutoCloseable>();

	public StandInServer(Properties data) {
		this.data = data;
	}

	public static Properties load(String path) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		}
		return p;
	}

	/** The user's password, or null for a user the server does not know. */
	String password(String user) {
		return data.getProperty("user." + user);
	}

	/** The windows of a new desktop: window.N = title,x,y,width,height, in the order of N. */
	List<Window> windows() {
		List<Window> windows = new ArrayList<Window>();
		for (int n = 1; data.getProperty("window." + n) != null; n++) {
			String[] f = data.getProperty("window." + n).split(",");
			windows.add(new Window(f[0].trim(), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
					Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()), n));
		}
		return windows;
	}

	/** The latest session of each user. */
	final java.util.Map<String, RemoteDesktopSession> sessions = new java.util.concurrent.ConcurrentHashMap<String, RemoteDesktopSession>();

	/** The text typed into the focused window of the user's desktop. */
	public String focusedWindowText(String user) {
		return sessions.get(user).focusedText();
	}

	private DeviceChannels devices(String user) throws IOException {
		RemoteDesktopSession s = sessions.get(user);
		if (s == null)
			throw new IOException("no session of " + user);
		return s.devices;
	}

	/** The names in the folder of the user's client drive, as the server listed it (null before). */
	public List<String> driveListing(String user) throws IOException {
		return devices(user).listing;
	}

	/** Reads a file of the user's client drive through the drive channel. */
	public byte[] readDriveFile(String user, String name) throws Exception {
		return devices(user).read(name);
	}

	/** Writes a file to the user's client drive through the drive channel. */
	public void writeDriveFile(String user, String name, byte[] data) throws Exception {
		devices(user).write(name, data);
	}

	/** The waves the user's client confirmed, by block number. */
	public List<Integer> confirmedWaves(String user) throws IOException {
		List<Integer> c = devices(user).confirmed;
		synchronized (c) {
			return new ArrayList<Integer>(c);
		}
	}

	private final java.util.Map<String, DesktopItems> desktops = new java.util.HashMap<String, DesktopItems>();

	/** The user's cloud desktop items, kept from one session to the next while the server runs. */
	synchronized DesktopItems desktopItems(String user) {
		DesktopItems items = desktops.get(user);
		if (items == null)
			desktops.put(user, items = new DesktopItems(data));
		return items;
	}

	/** The titles of the shortcuts on the user's cloud desktop. */
	public List<String> shortcutTitles(String user) {
		DesktopItems items = desktopItems(user);
		List<String> titles = new ArrayList<String>();
		synchronized (items) {
			for (DesktopItems.Item i : items.shortcuts.values())
				titles.add(i.title);
		}
		return titles;
	}

	private PrivateChannelService privateChannel;
	private MessengerService messenger;

	/** Listens for private-channel datagrams on 127.0.0.1 (port 0: any free one); returns the port. */
	public synchronized int startPrivateChannel(int port) throws IOException {
		privateChannel = new PrivateChannelService(this, port);
		return started(privateChannel);
	}

	/** The messenger service on UDP (port 0: any free one); returns its port. */
	public synchronized int startMessenger(int port) throws IOException {
		messenger = new MessengerService(this, port);
		return started(messenger);
	}

	/** Starts the service, which closes with the server; returns its port. */
	private int started(UdpService service) {
		open.add(service);
		service.start();
		return service.port();
	}

	/** The messages the messenger service has kept: "from user to user (or group): text". */
	public List<String> messengerMessages() {
		List<String> kept = new java.util.ArrayList<String>();
		synchronized (messenger) {
			for (MessengerService.Kept k : messenger.messages)
				kept.add(k.fromUser + " to " + (k.group ? "group " + k.toGroup : "user " + k.toUser) + ": " + k.text);
		}
		return kept;
	}

	/**
	 * The web service on WHGlobal.webPort: the disk's files over HTTP, those under /ybvideoserver/ named as
	 * WHExplorerItem.getVideoWebPath names them (the path URL-encoded, spaces as '*').
	 */
	public synchronized int startWeb(int port) throws IOException {
		final com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 8);
		web.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange x) throws IOException {
				String path = x.getRequestURI().getRawPath();
				if (path.startsWith("/ybvideoserver/"))
					path = java.net.URLDecoder.decode(path.substring(15), "UTF-8").replace('*', ' ');
				File file = new File(data.getProperty("disk.folder", "."), path.replace('\\', '/'));
				if (!file.isFile()) {
					x.sendResponseHeaders(404, -1);
				} else {
					x.sendResponseHeaders(200, file.length());
					try (java.io.OutputStream out = x.getResponseBody()) {
						java.nio.file.Files.copy(file.toPath(), out);
					}
				}
				x.close();
			}
		});
		web.start();
		open.add(new AutoCloseable() {
			public void close() {
				web.stop(0);
			}
		});
		return web.getAddress().getPort();
	}

	/** What the private-channel service did, a line a command. */
	public List<String> privateChannelEvents() {
		synchronized (privateChannel) {
			return new ArrayList<String>(privateChannel.events);
		}
	}

	/** The state the private channel's commands act on, by name. */
	public java.util.Map<String, Object> privateChannelState() {
		PrivateChannelService p = privateChannel;
		java.util.Map<String, Object> m = new java.util.TreeMap<String, Object>();
		synchronized (p) {
			m.put("video.path", p.videoPath);
			m.put("video.state", p.videoState);
			m.put("video.position", p.videoPosition);
			m.put("video.volume", p.videoVolume);
			m.put("video.mute", p.mute);
			m.put("video.fullScreen", p.fullScreen);
			m.put("display.rotation", p.rotation);
			m.put("image.path", p.imagePath);
			m.put("image.window", p.imageWindow);
			m.put("image.autoPlay", p.imageAutoPlay);
			m.put("image.sort", p.imageSortType + "/" + p.imageSortDirection);
			m.put("doc.path", p.docPath);
			m.put("doc.page", p.docPage);
			m.put("doc.state", p.docState);
			m.put("doc.pen", p.docPen);
			m.put("doc.pointer", p.docPointer);
			m.put("cursor", p.cursor);
			m.put("notes", p.notesShown);
			m.put("typed", p.typed.toString());
		}
		return m;
	}

	/** Listens for remote-desktop connections on 127.0.0.1 (port 0: any free one); returns the port. */
	public synchronized int startDesktop(int port) throws IOException {
		final ServerSocket listener = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
		open.add(listener);
		Thread t = new Thread("stand-in desktop") {
			public void run() {
				try {
					for (;;) {
						Socket s = listener.accept();
						RemoteDesktopSession session = new RemoteDesktopSession(StandInServer.this, s);
						synchronized (StandInServer.this) {
							open.add(session);
						}
						session.start();
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return listener.getLocalPort();
	}

	@Override
	public synchronized void close() {
		for (AutoCloseable c : open) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		open.clear();
	}

	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "stubs/standin.properties";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5003;
		StandInServer server = new StandInServer(load(file));
		System.out.println("remote desktop on 127.0.0.1:" + server.startDesktop(port));
		System.out.println("private channel on 127.0.0.1:" + server.startPrivateChannel(args.length > 2 ? Integer.parseInt(args[2]) : 7032));
		System.out.println("web on 127.0.0.1:" + server.startWeb(args.length > 3 ? Integer.parseInt(args[3]) : 6068));
		System.out.println("messenger on 127.0.0.1:" + server.startMessenger(args.length > 4 ? Integer.parseInt(args[4]) : 8022));
		Thread.currentThread().join();
	}
}

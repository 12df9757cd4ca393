/*
 * Part of the stand-in server (see StandInServer): the private-channel service on UDP. It keeps the state the
 * client's commands act on (its image viewer, document player, video player, cursor, windows, notes window, typed
 * text) and answers the queries from it; it answers server searches, storage, thumbnail and conversion requests on
 * its disk folder, copies between folders with progress, and keep-alives.
 */
package com.telviza.standin;

import static com.telviza.standin.SoftHubCommands.*;

import java.io.File;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

final class PrivateChannelService extends UdpService {
	static final int PLAY_STATE_STOPPED = 1, PLAY_STATE_PAUSED = 2, PLAY_STATE_PLAYING = 3;

	private final StandInServer server;
	/** What the server did, one line a command, for whoever watches it. */
	final List<String> events = new ArrayList<String>();

	// image viewer
	String imagePath = "noneImageBrowser";
	int imagePage, imageWindow, imageSortType, imageSortDirection;
	boolean imageAutoPlay;
	// document player
	String docPath = "nonePPTPlayer";
	int docPage, docPen, docPointer, docState;
	// video player
	String videoPath = "noneVideoPlayer";
	int videoState = PLAY_STATE_STOPPED, videoPosition, videoDuration, videoVolume = 50, rotation;
	boolean mute, fullScreen;
	// the desktop
	int cursor;
	boolean notesShown;
	final StringBuilder typed = new StringBuilder();

	PrivateChannelService(StandInServer server, int port) throws IOException {
		super("stand-in private channel", port);
		this.server = server;
	}

	private static String text(byte[] utf16) {
		return new String(utf16, StandardCharsets.UTF_16LE).replace("\0", "");
	}

	private synchronized void event(String e) {
		events.add(e);
	}

	private File disk() {
		return new File(server.data.getProperty("disk.folder", "."));
	}

	synchronized void handle(Message m, SocketAddress from) throws IOException {
		int c = m.command;
		if (c == PC_C2S_SCAN_SERVER) {
			int id = m.readU32();
			reply(new Message(PC_S2C_SCAN_SERVER).u32(id).bytes(new byte[] { 1, 0, 0, 127 })
					.bytes(DesktopItems.utf16(server.data.getProperty("server.name", "Stand-in server"))), from);
			return;
		}
		if (c == PC_C2S_QUERY_SERVER_IP) {
			int id = m.readU32();
			String name = text(m.readBytes());
			if (name.equalsIgnoreCase(server.data.getProperty("server.name", "")))
				reply(new Message(PC_S2C_QUERY_SERVER_IP).u32(id).bytes(new byte[] { 1, 0, 0, 127 }), from);
			return;
		}
		String user = text(m.readBytes()); // the user's logon name
		m.readU32(); // the session
		switch (c) {
		case PC_C2S_ARRANGE_WINDOWS:
			event("arrange windows");
			break;
		case PC_C2S_WINDOW_EVENT:
			event("window " + m.readU32() + " " + m.readU32() + " " + m.readU32());
			break;
		case PC_C2S_KEY_EVENT:
			event("key " + m.readU32() + " " + m.readU32());
			break;
		case PC_C2S_REMOTE_OPEN_DOCUMENT: {
			String path = text(m.readBytes());
			event("open " + path);
			int program = m.readU32();
			if (program != 0)
				event("open " + path + " with " + program);
			String lower = path.toLowerCase();
			if (lower.endsWith(".ppt") || lower.endsWith(".pptx") || lower.endsWith(".pdf") || lower.endsWith(".doc")) {
				docPath = path;
				docPage = 0;
				docState = 10; // ready
			} else if (lower.matches(".*\\.(mp4|avi|mkv|mov|mp3|wav|wmv)")) {
				videoPath = path;
				videoState = PLAY_STATE_PLAYING;
				videoPosition = 0;
				videoDuration = 60; // seconds
			} else {
				imagePath = path;
				imageWindow = 0;
			}
			break;
		}
		case PC_C2S_REMOTE_CONTROL_IMAGE_VIEWER_WINDOW: {
			int action = m.readU32();
			m.readBytes();
			int[] p = m.readInts();
			if (action == 1)
				imageWindow = 1;
			else if (action == 2)
				imageWindow = 2;
			else if (action >= 3 && action <= 5)
				imageAutoPlay = action == 3 ? true : action == 4 ? false : !imageAutoPlay;
			else if (action == 6) {
				imageSortType = p[0];
				imageSortDirection = p[1];
			}
			event("image viewer " + action);
			break;
		}
		case PC_C2S_REMOTE_CONTROL_DEMO_DOC: {
			String path = text(m.readBytes());
			int cmd = m.readU32();
			int[] p = m.readInts();
			if (!path.isEmpty())
				docPath = path;
			doc(cmd, p.length > 0 ? p[0] : 0);
			event("document " + cmd + " " + (p.length > 0 ? p[0] : 0));
			break;
		}
		case PC_C2S_REMOTE_CONTROL_VIDEO_PLAYER: {
			String path = text(m.readBytes());
			int cmd = m.readU32();
			int[] p = m.readInts();
			if (!path.isEmpty())
				videoPath = path;
			video(cmd, p.length > 0 ? p[0] : 0);
			event("video " + cmd + " " + (p.length > 0 ? p[0] : 0));
			break;
		}
		case PC_C2S_SET_REMOTE_IMAGE_VIEWER_DISPLAY_PARAM:
			event("display " + m.readU32() + " " + m.readU32() + " " + m.readU32());
			break;
		case PC_C2S_REMOTE_CONTROL_VOICE_NOTE: {
			m.readBytes();
			m.readBytes();
			event("voice note " + m.readU32());
			break;
		}
		case PC_C2S_REMOTE_CONTROL_SYSTEM_COMMAND: {
			int cmd = m.readU32();
			int[] p = m.readInts();
			if (cmd == 2)
				rotation = p[0];
			event("system " + cmd + " " + p[0]);
			break;
		}
		case PC_C2S_MOUSE_EVENT:
			event("mouse " + m.readU32() + " " + m.readU32() + " " + m.readU32() + " " + m.readU32());
			break;
		case PC_C2S_SET_CURSOR:
			cursor = m.readU32();
			event("cursor " + cursor);
			break;
		case PC_C2S_OPEN_ISSUE_WINDOW: {
			m.readU32();
			int flag = m.readU32();
			notesShown = flag == 0 ? true : flag == 1 ? false : !notesShown;
			event("notes " + (notesShown ? "shown" : "hidden"));
			break;
		}
		case PC_C2S_QUERY_CURRENT_PLAYING_PAGE_INFO:
			reply(new Message(PC_S2C_QUERY_CURRENT_PLAYING_PAGE_INFO).u32(m.readU32()).u32(imagePage)
					.bytes(DesktopItems.utf16(imagePath)), from);
			break;
		case PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO:
			reply(new Message(PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_VIDEO_INFO).u32(m.readU32()).u32(0)
					.bytes(DesktopItems.utf16(videoPath)), from);
			break;
		case PC_C2S_QUERY_CURRENT_PLAYING_VIDEO_INFO:
			reply(new Message(PC_S2C_QUERY_CURRENT_PLAYING_VIDEO_INFO).u32(m.readU32()).u32(0)
					.bytes(DesktopItems.utf16(videoPath)).u32(videoDuration).u32(videoPosition).u32(videoState)
					.u32(videoVolume).u32((fullScreen ? 1 : 0) | (mute ? 2 : 0)), from);
			break;
		case PC_C2S_QUERY_STORAGE_DEVICE_INFO: {
			int id = m.readU32();
			File disk = disk();
			int total = (int) (disk.getTotalSpace() >> 20), used = (int) ((disk.getTotalSpace() - disk.getUsableSpace()) >> 20);
			reply(new Message(PC_S2C_QUERY_STORAGE_DEVICE_INFO).u32(id).u32(total).u32(used), from);
			break;
		}
		case PC_C2S_QUERY_CURRENT_DEVICE_INFO: // the user's private disk: its share and account; the password is the user's own
			reply(new Message(PC_S2C_QUERY_CURRENT_DEVICE_INFO).u32(m.readU32()).bytes(DesktopItems.utf16(DesktopItems
					.storageXml(server.data.getProperty("disk.share", ""), user, ""))), from);
			break;
		case PC_C2S_CONVERT_DOC_TO_IMAGE_REQUEST: {
			int id = m.readU32();
			File doc = onDisk(text(m.readBytes()));
			reply(new Message(PC_S2C_CONVERT_DOC_TO_IMAGE).u32(id).u32(1).u32(0).u32(0), from);
			int pages = pages(doc);
			reply(new Message(PC_S2C_CONVERT_DOC_TO_IMAGE).u32(id).u32(4).u32(pages > 0 ? 1 : 0).u32(pages), from);
			break;
		}
		case PC_C2S_CREATE_THUMBNAIL_REQUEST: {
			int id = m.readU32();
			File f = onDisk(text(m.readBytes()));
			reply(new Message(PC_S2C_CREATE_THUMBNAIL).u32(id).u32(1).u32(0), from);
			boolean made = thumbnail(f);
			File[] images = f.listFiles(); // a folder: each of its images
			if (images != null)
				for (File image : images)
					made |= !image.getName().endsWith("_Thumbnailjpg") && thumbnail(image);
			reply(new Message(PC_S2C_CREATE_THUMBNAIL).u32(id).u32(made ? 2 : 3).u32(0), from);
			break;
		}
		case PC_C2S_COPY_RES_REQUEST: {
			int id = m.readU32();
			File src = onDisk(text(m.readBytes())), dst = onDisk(text(m.readBytes()));
			List<String> names = new ArrayList<String>();
			for (String list : new String[] { text(m.readBytes()), text(m.readBytes()) })
				for (String n : list.split("[|;]"))
					if (!n.trim().isEmpty())
						names.add(n.trim());
			reply(new Message(PC_S2C_COPY_RES).u32(id).u32(1).u32(0).u32(names.size()), from);
			int done = 0;
			for (String n : names) {
				copy(new File(src, n), new File(dst, n));
				reply(new Message(PC_S2C_COPY_RES).u32(id).u32(4).u32(++done).u32(names.size()), from);
			}
			reply(new Message(PC_S2C_COPY_RES).u32(id).u32(2).u32(done).u32(names.size()), from);
			break;
		}
		case PC_C2S_COPY_RES_CANCEL:
			event("copy cancelled " + m.readU32());
			break;
		case PC_C2S_KEEP_ALIVE_REQUEST:
			reply(new Message(PC_S2C_KEEP_ALIVE).u32(m.readU32()).u32(1), from);
			break;
		case PC_C2S_QUERY_CURRENT_PLAYING_PPT_INFO:
			reply(new Message(PC_S2C_QUERY_CURRENT_PLAYING_PPT_INFO).u32(m.readU32()).bytes(DesktopItems.utf16(docPath))
					.u32(docPage + 1).u32(docState).u32(0), from);
			break;
		case PC_C2S_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO:
			reply(new Message(PC_S2C_SYNCHRONIZE_CURRENT_PLAYING_PPT_INFO).u32(m.readU32()).u32(docPage + 1).u32(0)
					.bytes(DesktopItems.utf16(docPath)), from);
			break;
		case PC_C2S_SEND_COMPOSITION: {
			String t = text(m.readBytes());
			if (m.readU32() != 0 && typed.length() > 0)
				typed.setLength(typed.length() - 1);
			else
				typed.append(t);
			event("text " + typed);
			break;
		}
		default:
			break;
		}
	}

	/** A path of the server's disk (a leading separator or a share name is relative to its folder). */
	private File onDisk(String path) {
		String p = path.replace('\\', '/');
		while (p.startsWith("/"))
			p = p.substring(1);
		return new File(disk(), p);
	}

	/**
	 * Makes the pages of a document as images beside it, in "name_ext_aiddemo" (1.png, 2.png...): its text, forty
	 * lines a page, black on white. Returns how many pages, 0 when it can't be read.
	 */
	private static int pages(File doc) {
		int dot = doc.getName().lastIndexOf('.');
		if (!doc.isFile() || dot < 0)
			return 0;
		File folder = new File(doc.getParentFile(), doc.getName().substring(0, dot) + "_" + doc.getName().substring(dot + 1) + "_aiddemo");
		try {
			List<String> lines = java.nio.file.Files.readAllLines(doc.toPath(), StandardCharsets.UTF_8);
			folder.mkdirs();
			int pages = Math.max(1, (lines.size() + 39) / 40);
			for (int p = 0; p < pages; p++) {
				java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(600, 800, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = page.createGraphics();
				g.setColor(java.awt.Color.WHITE);
				g.fillRect(0, 0, 600, 800);
				g.setColor(java.awt.Color.BLACK);
				for (int l = p * 40; l < Math.min(lines.size(), p * 40 + 40); l++)
					g.drawString(lines.get(l), 30, 40 + (l - p * 40) * 18);
				javax.imageio.ImageIO.write(page, "png", new File(folder, (p + 1) + ".png"));
				thumbnail(new File(folder, (p + 1) + ".png"));
			}
			return pages;
		} catch (IOException e) {
			return 0;
		}
	}

	/** Makes the image's thumbnail beside it, "name_Thumbnailjpg": a JPEG of 128 pixels at most a side. */
	private static boolean thumbnail(File image) {
		if (!image.isFile())
			return false;
		try {
			java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(image);
			if (in == null)
				return false;
			double scale = Math.min(1.0, 128.0 / Math.max(in.getWidth(), in.getHeight()));
			int w = Math.max(1, (int) (in.getWidth() * scale)), h = Math.max(1, (int) (in.getHeight() * scale));
			java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
			out.createGraphics().drawImage(in.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
			return javax.imageio.ImageIO.write(out, "jpg", new File(image.getPath() + "_Thumbnailjpg"));
		} catch (IOException e) {
			return false;
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] children = from.list();
			if (children != null)
				for (String c : children)
					copy(new File(from, c), new File(to, c));
		} else if (from.isFile()) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The document player's commands 2001 to 2015 (SHProtocol DOC_DEMO_AID_PPT_VIEWER_CMD_*); docPage counts from 0. */
	private void doc(int cmd, int param) {
		switch (cmd) {
		case 2001: docState = 1; docPage = 0; break; // open
		case 2002: docState = 3; docPage = 0; break; // open and run
		case 2003: docState = 3; docPage = param; break; // run from a page
		case 2004: docState = 1; break; // stop running
		case 2005: docPage++; break; // next
		case 2006: docPage = Math.max(0, docPage - 1); break; // previous
		case 2007: docPage = 0; break; // first
		case 2009: docPage = param; break; // go to a page
		case 2010: docPointer = param; break; // pointer
		case 2011: docPen = param; break; // pen colour
		case 2015: docPath = "nonePPTPlayer"; docState = 0; break; // close
		default: break;
		}
	}

	/** The video player's commands 514 to 531 (SHProtocol). */
	private void video(int cmd, int param) {
		switch (cmd) {
		case 514: videoPath = "noneVideoPlayer"; videoState = PLAY_STATE_STOPPED; break; // close
		case 515: videoState = PLAY_STATE_PLAYING; break;
		case 516: videoState = PLAY_STATE_STOPPED; videoPosition = 0; break;
		case 518: videoState = PLAY_STATE_PAUSED; break;
		case 521: videoPosition = 0; event("next video"); break;
		case 522: videoPosition = 0; event("previous video"); break;
		case 525: videoPosition = (int) ((long) videoDuration * param / 1000); break; // seek, per mille
		case 526: mute = false; break;
		case 527: mute = true; break;
		case 529: videoVolume = param; break;
		case 530: fullScreen = true; break;
		case 531: fullScreen = false; break;
		default: break;
		}
	}
}

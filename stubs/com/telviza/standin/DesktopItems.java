/*
 * Part of the stand-in server (see StandInServer): the items of a session's cloud desktop from the data file
 * (catalogs, applications, shortcuts, document nodes, open methods) with their icons, the recycle bin, and their
 * THRdp messages.
 */
package com.telviza.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class DesktopItems {
	static final int SHORTCUT = 1, PROGRAM = 2, DOC_NODE = 3;

	/** An item: its id, title and the numbers that go with it (parent, catalog and type, or type). */
	static final class Item {
		final int id;
		final String title;
		final int[] numbers;

		Item(int id, String title, int... numbers) {
			this.id = id;
			this.title = title;
			this.numbers = numbers;
		}
	}

	final Map<Integer, Item> catalogs, applications, shortcuts, docNodes;
	final List<Item> recycleBin = new ArrayList<Item>();
	private final Properties data;

	DesktopItems(Properties data) {
		this.data = data;
		catalogs = items(data, "catalog.");
		applications = items(data, "application.");
		shortcuts = items(data, "shortcut.");
		docNodes = items(data, "docnode.");
	}

	/** prefix<id> = title, number... */
	private static Map<Integer, Item> items(Properties data, String prefix) {
		Map<Integer, Item> items = new TreeMap<Integer, Item>();
		for (String key : data.stringPropertyNames()) {
			if (!key.startsWith(prefix) || !key.substring(prefix.length()).matches("\\d+"))
				continue;
			String[] f = data.getProperty(key).split(",");
			int[] numbers = new int[f.length - 1];
			for (int i = 1; i < f.length; i++)
				numbers[i - 1] = Integer.parseInt(f[i].trim());
			int id = Integer.parseInt(key.substring(prefix.length()));
			items.put(id, new Item(id, f[0].trim(), numbers));
		}
		return items;
	}

	static byte[] utf16(String s) {
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	Message catalogsMessage() {
		Message m = new Message(SoftHubCommands.SH_S2C_RESOURCE_CATALOGS).u32(catalogs.size());
		for (Item c : catalogs.values())
			m.bytes(utf16(c.title)).u32(c.id).u32(c.numbers[0]);
		return m;
	}

	Message applicationsMessage() {
		Message m = new Message(SoftHubCommands.SH_S2C_APPLICATIONS).u32(applications.size());
		for (Item a : applications.values())
			m.bytes(utf16(a.title)).u32(a.id).u32(a.numbers[0]).u32(a.numbers[1]);
		return m;
	}

	static Message shortcutsMessage(Iterable<Item> shortcuts) {
		List<Item> list = new ArrayList<Item>();
		for (Item s : shortcuts)
			list.add(s);
		Message m = new Message(SoftHubCommands.SH_S2C_SHORTCUTS).u32(list.size());
		for (Item s : list)
			m.bytes(utf16(s.title)).u32(s.id).u32(s.numbers[0]);
		return m;
	}

	/** Document nodes, added (action 0) or removed (1). */
	static Message docNodesMessage(Iterable<Item> nodes, int action) {
		List<Item> list = new ArrayList<Item>();
		for (Item n : nodes)
			list.add(n);
		Message m = new Message(SoftHubCommands.SH_S2C_DOC_NODES).u32(list.size());
		for (Item n : list)
			m.bytes(utf16(n.title)).u32(n.id).u32(n.numbers[0]).u32(action);
		return m;
	}

	/** The icons of items of a kind: a PNG each, a square in the kind's colour. */
	static Message iconsMessage(int kind, Iterable<Item> items) throws IOException {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items)
			list.add(i);
		Message m = new Message(SoftHubCommands.SH_S2C_RESOURCE_ICONS).u32(list.size());
		int color = kind == SHORTCUT ? 0xFF1E88E5 : kind == PROGRAM ? 0xFF43A047 : 0xFFFB8C00;
		for (Item i : list)
			m.u32(kind).u32(i.id).u32(32).u32(32).bytes(png(color));
		return m;
	}

	private static byte[] png(int argb) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		for (int y = 4; y < 28; y++)
			for (int x = 4; x < 28; x++)
				image.setRGB(x, y, argb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	Message defaultOpenMethodsMessage() {
		Map<String, String> methods = new TreeMap<String, String>();
		for (String key : data.stringPropertyNames())
			if (key.startsWith("openmethod."))
				methods.put(key.substring(11), data.getProperty(key).trim());
		Message m = new Message(SoftHubCommands.SH_S2C_DEFAULT_OPEN_METHODS).u32(methods.size());
		for (Map.Entry<String, String> e : methods.entrySet())
			m.bytes(utf16(e.getKey())).u32(Integer.parseInt(e.getValue()));
		return m;
	}

	Message openMethodProgramsMessage() {
		Map<Integer, String> programs = new TreeMap<Integer, String>();
		for (String key : data.stringPropertyNames())
			if (key.startsWith("program."))
				programs.put(Integer.parseInt(key.substring(8)), data.getProperty(key).trim());
		Message m = new Message(SoftHubCommands.SH_S2C_OPEN_METHOD_PROGRAMS).u32(programs.size());
		for (Map.Entry<Integer, String> e : programs.entrySet())
			m.u32(e.getKey()).bytes(utf16(e.getValue()));
		return m;
	}

	/** The desktop's storage. */
	Message storageMessage() {
		return new Message(SoftHubCommands.SH_S2C_ENABLE_OPEN_LOCAL_VDESKTOP).bytes(utf16(storageXml(
				data.getProperty("desktop.storage", ""), data.getProperty("desktop.storage.user", ""),
				data.getProperty("desktop.storage.password", ""))));
	}

	/** A storage: <r> <url/> <userName/> <netpwd/> <intUrl/> <pv/> </r>, a line each (the reader wants it so). */
	static String storageXml(String url, String user, String password) {
		return "<r>\n <url>" + url + "</url>\n <userName>" + user + "</userName>\n <netpwd>" + password
				+ "</netpwd>\n <intUrl>" + url + "</intUrl>\n <pv>15</pv>\n</r>";
	}

	/** The folders virtualised on the client: <i> <n/> <p/> <intp/> <t/> <act/> <pwd/> <dn/> <pv/> <uvdr/> <uar/> </i>... */
	Message foldsMessage() throws IOException {
		StringBuilder xml = new StringBuilder("<r>");
		for (int n = 1; data.getProperty("fold." + n) != null; n++) {
			String[] f = data.getProperty("fold." + n).split(",");
			xml.append("\n<i>\n <n>").append(f[0].trim()).append("</n>\n <p>").append(f[1].trim()).append("</p>\n <intp>")
					.append(f[1].trim()).append("</intp>\n <t>1</t>\n <act>").append(f[2].trim()).append("</act>\n <pwd>")
					.append(encrypt(f[3].trim())).append("</pwd>\n <dn></dn>\n <pv>15</pv>\n <uvdr>0</uvdr>\n <uar>0</uar>\n</i>");
		}
		xml.append("\n</r>");
		return new Message(SoftHubCommands.SH_S2C_FOLD_LOCAL_VIRTUALIZATION_INFO).bytes(utf16(xml.toString()));
	}

	/**
	 * A password as the client's Utils.Encryption_DecodeString reads it: AES of its UTF-16LE (zero-padded), the key
	 * the first 32 bytes of the UTF-16LE upper-case MD5 of the key string, in Base64.
	 */
	static String encrypt(String password) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest("ENCRYPTION_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02X", b & 0xFF));
			byte[] key = new byte[32];
			System.arraycopy(utf16(hex.toString()), 0, key, 0, 32);
			byte[] text = utf16(password);
			byte[] padded = java.util.Arrays.copyOf(text, (text.length + 15) / 16 * 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The next id of the one sequence of the desktop's items (shortcuts and documents, those in the bin too). */
	int nextItemId() {
		int id = 1;
		for (int k : shortcuts.keySet())
			id = Math.max(id, k + 1);
		for (int k : docNodes.keySet())
			id = Math.max(id, k + 1);
		for (Item i : recycleBin)
			id = Math.max(id, i.id + 1);
		return id;
	}

	/** Puts the item in the desktop's storage on the server's disk: a folder, a file, or a shortcut's "title.lnk". */
	void store(Item item, int kind) throws IOException {
		String share = data.getProperty("disk.share", ""), storage = data.getProperty("desktop.storage", "");
		if (!storage.startsWith(share))
			return;
		java.io.File folder = new java.io.File(data.getProperty("disk.folder", "."), storage.substring(share.length()).replace('\\', '/'));
		java.io.File file = new java.io.File(folder, kind == SHORTCUT ? item.title + ".lnk" : item.title);
		folder.mkdirs();
		if (kind == DOC_NODE && item.numbers[0] == 0)
			file.mkdirs();
		else
			file.createNewFile();
	}
}

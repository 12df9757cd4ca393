package com.telviza.rdp.keymapping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A keyboard layout read from a keymap file. Each line: the character as U+XXXX, its scancode (0x.. or decimal)
 * and, optionally, the word shift; '#' starts a comment.
 */
public class KeyCode_FileBased extends KeyCode {
	public KeyCode_FileBased(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int number = 0;
		while ((line = reader.readLine()) != null) {
			number++;
			int hash = line.indexOf('#');
			String[] words = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			if (!words[0].startsWith("U+") || words.length > 3 || (words.length == 3 && !words[2].equals("shift")))
				throw new IOException("keymap line " + number + ": " + line);
			try {
				int character = Integer.parseInt(words[0].substring(2), 16);
				int scancode = Integer.decode(words[1]);
				keys.put(character, new int[] { scancode, words.length == 3 ? 1 : 0 });
			} catch (RuntimeException e) {
				throw new IOException("keymap line " + number + ": " + line);
			}
		}
	}
}

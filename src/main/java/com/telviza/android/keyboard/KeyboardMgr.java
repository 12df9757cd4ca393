/*
 * Maps Android key codes to Windows-style key values and forwards key events to an RDP keyboard.
 * GetKeyChar looks a key code up in keyMapTable, picking one column from the caps, fn and
 * number-mode flags. GetWinKeyMapInfo looks a resulting value up in keyScancodeModifiesKeyMap to
 * get its scancode and modifier flags. Each lookup is memoized in a static HashMap shared by every
 * caller. processKeyEvent takes a separate path that uses neither table: it sends arrow, backspace
 * and enter keys directly, then hands the event's unicode char to a mapper, falling back to a raw
 * unicode send.
 */
package com.telviza.android.keyboard;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyboardMgr {
	/**
	 * Negative values cannot collide with Android key codes, which are non-negative, so callers
	 * can pass these to GetKeyChar as key codes for keys that have no KeyEvent constant used here;
	 * each one appears in column 0 of keyMapTable.
	 */
	public static final int SELF_DEFINE_KEY_HOME = -1;
	public static final int SELF_DEFINE_KEY_END = -2;
	public static final int SELF_DEFINE_KEY_ESC = -3;
	public static final int SELF_DEFINE_KEY_PAGE_UP = -4;
	public static final int SELF_DEFINE_KEY_PAGE_DOWN = -5;

	/**
	 * F1 to F12 use a separate block counting down from -100, so they stay apart from the -1 to -5
	 * navigation codes.
	 */
	public static final int SELF_DEFINE_KEY_F1 = -100;
	public static final int SELF_DEFINE_KEY_F2 = -101;
	public static final int SELF_DEFINE_KEY_F3 = -102;
	public static final int SELF_DEFINE_KEY_F4 = -103;
	public static final int SELF_DEFINE_KEY_F5 = -104;
	public static final int SELF_DEFINE_KEY_F6 = -105;
	public static final int SELF_DEFINE_KEY_F7 = -106;
	public static final int SELF_DEFINE_KEY_F8 = -107;
	public static final int SELF_DEFINE_KEY_F9 = -108;
	public static final int SELF_DEFINE_KEY_F10 = -109;
	public static final int SELF_DEFINE_KEY_F11 = -110;
	public static final int SELF_DEFINE_KEY_F12 = -111;

	// maps each android key code to a windows key char:
	// { keycode, plain, caps, fn, caps+fn, number mode, extra }
	static int[][] keyMapTable = {

	{ KeyEvent.KEYCODE_A, 'a', 'A', '%', 0, '%', 'A' },
			{ KeyEvent.KEYCODE_B, 'b', 'B', '=', 0, '=', 'B' },
			{ KeyEvent.KEYCODE_C, 'c', 'C', '8', 231, '8', 'C' },
			{ KeyEvent.KEYCODE_D, 'd', 'D', '5', 0, '5', 'D' },
			{ KeyEvent.KEYCODE_E, 'e', 'E', '2', 769, '2', 'E' },
			{ KeyEvent.KEYCODE_F, 'f', 'F', '6', 0xA5, '6', 'F' },
			{ KeyEvent.KEYCODE_G, 'g', 'G', '-', '_', '-', 'G' },
			{ KeyEvent.KEYCODE_H, 'h', 'H', '[', '{', '[', 'H' },
			{ KeyEvent.KEYCODE_I, 'i', 'I', '$', 770, '$', 'I' },
			{ KeyEvent.KEYCODE_J, 'j', 'J', ']', '}', ']', 'J' },
			{ KeyEvent.KEYCODE_K, 'k', 'K', '"', '~', '"', 'K' },
			{ KeyEvent.KEYCODE_L, 'l', 'L', '\'', '`', '\'', 'L' },
			{ KeyEvent.KEYCODE_M, 'm', 'M', '>', 0, '>', 'M' },
			{ KeyEvent.KEYCODE_N, 'n', 'N', '<', 771, '<', 'N' },
			{ KeyEvent.KEYCODE_O, 'o', 'O', '(', 0, '(', 'O' },
			{ KeyEvent.KEYCODE_P, 'p', 'P', ')', 0, ')', 'P' },
			{ KeyEvent.KEYCODE_Q, 'q', 'Q', '*', 768, '*', 'Q' },
			{ KeyEvent.KEYCODE_R, 'r', 'R', '3', 0x20AC, '3', 'R' },
			{ KeyEvent.KEYCODE_S, 's', 'S', '4', 0xDF, '4', 'S' },
			{ KeyEvent.KEYCODE_T, 't', 'T', '+', 0xA3, '+', 'T' },
			{ KeyEvent.KEYCODE_U, 'u', 'U', '&', 776, '&', 'U' },
			{ KeyEvent.KEYCODE_V, 'v', 'V', '9', '^', '9', 'V' },
			{ KeyEvent.KEYCODE_W, 'w', 'W', '1', 0, '1', 'W' },
			{ KeyEvent.KEYCODE_X, 'x', 'X', '7', 0xEF00, '7', 'X' },
			{ KeyEvent.KEYCODE_Y, 'y', 'Y', '!', 0xA1, '!', 'Y' },
			{ KeyEvent.KEYCODE_Z, 'z', 'Z', '#', 0, '#', 'Z' },

			{ KeyEvent.KEYCODE_COMMA, ',', '<', '<', '|', ',', ',' },
			{ KeyEvent.KEYCODE_PERIOD, '.', '>', '>', 0x2026, '.', '.' },
			{ KeyEvent.KEYCODE_AT, '@', '0', '0', 0x2022, '0', '@' },
			{ KeyEvent.KEYCODE_SLASH, '/', '?', '?', '\\', '/', '/' },
			{ KeyEvent.KEYCODE_SPACE, ' ', ' ', '\t', '\t', ' ', ' ' },
			{ KeyEvent.KEYCODE_TAB, '\t', '\t', '\t', '\t', '\t', '\t' },

			{ KeyEvent.KEYCODE_0, '0', ')', ')', ')', '0', '0' },
			{ KeyEvent.KEYCODE_1, '1', '!', '!', '!', '1', '1' },
			{ KeyEvent.KEYCODE_2, '2', '@', '@', '@', '2', '2' },
			{ KeyEvent.KEYCODE_3, '3', '#', '#', '#', '3', '3' },
			{ KeyEvent.KEYCODE_4, '4', '$', '$', '$', '4', '4' },
			{ KeyEvent.KEYCODE_5, '5', '%', '%', '%', '5', '5' },
			{ KeyEvent.KEYCODE_6, '6', '^', '^', '^', '6', '6' },
			{ KeyEvent.KEYCODE_7, '7', '&', '&', '&', '7', '7' },
			{ KeyEvent.KEYCODE_8, '8', '*', '*', '*', '8', '8' },
			{ KeyEvent.KEYCODE_9, '9', '(', '(', '(', '9', '9' },

			{ KeyEvent.KEYCODE_GRAVE, '`', '~', '`', '~', '`', '`' },
			{ KeyEvent.KEYCODE_MINUS, '-', '_', '-', '_', '-', '-' },
			{ KeyEvent.KEYCODE_EQUALS, '=', '+', '=', '+', '=', '=' },
			{ KeyEvent.KEYCODE_LEFT_BRACKET, '[', '{', '[', '{', '[', '[' },
			{ KeyEvent.KEYCODE_RIGHT_BRACKET, ']', '}', ']', '}', ']', ']' },
			{ KeyEvent.KEYCODE_BACKSLASH, '\\', '|', '\\', '|', '\\', '\\' },
			{ KeyEvent.KEYCODE_SEMICOLON, ';', ':', ';', ':', ';', ';' },
			{ KeyEvent.KEYCODE_APOSTROPHE, '\'', '"', '\'', '"', '\'', '\'' },

			{ KeyEvent.KEYCODE_STAR, '*', '*', '*', '*', '*', '*' }, // *
			{ KeyEvent.KEYCODE_POUND, '#', '#', '#', '#', '#', '#' }, // #
			{ KeyEvent.KEYCODE_PLUS, '+', '+', '+', '+', '+', '+' }, // +
			{ KeyEvent.KEYCODE_ENTER, '\n', '\n', '\n', '\n', '\n', '\n' }, // enter
			{ KeyEvent.KEYCODE_DEL, 8, 8, 8, 8, 8, 8 }, // backspace
			{ KeyEvent.KEYCODE_SHIFT_LEFT, 16, 16, 16, 16, 16, 16 }, // shift
			{ KeyEvent.KEYCODE_SHIFT_RIGHT, 16, 16, 16, 16, 16, 16 }, // shift
			{ KeyEvent.KEYCODE_SYM, 17, 17, 17, 17, 17, 17 }, // ctrl
			{ KeyEvent.KEYCODE_ALT_LEFT, 18, 18, 18, 18, 18, 18 }, // Left alt
			{ KeyEvent.KEYCODE_ALT_RIGHT, 18, 18, 18, 18, 18, 18 }, // Right alt

			{ KeyEvent.KEYCODE_DPAD_UP, 224, 224, 224, 224, 224, 224 },
			{ KeyEvent.KEYCODE_DPAD_DOWN, 225, 225, 225, 225, 225, 225 },
			{ KeyEvent.KEYCODE_DPAD_LEFT, 226, 226, 226, 226, 226, 226 },
			{ KeyEvent.KEYCODE_DPAD_RIGHT, 227, 227, 227, 227, 227, 227 },

			{ SELF_DEFINE_KEY_HOME, 36, 36, 36, 36, 36, 36 }, // home
			{ SELF_DEFINE_KEY_END, 35, 35, 35, 35, 35, 35 }, // end
			{ SELF_DEFINE_KEY_ESC, 27, 27, 27, 27, 27, 27 }, // escape
			{ SELF_DEFINE_KEY_PAGE_UP, 33, 33, 33, 33, 33, 33 }, // page up
			{ SELF_DEFINE_KEY_PAGE_DOWN, 34, 34, 34, 34, 34, 34 }, // page down

			// F1~F12
			{ SELF_DEFINE_KEY_F1, 112, 112, 112, 112, 112, 112 },
			{ SELF_DEFINE_KEY_F2, 113, 113, 113, 113, 113, 113 },
			{ SELF_DEFINE_KEY_F3, 114, 114, 114, 114, 114, 114 },
			{ SELF_DEFINE_KEY_F4, 115, 115, 115, 115, 115, 115 },
			{ SELF_DEFINE_KEY_F5, 116, 116, 116, 116, 116, 116 },
			{ SELF_DEFINE_KEY_F6, 117, 117, 117, 117, 117, 117 },
			{ SELF_DEFINE_KEY_F7, 118, 118, 118, 118, 118, 118 },
			{ SELF_DEFINE_KEY_F8, 119, 119, 119, 119, 119, 119 },
			{ SELF_DEFINE_KEY_F9, 120, 120, 120, 120, 120, 120 },
			{ SELF_DEFINE_KEY_F10, 121, 121, 121, 121, 121, 121 },
			{ SELF_DEFINE_KEY_F11, 122, 122, 122, 122, 122, 122 },
			{ SELF_DEFINE_KEY_F12, 123, 123, 123, 123, 123, 123 },

			{ KeyEvent.KEYCODE_FORWARD_DEL, 127, 127, 127, 127, 127, 127 }, // delete

			{ KeyEvent.KEYCODE_F1, 112, 112, 112, 112, 112, 112 },
			{ KeyEvent.KEYCODE_F2, 113, 113, 113, 113, 113, 113 },
			{ KeyEvent.KEYCODE_F3, 114, 114, 114, 114, 114, 114 },
			{ KeyEvent.KEYCODE_F4, 115, 115, 115, 115, 115, 115 },
			{ KeyEvent.KEYCODE_F5, 116, 116, 116, 116, 116, 116 },
			{ KeyEvent.KEYCODE_F6, 117, 117, 117, 117, 117, 117 },
			{ KeyEvent.KEYCODE_F7, 118, 118, 118, 118, 118, 118 },
			{ KeyEvent.KEYCODE_F8, 119, 119, 119, 119, 119, 119 },
			{ KeyEvent.KEYCODE_F9, 120, 120, 120, 120, 120, 120 },
			{ KeyEvent.KEYCODE_F10, 121, 121, 121, 121, 121, 121 },
			{ KeyEvent.KEYCODE_F11, 122, 122, 122, 122, 122, 122 },
			{ KeyEvent.KEYCODE_F12, 123, 123, 123, 123, 123, 123 },

	};

	/**
	 * Columns are: 0 the isChar flag, 1 the char code, 2 the scancode, 3 to 5 three modifier flags
	 * (-1 where unset), and 6 the value GetWinKeyMapInfo matches on. Upper and lower case letters
	 * share a scancode and differ only in flags, for example 'A' is 1,1,0 and 'a' is 0,0,1 on
	 * 0x1e. Column 6 repeats for shift (16) and delete (127), two rows each, both with isChar 0.
	 */
	static int[][] keyScancodeModifiesKeyMap = {
	// { isChar flag, char code, scancode, three modifier flags, lookup char }
	{ 1, 'A', 0x1e, 1, 1, 0, 'A' }, { 1, 'B', 0x30, 1, 1, 0, 'B' },
			{ 1, 'C', 0x2e, 1, 1, 0, 'C' }, { 1, 'D', 0x20, 1, 1, 0, 'D' },
			{ 1, 'E', 0x12, 1, 1, 0, 'E' }, { 1, 'F', 0x21, 1, 1, 0, 'F' },
			{ 1, 'G', 0x22, 1, 1, 0, 'G' }, { 1, 'H', 0x23, 1, 1, 0, 'H' },
			{ 1, 'I', 0x17, 1, 1, 0, 'I' }, { 1, 'J', 0x24, 1, 1, 0, 'J' },
			{ 1, 'K', 0x25, 1, 1, 0, 'K' }, { 1, 'L', 0x26, 1, 1, 0, 'L' },
			{ 1, 'M', 0x32, 1, 1, 0, 'M' }, { 1, 'N', 0x31, 1, 1, 0, 'N' },
			{ 1, 'O', 0x18, 1, 1, 0, 'O' }, { 1, 'P', 0x19, 1, 1, 0, 'P' },
			{ 1, 'Q', 0x10, 1, 1, 0, 'Q' }, { 1, 'R', 0x13, 1, 1, 0, 'R' },
			{ 1, 'S', 0x1f, 1, 1, 0, 'S' }, { 1, 'T', 0x14, 1, 1, 0, 'T' },
			{ 1, 'U', 0x16, 1, 1, 0, 'U' }, { 1, 'V', 0x2f, 1, 1, 0, 'V' },
			{ 1, 'W', 0x11, 1, 1, 0, 'W' }, { 1, 'X', 0x2d, 1, 1, 0, 'X' },
			{ 1, 'Y', 0x15, 1, 1, 0, 'Y' }, { 1, 'Z', 0x2c, 1, 1, 0, 'Z' },

			{ 1, 'a', 0x1e, 0, 0, 1, 'a' }, { 1, 'b', 0x30, 0, 0, 1, 'b' },
			{ 1, 'c', 0x2e, 0, 0, 1, 'c' }, { 1, 'd', 0x20, 0, 0, 1, 'd' },
			{ 1, 'e', 0x12, 0, 0, 1, 'e' }, { 1, 'f', 0x21, 0, 0, 1, 'f' },
			{ 1, 'g', 0x22, 0, 0, 1, 'g' }, { 1, 'h', 0x23, 0, 0, 1, 'h' },
			{ 1, 'i', 0x17, 0, 0, 1, 'i' }, { 1, 'j', 0x24, 0, 0, 1, 'j' },
			{ 1, 'k', 0x25, 0, 0, 1, 'k' }, { 1, 'l', 0x26, 0, 0, 1, 'l' },
			{ 1, 'm', 0x32, 0, 0, 1, 'm' }, { 1, 'n', 0x31, 0, 0, 1, 'n' },
			{ 1, 'o', 0x18, 0, 0, 1, 'o' }, { 1, 'p', 0x19, 0, 0, 1, 'p' },
			{ 1, 'q', 0x10, 0, 0, 1, 'q' }, { 1, 'r', 0x13, 0, 0, 1, 'r' },
			{ 1, 's', 0x1f, 0, 0, 1, 's' }, { 1, 't', 0x14, 0, 0, 1, 't' },
			{ 1, 'u', 0x16, 0, 0, 1, 'u' }, { 1, 'v', 0x2f, 0, 0, 1, 'v' },
			{ 1, 'w', 0x11, 0, 0, 1, 'w' }, { 1, 'x', 0x2d, 0, 0, 1, 'x' },
			{ 1, 'y', 0x15, 0, 0, 1, 'y' }, { 1, 'z', 0x2c, 0, 0, 1, 'z' },

			// 0~9
			{ 1, '0', 0x0b, 0, -1, -1, '0' },
			{ 1, '1', 0x02, 0, -1, -1, '1' },
			{ 1, '2', 0x03, 0, -1, -1, '2' },
			{ 1, '3', 0x04, 0, -1, -1, '3' },
			{ 1, '4', 0x05, 0, -1, -1, '4' },
			{ 1, '5', 0x06, 0, -1, -1, '5' },
			{ 1, '6', 0x07, 0, -1, -1, '6' },
			{ 1, '7', 0x08, 0, -1, -1, '7' },
			{ 1, '8', 0x09, 0, -1, -1, '8' },
			{ 1, '9', 0x0a, 0, -1, -1, '9' },

			{ 1, ')', 0x0b, 1, -1, -1, ')' },
			{ 1, '!', 0x02, 1, -1, -1, '!' },
			{ 1, '@', 0x03, 1, -1, -1, '@' },
			{ 1, '#', 0x04, 1, -1, -1, '#' },
			{ 1, '$', 0x05, 1, -1, -1, '$' },
			{ 1, '%', 0x06, 1, -1, -1, '%' },
			{ 1, '^', 0x07, 1, -1, -1, '^' },
			{ 1, '&', 0x08, 1, -1, -1, '&' },
			{ 1, '*', 0x09, 1, -1, -1, '*' },
			{ 1, '(', 0x0a, 1, -1, -1, '(' },

			{ 0, 27, 0x01, -1, -1, -1, 27 }, // ESC
			{ 0, 36, 0x47, -1, -1, -1, 36 }, // HOME
			{ 0, 35, 0x4f, -1, -1, -1, 35 }, // END
			{ 0, 155, 0xd2, -1, -1, -1, 155 }, // insert
			{ 0, 127, 0xd3, -1, -1, -1, 127 }, // delete
			{ 0, 33, 0x49, -1, -1, -1, 33 }, // page up
			{ 0, 34, 0x51, -1, -1, -1, 34 }, // page down

			{ 1, '`', 0x29, 0, -1, -1, '`' },
			{ 1, '-', 0x0c, 0, -1, -1, '-' },
			{ 1, '=', 0x0d, 0, -1, -1, '=' },
			{ 0, 8, 0x0e, -1, -1, -1, 8 }, // backspace
			{ 1, '~', 0x29, 1, -1, -1, '~' },
			{ 1, '_', 0x0c, 1, -1, -1, '_' },
			{ 1, '+', 0x0d, 1, -1, -1, '+' },
			{ 0, 9, 0x0f, -1, -1, -1, 9 }, // tab
			{ 1, '[', 0x1a, 0, -1, -1, '[' },
			{ 1, ']', 0x1b, 0, -1, -1, ']' },
			{ 1, '\\', 0x2b, 0, -1, -1, '\\' },
			{ 1, '{', 0x1a, 1, -1, -1, '{' },
			{ 1, '}', 0x1b, 1, -1, -1, '}' },
			{ 1, '|', 0x2b, 1, -1, -1, '|' },
			{ 0, 20, 0x3a, -1, -1, -1, 20 }, // caps lock
			{ 1, ';', 0x27, 0, -1, -1, ';' },
			{ 1, '\'', 0x28, 0, -1, -1, '\'' },
			{ 0, 10, 0x1c, 0, -1, -1, 10 }, // enter
			{ 1, ':', 0x27, 1, -1, -1, ':' },
			{ 1, '"', 0x28, 1, -1, -1, '"' },
			{ 0, 16, 0x2a, -1, -1, -1, 16 }, // shift
			{ 1, ',', 0x33, 0, -1, -1, ',' },
			{ 1, '.', 0x34, 0, -1, -1, '.' },
			{ 1, '/', 0x35, 0, -1, -1, '/' },
			{ 0, 16, 0x2a, -1, -1, -1, 16 }, // shift
			{ 1, '<', 0x33, 1, -1, -1, '<' },
			{ 1, '>', 0x34, 1, -1, -1, '>' },
			{ 1, '?', 0x35, 1, -1, -1, '?' },
			{ 0, 17, 0x1d, -1, -1, -1, 17 }, // ctrl
			{ 0, 18, 0x38, -1, -1, -1, 18 }, // alt
			{ 0, 32, 0x39, -1, -1, -1, 32 }, // space
			{ 0, 224, 0xc8, -1, -1, -1, 224 }, // up
			{ 0, 225, 0xd0, -1, -1, -1, 225 }, // down
			{ 0, 226, 0xcb, -1, -1, -1, 226 }, // left
			{ 0, 227, 0xcd, -1, -1, -1, 227 }, // right
			{ 0, 144, 0x45, -1, -1, -1, 144 }, // num lock
			{ 0, 127, 0xd3, -1, -1, -1, 127 }, // delete

			// F1~F12
			{ 0, 112, 0x3b, -1, -1, -1, 112 },
			{ 0, 113, 0x3c, -1, -1, -1, 113 },
			{ 0, 114, 0x3d, -1, -1, -1, 114 },
			{ 0, 115, 0x3e, -1, -1, -1, 115 },
			{ 0, 116, 0x3f, -1, -1, -1, 116 },
			{ 0, 117, 0x40, -1, -1, -1, 117 },
			{ 0, 118, 0x41, -1, -1, -1, 118 },
			{ 0, 119, 0x42, -1, -1, -1, 119 },
			{ 0, 120, 0x43, -1, -1, -1, 120 },
			{ 0, 121, 0x44, -1, -1, -1, 121 },
			{ 0, 122, 0x57, -1, -1, -1, 122 },
			{ 0, 123, 0x58, -1, -1, -1, 123 },

	};

	/**
	 * find the key char scancode & modifies info in key scancode map; if more
	 * than one row matches, the one whose flag equals isChar is returned,
	 * otherwise the first one
	 */
	public static int[] GetWinKeyMapInfo(int keyChar, int modifies, int isChar) {
		// Cache key such as "65_0_1"; modifies only separates cache entries, since the scan below
		// compares column 6 alone.
		String key = String.valueOf(keyChar) + "_" + String.valueOf(modifies)
				+ "_" + String.valueOf(isChar);
		int[] rt = null;
		// A hit returns the row stored by an earlier call without scanning the table.
		Object oj = winKeyCharInfoMap.get(key);
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		if (oj == null) {
			int i = 0;
			// Collects the index of every row whose column 6 equals keyChar, so duplicates are all
			// seen before one is chosen.
			for (i = 0; i < keyScancodeModifiesKeyMap.length; i++) {
				if (keyScancodeModifiesKeyMap[i][6] == keyChar) {
					tempList.add(new Integer(i));
				}
			}
			// A single match is cached and returned whatever isChar was passed, e.g. 'A' with
			// isChar 0 still yields the isChar 1 row.
			if (tempList.size() == 1) {
				// only one choice
				rt = keyScancodeModifiesKeyMap[tempList.get(0).intValue()];
				// Stores the table row itself, so cache and table hold the same array; a caller
				// that writes into the result changes the table.
				winKeyCharInfoMap.put(key, rt);
			} else if (tempList.size() > 1) {
				// mulity choices
				rt = keyScancodeModifiesKeyMap[tempList.get(0).intValue()];
				// the first one as default
				for (i = 0; i < tempList.size(); i++) {
					// Walks the matches in table order and keeps the first whose column 0 equals
					// isChar.
					int index = tempList.get(i).intValue();
					if (keyScancodeModifiesKeyMap[index][0] == isChar) {
						rt = keyScancodeModifiesKeyMap[index];
						// Only a match on isChar is cached. For keyChar 16 with isChar 1 neither
						// shift row matches, so the first row is returned uncached and the scan
						// repeats on every such call.
						winKeyCharInfoMap.put(key, rt);
						break;
					}
				}

			} else {
				// no match
				return rt;
			}
		} else {
			// The cache stores int[] in a raw map, so the cast is what restores the row type.
			rt = (int[]) oj;
		}
		// Null when no row has this value in column 6; that outcome is never cached.
		return rt;
	}

	/**
	 * Raw maps shared across all instances. This one maps the string built in GetKeyChar to a
	 * boxed result, and winKeyCharInfoMap maps the GetWinKeyMapInfo key to a table row. Entries
	 * are never removed, so each grows by one per distinct argument combination seen.
	 */
	static HashMap keyMapCacheTalbe = new HashMap();
	static HashMap winKeyCharInfoMap = new HashMap();

	/**
	 * Linear scan; the first row whose column 0 equals keycode decides the result.
	 */
	static int GetKeyCharFromArray(int keycode, boolean capsOn, boolean fnDown,
			boolean numberOn) {

		for (int row = 0; row < keyMapTable.length; row++) {
			if (keyMapTable[row][0] == keycode) {
				// Number mode outranks the other flags, so KEYCODE_A with numberOn gives '%' even
				// if caps and fn are also set.
				if (numberOn) {
					return keyMapTable[row][5];
				} else {
					// Caps together with fn picks column 4. KEYCODE_C gives 231 here, and rows
					// holding 0 in this column return 0, which differs from the -1 used for an
					// unknown key.
					if (capsOn && fnDown) {
						return keyMapTable[row][4];
					} else if (fnDown) {
						return keyMapTable[row][3];
					} else if (capsOn) {
						return keyMapTable[row][2];
					} else {
						return keyMapTable[row][1];
					}
				}

			}
		}
		// No row has this key code; GetKeyChar caches this -1 like any other result.
		return -1;
	}

	/**
	 * get key char, cached per keycode and state
	 */

	public static int GetKeyChar(int keycode, boolean capsOn, boolean fnDown,
			boolean numberOn) {
		// Builds a key such as "29-truefalsefalse". The booleans are joined without separators,
		// but each is "true" or "false", so every flag combination still gives a distinct key.
		StringBuffer key = new StringBuffer();
		key.append(keycode);
		key.append("-");
		key.append(capsOn);
		key.append((fnDown));
		key.append(numberOn);

		Object oj = keyMapCacheTalbe.get(key.toString());
		int rt = -1;
		if (oj == null) {
			// On a miss the computed value is boxed and stored, including -1, so later calls for
			// an unknown key code also skip the scan.
			rt = GetKeyCharFromArray(keycode, capsOn, fnDown, numberOn);
			keyMapCacheTalbe.put(key.toString(), rt);
		} else {
			// The stored value is an Integer from the put above, so the cast matches what is in
			// the map.
			rt = ((Integer) oj).intValue();
		}
		return rt;
	}

	/**
	 * Called from processKeyEvent after a unicode send; the body is empty, so that call changes no
	 * state.
	 */
	private void resetModifierKeys() {
	}

	/**
	 * Each manager owns one RdpKeyboard; every send in processKeyEvent goes through it.
	 */
	protected final RdpKeyboard rdpKb = new RdpKeyboard();
	/**
	 * Tried first for every event's unicode char, before the raw unicode fallback.
	 */
	IUnicodeKBMapper unicodeKbMapper = new UnicodeToEnKBMapper();

	/**
	 * Sends the special keys of the given KeyEvent and maps its unicode char
	 * to the rdp keyboard
	 * 
	 * @param kv
	 *            The KeyEvent to process
	 * @param down
	 *            Indicates whether the key is pressed or released.
	 * @return A boolean value indicating whether we were able to process this
	 *         event or not.
	 */

	public boolean processKeyEvent(KeyEvent kv, boolean down) {
		// Meta state is read once and passed to getUnicodeChar, so shift and similar modifiers
		// shape the char handed to the mapper.
		int keyCode = kv.getKeyCode();
		int metaState = kv.getMetaState();
		// Arrow keys, backspace and enter get a dedicated RdpKeyboard call. Each case breaks, and
		// other key codes skip the switch entirely.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			rdpKb.sendKey83(down);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			rdpKb.sendKey84(down);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			rdpKb.sendKey79(down);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rdpKb.sendKey89(down);
			break;
		case KeyEvent.KEYCODE_DEL:
			rdpKb.sendKey15(down);
			break;
		case KeyEvent.KEYCODE_ENTER:
			rdpKb.sendKey43(down);
			break;
		}
		// Runs for every key, including those sent in the switch above. KeyEvent.getUnicodeChar
		// returns 0 for keys with no printable char, so arrows reach the mapper as 0.
		int unicodeChar = kv.getUnicodeChar(metaState);
		boolean returnValue = unicodeKbMapper
				.unicodeToRdpKeyboard(rdpKb, unicodeChar, down);
		// sendUnicode is only reached when the mapper rejected the char and the keyboard supports
		// unicode. In that case the result is true; otherwise it is the mapper's result.
		if (!returnValue) {
			if (rdpKb.isUnicodeKeyboardSupported()) {
				rdpKb.sendUnicode(unicodeChar);
				// Runs only after a successful fallback send, between sendUnicode and marking the
				// event handled.
				resetModifierKeys();
				returnValue = true;
			}
		}
		// False means neither the mapper nor the unicode fallback handled the char, even if the
		// switch above already sent a key.
		return returnValue;

	}

}

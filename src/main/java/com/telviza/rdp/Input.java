package com.telviza.rdp;

import com.telviza.android.keyboard.KeyboardMgr;

import java.util.ArrayList;
import java.util.HashMap;

import trunhoo.awt.event.KeyEvent;

/**
 * Turns key events into scancode input for the session: the modifiers that a key needs (ctrl 0x80 and alt 0x200
 * of the event, shift when the character takes it) go down before it and up after it.
 */
public class Input {
	static final int RDP_INPUT_SYNCHRONIZE = 0;
	static final int RDP_INPUT_SCANCODE = 4;
	static final int KBD_FLAG_EXT = 0x0100;
	static final int KBD_FLAG_DOWN = 0x4000;
	static final int KBD_FLAG_UP = 0x8000;
	static final int SCANCODE_SHIFT = 0x2a, SCANCODE_CTRL = 0x1d, SCANCODE_ALT = 0x38, SCANCODE_CAPS = 0x3a;
	static final int CAPS_LOCK_TOGGLE = 4;

	private static boolean capsLockOn = false;

	protected final Rdp rdp;
	/** For each key down, the modifiers sent down with it. */
	private final HashMap<Integer, ArrayList<Integer>> held = new HashMap<Integer, ArrayList<Integer>>();

	public final KeyAdapter keyAdapter = new KeyAdapter();

	public Input(Rdp rdp) {
		this.rdp = rdp;
	}

	/** Event time in milliseconds. */
	public static int getTime() {
		return (int) System.currentTimeMillis();
	}

	public static boolean capsIsLockOn() {
		return capsLockOn;
	}

	/** Lets go of every key still down. */
	public synchronized void lostFocus() {
		for (Integer scancode : new ArrayList<Integer>(held.keySet()))
			release(scancode);
	}

	/** Tells the session the state of the lock keys. */
	public void gainedFocus() {
		rdp.sendInput(getTime(), RDP_INPUT_SYNCHRONIZE, capsLockOn ? CAPS_LOCK_TOGGLE : 0, 0, 0);
	}

	public void triggerReadyToSend() {
		gainedFocus();
	}

	/** {scancode, 1 when shift goes with it}, or null for a key the session has no scancode for. */
	protected int[] scancodeOf(KeyEvent e) {
		int[] row = KeyboardMgr.GetWinKeyMapInfo(e.getKeyCode(), e.getModifiers(), e.getIsChar());
		return row == null ? null : new int[] { row[2], row[3] == 1 ? 1 : 0 };
	}

	private void sendKey(int scancode, boolean up) {
		int flags = up ? KBD_FLAG_UP : KBD_FLAG_DOWN;
		if (scancode > 0x7f)
			flags |= KBD_FLAG_EXT;
		rdp.sendInput(getTime(), RDP_INPUT_SCANCODE, flags, scancode & 0x7f, 0);
	}

	private synchronized void press(KeyEvent e) {
		int[] key = scancodeOf(e);
		if (key == null || held.containsKey(key[0]))
			return;
		ArrayList<Integer> modifiers = new ArrayList<Integer>();
		if ((e.getModifiers() & 0x80) != 0 && key[0] != SCANCODE_CTRL)
			modifiers.add(SCANCODE_CTRL);
		if ((e.getModifiers() & 0x200) != 0 && key[0] != SCANCODE_ALT)
			modifiers.add(SCANCODE_ALT);
		if (key[1] == 1)
			modifiers.add(SCANCODE_SHIFT);
		for (int m : modifiers)
			sendKey(m, false);
		sendKey(key[0], false);
		held.put(key[0], modifiers);
		if (key[0] == SCANCODE_CAPS)
			capsLockOn = !capsLockOn;
	}

	private synchronized void release(int scancode) {
		ArrayList<Integer> modifiers = held.remove(scancode);
		if (modifiers == null)
			return;
		sendKey(scancode, true);
		for (int i = modifiers.size() - 1; i >= 0; i--)
			sendKey(modifiers.get(i), true);
	}

	public class KeyAdapter {
		public void myKeyPressed(KeyEvent e) {
			press(e);
		}

		public void myKeyReleased(KeyEvent e) {
			int[] key = scancodeOf(e);
			if (key != null)
				release(key[0]);
		}
	}
}

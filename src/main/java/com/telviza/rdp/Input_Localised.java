package com.telviza.rdp;

import com.telviza.android.WHDesktopCanvas;
import com.telviza.rdp.keymapping.KeyCode_FileBased;

import trunhoo.awt.event.KeyEvent;

/** Input in the user's keyboard layout: the keymap's keys first, the US layout of KeyboardMgr for the rest. */
public class Input_Localised extends Input {
	private final KeyCode_FileBased keys;

	public Input_Localised(WHDesktopCanvas canvas, Rdp rdp, KeyCode_FileBased keys) {
		super(rdp);
		this.keys = keys;
	}

	@Override
	protected int[] scancodeOf(KeyEvent e) {
		int[] key = keys != null && e.getIsChar() == 1 ? keys.get(e.getKeyCode()) : null;
		return key != null ? key : super.scancodeOf(e);
	}
}

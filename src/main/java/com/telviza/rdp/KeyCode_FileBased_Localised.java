package com.telviza.rdp;

import com.telviza.rdp.keymapping.KeyCode_FileBased;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The keymap of the user's locale, from a stream (an asset) or a file. */
public class KeyCode_FileBased_Localised extends KeyCode_FileBased {
	public KeyCode_FileBased_Localised(InputStream in) throws IOException {
		super(in);
	}

	public KeyCode_FileBased_Localised(String path) throws IOException {
		this(new FileInputStream(path));
	}
}

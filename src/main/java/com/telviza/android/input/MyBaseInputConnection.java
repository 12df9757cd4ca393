/*
 * Input connection that turns soft-keyboard actions into remote key and composition messages
 * instead of editing local text. When the target view's class is exactly InputImageView, Enter,
 * Delete, space and committed text go to WHRemoteControlAty.myRemoteControlAty. For any other
 * view, committed text is encoded and sent through the application's remote desktop channel.
 * backSpaceFlg goes out as a 0/1 byte with each composition and is cleared by
 * deleteSurroundingText and finishComposingText.
 */
package com.telviza.android.input;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.melvavan.android.WHApplication;
import com.telviza.android.InputImageView;
import com.telviza.android.Utils;
import com.telviza.android.WHRemoteControlAty;

import java.io.UnsupportedEncodingException;

public class MyBaseInputConnection extends BaseInputConnection {
	View myTargetView = null;
	public boolean backSpaceFlg = false;

	public MyBaseInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		myTargetView = targetView;
	}

	/**
	 * Returns true for every event, so each key counts as consumed even when nothing is sent. Only
	 * key-down Enter, and Delete (sent as an empty composition with byte 1), on an exact
	 * InputImageView produce a message.
	 */
	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (myTargetView.getClass().equals(InputImageView.class)) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					WHRemoteControlAty.myRemoteControlAty
							.PrivateChannelSendKeyEvent(13, 4);
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					WHRemoteControlAty.myRemoteControlAty
							.PrivateChannelSendComposition("", 1);
				}
			}
		}
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		backSpaceFlg = false;
		return false;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		if (myTargetView.getClass().equals(InputImageView.class)) {
			// Only a lone space matches; it goes out as key event 32 instead of composition text,
			// and only for InputImageView targets.
			if (text.toString().compareToIgnoreCase(" ") == 0) {
				WHRemoteControlAty.myRemoteControlAty
						.PrivateChannelSendKeyEvent(32, 4);
				return true;
			}
		}
		return myCommitText(text.toString());
	}

	@Override
	public boolean finishComposingText() {
		backSpaceFlg = false;
		return false;
	}

	@Override
	public boolean setSelection(int start, int end) {
		return false;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		return false;
	}

	/**
	 * Example: "A" encodes to 41 00, then gets the 00 00 terminator, giving 4 bytes. Returns true
	 * even when encoding fails.
	 */
	public boolean myCommitText(String tx) {
		byte strbytes_temp[] = null;
		try {
			strbytes_temp = tx.getBytes("UTF-16LE");
			if (strbytes_temp == null) {
				return false;
			}
			// UTF-16LE text followed by a two-byte terminator
			byte strbytes[] = new byte[strbytes_temp.length + 2];
			System.arraycopy(strbytes_temp, 0, strbytes, 0, strbytes_temp.length);
			strbytes[strbytes.length - 1] = 0x00;
			strbytes[strbytes.length - 2] = 0x00;
			byte backSpaceValue = 0;
			if (backSpaceFlg == true) {
				backSpaceValue = 1;
			}
			if (myTargetView.getClass().equals(InputImageView.class)) {
				WHRemoteControlAty.myRemoteControlAty
						.PrivateChannelSendComposition(tx, backSpaceValue);
			} else {
				WHApplication.myApplication.remoteDesktopCanvasMgr.softhubChannel
						.nativeSendCompositionStringToServer(strbytes,
								backSpaceValue);
			}
		}catch (UnsupportedEncodingException e) {
			Utils.showErrorMessage(myTargetView.getContext(),
					"UnsupportedEncodingException");
		}
		return true;
	}

}

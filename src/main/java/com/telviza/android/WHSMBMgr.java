package com.telviza.android;

import com.melvavan.android.WHApplication;

import java.nio.charset.StandardCharsets;

/** Opens documents of the server's disks: on the server through the private channel, or on this device. */
public class WHSMBMgr {
	public static WHSMBMgr mySMBMgr = null;

	public WHSMBMgr() {
		mySMBMgr = this;
	}

	/** Opens the document on the server with the program given (0: its default). */
	public static void RemoteOpenDocument(String path, int programID) {
		WHExplorerAty.explorerAty.privateChannel.RemoteOpenDocument(path, programID);
	}

	/** A command to the server's document player (page, play, pen, pointer...) for the document. */
	public static void DocDemoRemoteControlByPrivateChannel(String path, int cmd, int param) {
		WHExplorerAty.explorerAty.privateChannel.DocDemoRemoteControl(cmd, path, param);
	}

	/** Asks the server where the desktop item stands, to open it on this device. */
	public void openLocalRequestFromMyDesktop(String title) {
		byte[] name = (title + "\0").getBytes(StandardCharsets.UTF_16LE);
		WHApplication.myApplication.remoteDesktopCanvasMgr.softhubChannel.nativeUIOpenShortcutOnClientEndRequest(name,
				name.length);
	}

	/** The server's answer: on success the path of the item (UTF-16LE), which the explorer opens. */
	public void OpenShortcutOnClientEndResponse(int rtCode, int itemID, int resType, byte[] pBuffer) {
		final WHLocalVDesktop desktop = WHLocalVDesktop.whLocalVDesktop;
		if (rtCode != 0 || WHExplorerAty.explorerAty == null || desktop == null)
			return;
		final String path = new String(pBuffer, StandardCharsets.UTF_16LE).replace("\0", "");
		desktop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				desktop.OpenInExplorer(null, path);
			}
		});
	}
}

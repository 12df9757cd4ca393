/*
 * A timer task that, on each run, asks the application's remote desktop canvas manager to perform
 * its open-keyboard check.
 */
package com.telviza.android;

import com.melvavan.android.WHApplication;

import java.util.TimerTask;

public class OpenKeyboardTimerTask extends TimerTask {

	public void run() {
		WHApplication wha = WHApplication.myApplication;
		wha.remoteDesktopCanvasMgr.OpenKeyboardTimerCheck();
	}

}

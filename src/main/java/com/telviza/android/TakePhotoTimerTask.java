/*
 * A timer task that, on each run, calls ExeTakePhotoTimerTask on the static
 * WHExplorerAty.explorerAty instance.
 */
package com.telviza.android;

import java.util.TimerTask;

class TakePhotoTimerTask extends TimerTask {

	public void run() {
		WHExplorerAty.explorerAty.ExeTakePhotoTimerTask();
	}
	
}

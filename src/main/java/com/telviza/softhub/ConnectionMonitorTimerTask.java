/*
 * Timer task that, on each run, returns to the main activity with a network-error message once
 * more than 40 seconds (40000 ms) have passed since ISO.lastPacketTime, but only if
 * WHDesktopCanvas.telvizaIniOk is set.
 */
package com.telviza.softhub;

import com.melvavan.android.R;
import com.telviza.android.WHDesktopCanvas;
import com.telviza.rdp.ISO;

import java.util.TimerTask;

public class ConnectionMonitorTimerTask extends TimerTask {

	@Override
	public void run() {
		 long timestamp = System.currentTimeMillis();
		 
		 if ((timestamp - ISO.lastPacketTime) > 40000) {
			if(WHDesktopCanvas.telvizaIniOk)
			{
				WHDesktopCanvas.gSofthubCanvas.returnToMainActivity(WHDesktopCanvas.gSofthubCanvas.getContext().getString(R.string.winfoxNetworkException));
			}
		}
	}
}

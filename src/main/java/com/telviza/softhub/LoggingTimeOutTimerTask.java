/*
 * Timer task that, when run, reports initialisation completion to the desktop canvas with code 2,
 * whereas the calls in SHChannel pass 1.
 */
package com.telviza.softhub;

import com.telviza.android.WHDesktopCanvas;

import java.util.TimerTask;

public class LoggingTimeOutTimerTask extends TimerTask 
{
	@Override
	public void run() 
	{
		WHDesktopCanvas.gSofthubCanvas.telvizaIniCompleted(2);
	}
}

package com.telviza.android;

import java.util.Timer;

/** The timers of automatic recording and photographing, periods in seconds (WHGlobal). */
public class WHTimerTaskManager {
	private static Timer audioRecordTimer;
	private static Timer takePhotoTimer;

	public static synchronized void StartAudioRecordTimer() {
		StopAudioRecordTimer();
		audioRecordTimer = new Timer();
		long period = WHGlobal.autoAudioRecordPeriod * 1000L;
		audioRecordTimer.schedule(new AudioRecordTimerTask(), 0, period);
	}

	public static synchronized void StopAudioRecordTimer() {
		if (audioRecordTimer != null) {
			audioRecordTimer.cancel();
			audioRecordTimer = null;
		}
	}

	public static synchronized void StartTakePhotoTimer() {
		StopTakePhotoTimer();
		takePhotoTimer = new Timer();
		long period = WHGlobal.autoTakePhotoPeriod * 1000L;
		takePhotoTimer.schedule(new TakePhotoTimerTask(), period, period);
	}

	public static synchronized void StopTakePhotoTimer() {
		if (takePhotoTimer != null) {
			takePhotoTimer.cancel();
			takePhotoTimer = null;
		}
	}
}

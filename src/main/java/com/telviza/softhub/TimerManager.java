package com.telviza.softhub;

import java.util.Timer;

/** The session's timers: the logon time-out, and the watch on the connection. */
public class TimerManager {
	/** How long the desktop has to report ready after the connection. */
	static long LOGON_TIMEOUT_MS = 60000;
	static final long MONITOR_PERIOD_MS = 5000;

	private static Timer timeOutTimer;
	private static Timer monitorTimer;

	/** In LOGON_TIMEOUT_MS, unless stopped before, the logon fails. */
	public static synchronized void StartTimeOutTimer() {
		StopTimeOutTimer();
		timeOutTimer = new Timer();
		timeOutTimer.schedule(new LoggingTimeOutTimerTask(), LOGON_TIMEOUT_MS);
	}

	public static synchronized void StopTimeOutTimer() {
		if (timeOutTimer != null) {
			timeOutTimer.cancel();
			timeOutTimer = null;
		}
	}

	/** Checks the connection every MONITOR_PERIOD_MS. */
	public static synchronized void StartConnectionMonitorTimer() {
		StopConnectionMonitorTimer();
		monitorTimer = new Timer();
		monitorTimer.schedule(new ConnectionMonitorTimerTask(), MONITOR_PERIOD_MS, MONITOR_PERIOD_MS);
	}

	public static synchronized void StopConnectionMonitorTimer() {
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer = null;
		}
	}
}

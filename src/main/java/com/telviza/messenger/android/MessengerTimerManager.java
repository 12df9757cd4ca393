package com.telviza.messenger.android;

import java.util.Timer;
import java.util.TimerTask;

/** The timer of the message waiting for the server's acknowledgement. */
public class MessengerTimerManager {
	static final long SEND_TIMEOUT_MS = 5000;

	private static Timer sendTimer;

	public static synchronized void StartMessageSendTimeOutTimer(final int messageID) {
		StopMessageSendTimeOutTimer();
		sendTimer = new Timer();
		sendTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				FriendMessageActivity chat = MessengerGlobal.currentFriendMessageActivity;
				if (chat != null)
					chat.messageSendTimeoutNotify(messageID);
			}
		}, SEND_TIMEOUT_MS);
	}

	public static synchronized void StopMessageSendTimeOutTimer() {
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
	}
}

/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/** Hands each player event to the registered handlers as a message whose data holds "event". */
public class EventHandler {
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerTimeChanged = 0x10b;

	private static final EventHandler instance = new EventHandler();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	synchronized void callback(int event) {
		for (Handler h : handlers) {
			Message msg = Message.obtain(h);
			Bundle b = new Bundle();
			b.putInt("event", event);
			msg.setData(b);
			h.sendMessage(msg);
		}
	}
}

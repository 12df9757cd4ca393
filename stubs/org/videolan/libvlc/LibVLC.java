/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * The player: playIndex starts an item of the media list; time runs while it plays, a TimeChanged event every
 * 500 ms, EndReached at its length.
 */
public class LibVLC {
	private static final int TICK_MS = 500;
	private static LibVLC instance;

	private final Handler clock = new Handler(Looper.getMainLooper());
	private MediaList mediaList = new MediaList();
	private Media current;
	private boolean playing;
	private long time;
	private long startedAt;
	private int hardwareAcceleration;
	private boolean initialised;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing)
				return;
			if (current.length > 0 && getTime() >= current.length) {
				time = current.length;
				playing = false;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
				return;
			}
			EventHandler.getInstance().callback(EventHandler.MediaPlayerTimeChanged);
			clock.postDelayed(this, TICK_MS);
		}
	};

	public static synchronized LibVLC getInstance() {
		if (instance == null)
			instance = new LibVLC();
		return instance;
	}

	public void init() throws LibVlcException {
		initialised = true;
	}

	public boolean isInitialised() {
		return initialised;
	}

	public static String PathToURI(String path) {
		return path.contains("://") ? path : Uri.fromFile(new java.io.File(path)).toString();
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	public void detachSurface() {
	}

	public void detachSubtitlesSurface() {
	}

	public void stopDebugBuffer() {
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
	}

	public int getHardwareAcceleration() {
		return hardwareAcceleration;
	}

	public void setHardwareAcceleration(int mode) {
		hardwareAcceleration = mode;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized boolean isSeekable() {
		return current != null && current.length > 0;
	}

	public synchronized void play() {
		if (current == null || playing)
			return;
		startedAt = System.currentTimeMillis() - time;
		playing = true;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
		clock.postDelayed(tick, TICK_MS);
	}

	public synchronized void pause() {
		if (!playing)
			return;
		time = getTime();
		playing = false;
		clock.removeCallbacks(tick);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
	}

	public synchronized void stop() {
		boolean wasActive = playing || time > 0;
		playing = false;
		time = 0;
		clock.removeCallbacks(tick);
		if (wasActive)
			EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	public synchronized long getTime() {
		return playing ? System.currentTimeMillis() - startedAt : time;
	}

	public synchronized void setTime(long ms) {
		time = Math.max(0, ms);
		startedAt = System.currentTimeMillis() - time;
	}

	public synchronized long getLength() {
		return current == null ? 0 : current.length;
	}

	public synchronized void setMediaList() {
		mediaList = new MediaList();
	}

	public synchronized MediaList getMediaList() {
		return mediaList;
	}

	public synchronized void playIndex(int index) {
		stop();
		current = mediaList.get(index);
		play();
	}

	public void closeAout() {
	}

	public void clearBuffer() {
	}

	public synchronized void destroy() {
		stop();
		current = null;
		initialised = false;
	}
}

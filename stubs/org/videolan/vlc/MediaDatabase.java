/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.vlc;

/** The player's media library; the project only asks for the instance at start. */
public class MediaDatabase {
	private static MediaDatabase instance;

	public static synchronized MediaDatabase getInstance() {
		if (instance == null)
			instance = new MediaDatabase();
		return instance;
	}
}

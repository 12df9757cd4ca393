/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** One media item: its location and its length in ms (0 when it can't be read). */
public class Media {
	final String location;
	final long length;

	public Media(LibVLC libVLC, String location) {
		this.location = location;
		long ms = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (location.startsWith("http"))
				retriever.setDataSource(location, new HashMap<String, String>());
			else
				retriever.setDataSource(location.startsWith("file://") ? location.substring(7) : location);
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d != null)
				ms = Long.parseLong(d);
		} catch (RuntimeException e) {
			ms = 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		length = ms;
	}
}

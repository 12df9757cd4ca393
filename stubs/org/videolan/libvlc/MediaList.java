/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
	private final ArrayList<Media> items = new ArrayList<Media>();

	public synchronized void add(Media media) {
		items.add(media);
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized void clear() {
		items.clear();
	}

	synchronized Media get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
}

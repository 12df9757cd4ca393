/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {
	/** The player, initialised again after destroy(). */
	public static LibVLC getLibVlcInstance() throws LibVlcException {
		LibVLC instance = LibVLC.getInstance();
		if (!instance.isInitialised())
			instance.init();
		return instance;
	}
}

/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= 9;
	}
}

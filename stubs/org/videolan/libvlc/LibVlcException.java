/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibVlcException(String message) {
		super(message);
	}
}

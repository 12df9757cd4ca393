/* Plain stand-in for the libvlc media player (not served for the JVM): a player that keeps its media list, state,
 * time, length and volume, and sends the events the project handles. The length comes from Android's
 * MediaMetadataRetriever. */
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}

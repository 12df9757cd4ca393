/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt;

import trunhoo.awt.image.BufferedImage;

/** Draws into the pixels of one BufferedImage. */
public class Graphics {
	private final BufferedImage target;

	public Graphics(BufferedImage target) {
		this.target = target;
	}
}

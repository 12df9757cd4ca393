/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt.image;

import trunhoo.awt.Graphics;
import trunhoo.awt.Image;

/** An image held as ARGB ints, row by row. */
public class BufferedImage extends Image {
	private final int width;
	private final int height;
	private final int type;
	private final int[] pixels;

	public BufferedImage(int width, int height, int type) {
		this.width = width;
		this.height = height;
		this.type = type;
		pixels = new int[width * height];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Graphics getGraphics() {
		return new Graphics(this);
	}

	/** A copy of the rectangle (x, y, w, h). */
	public BufferedImage getSubimage(int x, int y, int w, int h) {
		BufferedImage sub = new BufferedImage(w, h, type);
		for (int row = 0; row < h; row++)
			System.arraycopy(pixels, (y + row) * width + x, sub.pixels, row * w, w);
		return sub;
	}
}

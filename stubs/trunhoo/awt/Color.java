/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt;

public class Color {
	public static final Color WHITE = new Color(0xFFFFFF);
	public static final Color RED = new Color(0xFF0000);
	public static final Color GREEN = new Color(0x00FF00);
	public static final Color BLUE = new Color(0x0000FF);

	private final int argb;

	public Color(int rgb) {
		argb = 0xFF000000 | rgb;
	}

	public int getRGB() {
		return argb;
	}
}

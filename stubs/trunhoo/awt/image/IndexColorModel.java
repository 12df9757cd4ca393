/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt.image;

/** A palette: index to ARGB colour. */
public class IndexColorModel {
	private final int[] argb;

	public IndexColorModel(int[] rgb) {
		argb = new int[rgb.length];
		for (int i = 0; i < rgb.length; i++)
			argb[i] = 0xFF000000 | rgb[i];
	}

	public int getRGB(int index) {
		return argb[index & 0xFF];
	}
}

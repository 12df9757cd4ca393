/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt;

public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

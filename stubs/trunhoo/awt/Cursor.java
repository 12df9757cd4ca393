/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt;

public class Cursor {
	public static final int DEFAULT_CURSOR = 0;
	private static final Cursor[] predefined = new Cursor[14];

	private final int type;

	private Cursor(int type) {
		this.type = type;
	}

	public static synchronized Cursor getPredefinedCursor(int type) {
		if (predefined[type] == null)
			predefined[type] = new Cursor(type);
		return predefined[type];
	}

	public static Cursor getDefaultCursor() {
		return getPredefinedCursor(DEFAULT_CURSOR);
	}
}

/* Small replacement of the AWT-like trunhoo.awt library (not served anywhere): the members this project calls. */
package trunhoo.awt.event;

/** A key event: id 401 pressed, 402 released; isChar is 1 for a typed character, 0 for a special key. */
public class KeyEvent {
	public static final int KEY_PRESSED = 401;
	public static final int KEY_RELEASED = 402;

	private final int id;
	private final long when;
	private final int modifiers;
	private final int keyCode;
	private final char keyChar;
	private final int isChar;

	public KeyEvent(Object source, int id, long when, int modifiers, int keyCode, char keyChar, int isChar) {
		this.id = id;
		this.when = when;
		this.modifiers = modifiers;
		this.keyCode = keyCode;
		this.keyChar = keyChar;
		this.isChar = isChar;
	}

	public int getModifiers() {
		return modifiers;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public char getKeyChar() {
		return keyChar;
	}

	public int getIsChar() {
		return isChar;
	}
}

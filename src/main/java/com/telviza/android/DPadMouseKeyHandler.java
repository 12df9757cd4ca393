package com.telviza.android;

import android.graphics.PointF;
import android.os.Handler;
import android.view.KeyEvent;

/**
 * The D-pad as a mouse: the arrows move the pointer, faster while held, the centre is the left button; other
 * keys go to the remote desktop.
 */
class DPadMouseKeyHandler {
	private final WHCanvasAty activity;
	private final MouseMover mover;
	private int direction = -1;

	DPadMouseKeyHandler(WHCanvasAty activity, Handler handler) {
		this.activity = activity;
		mover = new MouseMover(activity, handler);
	}

	boolean onKeyDown(int keyCode, KeyEvent evt) {
		WHDesktopCanvas canvas = activity.whCanvas;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (direction != keyCode) {
				direction = keyCode;
				float x = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
				float y = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : 0;
				mover.start(x, y, new Panner.VelocityUpdater() {
					public boolean updateVelocity(PointF p, long interval) {
						p.x *= 1.1f;
						p.y *= 1.1f;
						return true;
					}
				});
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return canvas.processPointerEvent(canvas.mouseX, canvas.mouseY, 0, 0, true);
		default:
			return canvas.processLocalKeyEvent(keyCode, evt);
		}
	}

	boolean onKeyUp(int keyCode, KeyEvent evt) {
		WHDesktopCanvas canvas = activity.whCanvas;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			direction = -1;
			mover.stop();
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return canvas.processPointerEvent(canvas.mouseX, canvas.mouseY, 1, 0, false);
		default:
			return canvas.processLocalKeyEvent(keyCode, evt);
		}
	}
}

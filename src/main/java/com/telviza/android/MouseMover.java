/*
 * A Panner task that moves the remote pointer by its current velocity and reposts itself every 50
 * ms until the canvas rejects the move or the velocity updater reports that motion has ended.
 */
package com.telviza.android;

import android.os.Handler;
import android.os.SystemClock;

class MouseMover extends Panner {

	public MouseMover(WHCanvasAty act, Handler hand) {
		super(act, hand);
	}

	public void run() {
		long now = SystemClock.uptimeMillis();
		long elapsed = now - lastSent;
		lastSent += elapsed;
		// Velocity is expressed per 50 ms tick, so dt scales it to the real delay; for example 100
		// ms elapsed gives dt 2, and a velocity x of 5 moves the pointer 10 pixels.
		double dt = elapsed / 50.0;

		WHDesktopCanvas rdpCanvas = activity.whCanvas;
		if (rdpCanvas.processPointerEvent(
				(int) (rdpCanvas.mouseX + velocity.x * dt),
				(int) (rdpCanvas.mouseY + velocity.y * dt), 2, 0, false)) {
			// Motion continues only while the pointer event succeeds and updateVelocity returns
			// true; either failure ends the loop through stop().
			if (updater.updateVelocity(velocity, elapsed))
				handler.postDelayed(this, 50);
			else
				stop();
		} else
			stop();
	}
}

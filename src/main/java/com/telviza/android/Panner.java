package com.telviza.android;

import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;

/** Pans the canvas at a velocity (pixels per 50 ms) that the updater changes until it says stop. */
class Panner implements Runnable {
	interface VelocityUpdater {
		/** Changes the velocity for the time passed; false when the motion has ended. */
		boolean updateVelocity(PointF velocity, long interval);
	}

	WHCanvasAty activity;
	Handler handler;
	PointF velocity = new PointF();
	long lastSent;
	VelocityUpdater updater;

	Panner(WHCanvasAty activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	void start(float xv, float yv, VelocityUpdater updater) {
		stop();
		velocity.set(xv, yv);
		this.updater = updater;
		lastSent = SystemClock.uptimeMillis();
		handler.postDelayed(this, 50);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	public void run() {
		long now = SystemClock.uptimeMillis();
		long elapsed = now - lastSent;
		lastSent = now;
		double dt = elapsed / 50.0;
		if (activity.whCanvas.pan((int) (velocity.x * dt), (int) (velocity.y * dt))
				&& updater.updateVelocity(velocity, elapsed))
			handler.postDelayed(this, 50);
		else
			stop();
	}
}

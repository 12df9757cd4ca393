package com.telviza.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** An input mode driven by gestures: touches go to a gesture detector that calls this listener. */
abstract class AbstractGestureInputHandler extends GestureDetector.SimpleOnGestureListener implements AbstractInputHandler {
	protected final WHCanvasAty activity;
	protected final GestureDetector gestures;

	AbstractGestureInputHandler(WHCanvasAty activity) {
		this.activity = activity;
		gestures = new GestureDetector(activity, this);
	}

	public boolean onTouchEvent(MotionEvent evt) {
		return gestures.onTouchEvent(evt);
	}

	public boolean onTrackballEvent(MotionEvent evt) {
		return false;
	}
}

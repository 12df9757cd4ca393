/*
 * Gesture callbacks for the pointer: onDown clears the recorded fling velocity and onFling stores
 * it in public fields for other code to read. A long press sets a static flag that is only ever
 * set here, never cleared. Single and double taps are forwarded to the static DocImageViewerAty
 * instance only while WHGlobal.lastActiveClass is that activity; otherwise they are dropped. Every
 * callback that returns a value returns true, so the detector treats each gesture as handled.
 */
package com.telviza.android;

import android.view.MotionEvent;

import com.telviza.android.docimageviewer.DocImageViewerAty;

public class MouseGestureDetectorListener extends
		android.view.GestureDetector.SimpleOnGestureListener {
	public float myVelocityX = 0;
	public float myVelocityY = 0;
	public static boolean LongPressFlg = false;
	/**
	 * Returning true from onDown is required for the detector to go on reporting flings and taps
	 * for this gesture.
	 */
	public boolean onDown(MotionEvent event) {
		myVelocityX = 0;
		myVelocityY = 0;
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		myVelocityX = velocityX;
		myVelocityY = velocityY;
		return true;
	}

	public void onLongPress(MotionEvent e) {
		LongPressFlg = true;
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (WHGlobal.lastActiveClass == DocImageViewerAty.class){
			DocImageViewerAty.myDocImgViewAty.myOnSingleTapConfirmed(e);
		}
		return true;
	}

	public boolean onDoubleTap(MotionEvent e) {
		if (WHGlobal.lastActiveClass == DocImageViewerAty.class){
			DocImageViewerAty.myDocImgViewAty.myOnDoubleTap(e);
		}
		return true;
	}

}

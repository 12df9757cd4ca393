/*
 * Declares the callbacks an input handler answers: touch, trackball, key-down and key-up events,
 * each returning a boolean, plus a description and a name.
 */
package com.telviza.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

abstract interface AbstractInputHandler {
  abstract boolean onTouchEvent(MotionEvent evt);
  abstract boolean onTrackballEvent(MotionEvent evt);
  abstract boolean onKeyDown(int keyCode, KeyEvent evt);
  abstract boolean onKeyUp(int keyCode, KeyEvent evt);
  abstract CharSequence getHandlerDescription();
  abstract String getName();
}

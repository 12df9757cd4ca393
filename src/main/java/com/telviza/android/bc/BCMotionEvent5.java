/*
 * Returns the event's actual pointer count via MotionEvent.getPointerCount.
 */
package com.telviza.android.bc;

import android.view.MotionEvent;

public class BCMotionEvent5 implements IBCMotionEvent {

  public int getPointerCount(MotionEvent evt) {
    return evt.getPointerCount();
  }

}

/*
 * Reports one pointer for every event, never reading the event itself.
 */
package com.telviza.android.bc;

import android.view.MotionEvent;

class BCMotionEvent4 implements IBCMotionEvent {

  public int getPointerCount(MotionEvent evt) {
    return 1;
  }

}

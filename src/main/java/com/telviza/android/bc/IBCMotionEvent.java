/*
 * Contract for reading how many pointers a MotionEvent carries.
 */
package com.telviza.android.bc;

import android.view.MotionEvent;

public interface IBCMotionEvent {

  public int getPointerCount(MotionEvent evt);

}

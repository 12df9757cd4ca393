/*
 * No-op scale detector: every span, focus, factor and time getter returns 0, isInProgress is
 * always false, and onTouchEvent reports each event as consumed without reading it, so no scale
 * gesture is ever detected.
 */
package com.telviza.android.bc;

import android.view.MotionEvent;

class DummyScaleGestureDetector implements IBCScaleGestureDetector {

    public float getCurrentSpan() {
        return 0;
    }

    public long getEventTime() {
        return 0;
    }

    public float getFocusX() {
        return 0;
    }

    public float getFocusY() {
        return 0;
    }

    public float getPreviousSpan() {
        return 0;
    }

    public float getScaleFactor() {
        return 0;
    }

    public long getTimeDelta() {
        return 0;
    }

    public boolean isInProgress() {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}

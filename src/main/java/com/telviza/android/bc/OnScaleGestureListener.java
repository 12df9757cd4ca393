/*
 * Callbacks for a scale gesture's begin, each scale step and end, each given the detector.
 */
package com.telviza.android.bc;

public interface OnScaleGestureListener {

    public boolean onScale(IBCScaleGestureDetector detector);

    public boolean onScaleBegin(IBCScaleGestureDetector detector);

    public void onScaleEnd(IBCScaleGestureDetector detector);

}

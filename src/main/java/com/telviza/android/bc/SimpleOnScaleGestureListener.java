/*
 * Default scale listener to extend: onScaleBegin returns true, onScale returns false and
 * onScaleEnd does nothing, so subclasses override only the callbacks they need.
 */
package com.telviza.android.bc;

public class SimpleOnScaleGestureListener implements OnScaleGestureListener{

    @Override
    public boolean onScale(IBCScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(IBCScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(IBCScaleGestureDetector detector) {
    }

}

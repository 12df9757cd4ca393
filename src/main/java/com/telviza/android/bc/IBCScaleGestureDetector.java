package com.telviza.android.bc;

/** A detector of pinch gestures, handed to the scale listeners. */
interface IBCScaleGestureDetector {
}

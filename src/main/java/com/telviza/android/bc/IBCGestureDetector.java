/*
 * Factory contract for creating a GestureDetector from a context and gesture listener.
 */
package com.telviza.android.bc;

import android.content.Context;
import android.view.GestureDetector;

public interface IBCGestureDetector {

    GestureDetector createGestureDetector(Context context,
            GestureDetector.OnGestureListener listener);

}

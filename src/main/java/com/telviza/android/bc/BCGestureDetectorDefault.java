/*
 * Implements IBCGestureDetector by building a standard platform GestureDetector from the given
 * context and listener, with nothing else configured.
 */
package com.telviza.android.bc;

import android.content.Context;
import android.view.GestureDetector;

public class BCGestureDetectorDefault implements IBCGestureDetector {

    public GestureDetector createGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
        return new GestureDetector(context, listener);
    }

}

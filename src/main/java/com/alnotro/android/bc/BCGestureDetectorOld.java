/*
 * Supplies a GestureDetector built from the listener alone, leaving the given context unused, to
 * satisfy the IBCGestureDetector interface.
 */
package com.alnotro.android.bc;

import android.content.Context;
import android.view.GestureDetector;

import com.telviza.android.bc.IBCGestureDetector;

public class BCGestureDetectorOld implements IBCGestureDetector
{

	@Override
	public GestureDetector createGestureDetector(Context context,
			GestureDetector.OnGestureListener listener) {
		return new GestureDetector(listener);
	}

}

/*
 * Reports long-press haptic feedback as not performed and leaves the view untouched.
 */
package com.alnotro.android.bc;

import android.view.View;

import com.telviza.android.bc.IBCHaptic;

class BCHapticOld implements IBCHaptic {
	public boolean performLongPressHaptic(View v) {
		return false;
	}
}

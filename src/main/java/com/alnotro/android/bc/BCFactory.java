package com.alnotro.android.bc;

import com.telviza.android.bc.BCHapticDefault;
import com.telviza.android.bc.BCMotionEvent5;
import com.telviza.android.bc.IBCHaptic;
import com.telviza.android.bc.IBCMotionEvent;

/** Hands out the implementations of the platform features that differ between Android versions. */
public class BCFactory {
	private static final BCFactory instance = new BCFactory();
	private final IBCHaptic haptic = new BCHapticDefault();
	private final IBCMotionEvent motionEvent = new BCMotionEvent5();

	public static BCFactory getInstance() {
		return instance;
	}

	public IBCHaptic getBCHaptic() {
		return haptic;
	}

	public IBCMotionEvent getBCMotionEvent() {
		return motionEvent;
	}
}

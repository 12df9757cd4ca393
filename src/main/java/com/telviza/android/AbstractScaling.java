package com.telviza.android;

/** How the remote desktop is scaled on the screen, and the input modes that go with it. */
abstract class AbstractScaling {
	abstract float getScale();

	abstract boolean isValidInputMode(int mode);
}

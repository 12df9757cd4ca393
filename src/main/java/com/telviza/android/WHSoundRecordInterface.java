/*
 * Declares one query, getMaxAmplitude, returning an int for implementers to supply.
 */
package com.telviza.android;

public interface WHSoundRecordInterface {
	int getMaxAmplitude();
}

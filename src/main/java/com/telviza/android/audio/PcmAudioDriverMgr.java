/*
 * Hands out a new LocalAdpcmDriver for each requested WaveFormat.
 */
package com.telviza.android.audio;

import com.telviza.rdp.audio.AudioDriver;
import com.telviza.rdp.audio.IAudioDriverMgr;
import com.telviza.rdp.audio.WaveFormat;

public class PcmAudioDriverMgr implements IAudioDriverMgr {

	@Override
	public  AudioDriver create(WaveFormat wf) {
		 LocalAdpcmDriver pDriver = new LocalAdpcmDriver(wf);
		return pDriver;
	}

}

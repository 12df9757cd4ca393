/*
 * Plays raw PCM audio described by a WaveFormat through an Android AudioTrack in streaming mode.
 * write(byte[]) calls waveOutOpen first, which on first use builds the track, starts a PlayThread
 * draining mWriteQueue into it and starts playback; waveOutClose tears all of this down, and a
 * later write reopens it.
 */
package com.telviza.android.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.telviza.rdp.audio.AdpcmDriver;
import com.telviza.rdp.audio.WaveFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalAdpcmDriver extends AdpcmDriver{

	private AudioTrack mAudioTrack = null;
	private boolean deviceOpen = false;
	Thread mPlayThread;
	private LinkedBlockingQueue mWriteQueue;
	/**
	 * These 16-bit stereo defaults stay for sample sizes other than 8 or 16 and channel counts
	 * other than 1 or 2.
	 */
	int encoding = AudioFormat.ENCODING_PCM_16BIT;
	int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
	public LocalAdpcmDriver(WaveFormat wf) {
		super(wf);
		
		if (wf.getBitsPerSample() == 16)
			encoding = AudioFormat.ENCODING_PCM_16BIT;
		else if (wf.getBitsPerSample() == 8)
			encoding = AudioFormat.ENCODING_PCM_8BIT;
		
		if (wf.getChannels() == 1)
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		else if (wf.getChannels() == 2)
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		mWriteQueue = new LinkedBlockingQueue();
	}

	
	private class PlayThread extends Thread {
		
		@Override
		public void run() {
			try {
				while (true) {
					// take blocks until a buffer is queued; the interrupt from waveOutClose ends
					// the loop.
					ByteBuffer bytebuffer = (ByteBuffer)mWriteQueue.take();
					byte[] audioSreamBuffer = bytebuffer.array();
			    	mAudioTrack.write(audioSreamBuffer, 0, audioSreamBuffer.length);
				}
			} catch (InterruptedException e) {
				
			}
		}
	}

	@Override
	public boolean waveOutOpen() {
		if (!deviceOpen) {
			// The track buffer is ten times the platform minimum for this rate, channel layout and
			// encoding.
			int iMinBufSize = AudioTrack.getMinBufferSize(wf.getSamplesPerSec(),
					channelConfig,
				encoding) * 10;
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					wf.getSamplesPerSec(),
					channelConfig,
					encoding,
					iMinBufSize, AudioTrack.MODE_STREAM);
			mPlayThread = new PlayThread();
			mPlayThread.start();
			// The flag makes repeated calls, such as one per write, return without rebuilding the
			// track.
			deviceOpen = true;
			mAudioTrack.play();
		}
		return true;			
	}
	
	@Override
	public void waveOutClose()
	{
		try {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		deviceOpen = false;
		if (mPlayThread != null) {
			mPlayThread.interrupt();
			// Joining after the interrupt ensures the thread has left its loop before the queue is
			// cleared and the reference dropped.
			mPlayThread.join();
			mWriteQueue.clear();
			mPlayThread = null;
		}
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void waveOutVolume(int left, int right) {
	}

	@Override
	public void write(short[] s, int offs, int size) {
	}


	@Override
	public void write(byte[] data, int offs, int size) {
		waveOutOpen();
		mAudioTrack.write(data, offs, size);
	}

}

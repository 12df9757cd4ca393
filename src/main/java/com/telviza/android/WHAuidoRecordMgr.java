package com.telviza.android;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * One static recorder, so only one recording runs at a time.
 */
public class WHAuidoRecordMgr {
	
	private static MediaRecorder mRecorder;
	private static String mFileName;
	
	static
	{
		mRecorder = null;
		mFileName = null;
	}
	
	public static void startNewRecordTask(String mNewFileName)
	{		
		// Any running recording is stopped and released before the new file name is set.
		stopRecording();
		mFileName = mNewFileName;
		startRecording();
	}
	
	/**
	 * 启动录音过程	 
	 */
	private static void startRecording()
	{		    
       	mRecorder = new MediaRecorder();            
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);        
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } 
        catch (IOException e) {
        }

        mRecorder.start();
	}
	
	/**
	 * 中止录音过程
	 */
	public static void stopRecording() 
	{
		if (mRecorder != null)
		{
	        mRecorder.stop();
	        mRecorder.release();
	        mRecorder = null;
		}
	}

	
}

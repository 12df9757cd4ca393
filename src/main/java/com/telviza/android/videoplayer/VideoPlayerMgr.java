/*
 * Wraps one LibVLC instance that every VideoPlayerMgr shares through a static field. myIni creates
 * it once and must run before playback. The playback and query methods do nothing, or return 0 or
 * false, while the instance is null or stopingFlg is set. myVLCClear and myVLCClear88 tear the
 * instance down and null it, after which myIni has to run again.
 */
package com.telviza.android.videoplayer;

import android.os.Handler;
import android.view.Surface;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.vlc.util.VLCInstance;

public class VideoPlayerMgr{
	private static LibVLC mLibVLC = null;
	/**
	 * Holds the acceleration mode the instance had before myIni changed it.
	 */
	private int mPreviousHardwareAccelerationMode;
	private int savedIndexPosition = -1;
	private String mLocation;
	Media rtspmedia ;

	public void attachSurface(Surface surface, IVideoPlayer player) {
			mLibVLC.attachSurface(surface, player);
	}

	public boolean myIni() {
		if (mLibVLC == null) {
			try {
				mLibVLC = VLCInstance.getLibVlcInstance();
			} catch (LibVlcException e) {
				e.printStackTrace();
				return false;
			}
			mLibVLC.stopDebugBuffer();
			mLibVLC.eventVideoPlayerActivityCreated(true);
			mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
			mLibVLC.setHardwareAcceleration(2);
			mLibVLC.eventVideoPlayerActivityCreated(true);
		}
		return true;
	}
	
	boolean stopingFlg = false;
	public boolean isPlaying(){
		 return  ((mLibVLC!=null) && (!stopingFlg )) ? mLibVLC.isPlaying() : false ;
		 }
	
	public void pause(){ 
		if ((mLibVLC!=null) && (!stopingFlg )) {
			    mLibVLC.pause();
		}				
		}
	
	public void play(){
		if ((mLibVLC!=null) && (!stopingFlg )){
			mLibVLC.play();
		}
	}
	
	/**
	 * Like isSeekable, this checks only for a null instance and ignores stopingFlg.
	 */
	public void stop(){
		if (mLibVLC!=null) {
			mLibVLC.stop();
		}
	}
	
	public long  getTime(){
		return ((mLibVLC!=null) && (!stopingFlg ))  ? mLibVLC.getTime():0;
		}
	
	public long getLength() {
		return ((!stopingFlg ) && (mLibVLC!=null) ) ? mLibVLC.getLength():0;
	}
	
	
	/**
	 * Stops current playback and replaces the media list with a new one holding this location,
	 * then plays the index of the entry just added.
	 */
	public void playUrl(String myUrl ) {
		if ((!stopingFlg ) && (mLibVLC!=null) ) {
			mLibVLC.stop();
			mLocation = LibVLC.PathToURI(myUrl);
			mLibVLC.setMediaList();
			rtspmedia = new Media(mLibVLC, mLocation);
			mLibVLC.getMediaList().add(rtspmedia);
			savedIndexPosition = mLibVLC.getMediaList().size() - 1;
			mLibVLC.playIndex(savedIndexPosition);
		}
			
		}
	
	public void setTime(long myTime) {
		if ((!stopingFlg ) && (mLibVLC!=null) ) {
			mLibVLC.setTime(myTime);
		}
		}

	public void detachSurface() {
		if ((mLibVLC!=null) && (!stopingFlg ))
			mLibVLC.detachSurface();
		
	}

	public void myClearCurrentPlayTask(Handler mHandler) {
		myVLCClear(mHandler);
		
	}

	/**
	 * Removes mHandler from the event handler first, so it receives no further player events. Any
	 * exception during teardown is swallowed, and mLibVLC is nulled only if destroy completes.
	 */
	public void myVLCClear(Handler mHandler) {
		if (mLibVLC != null) {
			try{
			mLibVLC.pause();
			EventHandler em = EventHandler.getInstance();
			em.removeHandler(mHandler);
			mLibVLC.eventVideoPlayerActivityCreated(false);
			mLibVLC.closeAout();
            mLibVLC.detachSurface();
			mLibVLC.stopDebugBuffer();
			mLibVLC.stop();
			mLibVLC.clearBuffer();
			mLibVLC.destroy();
			mLibVLC = null;
			}catch(Exception ee){
				ee.getMessage();
			}
			stopingFlg = false;
		}
	}

	public boolean isSeekable() {
		return  mLibVLC==null ? false:mLibVLC.isSeekable();  }
	
	public void myVLCClear88(){
		if (mLibVLC != null) {
			// Raised for the duration of the teardown, so the guarded methods return defaults
			// instead of using a half-released instance.
			stopingFlg = true;
			EventHandler.getInstance();
			mLibVLC.eventVideoPlayerActivityCreated(false);
			if (mLibVLC.isPlaying()) {
			    mLibVLC.pause();
			}
			mLibVLC.stop();
			mLibVLC.getMediaList().clear();
			mLibVLC.stopDebugBuffer();
			mLibVLC.clearBuffer();
			mLibVLC.closeAout();
	        mLibVLC.detachSurface();
	        mLibVLC.detachSubtitlesSurface();
			mLibVLC.destroy();
			mLibVLC = null;
			stopingFlg = false;
		}
	}
}

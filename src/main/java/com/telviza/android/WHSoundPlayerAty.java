/*
 * Plays one audio file named by the intent's "srcPath" extra, with an optional "title" extra, and
 * starts playback as soon as it is created. A single button moves between the STOPPED, PLAYING and
 * PAUSED states through startPlaying, pausePlaying and resumePlaying, and the close button stops
 * and finishes. While playing, playProgressCheckRunnable polls the player once a second to move
 * the seek bar, and releasing the bar seeks the player. stopPlaying cancels the poll before
 * releasing the player, so the next startPlaying builds a new MediaPlayer.
 */
package com.telviza.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;

import java.io.IOException;

public class WHSoundPlayerAty extends Activity {
	String audiofilePath;
	SeekBar mProgressBar = null;
	TextView  playerTextTitle;
	ImageView playOrPauseIconImg;
	ImageView exitPlayIconImg;
	
    public Handler handler=new Handler();
	private MediaPlayer mPlayer;
	/**
	 * Elapsed whole seconds, e.g. a position of 65400 ms gives 65.
	 */
	private int timeCount = 0;
	private enum MediaPlayerState{STOPPED,PLAYING,PAUSED};
	MediaPlayerState playState=MediaPlayerState.STOPPED;
	Runnable playProgressCheckRunnable=new Runnable(){
		@Override
		public void run() { 
			timeCount=mPlayer.getCurrentPosition()/1000 ;
		    mProgressBar.setProgress(mPlayer.getCurrentPosition());
			handler.postDelayed(this, 1000);
		}};
	void startPlayProgressCheck(){
		timeCount = 0;
	    mProgressBar.setProgress(0);
	    // The maximum is the duration in milliseconds, so progress values and seekTo positions
	    // share one unit.
	    mProgressBar.setMax(mPlayer.getDuration());
		handler.postDelayed(playProgressCheckRunnable, 1000);		
	}	
	void stopPlayProgressCheck(){
		handler.removeCallbacks(playProgressCheckRunnable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audiofilePath=getIntent().getStringExtra("srcPath");
		String title=getIntent().getStringExtra("title");
		setRequestedOrientation(4); //SCREEN_ORIENTATION_SENSOR
		setContentView(R.layout.sound_player_layout);
		mProgressBar=(SeekBar)findViewById(R.id.voiceIssueProgressBar);
		mProgressBar.setOnSeekBarChangeListener(seekBarListener);
		playerTextTitle=(TextView)findViewById(R.id.playerTextTitle);	
		if(title!=null)playerTextTitle.setText(title);
		playOrPauseIconImg=(ImageView)findViewById(R.id.playOrPauseIconImg);
		playOrPauseIconImg.setImageResource(R.drawable.soundpause);
		playOrPauseIconImg.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(playState==MediaPlayerState.STOPPED){
					startPlaying();
				}
				else if(playState==MediaPlayerState.PLAYING){
					pausePlaying();
				}
				else if(playState==MediaPlayerState.PAUSED) {
					resumePlaying();
				}
			}});	
		exitPlayIconImg=(ImageView)findViewById(R.id.exitPlayIconImg);
		exitPlayIconImg.setImageResource(R.drawable.playerclose48x48);
		exitPlayIconImg.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				stopPlaying();
				finish();
			}});
		startPlaying();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the poll and releases the player when the screen goes away; otherwise the
		// runnable would keep reading a player that is no longer there.
		stopPlaying();
	}
	private void stopPlaying() {
		stopPlayProgressCheck();
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			playState=MediaPlayerState.STOPPED;
			playOrPauseIconImg.setImageResource(R.drawable.soundplayer);
		}
	}

	private void resumePlaying() {
		if (playState==MediaPlayerState.PAUSED && mPlayer != null ){
			mPlayer.start();
			playState=MediaPlayerState.PLAYING;
			playOrPauseIconImg.setImageResource(R.drawable.soundpause);
		}
	}
	private void pausePlaying() {
		if (playState==MediaPlayerState.PLAYING && mPlayer != null ){
			mPlayer.pause();
			playState=MediaPlayerState.PAUSED;
			playOrPauseIconImg.setImageResource(R.drawable.soundplayer);
		}
	}
	private void startPlaying() {
		if(playState==MediaPlayerState.PLAYING) return;
			boolean startOk=false;
			// A player left over from a failed start is reset and reused; after stopPlaying it is
			// null, so a fresh one gets both listeners.
			if (mPlayer != null) {
				mPlayer.reset();
			} else {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mProgressBar.setProgress(0);
						stopPlaying();
						refreshStatus();
					}
				});
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						stopPlaying();
						refreshStatus();
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener.
						return true;
					}});
			}
			String errorMsg="";
			try {
				mPlayer.setDataSource(audiofilePath);
				mPlayer.prepare();
				mPlayer.start();
				startOk=true;
				playState=MediaPlayerState.PLAYING;
				playOrPauseIconImg.setImageResource(R.drawable.soundpause);
				startPlayProgressCheck();
			} catch (IOException e) {
				errorMsg=e.getMessage();
			} catch (IllegalArgumentException e){
				errorMsg=e.getMessage();
			} catch (SecurityException e){
				errorMsg=e.getMessage();
			}catch (IllegalStateException e) { 
				errorMsg=e.getMessage(); 
			} 
			// A failure before start succeeds leaves playState unchanged and shows the exception
			// message in a toast.
			if(!startOk){
				Toast.makeText(this, "播放异常！msg="+errorMsg, Toast.LENGTH_SHORT).show();
			}
	}
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//设置当前播放器的播放时间
			if (mPlayer != null) {
				// Seeks only when the user lets go of the thumb; moves made while dragging do
				// nothing.
				mPlayer.seekTo(seekBar.getProgress());
			}
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		
		}
	};

	void refreshStatus(){}
}

/*
 * Plays the children of one folder item as a looping playlist, choosing audio or video mode for
 * each item by its file ending and driving playback through a shared player manager. Player events
 * update a seconds-based seek bar and time labels, and video dimensions reported by the player
 * resize the SurfaceView on the main thread. Audio items instead show a cover read from the file's
 * ID3v2 tag and a lyric view fed from a same-named lyric file, which is copied over SMB into a
 * local cache folder. When the activity is destroyed, a video item's position is saved into a
 * bounded history in SharedPreferences, and the next play of that video resumes from it. onCreate
 * must run first: it binds the views, the manager and the item lists, and registers the event
 * handler that onDestroy removes.
 */
package com.telviza.android.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.android.DensityUtil;
import com.telviza.android.Utils;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.mp3.Mp3ReadId3v2;
import com.telviza.smb.WHExplorerItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.vlc.util.WeakHandler;

/**
 * Implementing IVideoPlayer lets the player call setSurfaceSize with the decoded frame size and
 * sample aspect ratio.
 */
public class VideoPlayerAty extends Activity implements IVideoPlayer {

	/**
	 * Separates path from position in each history string, for example "/v/a.mp4####125" for 125
	 * seconds into "/v/a.mp4".
	 */
	private static final String PLAYING_INFO_TAG = "####";
	/**
	 * History entries are stored under the keys "0" to "19", with the newest entry at "0".
	 */
	private static final int MAX_HISTORY_PLAYING_INFO_COUNT = 20;

	/**
	 * 15 * 1024 = 15360 bytes, the same count the lyric copy loop passes to read.
	 */
	private static final int BUFFER_SIZE = 15 * 1024;

	private static final int OVERLAY_INFINITE = 3600000;
	private static final int OVERLAY_TIMEOUT = 4000;

	private static final int FADE_OUT_INFO = 4;
	private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
	private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;

	/** Overlay management */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * Sample aspect ratio numerator and denominator from setSurfaceSize; changeSurfaceSize scales
	 * the video width by their quotient.
	 */
	private int mSarNum;
	private int mSarDen;


	/**
	 * Set in onCreate and reset to null in myVLCClear, so getMainContex returns null once the
	 * player has been closed.
	 */
	public static Context instance = null;
	public static Context getMainContex() 
	{
		return instance;
	}
	/**
	 * Main-thread handler that myVLCClear posts myExit to; showControlView empties its queue and
	 * sends it message 0, which only reaches super.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives libVLC events after onCreate registers it with EventHandler.getInstance();
	 * onDestroy unregisters it. The event type comes from the bundle key "event", not from
	 * msg.what.
	 */
	class VideoEventHandler extends WeakHandler<VideoPlayerAty> {

		public VideoEventHandler(VideoPlayerAty owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {

			VideoPlayerAty activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				// The seek bar counts whole seconds, so a length of 5,400,000 ms gives a maximum
				// of 5400.
				mySeconds = (int) (myVideoPlayerMgrInstance.getLength() / 1000);
				mySeekBar.setMax(mySeconds);
				int ctime = (int) (myVideoPlayerMgrInstance.getTime() / 1000);
				// When the length is not yet known (0), the bar stays at the start rather than
				// taking a position it cannot show.
				if (mySeconds > 0)
					mySeekBar.setProgress(ctime);
				else
					mySeekBar.setProgress(0);
				videoTotalTimeText.setText(FormatMiss(myVideoPlayerMgrInstance.getLength())); 
				// seekProgresslayout is the waiting indicator that playvideo and a finished seek
				// drag make visible; playback starting hides it.
				if (seekProgresslayout.getVisibility() == View.VISIBLE) {
					seekProgresslayout.setVisibility(View.INVISIBLE);
				}
				break;

			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				//播放暂停
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				//播放结束
				break;
			case EventHandler.MediaPlayerEndReached:
				// Wraps to the first item, so with 3 children index 2 becomes 0 and the playlist
				// loops without end.
				currentPlayIndex = currentPlayIndex + 1;
				if (currentPlayIndex > currentParentItem.childArray
						.size() - 1) {
					currentPlayIndex = 0;
				}
				playvideo();

				break;
			case EventHandler.MediaPlayerTimeChanged:
				//TimeChanged 
				if (mySeekBar.getMax()== 0) {

					int seconds = (int) (myVideoPlayerMgrInstance
							.getLength() / 1000);
					mySeekBar
							.setMax(seconds);
					videoTotalTimeText.setText(FormatMiss(myVideoPlayerMgrInstance
							.getLength()));
				}
				// lastPlayTime holds the seek target in ms; a tick whose time differs from it
				// means playback has moved and the waiting indicator can go.
				if (lastPlayTime != myVideoPlayerMgrInstance
						.getTime()) {
					if (seekProgresslayout.getVisibility() == View.VISIBLE)
						seekProgresslayout
								.setVisibility(View.INVISIBLE);
				}

				videoCurrentTimeText.setText(FormatMiss(myVideoPlayerMgrInstance
						.getTime()));
				// Setting progress also fires onProgressChanged, which rewrites the current-time
				// label from the bar value.
				int currenttime = (int) (myVideoPlayerMgrInstance
						.getTime() / 1000);
				mySeekBar
						.setProgress(currenttime);

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	/**
	 * SURFACE_SIZE is a message code for mHandler, whereas the SURFACE_* values from 0 to 6 below
	 * are scaling modes held in mCurrentSize.
	 */
	private static final int SURFACE_SIZE = 3;
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Scaling mode that changeSurfaceSize switches on; best fit keeps the aspect ratio inside the
	 * screen.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;
	/**
	 * Bit mask set in onCreate as 16 / bytes-per-pixel - 1; the buffer width is rounded up to a
	 * multiple of mask + 1.
	 */
	private int mSurfaceAlign;
	/**
	 * Static with a weak owner, so queued messages do not hold the activity; it runs
	 * changeSurfaceSize on the main thread for setSurfaceSize and also carries the lyric and cover
	 * runnables.
	 */
	private static class VideoPlayerHandler extends WeakHandler<VideoPlayerAty> {
		public VideoPlayerHandler(VideoPlayerAty owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerAty activity = getOwner();
			if(activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}
	private final Handler mHandler = new VideoPlayerHandler(this);
	/**
	 * Folder item whose childArray is the playlist; currentPlayIndex indexes it and must stay
	 * below its size.
	 */
	public WHExplorerItem currentParentItem = null; 
	/**
	 * Seek target in ms, written when a seek drag ends.
	 */
	private int lastPlayTime = -1; //激活进度条后的上次播放的位置
	private int currentPlayIndex = 0;
	private VideoPlayerMgr myVideoPlayerMgrInstance = null;
	private int mySeconds = 0;
	/**
	 * Period in ms at which queryPlayStatusRunnable re-posts itself.
	 */
	private int QUERY_TIME = 1000;
	private boolean stopFlg = false;
	private ImageView playOrPauseImg;
	private TextView videoCurrentTimeText,videoTotalTimeText,videoTitleText;
	private ImageView stopImg,prevImg,nextImg,switchOrientationImage;
	private SeekBar mySeekBar;
	private LinearLayout seekProgresslayout; 
	private LinearLayout  videoPlayerMiddle;
	private LinearLayout videoTopLinearLayout,videoBottomLinearLayout;
	String TAG = "Lee";
	private int mLastAudioTrack = -1;
	private int mLastSpuTrack = -2;
	/**
	 * Video size used by changeSurfaceSize; written by setSurfaceSize and also by surfaceChanged
	 * with the surface's own size.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private RelativeLayout surfaceView_layout = null;
	private SurfaceView surfaceView; 
	private SurfaceHolder surfaceHolder;
	/**Eventhandler callback when the libvlc engine report error, informations.*/
	private EventHandler eventandler;
	private EditText ip;
	private SharedPreferences mSettings;
	/**
	 * Re-posts itself on handler every QUERY_TIME ms for as long as stopFlg is false.
	 */
	Runnable queryPlayStatusRunnable = new Runnable() {
		public void run() {
			if (!stopFlg)// 标志为真，不更新进度条
			{
				try {
					handler.postDelayed(this, QUERY_TIME);
				} catch (Exception e) {
				}
			}

		}
	};

	private class SurfaceEventHandler implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Re-attaches the new surface, then keeps the size only when it is non-zero, so
			// changeSurfaceSize never divides by a zero video width.
			surfaceHolder = holder;

			myVideoPlayerMgrInstance.attachSurface(holder.getSurface(), VideoPlayerAty.this);
			if (width > 0)
			{
				mVideoHeight = height;
				mVideoWidth = width;
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each time a surface is created, the current item's URL is started on it, so playback
			// follows the surface's life.
			surfaceHolder = holder;
			myVideoPlayerMgrInstance.attachSurface(holder.getSurface(), VideoPlayerAty.this);
			WHExplorerItem item = currentParentItem.childArray.get(currentPlayIndex);
			String myUrl = item.getVideoWebPath();
			myVideoPlayerMgrInstance.playUrl(myUrl);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player must let go of the surface before Android releases it.
			myVideoPlayerMgrInstance.detachSurface();
		}
	};

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceEventHandler();

	/**
	 * Turns milliseconds into zero-padded HH:MM:SS; 3,725,000 ms gives 3725 s, h = 1, remainder
	 * 125, m = 2, s = 5, so "01:02:05". Hours above 99 simply take more digits.
	 */
	public static String FormatMiss(long mL) {
		long mTemp = mL / 1000;
		String mFormat = null;
		String mStrH = null;
		String mStrM = null;
		String mStrS = null;
		int h = (int) (mTemp / (3600));
		mTemp = mTemp - h * 3600;
		if (h > 9) {
			mStrH = h + "";
		} else {
			mStrH = 0 + "" + h + "";
		}
		int m = (int) (mTemp / 60);
		if (m > 9) {
			mStrM = m + "";
		} else {
			mStrM = 0 + "" + m + "";

		}
		mTemp = mTemp - m * 60;
		if (mTemp > 9) {
			mStrS = mTemp + "";
		} else {
			mStrS = 0 + "" + mTemp + "";
		}
		mFormat = mStrH + ":" + mStrM + ":" + mStrS;
		return mFormat;

	}

	// 读取进度条事件
	private SeekBar.OnSeekBarChangeListener playingSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// SeekBar的值发生变化时发生
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is in seconds, so it is multiplied by 1000 to reuse the ms formatter; this
			// runs for drags and for code that calls setProgress.
			videoCurrentTimeText.setText(FormatMiss(seekBar.getProgress()
					* 1000));

		}

		// SeekBar开始拖动时发生
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// SeekBar停止拖动时发生
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Non-seekable media get a toast and the bar keeps the dragged value; otherwise the
			// target is stored in ms (progress 90 gives 90000) before the seek so the time-change
			// handler can tell when playback has moved.
			if (!myVideoPlayerMgrInstance.isSeekable()) {
				Toast.makeText(VideoPlayerAty.this, "该视频不支持拖动",
						Toast.LENGTH_SHORT).show();
			} else {
				seekProgresslayout.setVisibility(View.VISIBLE);
				lastPlayTime = seekBar.getProgress() * 1000;
				myVideoPlayerMgrInstance.setTime(lastPlayTime);
			}

		}

	};

    int x = 0,y=0;
	int action = -1;
	int hostw = 0 , hosth = 0 ;
	int surfx = 0 , surfy = 0 ;
	byte[] msgBuffer = null;
	String out = null ;
	boolean change = false;

	boolean connected = false;
	DisplayMetrics dm = null;

	/**
	 * Fits the video into the display according to mCurrentSize, then fixes the surface buffer to
	 * the aligned video size and sets the view size to the fitted size.
	 */
	private void changeSurfaceSize() {
		// get screen size
		Display display = getWindowManager().getDefaultDisplay();
		int dw = display.getWidth();
		int dh = display.getHeight();

		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Makes the width and height agree with the current orientation; a 1920x1080 display
		// reported while in portrait becomes dw 1080, dh 1920.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		// Nothing can be sized until both the display and the video report non-zero dimensions.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e(TAG, "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// A 4:3 sample ratio on a 720-wide video gives vw 960, so the picture is shown as wide as
		// its pixels demand.
		double density = (double) mSarNum / (double) mSarDen;
		if (density == 1.0) {
			/* No indication about the density, assuming 1:1 */
			vw = mVideoWidth;
			ar = (double) mVideoWidth / (double) mVideoHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = mVideoWidth * density;
			ar = vw / mVideoHeight;
		}

		// compute the display aspect ratio
		double dar = (double) dw / (double) dh;

		switch (mCurrentSize) {
		// On a 1920x1080 screen (dar 1.778) with a 640x480 video (ar 1.333), dar is not less than
		// ar, so dw = 1080 * 1.333 = 1440 and the height stays 1080.
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		// Fill keeps the full display size and ignores the aspect ratio.
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		// Original uses the video's own height and its SAR-scaled width, whatever the screen size.
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = (int) vw;
			break;
		}

		// force surface buffer size
		int inner_width = mVideoWidth + mSurfaceAlign & ~mSurfaceAlign;
		surfaceHolder.setFixedSize(inner_width, mVideoHeight);

		// set view size
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		// The view is widened in the same ratio as the buffer padding, so the real video columns
		// still span dw; with dw 1440, 1280 and 1278 this gives 1442.
		lp.width = dw * inner_width / mVideoWidth;
		lp.height = dh;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();

	}

	private int mAudioMax;
	private AudioManager mAudioManager;
	InputMethodManager inputmanger;
	/**
	 * Lyric lines from mLrcRead; Index scans their timeArray entries in ms.
	 */
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();

	/**
	 * 停止播放并结束当前activity
	 */
	void myVLCClear()
	{
		// Stopping is posted to handler rather than run here, so it happens after the current key
		// or click event returns.
		handler.post(myExit);
		instance = null;
		mAudioManager = null;
	}

	void showControlView(){
		// In audio mode the controls are simply kept shown; in video mode a tap toggles them.
		if(isAudioFlg){
			ShowControlView(View.VISIBLE);
		}else{
			int flg = videoBottomLinearLayout.getVisibility();
			if (flg == View.VISIBLE)
				flg = View.INVISIBLE;
			else
				flg = View.VISIBLE;

			ShowControlView(flg);
			// Removing callbacks with a null token empties every pending runnable and message on
			// handler, including a posted myExit or the status poll.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(0);
		}

	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: the manager and the item lists must be set before the views are
		// bound, and playvideo at the end needs all views and the start index.
		super.onCreate(savedInstanceState);
		// The manager is taken from the explorer activity's static instance, which must already
		// exist; myIni readies it before any playUrl call.
		myVideoPlayerMgrInstance = WHExplorerAty.explorerAty.myVideoPlayerMgr;
		myVideoPlayerMgrInstance.myIni();

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			// Path of the item chosen in the explorer; with no extras it stays "" and the start
			// index falls back to 0.
			videoResPath = extras.getString("videoResPath");
		}
		  
		// The playlist folder and the folder searched for lyric files both come from the
		// explorer's current state.
		currentParentItem =  WHExplorerAty.explorerAty.GetVideoResParentItem();
		currentLyricParentItem = WHExplorerAty.explorerAty.GetSongsLyricResParentItem();
		WHGlobal.lastActiveClass = VideoPlayerAty.class;

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 在布局加载前隐藏状态栏
		setContentView(R.layout.video_player_layout);
		instance = this;

		songImage = (ImageView) findViewById(R.id.songImage);

		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		videoTotalTimeText =  (TextView) findViewById(R.id.videoTotalTimeText);
		videoCurrentTimeText =  (TextView) findViewById(R.id.videoCurrentTimeText);
		videoTitleText = (TextView) findViewById(R.id.videoTitleText);
		
		playOrPauseImg = (ImageView) findViewById(R.id.playImageView);
		stopImg = (ImageView) findViewById(R.id.stopImg);
		prevImg = (ImageView) findViewById(R.id.prevItemImage);
		nextImg = (ImageView) findViewById(R.id.nextItemImage);
switchOrientationImage = (ImageView) findViewById(R.id.switchOrientationImage);
		
		surfaceView_layout = (RelativeLayout) findViewById(R.id.surfaceView_layout);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(mSurfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setKeepScreenOn(true);

		// The stored chroma preference picks the surface pixel format; pitch is bytes per pixel,
		// for example RGBX_8888 gives 4.
		String chroma = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("chroma_format", "");
		int pitch;
		if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
			surfaceHolder.setFormat(ImageFormat.YV12);
			pitch = ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8;
		} else if (chroma.equals("RV16")) {
			surfaceHolder.setFormat(PixelFormat.RGB_565);
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(PixelFormat.RGB_565, info);
			pitch = info.bytesPerPixel;
		} else {
			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
			pitch = info.bytesPerPixel;
		}
		// alignment hack
		mSurfaceAlign = 16 / pitch - 1;
		eventandler = EventHandler.getInstance();
		eventandler.addHandler(mEventHandler);

		//set SeekBar Listener
		mySeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
		mySeekBar.setOnSeekBarChangeListener(playingSeekBarListener);
		seekProgresslayout = (LinearLayout) findViewById(R.id.seekProgresslayout);

		videoPlayerMiddle = (LinearLayout) findViewById(R.id.videoPlayerMiddle);
		videoTopLinearLayout = (LinearLayout) findViewById(R.id.videoPlayerTop);
		videoBottomLinearLayout = (LinearLayout) findViewById(R.id.videoPlayerBottom);
		videoPlayerMiddle.setVisibility(View.INVISIBLE);
		videoTopLinearLayout.setVisibility(View.INVISIBLE);
		videoBottomLinearLayout.setVisibility(View.INVISIBLE);
		// Zero marks the length as unknown until a player event fills it in.
		mySeekBar.setMax(0);

		// 停止播放
		stopImg.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				myVLCClear();
			}
		});
		// 上一个播放
		prevImg.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// Previous stops at the first item, while next wraps to it.
				currentPlayIndex = currentPlayIndex - 1;
				if (currentPlayIndex < 0)
					currentPlayIndex = 0;
				playvideo();
			}
		});
		// 下一个播放
		nextImg.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				currentPlayIndex = currentPlayIndex + 1;
				if (currentPlayIndex > currentParentItem.childArray
						.size() - 1)
					currentPlayIndex = 0;
				playvideo();
			}
		});
		// 播放/暂停
		playOrPauseImg.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {

				// The icon shows the action the next tap will perform.
				if (myVideoPlayerMgrInstance.isPlaying()) {
					myVideoPlayerMgrInstance.pause();
					playOrPauseImg.setImageResource(R.drawable.play);

				} else {
					myVideoPlayerMgrInstance.play();
					playOrPauseImg.setImageResource(R.drawable.pause);
				}
			}
		});

		// Taps on the layout and on the surface both toggle the overlay.
		surfaceView_layout.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				showControlView();
			}
		});
		surfaceView.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				showControlView();
			}
		});
		
		switchOrientationImage.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// Requests the opposite orientation; any other orientation value leaves the
				// request unchanged.
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)    
		        {    
		                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏                  
		        }    
		        else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)    
		        {    
		                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
		        }
			}
		});

		// The start index is the first child whose resPath equals videoResPath, ignoring case;
		// with no match the first child plays.
		currentPlayIndex = 0;
		//遍历当前播放文件夹下面的所有文件，如果找到匹配的，退出循环
		for (int i_img = 0; i_img < currentParentItem.GetChildCount(); i_img++)
		{
			if(currentParentItem.GetChild(i_img).resPath.compareToIgnoreCase(videoResPath) == 0)
			{
				currentPlayIndex = i_img;
				break;
			}
		}

		mLrcRead = new LrcRead();
		mLyricView = (LyricView) findViewById(R.id.LyricShow);
		// Requesting the orientation the screen already has locks it there, so only the switch
		// button changes it afterwards.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)    
        {    
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏                  
        }    
        else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)    
        {    
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        }
		playvideo();
	}

	boolean isAudioFlg = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the shared event source from sending events to this finished
		// activity.
		eventandler.removeHandler(mEventHandler);

		WHExplorerItem item = currentParentItem.childArray.get(currentPlayIndex);
		if (WHExplorerAty.checkEndsWithInStringArray(item.title, getResources().getStringArray(
				R.array.fileEndingVideo))) 
		
			{
				// When myExit ran, the player was already stopped, so the time it recorded is
				// used; 125,400 ms is saved as 125 s.
				int ctime = (int) ((exitTime >= 0 ? exitTime : myVideoPlayerMgrInstance.getTime()) / 1000);
				saveVideoPlayingHistoryInfo(item.resPath, ctime);
			}

	}

	private Socket clientSocket = null;
	private OutputStream outStream = null;

	/**
	 * The lyric file is fetched and the cover read over the network on a thread of their own. The
	 * lyrics are read and shown on the main thread, which draws them.
	 */
	private void songLoadIni(final WHExplorerItem item){
		// The lyric lookup is a local list scan; only the copy and the cover need the worker
		// thread.
		final WHExplorerItem lyricItem = findLyricItem(item); 
		new Thread(new Runnable() {
			public void run() {
				if(lyricItem != null)
					downloadLyricItem(lyricItem);
				// The lyric file is parsed and given to the view on the main thread, where
				// mRunnable then refreshes the highlighted line.
				runOnUiThread(new Runnable() {
					public void run() {
						if(lyricItem != null){

							try {
								String filename = lyricItem.GetCachedFilePath();
								mLrcRead.Read(filename);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							LyricList = mLrcRead.GetLyricContent();

							mLyricView.setSentenceEntities(LyricList);
							mHandler.post(mRunnable);

						}
						else
						{
							LyricList.clear();
							LyricList = mLrcRead.GetLyricContent();
							mLyricView.setSentenceEntities(LyricList);
							mHandler.post(mRunnable);
						}
					}
				});
				// The cover is read after the lyric work is queued, still on the worker thread,
				// since it opens the SMB file.
				loadMP3Image(item);
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display dimensions have changed, so the surface is refitted; the cover then sits at
		// the left in landscape and centred in portrait.
		changeSurfaceSize();
		LinearLayout.LayoutParams lp ;
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) 
		{

			lp = new android.widget.LinearLayout.LayoutParams(
					songImage.getLayoutParams());
			lp.gravity = (android.view.Gravity.LEFT);
			songImage.setLayoutParams(lp);

		} else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) 
		{
			lp = new android.widget.LinearLayout.LayoutParams(
					songImage.getLayoutParams());
			lp.gravity = (android.view.Gravity.CENTER);
			songImage.setLayoutParams(lp);
		}

	}

	String videoResPath = "";

	/**
	 * Loads a lyric file by path; on a read failure the cleared list is shown, so no old lyrics
	 * remain.
	 */
	void LoadLyric(String filePath) 
	{ 
		LyricList.clear();
		try { 
			mLrcRead.Read(filePath); 
		} catch (FileNotFoundException e) { 
			mLyricView.setSentenceEntities(LyricList);
			mHandler.post(mRunnable); 
			return;

		} catch (IOException e) { 

			mLyricView.setSentenceEntities(LyricList);
			mHandler.post(mRunnable); 
			return;
		} 
		LyricList = mLrcRead.GetLyricContent();

		mLyricView.setSentenceEntities(LyricList);
		mHandler.post(mRunnable);
	} 

	private LyricView mLyricView	; 
	private LrcRead mLrcRead ;
	private int CurrentTime = 0 ; 
	private int CountTime = 0 ; 
	private int index = 0 ;
	/**
	 * Re-posts itself on mHandler every 100 ms, moving the highlight to the line for the current
	 * position.
	 */
	Runnable mRunnable = new Runnable(){ 

		public void run() { 
			mLyricView.SetIndex(Index()); 
			mLyricView.invalidate(); 
			mHandler.postDelayed(mRunnable, 100); 
		} 
	}; 

	/**
	 * Returns the index of the line whose latest time tag is at or before the position; with tags
	 * [0: 5000], [1: 12000, 40000], [2: 20000] and a position of 25000 ms, 20000 is the largest
	 * match, so it returns 2.
	 */
	public int Index() { 

		// While paused, the last position and length are kept, so the highlight stays put.
		if(myVideoPlayerMgrInstance.isPlaying()){ 
			CurrentTime = (int) myVideoPlayerMgrInstance.getTime(); 
			CountTime = (int)myVideoPlayerMgrInstance.getLength(); 
		} 
		index = 0; 
		int currentMaxTime = 0;		
		// When the position is not below the length, including both being 0 before playback, the
		// first line is returned.
		if(CurrentTime < CountTime){
			for(int i = 0; i < LyricList.size(); i++){
				LyricContent item = LyricList.get(i);
				for (int j = 0 ; j < item.timeArray.size() ; j++)
				{
					int itemTime = item.timeArray.get(j).intValue();
					if( CurrentTime >= itemTime)
					{
						if (itemTime > currentMaxTime)
						{
							currentMaxTime = itemTime;
							index = i;
						}
					}
				}

			}//end of for
		}

		return index; 
	} 
	private boolean stopLyricDownloadingFlg;

	/**
	 * VISIBLE shows the top, bottom and middle bars; any other value hides all three.
	 */
	void ShowControlView(int flg){
		if(flg == View.VISIBLE){
			DensityUtil dp = new DensityUtil(this);
			int flgView = View.VISIBLE;
				//正常显示
				videoTopLinearLayout.setVisibility(flgView);
			videoBottomLinearLayout.setVisibility(flgView);
			videoPlayerMiddle.setVisibility(flgView);
		}
		else
		{
			videoTopLinearLayout.setVisibility(View.INVISIBLE);
			videoBottomLinearLayout.setVisibility(View.INVISIBLE);
			videoPlayerMiddle.setVisibility(View.INVISIBLE);
		}
	}
    private ImageView songImage;

	/**
	 * Matches names without extensions, ignoring case, so "Song.mp3" finds "song.LRC"; the first
	 * match wins and null means no lyrics.
	 */
	WHExplorerItem findLyricItem(WHExplorerItem songItem){
		String songTitle = getFileNameNoEx (songItem.title);
		for(int i=0;i < currentLyricParentItem.GetChildCount();i++)
		{

			WHExplorerItem item = currentLyricParentItem.GetChild(i);

			String lyricTitle = getFileNameNoEx( item.title);
			if(lyricTitle.equalsIgnoreCase(songTitle))
				return currentLyricParentItem.GetChild(i); 
		}
		return null;
	}
	
	public WHExplorerItem currentLyricParentItem = null;
	
	/**
	 * Copies the lyric file from SMB into the cache folder on external storage unless a cached
	 * copy exists; the copy gets the remote modification time so a changed remote file can be
	 * detected.
	 */
	void downloadLyricItem(WHExplorerItem lyricItem){

		boolean exsitedFlg = lyricItem.CachedFileExisted();
		if(!exsitedFlg){
			stopLyricDownloadingFlg = false;
			String filename = lyricItem.GetCacheFileName();
			String sdCardPath = Environment.getExternalStorageDirectory().getPath();
			String folderPath = sdCardPath + "/" + WHExplorerAty.winfoxExplorerCacheFold;
			File rootFolder = new File(folderPath);
			if (!rootFolder.exists())
				rootFolder.mkdir();

			rootFolder = new File(folderPath);
			if (!rootFolder.exists())
				rootFolder.mkdir();

			String filepath = folderPath + "/" + filename;

			stopLyricDownloadingFlg = false;

			FileOutputStream fileHandle = null;
			try {
				// false truncates any earlier partial copy at the same path.
				fileHandle = new FileOutputStream(filepath, false);
			} catch (java.io.FileNotFoundException error) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			SmbFile in = lyricItem.smbItem;

			BufferedInputStream reader = null;
			boolean readerReadyFlg = false;

			try {
				// Any failure to open the SMB stream leaves readerReadyFlg false and ends the copy
				// below.
				reader = new BufferedInputStream(new SmbFileInputStream(in));
				readerReadyFlg = true;
			} catch (UnknownHostException e) {
			} catch (MalformedURLException e) {
			} catch (SmbException e) {
			}

			if (!readerReadyFlg || stopFlg) {

				try {
					fileHandle.close();
				} catch (IOException e2) {
				}
				return;
			}

			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;

			try {

				// Reads at most one buffer per pass and writes exactly the count read, so the last
				// short block is not padded.
				while ((count = reader.read(buffer, 0, 15360)) != -1) {
					fileHandle.write(buffer, 0, count);

					if (stopLyricDownloadingFlg)
						break;
				}

				reader.close();
				try {
					fileHandle.close();
				} catch (IOException e) {
				}
				///判断是否中断，中断则删除文件
				if (stopLyricDownloadingFlg) {
					File myFileObtainHandle = new File(filepath);
					myFileObtainHandle.delete();
					return;

				}
				String fileNameLow = filepath;
				fileNameLow.toLowerCase();
				File myFileHandle = new File(filepath);
				long smbFileLastmodiedTimeLong = lyricItem.smbItem
						.getLastModified();
				// When the time cannot be set, the file is renamed to carry it, so "x.lrc" with
				// time 123456 becomes "x.lrc_cache_123456.lrc".
				if (!myFileHandle.setLastModified(smbFileLastmodiedTimeLong)) {
					String fileFullname = myFileHandle.getName();
					int dotPosition = fileFullname.lastIndexOf('.');
					String fileExtName = "";
					if (dotPosition >= 0)
						fileExtName = fileFullname.substring(dotPosition);

					String newTimeStampFileName = filepath + "_cache_"
							+ Long.toString(smbFileLastmodiedTimeLong)
							+ fileExtName;
					File myTimeStampFile = new File(newTimeStampFileName);
					if (!myFileHandle.renameTo(myTimeStampFile)) {
						Utils.showToastOnUiThread(WHGlobal.currentActiveActivity, "修改文件时间失败 ! ", Toast.LENGTH_LONG);
						return;
					}
				}
			} catch (SmbException e) {
				String msg = "资源IO异常！msg=" + e.getMessage();
				discardLyricDownload(reader, fileHandle, filepath);
			} catch (IOException e) {
				discardLyricDownload(reader, fileHandle, filepath);

			}
		}

	}

	/**
	 * Close errors are ignored so the delete always runs.
	 */
	private void discardLyricDownload(BufferedInputStream reader, OutputStream fileHandle, String filepath) {
		try {
			reader.close();
		} catch (IOException e) {
		}
		try {
			fileHandle.close();
		} catch (IOException e) {
		}
		new File(filepath).delete();
	}

	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz"; with no dot, or a dot at the
	 * end as in "name.", the input comes back unchanged.
	 */
	public static String getExtensionName(String filename) {   
		if ((filename != null) && (filename.length() > 0)) {   
			int dot = filename.lastIndexOf('.');
			if ((dot >-1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}   
		}   
		return filename;   
	}   
	/**
	 * Java文件操作 获取不带扩展名的文件名
	 */
	public static String getFileNameNoEx(String filename) {   
		// Cuts at the last dot, so "a.tar.gz" gives "a.tar" and "name." gives "name"; null, empty
		// or dotless input comes back unchanged.
		if ((filename != null) && (filename.length() > 0)) {   
			int dot = filename.lastIndexOf('.');
			if ((dot >-1) && (dot < (filename.length()))) {   
				return filename.substring(0, dot);   
			}   
		}   
		return filename;   
	}  

	/** Shows the cover on the main thread; loadMP3Image runs on the song's own thread. */
	private void showCover(final Drawable cover) {
		mHandler.post(new Runnable() {
			public void run() {
				songImage.setImageDrawable(cover);
			}
		});
	}

	/**
	 * Runs on the worker thread: a cover from the ID3v2 tag, read from at most 102400 bytes, is
	 * written next to the cached file as ".jpg" and reused when already present; the default CD
	 * image is shown when the stream cannot be opened or the tag has no image.
	 */
	void loadMP3Image(WHExplorerItem mp3Item){
		WHExplorerItem smbFileItem = mp3Item; 
		SmbFile in = smbFileItem.smbItem;

		BufferedInputStream reader = null;

		try {
			reader = new BufferedInputStream(new SmbFileInputStream(in));
		} catch (UnknownHostException e) {
		} catch (MalformedURLException e) {
		} catch (SmbException e) {
		}

		if (reader == null) {
			showCover(getResources().getDrawable(R.drawable.musiccd));
			return;
		}

		try {
			String imageFileName = smbFileItem.GetCachedFilePath() + ".jpg"; 
			Mp3ReadId3v2 mp3Id3v2 = new Mp3ReadId3v2(reader);
			mp3Id3v2.readId3v2(102400);// read 100kb data
			String imageTitle = mp3Id3v2.getName();
			if (mp3Id3v2.getImg() != null) {
				File img = new File(imageFileName);
				if (!img.exists()) {
					img.createNewFile();
					FileOutputStream fout = new FileOutputStream(img);

					fout.write(mp3Id3v2.getImg());
					fout.close();
				}

				showCover(Drawable.createFromPath(imageFileName));
			} else {
				showCover(getResources().getDrawable(R.drawable.musiccd));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private long exitTime = -1; // where Back or Stop left the player, which onDestroy finds stopped
	private Runnable myExit = new Runnable(){
		// The time is read before stop so onDestroy can save where playback was; then the play
		// task is cleared and the activity finishes.
		public void run ()
		{
			exitTime = myVideoPlayerMgrInstance.getTime();
			myVideoPlayerMgrInstance.stop();
			myVideoPlayerMgrInstance.myClearCurrentPlayTask(mHandler);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back goes through the same stop path as the stop button, so the position is recorded
		// before finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK)  ) 
		{
			myVLCClear();
			return true;
		} 
		else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	protected void onResume()
	{
		// Records this activity as the current one, which the lyric copy uses to show its
		// rename-failure toast.
		super.onResume();
		WHGlobal.currentActiveActivity = this;
		WHGlobal.lastActiveClass = VideoPlayerAty.class;

	}

	@Override
	public void onNewIntent(Intent intent)
	{
		WHGlobal.lastActiveClass = VideoPlayerAty.class;
		WHGlobal.currentActiveActivity = this;
	}

	/**
	 * Puts the newest entry first and rewrites keys "0" to "19", so older entries beyond 20 drop
	 * out; "/v/a.mp4" at 125 is stored as "/v/a.mp4####125" under "0". %S upper-cases the tag,
	 * which leaves "####" as is.
	 */
	void saveVideoPlayingHistoryInfo(String videoPath, int position)
	{
		ArrayList<String> historyItems = getLastPlayingPositionArray();
		historyItems.add(0, videoPath + String.format("%S%d", PLAYING_INFO_TAG, position));
		SharedPreferences sp = WHApplication.myApplication.getSharedPreferences("VideoPlayingHistoryInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing first means the shifted list fully replaces the old keys.
		editor.clear();
		for(int i = 0; i < MAX_HISTORY_PLAYING_INFO_COUNT; i++)
		{
			
			if(i > historyItems.size() -1)
				break;
			editor.putString(String.valueOf(i), historyItems.get(i));
		}
		editor.commit();
	}
	
	ArrayList<String> getLastPlayingPositionArray()
	{
		ArrayList<String> items = new ArrayList<String>();
		SharedPreferences sp = WHApplication.myApplication.getSharedPreferences("VideoPlayingHistoryInfo", MODE_PRIVATE);
		for(int i = 0; i < MAX_HISTORY_PLAYING_INFO_COUNT; i++)
		{
			String itemStr = sp.getString(String.valueOf(i), "");
			if(itemStr == null || itemStr.isEmpty())
				continue;
			items.add(itemStr);
		}
		return items;
	}
	
	int getLastPlayingPosition(String videoPath)
	{
		int position = 0;
		ArrayList<String> historyItems = getLastPlayingPositionArray();
		String key = videoPath + PLAYING_INFO_TAG;
		for(int i = 0; i < historyItems.size(); i++)
		{
			int matchIndex = historyItems.get(i).indexOf(key); 
			if(matchIndex == 0)
			{
				String positionStr = historyItems.get(i).substring(key.length());
				try
				{
					position = Integer.valueOf(positionStr);
				}
				catch(Exception e)
				{
				}
				
				break;
			}
		}
		return position;
	}
	
	
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height,
            int sar_num, int sar_den) {
        if (width * height == 0)
            return;
        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }
	
	public void playvideo() 
	{

		if(currentPlayIndex > currentParentItem.childArray.size() -1)
			return;

		seekProgresslayout.setVisibility(View.VISIBLE);
		WHExplorerItem item = currentParentItem.childArray.get(currentPlayIndex);
		
		if (WHExplorerAty.checkEndsWithInStringArray(item.title, getResources()
				.getStringArray(R.array.fileEndingAudio))) 
		{

			isAudioFlg = true;
			ShowControlView(View.VISIBLE);
			surfaceView.setVisibility(View.INVISIBLE);
			songImage.setVisibility(View.VISIBLE);
			mLyricView.setVisibility(View.VISIBLE);
			songLoadIni(item);
		} else if (WHExplorerAty.checkEndsWithInStringArray(item
				.title, getResources()
				.getStringArray(R.array.fileEndingVideo))) {
			
			isAudioFlg = false;
			
			mLyricView.setVisibility(View.INVISIBLE);
			songImage.setVisibility(View.INVISIBLE);
			surfaceView.setVisibility(View.VISIBLE);
		}

		String myUrl = item.getVideoWebPath();
		videoTitleText.setText(item.title);
		
     // The length is read straight after starting, so it may still be 0; the seek bar then waits
     // for a player event to set its maximum.
     myVideoPlayerMgrInstance.playUrl(myUrl);

		int seconds = (int) (myVideoPlayerMgrInstance
				.getLength() / 1000);
		int ctime = 0;
		// Only video resumes from history; audio always starts at 0.
		if(!isAudioFlg) {
			//不是音频播放
			ctime = getLastPlayingPosition(item.resPath);
			
			// Saved positions of 30 s or less are ignored, so 20 starts at the beginning while 125
			// seeks to 125000 ms.
			if(ctime > 30)
			{
				Toast.makeText(this, "正在跳转到上次播放点", Toast.LENGTH_SHORT).show();
				myVideoPlayerMgrInstance.setTime(ctime * 1000);
			}
		}
		

		mySeekBar.setMax(seconds);

		// Progress is in seconds, matching the resume point just requested.
		mySeekBar.setProgress(ctime);
		playOrPauseImg.setImageResource(R.drawable.pause);

	}


}

/*
 * Remote-controls a video player on another machine over a WHPrivateChannel taken from
 * WHExplorerAty, and lists the other items of the current video's folder. Buttons, seek bars,
 * volume keys, shake gestures and three popup menus each send a numbered command together with
 * videoResPath. A self-rescheduling runnable queries the playing info every second, and reported
 * state enters through refreshPlayInfo, which stores the play_info_* fields and posts
 * myRefreshPlayInfo to update the widgets. Every local control action stamps last_ticktime, and
 * for 3000 ms after that the refresh leaves the bars and icons alone. The list adapter wraps
 * currentParentItem.childArray, which MySort sorts in place and whose sort choice is kept per
 * folder path.
 */
package com.telviza.android.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.SortParam;
import com.telviza.android.DensityUtil;
import com.telviza.android.DiskSizeBar;
import com.telviza.android.ImageCompressUtil;
import com.telviza.android.ResAttachmentIssueItem;
import com.telviza.android.ThumbnailMgr;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.WHIssueImageView;
import com.telviza.android.WHIssueTextView;
import com.telviza.android.WHMyCheckBox;
import com.telviza.android.WHSMBMgr;
import com.telviza.android.WHShakeListener;
import com.telviza.smb.WHExplorerItem;
import com.telviza.softhub.WHPrivateChannel;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.StringTokenizer;

public class VideoRemoteControlAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Sort menu IDs run from 60 to 65. All three popups share listClickListener, which switches on
	 * these IDs, so they must stay distinct from the remote-control IDs 1..5 and the rotate IDs
	 * 200..203.
	 */
	private static final int MENU_ID_SORT_BY_TITLE 			= 60;
	private static final int MENU_ID_SORT_BY_TYPE 			= MENU_ID_SORT_BY_TITLE+1;
	private static final int MENU_ID_SORT_BY_DATE 			= MENU_ID_SORT_BY_TITLE+2;
	private static final int MENU_ID_SORT_BY_SIZE 			= MENU_ID_SORT_BY_TITLE+3;
	private static final int MENU_ID_SORT_BY_DESC 			= MENU_ID_SORT_BY_TITLE+4;
	private static final int MENU_ID_SORT_BY_TAG 			= MENU_ID_SORT_BY_TITLE+5;

	/**
	 * Remote-control menu IDs, built into the menu by CreateRemoteControlMenuData and dispatched
	 * by listClickListener.
	 */
	private static final int REMOTE_CONTROL_MENU_ID_OPEN   	= 1;
	private static final int REMOTE_CONTROL_MENU_ID_FULL_SCREEN   	= 2;
	private static final int REMOTE_CONTROL_MENU_ID_EXIT_FULL_SCREEN   	= 3;
	private static final int REMOTE_CONTROL_MENU_ID_CLOSE_WINDOW   	= 4;
	private static final int REMOTE_CONTROL_MENU_ID_SYSTEM_COMMAND_DISPLAY_ROTATE = 5;
	
	private static final int MENU_ID_DISPLAY_ROTATE_90 			= 201;
	private static final int MENU_ID_DISPLAY_ROTATE_180 		= 202;
	private static final int MENU_ID_DISPLAY_ROTATE_270 		= 203;	
	/**
	 * Works out to 200, one below the 90-degree entry. The four rotate IDs map to system command 2
	 * with arguments 0 to 3.
	 */
	private static final int MENU_ID_DISPLAY_ROTATE_DEFAULT 	= MENU_ID_DISPLAY_ROTATE_90 - 1;
	
	/**
	 * The sort popup is built on first use. listClickListener nulls it after a choice, so the next
	 * open builds it again; isOpenPop_Sort is reset by the popup's dismiss listener.
	 */
	private ListView mySortPopList = null;
	private PopupWindow mySortPopupWindow = null;
	private boolean isOpenPop_Sort = false;

	/**
	 * Indexed by sortItem-1. Each MySort call sets the slot opposite to the direction used, so the
	 * next tap on the same menu entry sorts the other way.
	 */
	boolean [] COL_SORT_VALUES = new boolean[6];
	/**
	 * Read by the comparator in MySort rather than passed to it, so MySort must set both of these
	 * before it sorts.
	 */
	int currentSortItem;
	boolean currentSortDirection;

	String sdCardPath;
	String cacheFolderPath;
	/**
	 * Widths in dip. getView converts iconColLen, dateColLen and sizeColLen with
	 * DensityUtil.dip2px.
	 */
	int titleColLen = 300;
	int iconColLen = 40;
	int dateColLen = 140;
	int sizeColLen = 50;
	int typeColLen = 50;

	/**
	 * The folder whose childArray is the list data, the target of MySort and the key for the saved
	 * sort choice; onCreate sets it from WHExplorerAty.
	 */
	public WHExplorerItem currentParentItem = null;
	MyListViewAdapter myListAdapter = null;

	WHShakeListener shakeListener   = null;

	String thumbnailPath;

	/**
	 * CreateDisplayRotateMenuData appends to this field instead of making a new list. The rotate
	 * popup that uses it is built only once.
	 */
	ArrayList<PopMenuItemData> displayRotatePopMenuItems = new ArrayList<PopMenuItemData> ();
	/**
	 * Set to the current instance in onCreate.
	 */
	public static VideoRemoteControlAty myVideoRemoteControlAty = null;

	/**
	 * Created as the activity is constructed, so it posts to the main thread. Widget updates from
	 * refreshPlayInfo and refreshListView go through it.
	 */
	public Handler handler = new Handler();

	private PopupWindow myRemoteControlPopupWindow = null;
	private boolean isOpenPop_RemoteControl = false;
	private boolean isOpenPop_DisplayRotate = false;

	TextView durationText = null;
	TextView currentTimeText = null;
	TextView disconnectedMsg = null;

	Button remoteControlBtn = null;
	Button videobackbtn   = null;
	Button sortBtn   = null;

	SeekBar mVolumBar,mPlayingProgressBar;
	/**
	 * Polling interval in milliseconds for queryFromServerRunnable.
	 */
	private int QUERY_TIME = 1000;		
	ImageView playOrPauseImageView = null;
	ImageView stopImageView = null;
	ImageView muteImageView = null;
	ListView myListView = null;

	private PopupWindow myDisplayRoatePopupWindow = null;
	private ListView myDisplayRotatePopList = null;

	ImageView prevItemImage = null;
	ImageView nextItemImage = null;
	
	Button remoteControlMenuBtn = null;

	WHPrivateChannel privateChannel = null;

	String videoResPath = "";
	String currentResTitle = "";
	String prevResTitle = "";
	String nextResTitle = "";
	
	/**
	 * Duration and position are in seconds, as RefrshDurationText shows; volume fits the 0..100
	 * range of mVolumBar. These fields hold the last values from refreshPlayInfo or from the local
	 * buttons.
	 */
	int play_info_duration = 0;
	int play_info_currentPos = 0;
	int play_info_volum = 0;
	// play states: 1 finished, 2 paused, 3 playing, 10 nothing to play
	int play_info_state = 1;
	boolean play_info_mute = false;
	boolean play_info_full_screen = false;

	/**
	 * Time of the last shake that was acted on; shakes within 1200 ms of it are ignored.
	 */
	long lastShakeUpdateTime = 0;

	/**
	 * Time of the last refreshPlayInfo call, also set in onCreate. queryFromServerRunnable shows a
	 * disconnection message when it is more than 5000 ms old.
	 */
	long lastInfoFromServerTime = 0;
	/**
	 * Time of the last local control action; myRefreshPlayInfo does not overwrite the volume bar,
	 * progress bar or icons until 3000 ms after it.
	 */
	long last_ticktime = 0;
	/**
	 * When true, queryFromServerRunnable stops rescheduling itself; the back button, back key,
	 * MyFinish and onDestroy set it.
	 */
	boolean exitFlg = false;
	
//声音调节条  
    private SeekBar.OnSeekBarChangeListener volumnBarListener = new SeekBar.OnSeekBarChangeListener() { 
      
        // On release the bar value, 0 to 100, is sent as the volume with command 529.
        public void onStopTrackingTouch(SeekBar seekBar) { 
        	last_ticktime = System.currentTimeMillis();
        	privateChannel.VideoPlayerRemoteControl(529,videoResPath, seekBar.getProgress());
        } 
      
        public void onStartTrackingTouch(SeekBar seekBar) { 
       } 
      
        public void onProgressChanged(SeekBar seekBar, int progress, 
                boolean fromUser) { 
        	// Also fires for setProgress from code (volume keys, server refresh). Only user
        	// changes are sent here and restart the 3000 ms window.
        	if(fromUser){
        		last_ticktime = System.currentTimeMillis();
        		privateChannel.VideoPlayerRemoteControl(529,videoResPath, seekBar.getProgress());
        	}
        } 
    }; 
	
    /**
     * The progress bar has a maximum of 1000, so its value is per mille of the duration, and
     * command 525 sends that raw value on release. While dragging, only the time text changes:
     * with a 600 s duration, progress 250 gives 150 s, shown as 02:30.
     */
    private SeekBar.OnSeekBarChangeListener playingSeekBarListener = new SeekBar.OnSeekBarChangeListener() { 
        
        public void onStopTrackingTouch(SeekBar seekBar) { 
        	last_ticktime = System.currentTimeMillis();
        	privateChannel.VideoPlayerRemoteControl(525,videoResPath, seekBar.getProgress());
        } 
      
        public void onStartTrackingTouch(SeekBar seekBar) { 
       } 
      
        public void onProgressChanged(SeekBar seekBar, int progress, 
                boolean fromUser) { 
        	int postmp = (play_info_duration * progress)/1000;
        	RefrshDurationText(postmp);
        } 
    }; 

    /**
     * Wraps refreshButtonStatus so the click handlers can post it to the handler.
     */
    private Runnable myRefreshButtonStatus = new Runnable() {

		public void run() {
			refreshButtonStatus();
		}		
	};
	
	/**
	 * Copies the play_info_* fields into the widgets and is posted by refreshPlayInfo and
	 * onCreate. The time text is updated on every run, even inside the 3000 ms window.
	 */
	private Runnable myRefreshPlayInfo = new Runnable() {
		public void run() {
			// local changes made in the last 3 seconds take precedence over server values
			long tickDiff = System.currentTimeMillis() - last_ticktime;
			if(tickDiff > 3000){
				mVolumBar.setProgress(play_info_volum);
			}
    		
			if(play_info_duration > 0) {
				if(tickDiff > 3000){
					// Example: position 90 s of 360 s gives 90*1000/360 = 250 per mille.
					int playedRatio = (play_info_currentPos*1000)/play_info_duration;
					mPlayingProgressBar.setProgress(playedRatio);
				}
    		}else{
    			// A duration of zero, meaning nothing reported yet, puts the bar at 0 and skips
    			// the division.
    			mPlayingProgressBar.setProgress(0);
    		}
			if(tickDiff > 3000){
				refreshButtonStatus();
			}    		
    		RefrshDurationText(play_info_currentPos);
		}
	};

    /**
     * First posted from onCreate with a 1000 ms delay, then reposts itself every QUERY_TIME until
     * exitFlg is set. onDestroy also removes any pending run.
     */
    Runnable queryFromServerRunnable = new Runnable() {
	       @Override  
	       public void run() {
	    	   if(exitFlg == false) {
					// A fixed disconnection text appears only after a report has been recorded and
					// more than 5000 ms have passed since it; otherwise the status line shows the
					// current title.
					if(lastInfoFromServerTime > 0){
						if(System.currentTimeMillis() - lastInfoFromServerTime > 5000){
							disconnectedMsg.setText("\u4e0e\u8fdc\u7a0b\u89c6\u9891\u64ad\u653e\u5668\u5931\u53bb\u901a\u8baf\uff0c\u68c0\u67e5\u5ba2\u6237\u7aef\u662f\u5426\u8fd0\u884c\uff01");
						}else{						
							disconnectedMsg.setText(currentResTitle);
						}
					}else{
						disconnectedMsg.setText(currentResTitle);
					}
	    		   
	    		   try{ 
	    			   privateChannel.QueryCurrentPlayingVideoInfo(0);
			    	   // The next poll is scheduled after the query returns. If it throws, the
			    	   // catch schedules it instead.
			    	   handler.postDelayed(this, QUERY_TIME); 
	    		   }catch(Exception e){
	    			   e.printStackTrace();
	    			   System.out.println("exception..."); 
	    			   handler.postDelayed(this, QUERY_TIME);
	    		   }		    		   
	    	   }
	       }
	};

	@Override  
	public void onCreate(Bundle savedInstanceState) {  	
		super.onCreate(savedInstanceState);
		// WHExplorerAty.explorerAty must already exist. The channel, the path conversion and the
		// parent folder all come from it.
		privateChannel = WHExplorerAty.explorerAty.privateChannel;
		WHGlobal.lastActiveClass = VideoRemoteControlAty.class;

		sdCardPath = Environment.getExternalStorageDirectory().getPath();
		cacheFolderPath = sdCardPath+"/"+WHExplorerAty.winfoxExplorerCacheFold;
		thumbnailPath = cacheFolderPath + "/thumbnailCache/";		

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null) {			
			videoResPath = bundle.getString("videoResPath");
			if(videoResPath == null){
				videoResPath = "";
			}
			// The path from the extra is turned into a physical path before use. Without a bundle,
			// videoResPath stays empty.
			videoResPath = WHExplorerAty.explorerAty.PrivateDiskPathToPhsycialPath(videoResPath);
		}
		// The list code reads currentParentItem.childArray and resPath directly, so this call has
		// to return a folder item.
		currentParentItem = WHExplorerAty.explorerAty.GetVideoResParentItem();		

		lastShakeUpdateTime = 0;

		WHGlobal.currentActiveActivity = this;
		myVideoRemoteControlAty = this;

		shakeListener = new WHShakeListener(this);
		// Shakes reach shakeLitener.onShake, which may toggle play and pause remotely.
		shakeListener.setOnShakeListener(new shakeLitener());

		setContentView(R.layout.video_remote_control);
		playOrPauseImageView = (ImageView)findViewById(R.id.playOrPauseImg);
		playOrPauseImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				last_ticktime = System.currentTimeMillis();
				// Chooses by the local state: state 3 sends 518 and marks the video paused, and
				// any other state sends 515 and marks it playing. The icon changes before the next
				// report arrives.
				if(play_info_state == 3){
					// pause
					privateChannel.VideoPlayerRemoteControl(518,videoResPath, 0);
					play_info_state = 2;
				}else{
					// play
					privateChannel.VideoPlayerRemoteControl(515,videoResPath,0);
					play_info_state = 3;					
				}
				handler.post(myRefreshButtonStatus);
			}		
		});
		stopImageView = (ImageView)findViewById(R.id.stopImg);
		stopImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				last_ticktime = System.currentTimeMillis();
				// Stop is sent only while something is playing or paused, that is, state not 1 or
				// 10; the icon refresh is posted in every case.
				if((play_info_state != 1) && (play_info_state != 10)){
					// stop
					privateChannel.VideoPlayerRemoteControl(516,videoResPath, 0);
					play_info_state = 1;
				}
				handler.post(myRefreshButtonStatus);
			}		
		});
		muteImageView = (ImageView)findViewById(R.id.voiceOnOrOffImg);
		muteImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				last_ticktime = System.currentTimeMillis();
				// Toggles between 526 and 527 by the local mute flag and flips that flag straight
				// away.
				if(play_info_mute) {
					// unmute
					privateChannel.VideoPlayerRemoteControl(526,videoResPath, 0);
					play_info_mute = false;		
				}else{
					// mute
					privateChannel.VideoPlayerRemoteControl(527,videoResPath, 0);
					play_info_mute = true;
				}
				handler.post(myRefreshButtonStatus);
			}			
		});

        prevItemImage = (ImageView)findViewById(R.id.prevItemImage);
        nextItemImage = (ImageView)findViewById(R.id.nextItemImage);
        nextItemImage.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View v) {
 				// Next (521) and previous (522) change no local state. The new title and list
 				// highlight come from the next refreshPlayInfo.
 				privateChannel.VideoPlayerRemoteControl(521,videoResPath, 0);
 			}		
 		});
        prevItemImage.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
  				privateChannel.VideoPlayerRemoteControl(522,videoResPath, 0);
  			}		
  		});

	    currentTimeText = (TextView) findViewById(R.id.currentTimeText);
	    durationText = (TextView) findViewById(R.id.durationText);
	    disconnectedMsg = (TextView) findViewById(R.id.disconnectedMsg);

	    mPlayingProgressBar = (SeekBar) findViewById(R.id.videoPlayingProgressBar);//调节滑动条
	    mPlayingProgressBar.setOnSeekBarChangeListener(playingSeekBarListener); 	    
	    mVolumBar = (SeekBar) findViewById(R.id.volumBar);//调节滑动条
	    mVolumBar.setOnSeekBarChangeListener(volumnBarListener); 

	    mPlayingProgressBar.setProgress(0);
	    // Progress is per mille so that the 0..1000 range works for any duration.
	    mPlayingProgressBar.setMax(1000);//设置滚动条大小 
	    mVolumBar.setProgress(0);//设置滚动条当前位置 
	    mVolumBar.setMax(100);//设置滚动条大小        

	    videobackbtn  =    (Button)findViewById(R.id.goBackbtn);
	    videobackbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Setting exitFlg before finish keeps the polling runnable from scheduling another
				// query.
				exitFlg = true;
				finish();
			}			
		});

	    remoteControlBtn = (Button) findViewById(R.id.remoteControlbtn);	    
	    remoteControlBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Goes straight to remotePopAwindow, which builds a new popup on every tap;
				// changRemoteControlPopState is not used here.
				remotePopAwindow(view);
				
			}			
		});

	    sortBtn = (Button) findViewById(R.id.sortMediaListBtn);
	    sortBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changSortPopState(v);
			}			
		});

	    // Starts the polling loop and paints the controls once with the initial play_info_*
	    // values.
	    handler.postDelayed(queryFromServerRunnable, QUERY_TIME);
	    handler.post(myRefreshPlayInfo);	    

	    myListView  =   (ListView)findViewById(R.id.explorerListView);
	    myListView.setBackgroundColor(0xffcccccc);
	    myListView.setOnItemClickListener(this);
	    myListView.setCacheColorHint(0);
	    myListView.setAlwaysDrawnWithCacheEnabled(true);	    

	    // Counts as a fresh report, so the disconnection message does not appear within the first
	    // 5000 ms.
	    lastInfoFromServerTime = System.currentTimeMillis();	    
	    // The list is built in a posted runnable after the layout is set.
	    refreshListView();
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key only raises exitFlg here; super still handles it and finishes the
			// activity.
			exitFlg = true;
		}
		// Volume keys move the bar by 2, clamped to 0..100, and the new value is sent below.
		// Returning true keeps the key from changing the device's own volume.
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ){
			int currentVolum = mVolumBar.getProgress() - 2;
			if(currentVolum <0) currentVolum = 0;
			// Setting the bar from code fires onProgressChanged with fromUser false, so the volume
			// listener does not send it again. Example: progress 99 plus 2 is 101, clamped to 100.
			mVolumBar.setProgress(currentVolum); 
        }else if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ){
			int currentVolum = mVolumBar.getProgress() + 2;
			if(currentVolum >100) currentVolum = 100;
			mVolumBar.setProgress(currentVolum);
        }else{
        	return super.onKeyDown(keyCode, event);
        }
		// Stamping the time keeps the next server report from moving the bar back for 3000 ms.
		last_ticktime = System.currentTimeMillis();
		privateChannel.VideoPlayerRemoteControl(529,videoResPath, mVolumBar.getProgress());
		return true;
	}

	public void onClick(View view) {
		view.getId();
	}

	String getVideoResPath(){
		return videoResPath;
	}
	
	/**
	 * Toggles isOpenPop_Sort. Closing keeps the cached window, which listClickListener does not.
	 */
	public void changSortPopState(View v){
		isOpenPop_Sort = !isOpenPop_Sort;
		if(isOpenPop_Sort) {
			sortPopAwindow(v);
		}else{
			if(mySortPopupWindow != null) {
				mySortPopupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Menu order is title, date, size, type, description, tag; listClickListener maps each ID to
	 * its MySort item number.
	 */
	public ArrayList<PopMenuItemData> CreateSortMenuData(){
		ArrayList<PopMenuItemData> myItems = new ArrayList<PopMenuItemData>();
		myItems.add(new PopMenuItemData(MENU_ID_SORT_BY_TITLE,this.getString(R.string.sorttypeTitle)));
		myItems.add(new PopMenuItemData(MENU_ID_SORT_BY_DATE,this.getString(R.string.sorttypeDate)));
		myItems.add(new PopMenuItemData(MENU_ID_SORT_BY_SIZE,this.getString(R.string.sorttypeSize)));
		myItems.add(new PopMenuItemData(MENU_ID_SORT_BY_TYPE,this.getString(R.string.sorttypeType)));
		myItems.add(new PopMenuItemData(MENU_ID_SORT_BY_DESC,this.getString(R.string.sorttypeDesc)));
		myItems.add(new PopMenuItemData(MENU_ID_SORT_BY_TAG,this.getString(R.string.sorttypeTag)));
		return myItems;
	}

	/**
	 * Builds the sort popup once and reuses it until listClickListener discards it. It is shown at
	 * the bottom-left, offset by the anchor's left edge and height.
	 */
	private void sortPopAwindow(View parent) {
		if(mySortPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v;
			
			v = layoutInflater.inflate(R.layout.popmenu, null);
			
			mySortPopList = (ListView) v.findViewById(R.id.popmenu_list);
			MyListItemAdapter adapter = new MyListItemAdapter(VideoRemoteControlAty.this,this.CreateSortMenuData());
			mySortPopList.setAdapter(adapter);
			mySortPopList.setItemsCanFocus(false);
			mySortPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mySortPopList.setOnItemClickListener(listClickListener);

			int x = (int) this.getResources().getDimension(R.dimen.sortPop_x);
			int y = (int) this.getResources().getDimension(R.dimen.sortPop_y);
			mySortPopupWindow = new PopupWindow(v, x, y);
		}

		Drawable bkColor = this.getResources().getDrawable(android.R.color.transparent); 
		mySortPopupWindow.setBackgroundDrawable(bkColor);
		mySortPopupWindow.setFocusable(true);
		mySortPopupWindow.setOutsideTouchable(false);

		// A new dismiss listener is set on every show, so isOpenPop_Sort is cleared however the
		// popup closes.
		mySortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				isOpenPop_Sort = false;
			}
		});		
		mySortPopupWindow.update();

	    int offsetY = parent.getHeight();  
        int offsetX = parent.getLeft();  
	    mySortPopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.BOTTOM, offsetX, offsetY);
	}
	
	/**
	 * Records the reported playing state and converts a path with an "s:" or "S:" tag to a
	 * physical path. It reloads the list only when a non-empty path differs from videoResPath,
	 * ignoring case. It changes no widgets itself: the play info refresh and any list rebuild are
	 * posted to the handler.
	 */
	public void refreshPlayInfo(String resPath,int playState,int duration,int currentPos,int volum,boolean mute,boolean fullscreen){
		boolean refresh = false;
		lastInfoFromServerTime = System.currentTimeMillis();
		int vdiskTagPos = resPath.indexOf("s:");
		if(vdiskTagPos < 0){
			vdiskTagPos = resPath.indexOf("S:");
		}
		if(vdiskTagPos >= 0){
			resPath = WHExplorerAty.explorerAty.PrivateDiskPathToPhsycialPath(resPath);
		}

		// An empty path keeps the previous videoResPath and does not rebuild the list.
		if(!resPath.isEmpty()) {
			if(videoResPath.compareToIgnoreCase(resPath) !=0) {
				refresh = true;
			}
		}

		if((resPath != null) && (!resPath.isEmpty())){
			videoResPath = resPath;
		}
			
		// The path may carry "|"-separated parts: current, previous, next. For
		// "D:\v\a.mp4|b.mp4|c.mp4" the current title is "a.mp4", the text after the last
		// backslash, with "b.mp4" as prev and "c.mp4" as next.
		StringTokenizer st = new StringTokenizer(videoResPath,"|");
		if(st.hasMoreTokens()) {
			currentResTitle = st.nextToken();				
			int tagPos = currentResTitle.lastIndexOf("\\");
			// Without a backslash lastIndexOf gives -1, so the whole token becomes the title.
			currentResTitle = currentResTitle.substring(tagPos+1,currentResTitle.length());
		}else{
			currentResTitle = videoResPath;
			int tagPos = currentResTitle.lastIndexOf("\\");
			currentResTitle = currentResTitle.substring(tagPos+1,currentResTitle.length());
		}
		// Missing parts leave prevResTitle and nextResTitle at their earlier values.
		if(st.hasMoreTokens()) {
			prevResTitle = st.nextToken();
		}
		if(st.hasMoreTokens()) {
			nextResTitle = st.nextToken();
		}
		
		play_info_duration = duration;
		play_info_currentPos = currentPos;
		play_info_volum = volum;
		play_info_state = playState;
		play_info_mute = mute;
		play_info_full_screen = fullscreen;

		// The widgets are updated from the posted runnable, which still respects the 3000 ms
		// window after a local action.
		handler.post(myRefreshPlayInfo);

        if(refresh) {
			refreshListView();
		}
		return;
	}
	
	/**
	 * State 3 shows the pause icon and any other state shows play. States 1 and 10 show the stop
	 * icon disabled.
	 */
	void refreshButtonStatus(){
		if(play_info_state == 3){
			playOrPauseImageView .setImageResource(R.drawable.pause);				
		}else{
			playOrPauseImageView .setImageResource(R.drawable.play);
		}
		if((play_info_state == 1) || (play_info_state == 10))
		{
			stopImageView.setImageResource(R.drawable.stop_disable);
		}else{
			stopImageView.setImageResource(R.drawable.stop_enable);
		}
		if(play_info_mute) {	
			muteImageView.setImageResource(R.drawable.voiceoff);
		}else{
			muteImageView.setImageResource(R.drawable.voiceon);
		}		
	}
		
	/**
	 * Opens the rotate popup under remoteControlBtn; it is reached from the remote-control menu.
	 */
	void DoDisplayRotateCmd(){
		displayRoatePopAwindow(remoteControlBtn);
	}
	/**
	 * The rotate popup is built once and kept: listClickListener dismisses it but does not null
	 * it, so its menu data is created a single time.
	 */
	private void displayRoatePopAwindow(View parent) {
		if(myDisplayRoatePopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v;
			
			v = layoutInflater.inflate(R.layout.popmenu, null);
			
			myDisplayRotatePopList = (ListView) v.findViewById(R.id.popmenu_list);
			MyListItemAdapter adapter = new MyListItemAdapter(VideoRemoteControlAty.this,this.CreateDisplayRotateMenuData());
			myDisplayRotatePopList.setAdapter(adapter);
			myDisplayRotatePopList.setItemsCanFocus(false);
			myDisplayRotatePopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			myDisplayRotatePopList.setOnItemClickListener(listClickListener);

			int x = (int) this.getResources().getDimension(R.dimen.rotatePop_x);
			int y = (int) this.getResources().getDimension(R.dimen.rotatePop_y);
			myDisplayRoatePopupWindow = new PopupWindow(v, x, y);
		}

		Drawable bkColor = this.getResources().getDrawable(android.R.color.transparent); 
		myDisplayRoatePopupWindow.setBackgroundDrawable(bkColor);
		myDisplayRoatePopupWindow.setFocusable(true);
		myDisplayRoatePopupWindow.setOutsideTouchable(false);

		myDisplayRoatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				isOpenPop_DisplayRotate = false;
			}
		});		
		myDisplayRoatePopupWindow.update();

	    int offsetY = parent.getHeight();  
        int offsetX = parent.getLeft();  
	    myDisplayRoatePopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.BOTTOM, offsetX, offsetY);
	}
	/**
	 * Appends the four rotate entries, IDs 200 to 203, to displayRotatePopMenuItems and returns
	 * that same list.
	 */
	public ArrayList<PopMenuItemData> CreateDisplayRotateMenuData(){
		
		displayRotatePopMenuItems.add(new PopMenuItemData(MENU_ID_DISPLAY_ROTATE_DEFAULT,this.getString(R.string.roateMenu0)));
		displayRotatePopMenuItems.add(new PopMenuItemData(MENU_ID_DISPLAY_ROTATE_90,this.getString(R.string.roateMenu90)));
		displayRotatePopMenuItems.add(new PopMenuItemData(MENU_ID_DISPLAY_ROTATE_180,this.getString(R.string.roateMenu180)));
		displayRotatePopMenuItems.add(new PopMenuItemData(MENU_ID_DISPLAY_ROTATE_270,this.getString(R.string.roateMenu270)));		
		return displayRotatePopMenuItems;
	}

	/**
	 * Rebuilt on every open, so the full-screen entry follows the last reported
	 * play_info_full_screen: 530 enters full screen and 531 leaves it.
	 */
	public ArrayList<PopMenuItemData> CreateRemoteControlMenuData(){
		ArrayList<PopMenuItemData> myItems = new ArrayList<PopMenuItemData>();
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_OPEN,this.getString(R.string.remoteControlVideoMenuOpenWindow)));
        if(play_info_full_screen == false){
            myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_FULL_SCREEN,this.getString(R.string.remoteControlVideoMenuFullScreen)));
        }else{
        	myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_EXIT_FULL_SCREEN,this.getString(R.string.remoteControlVideoMenuExitFullScreen)));
        }
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_CLOSE_WINDOW,this.getString(R.string.remoteControlVideoMenuCloseWindow)));
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_SYSTEM_COMMAND_DISPLAY_ROTATE,this.getString(R.string.functionRemoteControlDisplayRotate)));			
		return myItems;
	}

    /**
     * Toggles the remote-control popup; closing it also drops the window, so the next open builds
     * a fresh one.
     */
    public void changRemoteControlPopState(View v){
		isOpenPop_RemoteControl = !isOpenPop_RemoteControl;
		if(isOpenPop_RemoteControl) {
			remotePopAwindow(v);
		}else{
			if(myRemoteControlPopupWindow != null) {
				myRemoteControlPopupWindow.dismiss();
				myRemoteControlPopupWindow = null;
			}
		}
	}

    /**
     * Builds a new popup each call, sized from its item count.
     */
    private void remotePopAwindow(View parent) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v;
			
			v = layoutInflater.inflate(R.layout.popmenu, null);
			
			ListView myRemoteControlPopList = (ListView) v.findViewById(R.id.popmenu_list);
			ArrayList<PopMenuItemData> itemDataArray = this.CreateRemoteControlMenuData();
			MyListItemAdapter adapter = new MyListItemAdapter(VideoRemoteControlAty.this,itemDataArray);
			myRemoteControlPopList.setAdapter(adapter);
			myRemoteControlPopList.setItemsCanFocus(false);
			myRemoteControlPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			myRemoteControlPopList.setOnItemClickListener(listClickListener);

			// Each entry gets 45 dip of height: four entries give 180 dip, and the width is 140
			// dip.
			int y = DensityUtil.dip2px(itemDataArray.size()*45);
			int x = DensityUtil.dip2px(140.0f);
			myRemoteControlPopupWindow = new PopupWindow(v, x, y);

		Drawable bkColor = this.getResources().getDrawable(android.R.color.transparent); 
		myRemoteControlPopupWindow.setBackgroundDrawable(bkColor);
		myRemoteControlPopupWindow.setFocusable(true);
		myRemoteControlPopupWindow.setOutsideTouchable(false);

		myRemoteControlPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {		
			@Override
			public void onDismiss() {
				isOpenPop_RemoteControl = false;
			}
		});		
		myRemoteControlPopupWindow.update();

	    int offsetY = parent.getHeight();  
        int offsetX = parent.getLeft();  
	    myRemoteControlPopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.BOTTOM, offsetX, offsetY);
	}
    
	/**
	 * Shared by the sort, remote-control and rotate popups. It first dismisses every popup that
	 * exists, then acts on the tapped item's itemID, which MyListItemAdapter.getItem supplies.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PopMenuItemData itemData = (PopMenuItemData)parent.getItemAtPosition(position);
			
			if(myRemoteControlPopupWindow != null) {
				myRemoteControlPopupWindow.dismiss();
			}
			if(myDisplayRoatePopupWindow != null){
				myDisplayRoatePopupWindow.dismiss();
			}
			if(mySortPopupWindow != null){
				mySortPopupWindow.dismiss();
				// Only the sort window is discarded, so its popup is built again on the next open.
				mySortPopupWindow = null;
			}
			switch(itemData.itemID){
				case REMOTE_CONTROL_MENU_ID_OPEN:
					DoRemoteOpenCmd();
					break;
				case REMOTE_CONTROL_MENU_ID_FULL_SCREEN:
					DoRemoteFullScreenCmd();
					break;
				case REMOTE_CONTROL_MENU_ID_EXIT_FULL_SCREEN:
					DoRemoteExitFullScreenCmd();
					break;
				case REMOTE_CONTROL_MENU_ID_CLOSE_WINDOW:
					DoRemoteCloseWindowCmd();
					break;
				case REMOTE_CONTROL_MENU_ID_SYSTEM_COMMAND_DISPLAY_ROTATE:
					DoDisplayRotateCmd();
					break;
				//====sort Menu
				// sort items: 1 title, 2 type, 3 size, 4 date, 5 description, 6 mark level
				case MENU_ID_SORT_BY_TITLE:{
					// Passes the stored toggle for this entry. MySort flips it, so tapping the
					// same entry again sorts the other way.
					MySort(1, COL_SORT_VALUES[0]);				
				}
				break;
				case MENU_ID_SORT_BY_SIZE:{
					MySort(3, COL_SORT_VALUES[2]);				
				}
				break;
				case MENU_ID_SORT_BY_TYPE:{
					MySort(2, COL_SORT_VALUES[1]);				
				}
				break;
				case MENU_ID_SORT_BY_DATE:{
					MySort(4, COL_SORT_VALUES[3]);				
				}
				break;
				case MENU_ID_SORT_BY_DESC:{
					MySort(5, COL_SORT_VALUES[4]);				
				}
				break;
				case MENU_ID_SORT_BY_TAG:{
					MySort(6, COL_SORT_VALUES[5]);				
				}
				break;
				// system command 2: rotate the remote display
				case MENU_ID_DISPLAY_ROTATE_DEFAULT:{
					// System command 2 takes 0 to 3 for the default, 90, 180 and 270 entries.
					privateChannel.RemoteControlSystemCommand(2, 0);
					}
				break;
				case MENU_ID_DISPLAY_ROTATE_90:{
					privateChannel.RemoteControlSystemCommand(2, 1);
					}
				break;
				case MENU_ID_DISPLAY_ROTATE_180:{
					privateChannel.RemoteControlSystemCommand(2, 2);
					}
				break;
				case MENU_ID_DISPLAY_ROTATE_270:{
					privateChannel.RemoteControlSystemCommand(2, 3);
					}
				break;									
				default:
				break;	
			}									
		}
	};

	void DoRemoteOpenCmd(){
		// Opening goes through WHSMBMgr rather than the private channel.
		WHSMBMgr.RemoteOpenDocument(videoResPath,0);	
	}		
    void DoRemoteExitFullScreenCmd(){
        privateChannel.VideoPlayerRemoteControl(531, videoResPath, 0);
    }
    void DoRemoteFullScreenCmd(){
        privateChannel.VideoPlayerRemoteControl(530, videoResPath, 0);
    }
	void DoRemoteCloseWindowCmd(){
		// Command 514 asks the remote player to close its window.
		privateChannel.VideoPlayerRemoteControl(514, videoResPath, 0);	
	}
	/**
	 * Sends the same pause or play codes as the play button, chosen by play_info_state, but
	 * changes no local state or icon; the shake handler calls it.
	 */
	void DoSwitchRemoteCursorOrPlayCmd(){
		if(play_info_state == 3){
			privateChannel.VideoPlayerRemoteControl(518,videoResPath, 0);
		}else{
			privateChannel.VideoPlayerRemoteControl(515,videoResPath, 0);				
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped child on the remote side; a position past the end of childArray is
		// ignored. The highlight moves once a report brings the new path.
		if(currentParentItem.childArray.size() >= (position+1)) {
			WHExplorerItem item = currentParentItem.childArray.get(position);
			WHSMBMgr.RemoteOpenDocument(item.resPath,0);
		}		
	}

	/**
	 * sortItem is 1..6 and also indexes COL_SORT_VALUES. The choice is saved per parent path
	 * before sorting, so myRefreshListView can restore it. The toggle is set opposite to the
	 * direction used.
	 */
	void MySort(final int sortItem,boolean sortDirection){
		this.currentSortItem = sortItem;
		this.currentSortDirection = sortDirection;
		WHExplorerAty.sortHistoryHashtable_media.put(currentParentItem.resPath,new SortParam(currentSortItem,currentSortDirection));
		
		COL_SORT_VALUES[sortItem-1] = !sortDirection;
		
		// Reads currentSortItem and currentSortDirection from the fields. A direction of true
		// negates the result, and titles are compared with a Chinese-locale Collator.
		Comparator<WHExplorerItem> comparator = new Comparator<WHExplorerItem>(){  
		    public int compare(WHExplorerItem s1, WHExplorerItem s2) {
		        	int result = 0;
		        	if (currentSortItem == 1){
		        		result = Collator.getInstance(Locale.CHINESE).compare(s1.title,s2.title);
		        		if(currentSortDirection){
		            		result = -result;
		            	}
		        	}else if(currentSortItem == 5){
		        		// For description sorts, items without an attachment go after those with
		        		// one when the direction is false; the negation puts them first when it is
		        		// true.
		        		if(s1.attachmentPropertyItem == null && s2.attachmentPropertyItem == null) {
		        			result = 0;
		        		}else if(s1.attachmentPropertyItem == null){
		        			result = 1;
		        		}else if(s2.attachmentPropertyItem == null){
		        			result = -1;
		        		}else{
		        			result = Collator.getInstance(Locale.CHINESE).compare(s1.attachmentPropertyItem.getIssueAppendedStr(),s2.attachmentPropertyItem.getIssueAppendedStr());
		        		}
		        		if(currentSortDirection){
		            		result = -result;
		            	}
		        	}else if(currentSortItem == 6){
		        		// For mark level, a higher level comes first when the direction is false.
		        		if(s1.markLevel > s2.markLevel){
		        			result = -1;
		        		}else if(s1.markLevel < s2.markLevel){
		        			result = 1;
		        		}else{	
		        			result = 0;
		        		}
		        		if(currentSortDirection){
		            		result = -result;
		            	}
		        	}else if(currentSortItem == 2){
		        		// For type, items are ordered by type string, and title breaks ties; both
		        		// are negated by the direction.
		        		result = s1.GetResTypeStr().compareTo(s2.GetResTypeStr());
		        		if(result == 0){
		        			result = Collator.getInstance(Locale.CHINESE).compare(s1.title,s2.title);
			        		if(currentSortDirection){
			            		result = -result;
			            	}
		        		}else if(currentSortDirection){
		            		result = -result;
		            	}
		        	}else if(currentSortItem == 3){
		        		// For size, smaller sizes come first when the direction is false, and
		        		// equal sizes fall back to the title.
		        		if(s1.size > s2.size){
		        			result = 1;
		        		}else if(s1.size < s2.size){
		        			result = -1;
		        		}else{
		        			result = 0;
		        		}
		        		if(result == 0){
		        			result = Collator.getInstance(Locale.CHINESE).compare(s1.title,s2.title);
			        		if(currentSortDirection){
			            		result = -result;
			            	}
		        		}else if(currentSortDirection){
		            		result = -result;
		            	}
		        	}else if(currentSortItem == 4){
		        		// For date, dates equal to the second fall back to the title. Otherwise
		        		// the later date gives 1, so the default direction true puts the newest
		        		// first. A missing date on either side compares as 0.
		        		if((s1.lastModifiedDate != null) && (s2.lastModifiedDate != null) &&
		        		   (s1.lastModifiedDate.getSeconds() == s2.lastModifiedDate.getSeconds()) &&
		        		   (s1.lastModifiedDate.getMinutes() == s2.lastModifiedDate.getMinutes()) && 
		        		   (s1.lastModifiedDate.getHours() == s2.lastModifiedDate.getHours()) && 
		        		   (s1.lastModifiedDate.getDate() == s2.lastModifiedDate.getDate()) && 
		        		   (s1.lastModifiedDate.getMonth() == s2.lastModifiedDate.getMonth()) && 
		        		   (s1.lastModifiedDate.getYear() == s2.lastModifiedDate.getYear())) {
		        			result = Collator.getInstance(Locale.CHINESE).compare(s1.title,s2.title);
			        		if(currentSortDirection){
			            		result = -result;
			            	}
		        		}else if((s1.lastModifiedDate != null) && (s2.lastModifiedDate != null)){
		        			if(s1.lastModifiedDate.after(s2.lastModifiedDate)){
		        				result = 1;
		        			}else if(s1.lastModifiedDate.before(s2.lastModifiedDate)){
		        				result = -1;
		        			}else{
		        				result = Collator.getInstance(Locale.CHINESE).compare(s1.title,s2.title);
				        		if(currentSortDirection){
				            		result = -result;
				            	}
				        		return result;
		        			}
		        			if(currentSortDirection){
			            		result = -result;
			            	}
		        		}else{
		        			result = 0;
		        		}
		        	}
		        return result;
		    }   
		};
		// Sorts the same list object the adapter holds, so notifyDataSetChanged is enough.
		// myListAdapter must already exist; myRefreshListView creates it before its first MySort
		// call.
		Collections.sort(this.currentParentItem.childArray,comparator);
		myListAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds each child of currentParentItem to a recycled explorerlistitem row through a
	 * ViewHolder. It holds the caller's list itself, so sorting it is seen here.
	 */
	private class MyListViewAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<WHExplorerItem> appArray;
		
		public MyListViewAdapter(Context c,ArrayList<WHExplorerItem> apps){
			context = c;
			appArray = apps;
		}
		
		@Override
		public int getCount() {
			return appArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
			
		class ViewHolder{
			TextView  		resTitle;
			ImageView 		resIcon;
			ImageView 		resThumbnailImg;
			TextView  		markView;
			TextView  		resDate;
			TextView  		resSize;
			TextView  		resTextMark;
			LinearLayout 	descriptionLayout;
			LinearLayout    explorerListItemlayout;
			DiskSizeBar diskSizeBar;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Fixed styles and widths are applied only when a row is first inflated. The checkbox
			// is taken out of the title layout because this screen does not select items.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.explorerlistitem, null);
				convertView.setTag(holder);
				holder.resTitle = (TextView)convertView.findViewById(R.id.resTextTitle);
				holder.resIcon = (ImageView)convertView.findViewById(R.id.resIconImg);
				holder.diskSizeBar = (DiskSizeBar)convertView.findViewById(R.id.resSizeBar);
				holder.resThumbnailImg = (ImageView)convertView.findViewById(R.id.resThumbnailImg);
				holder.resDate = (TextView)convertView.findViewById(R.id.resTextDate);
		  		holder.resSize = (TextView)convertView.findViewById(R.id.resTextSize);
		  		holder.resTextMark = (TextView)convertView.findViewById(R.id.resTextTag);
		  		holder.resTextMark.setTextSize(27);
		  		holder.descriptionLayout = (LinearLayout)convertView.findViewById(R.id.descriptionLayout);
		  		holder.explorerListItemlayout = (LinearLayout)convertView.findViewById(R.id.explorerListItemlayout);
		  		holder.markView = (TextView)convertView.findViewById(R.id.resTextMarkLevel);
		  		holder.markView.setTextColor(0xffff0000);
		  		holder.markView.setTextSize(27);
		  		holder.resTitle.setTextSize(15);
				holder.resTitle.setBackgroundColor(Color.TRANSPARENT);
				TextPaint tp = holder.resTitle.getPaint(); 
				tp.setFakeBoldText(true);

				holder.resSize.setTextSize(15);
				holder.resSize.setBackgroundColor(Color.TRANSPARENT);
				ViewGroup.LayoutParams lp = holder.resSize.getLayoutParams();
				lp.width = DensityUtil.dip2px(sizeColLen);
				holder.resSize.setLayoutParams(lp);

				holder.resDate.setTextSize(14);
				holder.resDate.setBackgroundColor(Color.TRANSPARENT);
				lp = holder.resDate.getLayoutParams();
				lp.width = DensityUtil.dip2px(dateColLen);
				holder.resDate.setLayoutParams(lp);

				WHMyCheckBox resCheckBox = (WHMyCheckBox)convertView.findViewById(R.id.resCheckBox);
				if(resCheckBox != null) {
					LinearLayout explorerTitleLayout = (LinearLayout)convertView.findViewById(R.id.explorerTitleLayout);
					explorerTitleLayout.removeView(resCheckBox);
				}
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// A recycled row may still show another item's size bar, thumbnail or icon, so these
			// are cleared before binding.
			holder.diskSizeBar.setParam(0,1,1,1);
			holder.resThumbnailImg.setImageBitmap(null);
			holder.resIcon.setImageBitmap(null);
			if((position%2) == 0){
				holder.explorerListItemlayout.setBackgroundColor(0xffe1e1e1);
			}else{
				holder.explorerListItemlayout.setBackgroundColor(0xfff1f1f1);
			}
	  		WHExplorerItem whItem = appArray.get(position);		
	  		// The item keeps references to this row's views so they can be updated later. Once the
	  		// row is recycled, another item takes it over.
	  		whItem.descriptionLayout = holder.descriptionLayout;		  		
			String tagStr = "";
			// One "!" per mark level: level 3 shows "!!!".
			for(int i=0;i<whItem.markLevel;i++){
				tagStr += "!";
			}

			refreshDescriptionView(whItem);

	  		whItem.markLevekTextView = holder.resTextMark;
			holder.resTextMark.setText(tagStr);

			// Image and video titles get a thumbnail from the cache file thumbnailPath +
			// GetCacheFileName() + "_Thumbnailjpg". A cached file whose length differs from the
			// remote thumbnail item is deleted first. When nothing decodes, a download task is
			// queued for a known remote thumbnail that is not yet loaded.
			if(whItem.iconResID > 0){					
				try{
					String lowerTitle = whItem.title.toLowerCase();	
					if(lowerTitle.endsWith(".jpg") || lowerTitle.endsWith(".jpeg")
							|| lowerTitle.endsWith(".gif") || lowerTitle.endsWith(".png")
							|| lowerTitle.endsWith(".mp4") || lowerTitle.endsWith(".avi")
							|| lowerTitle.endsWith(".3gp") || lowerTitle.endsWith(".rmvb")
							|| lowerTitle.endsWith(".flv") || lowerTitle.endsWith(".mov")
							){
							whItem.thumbnailIcon = holder.resThumbnailImg;							
							holder.resThumbnailImg.setVisibility(View.VISIBLE);
							String myThumbnailPath = thumbnailPath+whItem.GetCacheFileName()+"_Thumbnailjpg";
							File myThumbnailFile = new File(myThumbnailPath);
							WHExplorerItem thumbnailItem = WHExplorerAty.explorerAty.thumbnailItemHashtable.get(whItem.title+"_Thumbnailjpg");
							if(thumbnailItem != null){
								// drop a cached thumbnail whose size no longer matches the remote one
								if(myThumbnailFile.exists() && (myThumbnailFile.length() != thumbnailItem.size)){
				        			try{
				        				myThumbnailFile.delete();
				        			}catch(Exception e){					        			
				        			}
				        		}
							}							
							boolean noException = true;
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
							Bitmap bm = null;
							try{
								bm = BitmapFactory.decodeFile(myThumbnailPath, options);
							}catch(OutOfMemoryError e){
								noException = false;
							}
							if(bm != null){
								// The decoded bitmap is rounded with a 5 px radius and then
								// recycled, since only the rounded copy is shown.
								Bitmap roundBitmap = ImageCompressUtil.getRoundedCornerBitmap(bm,5.0f);
								bm.recycle();
								holder.resThumbnailImg.setImageBitmap(roundBitmap);
							}else{
								// After an OutOfMemoryError no task is queued, because a thumbnail
								// may already be present.
								if(noException){
									if(thumbnailItem !=null){
										if(!thumbnailItem.thumbnailLoaded){
											ThumbnailMgr.myThumbnailMgr.putTask(ThumbnailMgr.TASK_FROM_EXLPOER_LIST_VIEW,thumbnailItem,whItem,0);
										}
									}
								}
							}
					}else{
						holder.resThumbnailImg.setVisibility(View.GONE);
					}
					holder.resIcon.setImageResource(whItem.iconResID);
				}catch(Exception e){
					
				}
			}
			ViewGroup.LayoutParams lp = holder.resIcon.getLayoutParams();			
			lp.width = DensityUtil.dip2px(iconColLen);
			holder.resIcon.setLayoutParams(lp);

			// Under a disk or account root, a "_DiskRoot" suffix is stripped from the title, so
			// "user1_DiskRoot" shows as "user1".
			if((whItem.myParent.isUserVirtualDiskRoot == 1) || (whItem.myParent.isUserAccountRoot == 1)){
				String accountTag = "_DiskRoot";
		  		if(whItem.title.endsWith(accountTag)) {
		  			String userLogonName = whItem.title;
		  			userLogonName = userLogonName.substring(0, userLogonName.length()-accountTag.length());
		  			holder.resTitle.setText(userLogonName);		  			
		  		}else{		  			
		  			holder.resTitle.setText(whItem.title);
		  		}
			}else{
				holder.resTitle.setText(whItem.title);
			}
			holder.resSize.setText(whItem.sizeStr);
			holder.resDate.setText(whItem.dateStr);
	  		
	  		// lp still refers to the icon's layout params, so rows without a description give the
	  		// icon a height of 35 dip.
	  		if(whItem.attachmentPropertyItem == null || whItem.attachmentPropertyItem.isEmpty()) {
	  			new DensityUtil(context);
				lp.height = DensityUtil.dip2px(35.0f);	
			}

	  		// The row matching videoResPath is shown in red. GetCurrentItemIndex scans the whole
	  		// list on every bind.
	  		if(position == GetCurrentItemIndex()){
	  			holder.resTitle.setTextColor(0xffff0000);
	  		}else{
	  			holder.resTitle.setTextColor(0xff000000);
	  		}	  		
	  		
			return convertView;
		}	
	}
	
	/**
	 * Posts the rebuild, so it can be called before the list view exists in onCreate.
	 */
	void refreshListView(){
		handler.post(myRefreshListView);
	}
	
	private Runnable myRefreshListView = new Runnable(){
		@Override
		public void run() {
			// Creates a new adapter over childArray, restores the sort saved for this folder,
			// falls back to date with direction true (newest first), then selects the current
			// item.
			myListAdapter = new MyListViewAdapter(VideoRemoteControlAty.this,currentParentItem.childArray);
			SortParam sp = null;
			if (currentParentItem.resPath != null){
				 if(WHExplorerAty.sortHistoryHashtable_media != null){
					 sp = WHExplorerAty.sortHistoryHashtable_media.get(currentParentItem.resPath);
				 }
			}	
			
			if(sp != null){
				MySort(sp.sortItem, sp.sortDirection);	
			}else{
				// default: by date
				MySort(4, true);
			}
			myListView.setAdapter(myListAdapter);
			disconnectedMsg.setText(currentResTitle);
			int currentIndex = GetCurrentItemIndex();
			// GetCurrentItemIndex returns -1 when the playing path is not in this folder.
			myListView.setSelection(currentIndex);
		}		
	};
	
	/**
	 * Compares full resource paths, ignoring case, and returns the first match or -1.
	 */
	int GetCurrentItemIndex(){
		for(int i=0;i<currentParentItem.childArray.size();i++){
			WHExplorerItem item = currentParentItem.childArray.get(i);
			if(item.resPath.compareToIgnoreCase(this.videoResPath) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Formats the given position and play_info_duration, both in seconds. Two-digit hours appear
	 * only when non-zero: 3725 s gives "01:02:05" and 125 s gives "02:05".
	 */
	void RefrshDurationText(int currentPos){
		int hours = currentPos/3600;
		int hoursSecondes = hours*3600;
		int minius = (currentPos - hoursSecondes)/60;
		int seconds = currentPos - hoursSecondes - minius * 60;
		String hoursStr = String.format("%d", hours);
		if(hoursStr.length() == 1){
			hoursStr = "0" + hoursStr;
		}
		String miniusStr = String.format("%d", minius);
		if(miniusStr.length() == 1){
			miniusStr = "0" + miniusStr;
		}
		String secondsStr = String.format("%d", seconds);
		if(secondsStr.length() == 1){
			secondsStr = "0" + secondsStr;
		}        			
		String duration = "";
		if(hours>0){
			duration += String.format("%s:%s:%s",  hoursStr,miniusStr,secondsStr);
		}else{
			duration += String.format("%s:%s",  miniusStr,secondsStr);
		}

		hours = 	play_info_duration/3600;
		hoursSecondes = hours*3600;
		minius = (play_info_duration - hoursSecondes)/60;
		seconds = play_info_duration - hoursSecondes - minius * 60;
		hoursStr = String.format("%d", hours);
		if(hoursStr.length() == 1){
			hoursStr = "0" + hoursStr;
		}
		miniusStr = String.format("%d", minius);
		if(miniusStr.length() == 1){
			miniusStr = "0" + miniusStr;
		}
		secondsStr = String.format("%d", seconds);
		if(secondsStr.length() == 1){
			secondsStr = "0" + secondsStr;
		}        			
		String totalStr = "";
		if(hours>0){
			totalStr += String.format("%s:%s:%s", hoursStr,miniusStr,secondsStr);
		}else{
			totalStr += String.format("%s:%s",  miniusStr,secondsStr);
		}
		durationText.setText(totalStr);

		currentTimeText.setText(duration);    		
	}	

	@Override  
	protected void onDestroy() {
   	    super.onDestroy();
   	    // The polling loop is ended here, and the shake listener is stopped.
   	    exitFlg = true;
   	    handler.removeCallbacks(queryFromServerRunnable);
   	    if(shakeListener != null){
   	    	shakeListener.stop();
   	    } 
	}	 		

	/**
	 * Ignores shakes within 1200 ms of the last one acted on, and toggles play only while
	 * WHGlobal.pauseWhenShaking is set.
	 */
	private class shakeLitener implements WHShakeListener.OnShakeListener {
   		@Override
   		public void onShake() {	
   			long currentUpdateTime = System.currentTimeMillis();
   	    	if((currentUpdateTime - lastShakeUpdateTime) >= 1200)
   	    	{
   	    		lastShakeUpdateTime = currentUpdateTime;   	    		
   	    		if(WHGlobal.pauseWhenShaking){
   	    			DoSwitchRemoteCursorOrPlayCmd();
   	    		}
   	    	}
    	}		 		
   	}

	/**
	 * Rebuilds the item's description area with one inflated explorerissues row per issue. Even
	 * rows get a rounded background, and only type 1 issues get text. showWriter is false here, so
	 * the writer block is skipped; when taken, it would add the user name and characters 5 to 15
	 * of a timestamp of at least 19 characters.
	 */
	public void refreshDescriptionView(WHExplorerItem whItem){
		boolean showWriter = false;
		whItem.descriptionLayout.removeAllViews();
		if(whItem.attachmentPropertyItem != null && !whItem.attachmentPropertyItem.isEmpty()){
			for(int i= 0;i<whItem.attachmentPropertyItem.issueItemsArray.size();i++){
				ResAttachmentIssueItem ii = whItem.attachmentPropertyItem.issueItemsArray.get(i);
				LinearLayout explorerIssuelayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.explorerissues, null);

				WHIssueTextView tv = (WHIssueTextView)explorerIssuelayout.findViewById(R.id.resDocDescription);
				WHIssueImageView iv = (WHIssueImageView)explorerIssuelayout.findViewById(R.id.resPlayVoiceIssueIconImg);
				
				tv.setTextSize(12);
				tv.ii = ii;
				iv.ii = ii;
				if((i%2) == 0){
					tv.setBackgroundResource(R.drawable.corner_view1);
				}
				tv.setGravity(Gravity.RIGHT);
				// issue type 1: text
				if(ii.issueType == 1){
					String isssueStr = ii.content;
					if(showWriter == true && ii.lastUpdateTime != null && !ii.lastUpdateTime.isEmpty()){
						isssueStr += "\r\n【";
						if(!ii.userName.isEmpty()){
							isssueStr += ii.userName;
						}else if(!ii.userLogonName.isEmpty()){
							isssueStr += ii.userLogonName;
						}
						
						if(ii.lastUpdateTime.length() >= 19){
							isssueStr += " " + ii.lastUpdateTime.substring(5,16);
						}else{
							isssueStr += " " + ii.lastUpdateTime;
						}
						isssueStr +="】";
					}
					tv.setText(isssueStr);
				}
				whItem.descriptionLayout.addView(explorerIssuelayout);
			}
		}		
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Registers this activity again in WHGlobal when it comes back to the front.
	    WHGlobal.currentActiveActivity = this;
    	WHGlobal.lastActiveClass = VideoRemoteControlAty.class;
	}
	@Override
	public void onNewIntent(Intent intent) {
    	WHGlobal.lastActiveClass = VideoRemoteControlAty.class;
    	WHGlobal.currentActiveActivity = this;		
	}
	/**
	 * Lets other code close the screen; exitFlg is set first so the polling stops.
	 */
	public void MyFinish(){
		exitFlg = true;
		finish();
	}
    /**
     * One popup menu entry: itemID is what listClickListener switches on, and itemTitle is the
     * text shown.
     */
    class PopMenuItemData{    
    	public int    itemID;
    	public String itemTitle;
    	PopMenuItemData(int myID,String myTitle){
    		itemID = myID;
    		itemTitle = myTitle;
    	}
    }
    
	/**
	 * Serves PopMenuItemData for the three popups. getItem returns the entry, which
	 * listClickListener casts, and getView inflates a new row on every call.
	 */
	private class MyListItemAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<PopMenuItemData> menuItemArray;
		
		public MyListItemAdapter(Context c,ArrayList<PopMenuItemData> itemArray){
			context = c;
			menuItemArray = itemArray;
		}
		
		@Override
		public int getCount() {
			return menuItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData;
		}

		@Override
		public long getItemId(int position) {
			PopMenuItemData itemData = menuItemArray.get(position);			
			return itemData.itemID;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopMenuItemData itemData = menuItemArray.get(position);
			View view = LayoutInflater.from(context).inflate(R.layout.popmenu_list_item, null);
			TextView itemTitle = (TextView)view.findViewById(R.id.popMenuItemTitle);
			itemTitle.setText(itemData.itemTitle);
			return view;
		}
	}
}

/*
 * Process-wide application state. On creation it applies a saved locale, starts a thumbnail
 * manager and creates the remote desktop canvas manager. It owns three floating overlay windows,
 * the main toolbar, the thin toolbar and the remote desktop canvas, which it adds to a
 * WindowManager and whose layout params it keeps so it can rewrite their flags later.
 * WHGlobal.toolbarCurrentType records which toolbar is active and decides which one is switched,
 * hidden or shown. It also builds extension-to-program lookup tables and tears down the open
 * screens when returning to the main activity. CreateToolbar must run before PutToolbar, and both
 * Put methods must run before ReadyToOpenKeyboard.
 */
package com.melvavan.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.telviza.android.ThumbnailMgr;
import com.telviza.android.WHAppListAty;
import com.telviza.android.WHAuidoRecordMgr;
import com.telviza.android.WHCanvasMgr;
import com.telviza.android.WHClipboardMgr;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.WHLocalVDesktop;
import com.telviza.android.WHMainToolbar;
import com.telviza.android.WHRemoteControlAty;
import com.telviza.android.WHSMBMgr;
import com.telviza.android.WHThinToolbar;
import com.telviza.android.WHTimerTaskManager;
import com.telviza.android.TelvizaAty;
import com.telviza.android.docimageviewer.DocImageViewerAty;
import com.telviza.android.imagebrowser.ImgBrowserAty;
import com.telviza.android.videoplayer.VideoRemoteControlAty;
import com.telviza.messenger.android.MessengerGlobal;
import com.telviza.softhub.OpenMethodInfoItem;
import com.telviza.softhub.OpenMethodProgramItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.videolan.vlc.MediaDatabase;
import org.videolan.vlc.util.BitmapCache;

public class WHApplication extends Application {

    public final static String TAG = "VLC/WHApplication";
    
	public final static String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	public final static String INCOMING_CALL_INTENT = "org.videolan.vlc.IncomingCallIntent";
	public final static String CALL_ENDED_INTENT = "org.videolan.vlc.CallEndedIntent";

	
	/**
	 * Backing reference for getAppContext and getAppResources. It is set near the end of onCreate,
	 * so both return null before then.
	 */
	private static WHApplication instance;
	
	/**
	 * Static handle to the running application, assigned as the first step of onCreate.
	 */
	public static WHApplication myApplication=null;	
	public WHClipboardMgr clipboardMgr=new WHClipboardMgr();
	
	
	/**
	 * Layout params for each overlay window, kept so ReadyToOpenKeyboard can change their flags
	 * and apply them again. The canvas and toolbar params stay null until the matching Put method
	 * first runs.
	 */
	WindowManager.LayoutParams myIssueParams=null;
	WindowManager.LayoutParams myRemotetDesktopParams=null;
	WindowManager.LayoutParams myMainToolbarParams=null;
	WindowManager.LayoutParams myThinToolbarParams=null;


	
	public WHMainToolbar mainToolbar=null;
	public WHThinToolbar thinToolbar=null;
	
	public WHCanvasMgr remoteDesktopCanvasMgr=null;
	
	/**
	 * The toolbar and desktopCanvas fields remember which WindowManager each overlay was last put
	 * into, so repeat Put calls with that manager do nothing. currentWindowManager holds whichever
	 * manager either Put method used most recently.
	 */
	public WindowManager currentWindowManager=null;
	public WindowManager currentWindowManager_toolbar=null;
	public WindowManager currentWindowManager_desktopCanvas=null;
	
	WHSMBMgr smbMgr=null;
	
	ThumbnailMgr myThumbnailMgr=null;
	
	/**
	 * Bound to the looper of the thread that constructs the application, so runnables posted to
	 * it, such as ShowToolbar, run on that thread.
	 */
	public Handler handler = new Handler();

	/**
	 * Maps a file extension to every program ID able to open it. It is filled by
	 * BuildOpenMethodProgramInfo.
	 */
	public HashMap<String,ArrayList<Integer>> openMethodDic=new HashMap<String,ArrayList<Integer>>();
	/**
	 * Maps a file extension to one default program ID. It is filled by BuildOpenMethodDefaultInfo,
	 * where a later duplicate extension overwrites an earlier one.
	 */
	public HashMap<String,Integer> defaultOpenMethodDic=new HashMap<String,Integer>();
    
	@Override
	public void onCreate() {
		myApplication=this;		
		
		remoteDesktopCanvasMgr=new WHCanvasMgr();
		
		myThumbnailMgr=new ThumbnailMgr();
		// The thumbnail manager is started once here and released in MyRelease.
		myThumbnailMgr.start();
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty saved value means no override, and the system locale is left as it is.
		String key=sharedPref.getString("set_locale", "");
		if (key != null && !key.equals("")){
	        Locale locale;
	        // zh-TW maps to Traditional Chinese and every other zh code to China. pt-BR and any bn
	        // code keep a region. Any other code with a dash loses its region, so de-AT becomes
	        // de.
	        if (key.equals("zh-TW"))
	            locale = Locale.TRADITIONAL_CHINESE;
	        else if (key.startsWith("zh"))
	            locale = Locale.CHINA;
	        else if (key.equals("pt-BR"))
	            locale = new Locale("pt", "BR");
	        else if (key.equals("bn-IN") || key.startsWith("bn"))
	            locale = new Locale("bn", "IN");
	        else {
	            if (key.contains("-"))
	                key = key.substring(0, key.indexOf('-'));
	            locale = new Locale(key); // Will only keep fr from fr-FR, strip regional
	        }
	        // The JVM default and the base context's resource configuration are both set, so
	        // Locale-based formatting and resource lookup use the same language.
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
		
        WHApplication.instance = this;
		MediaDatabase.getInstance();
	}
	
    /**
     * Created lazily with default values, then the same object is returned on every later call.
     */
    public WindowManager.LayoutParams getIssueWindowParams()
    {
    	if(myIssueParams==null)
    	{
    		myIssueParams=new WindowManager.LayoutParams();
    	}
    	
    	return myIssueParams;
    }
    
	/**
	 * Builds both toolbars with the main one visible and the thin one hidden, and wires their
	 * buttons so each swaps to the other. It must run before PutToolbar, which only adds non-null
	 * toolbars. Calling it again replaces the toolbar objects but does not remove ones already
	 * added to a window.
	 */
	public synchronized void CreateToolbar()
	{
		mainToolbar=new WHMainToolbar(this);
		thinToolbar=new WHThinToolbar(this);		
		
		thinToolbar.setVisibility(View.INVISIBLE);
		mainToolbar.setVisibility(View.VISIBLE);

		// Button on the main toolbar: switch to the thin toolbar
		mainToolbar.setShowThinToolbarButtonOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Open explorer popup menus are closed before the toolbars swap.
				if(WHExplorerAty.explorerAty!=null)
					WHExplorerAty.explorerAty.CloseAllPopMenu();

				// 1 marks the thin toolbar as active and 0 the main one. hideToolbar reads this
				// value to pick which toolbar to hide or show.
				WHGlobal.toolbarCurrentType=1;
				WHApplication.this.thinToolbar.setVisibility(View.VISIBLE);
				WHApplication.this.mainToolbar.setVisibility(View.INVISIBLE);
			}

		});
		
		// Button on the thin toolbar: switch back to the main toolbar
		thinToolbar.setShowMainToolbarButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(WHExplorerAty.explorerAty!=null)
					WHExplorerAty.explorerAty.CloseAllPopMenu();

				WHGlobal.toolbarCurrentType=0;
				WHApplication.this.thinToolbar.setVisibility(View.INVISIBLE);
				WHApplication.this.mainToolbar.setVisibility(View.VISIBLE);
			}
		});	
	}
		
	
	/**
	 * Adds both toolbars to myWM as floating windows anchored at the bottom edge. Nothing is
	 * rebuilt when myWM is already the toolbars' manager, but currentWindowManager is updated in
	 * either case.
	 */
	public synchronized void PutToolbar(WindowManager myWM)
	{
		currentWindowManager=myWM;
		
		if(currentWindowManager_toolbar!=myWM)
		{
			currentWindowManager_toolbar=myWM;
			
			myMainToolbarParams = new WindowManager.LayoutParams();
			myMainToolbarParams.gravity= Gravity.BOTTOM | Gravity.CENTER;
			myMainToolbarParams.x = 0;
			// With toolbarPosition 0 and not fullscreen, the toolbar is raised by the status bar
			// height, for example 38 px at density 1.5. Otherwise it sits at the edge.
			if(WHGlobal.toolbarPosition==0)
			{
				if(WHGlobal.fullscreen)
				{
					myMainToolbarParams.y = 0;
				}
				else
				{
					myMainToolbarParams.y = GetStatusBarHeight();
				}
			}
			else
			{
				myMainToolbarParams.y = 0;
			}
			
			myMainToolbarParams.height = LayoutParams.WRAP_CONTENT;
			myMainToolbarParams.width = LayoutParams.WRAP_CONTENT;
			
			// The toolbar is not focusable, so key input goes to the window underneath. It is laid
			// out in screen coordinates, and the screen stays on while it is shown.
			myMainToolbarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_NOT_FOCUSABLE;
			myMainToolbarParams.format = PixelFormat.TRANSLUCENT;
			myMainToolbarParams.windowAnimations = 0;
			
			// If addView throws IllegalStateException, the toolbar is removed from myWM and added
			// again. An exception on that second attempt is ignored.
			boolean errorSign=false;
			try
			{
				if(mainToolbar!=null&&mainToolbar.getParent()!=myWM)
					myWM.addView(mainToolbar, myMainToolbarParams);
			}
			catch(IllegalStateException ise)
			{
				errorSign=true;
			}
			try
			{
				if(errorSign==true&&mainToolbar!=null&&mainToolbar.getParent()!=myWM)
				{
					myWM.removeView(mainToolbar);
					myWM.addView(mainToolbar, myMainToolbarParams);
				}
			}
			catch(IllegalStateException ise)
			{
			}
			

			// The thin toolbar is set up the same way as the main one but anchored at the
			// bottom-right.
			myThinToolbarParams = new WindowManager.LayoutParams();
			myThinToolbarParams.gravity=Gravity.BOTTOM | Gravity.RIGHT;
			if(WHGlobal.toolbarPosition==0)
			{
				if(WHGlobal.fullscreen)
				{
					myThinToolbarParams.y = 0;
				}
				else
				{
					myThinToolbarParams.y = GetStatusBarHeight();
				}
			}
			else
			{
				myThinToolbarParams.y = 0;
			}
			myThinToolbarParams.height = LayoutParams.WRAP_CONTENT;
			myThinToolbarParams.width = LayoutParams.WRAP_CONTENT;
			
			myThinToolbarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_NOT_FOCUSABLE;
			myThinToolbarParams.format = PixelFormat.TRANSLUCENT;
			myThinToolbarParams.windowAnimations = 0;
			myThinToolbarParams.x=0;

			errorSign=false;
			try
			{
				if(thinToolbar!=null&&thinToolbar.getParent()!=myWM)
					myWM.addView(thinToolbar, myThinToolbarParams);
			}
			catch(IllegalStateException ise)
			{
				errorSign=true;
			}

			try
			{
				if(errorSign==true&&thinToolbar!=null&&thinToolbar.getParent()!=myWM)
				{
					myWM.removeView(thinToolbar);
					myWM.addView(thinToolbar, myThinToolbarParams);
				}
			}
			catch(IllegalStateException ise)
			{
			}
		}
	}
	
	/**
	 * Adds the canvas as a top-left window sized localDesktopWidth by localDesktopHeight, placed
	 * below the status bar unless fullscreen. Repeat calls with the same manager do nothing.
	 */
	public synchronized void PutRemoteDesktopCanvas(WindowManager myWM)
	{

		if(currentWindowManager_desktopCanvas!=myWM)
		{
			currentWindowManager_desktopCanvas=myWM;
			currentWindowManager=myWM;
			
			myRemotetDesktopParams = new WindowManager.LayoutParams();
			myRemotetDesktopParams.gravity=Gravity.TOP | Gravity.LEFT;
			myRemotetDesktopParams.x = 0;
			if(WHGlobal.fullscreen)
			{
				myRemotetDesktopParams.y = 0;
			}
			else
			{
				myRemotetDesktopParams.y = GetStatusBarHeight();
			}
			
			myRemotetDesktopParams.height = WHGlobal.localDesktopHeight;
			myRemotetDesktopParams.width = WHGlobal.localDesktopWidth;

			// The canvas is neither touchable nor focusable, so touches and keys reach the windows
			// beneath it. The fullscreen setting decides which fullscreen flag is added.
			myRemotetDesktopParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_NOT_TOUCHABLE
					| LayoutParams.FLAG_NOT_FOCUSABLE;
			if(WHGlobal.fullscreen)
				myRemotetDesktopParams.flags |= LayoutParams.FLAG_FULLSCREEN;
			else
				myRemotetDesktopParams.flags |= LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			myRemotetDesktopParams.format = PixelFormat.TRANSLUCENT;
			myRemotetDesktopParams.windowAnimations = 0;

			try
			{
				// Any exception from addView is swallowed, and the canvas is then left unattached.
				if(remoteDesktopCanvasMgr.remoteDesktopCanvas!=null&&remoteDesktopCanvasMgr.remoteDesktopCanvas.getParent()!=myWM)
					myWM.addView(remoteDesktopCanvasMgr.remoteDesktopCanvas, myRemotetDesktopParams);
			}
			catch(IllegalStateException ise)
			{
			}
			catch(Exception e)
			{
			}
		}
	}
	
    /**
     * With openKeyboard true, FLAG_NOT_FOCUSABLE is dropped from the canvas and both toolbars so
     * they can take key focus, and the toolbars become untouchable. With false, the flags set by
     * the Put methods are restored. It uses the params those methods create and updates views that
     * must already be attached to myWM.
     */
    public synchronized void ReadyToOpenKeyboard(WindowManager myWM,boolean openKeyboard)
    {
    	{
    		if(openKeyboard==false)
    		{
    			myRemotetDesktopParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_NOT_TOUCHABLE
					| LayoutParams.FLAG_NOT_FOCUSABLE;
    			if(WHGlobal.fullscreen)
    				myRemotetDesktopParams.flags |= LayoutParams.FLAG_FULLSCREEN;
    			else
    				myRemotetDesktopParams.flags |= LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    			myWM.updateViewLayout(remoteDesktopCanvasMgr.remoteDesktopCanvas, myRemotetDesktopParams);
    		}
    		else
			{
				myRemotetDesktopParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_NOT_TOUCHABLE;
    			if(WHGlobal.fullscreen)
    				myRemotetDesktopParams.flags |= LayoutParams.FLAG_FULLSCREEN;
    			else
    				myRemotetDesktopParams.flags |= LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    			myWM.updateViewLayout(remoteDesktopCanvasMgr.remoteDesktopCanvas, myRemotetDesktopParams);
			}
    	}
    	{
    		// The toolbar flags swap between not focusable and not touchable, and the thin toolbar
    		// is updated before the main one.
    		if(openKeyboard==false)
    		{
    			myThinToolbarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_NOT_FOCUSABLE;
    			myWM.updateViewLayout(thinToolbar, myThinToolbarParams);

    			myMainToolbarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_NOT_FOCUSABLE;
    			myWM.updateViewLayout(mainToolbar, myMainToolbarParams);
    		}
    		else
			{
    			myThinToolbarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_NOT_TOUCHABLE;
    			myWM.updateViewLayout(thinToolbar, myThinToolbarParams);

    			myMainToolbarParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_NOT_TOUCHABLE;
    			myWM.updateViewLayout(mainToolbar, myMainToolbarParams);
			}
    	}
    }

    
	/**
	 * Only the toolbar chosen by toolbarCurrentType changes, and the other keeps its current
	 * visibility.
	 */
	public synchronized void hideToolbar(boolean hideFlg)
    {
    	if(hideFlg==true)
    	{
	    	if (WHGlobal.toolbarCurrentType==1)
	    	{
	    		this.thinToolbar.setVisibility(View.INVISIBLE);
	    	}
	    	else
	    	{
	    		this.mainToolbar.setVisibility(View.INVISIBLE);
	    	}
    	}
    	else
    	{
	    	if (WHGlobal.toolbarCurrentType==1)
	    	{
    			this.thinToolbar.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
    			this.mainToolbar.setVisibility(View.VISIBLE);
	    	}    		
    	}
    }   
	
	/**
	 * Posted by SystemIsReady so the current toolbar is shown on the handler's thread.
	 */
	private Runnable ShowToolbar = new Runnable() {
        public void run() {
        	hideToolbar(false);
        }
    };        
    
    public void CanvasStart()
    {
    	remoteDesktopCanvasMgr.CanvasStart();
    }

    /**
     * Any failure while saving parameters is ignored, including a null gTelvizaAty, so the toolbar
     * is still shown afterwards.
     */
    public void SystemIsReady()
    {
    	try
    	{
    		TelvizaAty.gTelvizaAty.saveParams();
    	}
    	catch(Exception e){}

    	handler.post(ShowToolbar);//show the current toolbar
    }

    
    /**
     * The thumbnail and canvas managers are released, while the SMB manager is only dropped.
     */
    public void MyRelease()
    {
    	myThumbnailMgr.MyRelease();
    	ResetSmbMgr();
    	
    	remoteDesktopCanvasMgr.MyRelease();
    }
    
    /**
     * Stops audio recording and the timers, then hands errorMsg to TelvizaAty. Unless TelvizaAty
     * is already the active activity, it brings that activity to the front and finishes the other
     * screens.
     */
    public synchronized void returnToMainActivity(String errorMsg)
    {
		//stop audio recording
    	WHAuidoRecordMgr.stopRecording();
		WHTimerTaskManager.StopAudioRecordTimer();
		
		WHTimerTaskManager.StopTakePhotoTimer();
		WHGlobal.lastActiveClass=null;
		
		TelvizaAty.gTelvizaAty.SetErrorMsg(errorMsg);
        if(WHGlobal.currentActiveActivity!=TelvizaAty.gTelvizaAty)
        {           	
           	Intent intent;
           	intent = new Intent(WHApplication.myApplication, TelvizaAty.class);
           	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
           	TelvizaAty.gTelvizaAty.startActivity(intent);

			// With logonType 1, the local desktop and app list screens are finished as well.
			if(WHGlobal.logonType==1)
			{
				WHLocalVDesktop.whLocalVDesktop.MyFinish();
				WHAppListAty.appListAty.MyFinish();
				
			}
			WHExplorerAty.explorerAty.ClearLastCrashedUri();
			WHExplorerAty.explorerAty.MyFinish();

			if(WHRemoteControlAty.myRemoteControlAty!=null)
			{	            	
				WHRemoteControlAty.myRemoteControlAty.MyFinish();
			}

			if(DocImageViewerAty.myDocImgViewAty!=null)
			{	            	
				DocImageViewerAty.myDocImgViewAty.MyFinish();
			}

			if(ImgBrowserAty.myImgBrowserAty!=null)
			{	            	
				ImgBrowserAty.myImgBrowserAty.MyFinish();
			}

			if(VideoRemoteControlAty.myVideoRemoteControlAty!=null)
			{	            	
				VideoRemoteControlAty.myVideoRemoteControlAty.MyFinish();
			}
			
			// Messenger state is cleared only on the path that leaves the other screens.
			MessengerGlobal.clear();
        }
    }
    
    //funcs about toolbar's dragged button
    public void RefreshScreenDragToobarButton()
    {
    	mainToolbar.RefreshScreenDragToobarButton();
    }

    /**
     * Estimates the status bar as 25 dp converted to pixels and rounded up, without asking the
     * system for the real height. Density 1.5 gives ceil(37.5) = 38, and density 2 gives 50.
     */
    public int GetStatusBarHeight()
    {       
    	int STATUS_BAR_HEIGHT = 25;
    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	return  (int) Math.ceil(STATUS_BAR_HEIGHT * metrics.density);
    }
    
    public void ResetSmbMgr()
    {
    	smbMgr=null;    	
    }
    
    /**
     * A manager is created only when none exists, so one instance is kept until ResetSmbMgr clears
     * it.
     */
    public void CreateSmbMgr()
    {
    	if (smbMgr == null) 
		{
    		smbMgr = new WHSMBMgr();    		
    	}
    }
    
    /**
     * Rebuilds the default table from scratch. For each extension, the last item in the array
     * decides its program ID.
     */
    public void BuildOpenMethodDefaultInfo(OpenMethodInfoItem[] openMethodInfoItemArray)
    {
    	defaultOpenMethodDic.clear();
    	
    	OpenMethodInfoItem pItem;
    	for(int i=0;i<openMethodInfoItemArray.length;i++)
    	{
    		pItem=openMethodInfoItemArray[i];
    		defaultOpenMethodDic.put(pItem.extName,pItem.programID);
    	}
    }
    
    /**
     * Each item's extNames is split on single spaces, and its programID is appended to the list
     * for every extension. Items {1, "jpg png"} and {2, "png"} give jpg→[1] and png→[1,2]. A
     * double space yields an empty-string key, and an extension repeated within one item appends
     * the same ID twice.
     */
    public void BuildOpenMethodProgramInfo(OpenMethodProgramItem[] openMethodProgramItemArray)
    {
    	openMethodDic.clear();
    	
    	OpenMethodProgramItem pItem;
    	String[] eachExtNames;
    	ArrayList<Integer> programIDArray;
    	for(int i=0;i<openMethodProgramItemArray.length;i++)
    	{
    		pItem=openMethodProgramItemArray[i];
    		eachExtNames=pItem.extNames.split(" ");
    		
    		for(int w=0;w<eachExtNames.length;w++)
    		{
    			programIDArray=openMethodDic.get(eachExtNames[w]);
    			if(programIDArray==null)
    			{
    				programIDArray=new ArrayList<Integer>();
    				openMethodDic.put(eachExtNames[w], programIDArray);
    			}
    			programIDArray.add(pItem.programID);
    		}
    	}
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w(TAG, "System is running low on memory");
		
		// Under memory pressure, cached bitmaps are the only thing this class frees.
		BitmapCache.getInstance().clear();
	}
	
	
    public static Context getAppContext() {
        return WHApplication.instance;
    }

    public static Resources getAppResources() {
        return WHApplication.instance == null ? null : WHApplication.instance.getResources();
    }
    
    /**
     * Disconnects Wi-Fi only when the current connection's SSID, lowercased, begins with myap. Any
     * other network is left connected.
     */
    public static void resetDeadWifi() {
    	WifiManager wm = (WifiManager) WHApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	WifiInfo curConnection = wm.getConnectionInfo();
        if (curConnection != null) {
            String ssidStr = curConnection.getSSID();
            if (ssidStr.toLowerCase().indexOf("myap") == 0)  
                wm.disconnect();
        }
    }
}

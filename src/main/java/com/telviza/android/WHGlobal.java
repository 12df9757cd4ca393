/*
 * Holds app-wide state as public static fields that any class reads or writes directly: connection
 * ports and addresses, logon and session values, screen and toolbar sizes, upload options, and
 * integer mode codes with their constants. All of it is shared, so a value stored by one screen is
 * what every other screen sees next. reset() puts the session-related fields back to fixed
 * defaults and resets the two template flags alongside calls on the template screen classes;
 * fields it does not assign keep their values. getStatusBarHeight() caches the status bar height
 * in statusBarHeight, and reset() zeroes that cache.
 */
package com.telviza.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.melvavan.android.WHApplication;

public class WHGlobal {
	public final static int        			SEC_HTTP_REQUEST_OK       						  = 0;	
	public static       int        			copyToVDesktopRequestSessionID                    = 0;
	public static int 					        vdpPort                  						  = 5003;
	public static int 					        webPort                  						  = 6068;
	public static String 	                    audioRecorderRoot                				  = "";
	/**
	 * Destination port that WHKeepAliveMgr sends its datagram to; it is 0 here and reset() sets it
	 * back to 0.
	 */
	public static int 					        keepAliveUdpPort                                  = 0;
	/**
	 * No initializer, so it reads 0 until reset() first stores 7032.
	 */
	public static int 					        privateChannelUdpPort;
	/** Where the searches for servers go (the settings' "broadcastAddress"). */
	public static String 	                    broadcastAddress                                  = "255.255.255.255";
	
	public static String 	                    userLogonName;
	/**
	 * reset() sets this back to null but leaves userLogonName itself as it was.
	 */
	public static byte[] 	                    userLogonNameByteData                             = null;
	
	public static String 	                    userName;
	/**
	 * reset() does not assign password or keepPassword, so both survive a session reset.
	 */
	public static String 	                    password;
	public static String 	                    serverWinDomainName; 
	public static String 	                    sessionID;
	public static Bitmap                        dragItemBitmap                                    = null;
	/**
	 * These three start as null, but reset() sets each to an empty string, so before the first
	 * reset they can be null.
	 */
	public static String 	                    copiedSourceFolder;
	public static String 	                    copiedFileNames;
	public static String 	                    copiedFolderNames;

	/**
	 * 0 marks an unset size here and after reset(); a ratio built from these before they are
	 * filled would divide by zero.
	 */
	public static int 	                        remoteDesktopWidth                                = 0;
	public static int 	                        remoteDesktopHeight                               = 0;
	public static int 	                        localDesktopWidth                                 = 0;
	public static int 	                        localDesktopHeight                                = 0;
	public static int 	                        gridViewItemWidth                                 = 100;

	/**
	 * TOOLBAR_POSITION_BOTTOM is declared further down, but as a compile-time constant it is
	 * already 1 here, so the toolbar starts at the bottom.
	 */
	public static int 	                        toolbarPosition                                   = WHGlobal.TOOLBAR_POSITION_BOTTOM;
	public static int 	                        toolbarCurrentType                                = WHGlobal.TOOLBAR_TYPE_MAIN;
	public static boolean 	                    fullscreen                     					  = false;
	public static boolean 	                    enableDragSceen                                   = false;//must set it to false in reset method.
	public static boolean 	                    lastEnableDragSceenStatus                         = false;
	public static boolean 	                    enableDragContent                                 = false;
	public static boolean 	                    enablePPTMode                                     = false;
	
	public final static int                     LOCAL_DESKTOP_DRAG_TYPE_NONE                      = 0;
	public final static int                     LOCAL_DESKTOP_DRAG_TYPE_DELETE                    = 1;
	public final static int                     LOCAL_DESKTOP_DRAG_TYPE_CREATE_SHORTCUT           = 2;
	public final static int                     LOCAL_DESKTOP_DRAG_TYPE_REMOTE_RES                = 3;

	public final static int                     TOOLBAR_POSITION_TOP                              = 0;
	public final static int                     TOOLBAR_POSITION_BOTTOM                           = 1;
	public final static int                     TOOLBAR_TYPE_MAIN                                 = 0;
	public final static int                     TOOLBAR_TYPE_THIN                                 = 1;
	public final static int                     toolbarHeight                                     = 30;
	public final static String                  thumbnailTag                                      = "_Thumbnailjpg";
	
	/**
	 * reset() restores exactly these two bounds, 1.0 and 4.0.
	 */
	public static float 	                    miniScale                                         = 1.0f;
	public static float 	                    maxScale                                          = 4.0f;
	/**
	 * 0 means not yet known: getStatusBarHeight() fills it on demand and reset() zeroes it so the
	 * next call asks again.
	 */
	public static int 	                        statusBarHeight                                   = 0;              

	/**
	 * A compile-time constant, so any branch that tests it is fixed when the code is compiled.
	 */
	public final static boolean                 DEVICE_BUILD                                      = true;
	
	/**
	 * Each DEVICE_PRIVILEGE_* value is a distinct power of two, so several can be OR-ed into
	 * device_privilege; for example 1 | 4 | 512 = 517 holds audio recording, video recording and
	 * download, and 517 & 256 == 0 shows upload is absent.
	 */
	public final static int                     DEVICE_PRIVILEGE_AUDIO_RECORD                     = 1;
	public final static int                     DEVICE_PRIVILEGE_TAKE_PHOTO                       = 2;
	public final static int                     DEVICE_PRIVILEGE_VIDEO_RECORD                     = 4;
	
	public final static int                     DEVICE_PRIVILEGE_AUTO_AUDIO_RECORD                = 8;
	public final static int                     DEVICE_PRIVILEGE_AUTO_TAKE_PHOTO                  = 16;
	public final static int                     DEVICE_PRIVILEGE_AUTO_VIDEO_RECORD                = 32;

	public final static int                     DEVICE_PRIVILEGE_LOGON_TYPE_STORAGE               = 64;
	public final static int                     DEVICE_PRIVILEGE_LOGON_TYPE_DESKTOP               = 128;

	public final static int                     DEVICE_PRIVILEGE_UPLOAD                           = 256;
	public final static int                     DEVICE_PRIVILEGE_DOWNLOAD                         = 512;
	
	
	/**
	 * Bit mask of DEVICE_PRIVILEGE_* flags, 0 (none set) at start; reset() does not clear it.
	 */
	public static int 	                        device_privilege                                  = 0;

	/**
	 * Static reference shared across screens; reset() leaves it and lastActiveClass unchanged.
	 */
	public static Activity 	                    currentActiveActivity                             = null;

	/**
	 * No initializers, so both periods read 0 until reset() sets 120 and 300.
	 */
	public static int                           autoTakePhotoPeriod;
	public static int                           autoAudioRecordPeriod;
	
	
	public static Class<?>                      lastActiveClass                                   = null;

	/**
	 * Reads 0 until reset() sets it to 1.
	 */
	public static int                           currentSortType;
	public static boolean                       issueTemplateLoaded                               = false;
	public static boolean                       fileNameTemplateLoaded                            = false;
	public static boolean                       showIssueWhenBrowingImage                         = true;
	public static boolean                       keepPassword                                      = false;

	public static boolean                       audioEnable                                       = false;
	public static boolean                       themeEnable                                       = false;

	/**
	 * Reads 0 until reset() sets it to 1.
	 */
	public static int                           videoQuality;
	public static int                           remoteCursorX                                     = 0;
	public static int                           remoteCursorY                                     = 0;
	

	/**
	 * Read by WHLocalVDesktopScrollView.onInterceptTouchEvent: while true, that scroll view
	 * intercepts every touch event before its children get it.
	 */
	public static boolean 	                    pointInRemoteDesktopCanvas                        = false;
	
	public final static int                     IME_MODE_LOCAL                                    = 0;
	public final static int                     IME_MODE_SERVER                                   = 1;
	public static int                           imeMode                                           = IME_MODE_LOCAL;
	
	/**
	 * These codes start at 1, so the default 0 of an unassigned int matches neither of them.
	 */
	public final static int                     IMAGE_UPLOAD_COMPLETED_ACTION_TYPE_NONE           = 1;
	public final static int                     IMAGE_UPLOAD_COMPLETED_ACTION_TYPE_REMOTE_OPEN    = 2;
	public static int                           imgageUploadCompletedActionType                   = IMAGE_UPLOAD_COMPLETED_ACTION_TYPE_REMOTE_OPEN;

	/**
	 * The first three codes all equal 0, so a value of 0 matches any of them; only SINGLE_FOLD,
	 * SINGLE_FILE and SINGLE_FILES (1 to 3) are distinct.
	 */
	public final static int                     BROWSER_ACTION_BROWSER_LOCAL_FILE_SYSTEM          = 0;
	public final static int                     BROWSER_ACTION_SELECT_FILE_NAME                   = 0;
	public final static int                     BROWSER_ACTION_SELECT_SINGLE_ISSUE                = 0;
	public final static int                     BROWSER_ACTION_SELECT_SINGLE_FOLD                 = 1;
	public final static int                     BROWSER_ACTION_SELECT_SINGLE_FILE                 = 2;
	public final static int                     BROWSER_ACTION_SELECT_SINGLE_FILES                = 3;
	
	/**
	 * Starts at 0, but reset() sets BROWSER_ACTION_SELECT_SINGLE_FILE, which is 2.
	 */
	public static int                           openDocumentType                                  = 0;
	public final static int                     VOICE_MODE_REMOTE                                 = 0;
	public final static int                     VOICE_MODE_LOCAL                                  = 1;
	public static int                           current_voice_mode_for_image_viewer               = VOICE_MODE_REMOTE;

	public final static int                     IMAGE_VIEWER_TOUCH_MODE_DRAG					  = 0;
	public final static int                     IMAGE_VIEWER_TOUCH_MODE_CURSOR					  = 1;

	public static int                           current_touch_mode_for_image_viewer               = IMAGE_VIEWER_TOUCH_MODE_DRAG;
	
	
	public final static int                     DOC_IMAGE_VIEWER_TOUCH_MODE_DRAGING				  = 0;
	public final static int                     DOC_IMAGE_VIEWER_TOUCH_MODE_PAINTING              = 1;
	public final static int                     DOC_IMAGE_VIEWER_TOUCH_MODE_CURSOR				  = 2;
	public static int                           current_touch_mode_for_doc_image_viewer           = DOC_IMAGE_VIEWER_TOUCH_MODE_DRAGING;

	public final static int                     UPLOAD_IMAGE_COMPRESS_TYPE_COMPRESS               = 0;
	public final static int                     UPLOAD_IMAGE_COMPRESS_TYPE_ORIGINAL               = 1;

	public static boolean                       useOriginalImageSize                              = false;
	public static boolean                       useSystemAudioRecorder                            = false;
	public static boolean                       useSystemPhotoLibView                             = true;
	public static boolean                       pauseWhenShaking                                  = false;

	public static boolean                       serverIsFreeVersion                               = false;

	
	/**
	 * Both start at 0 and reset() sets them back to 0.
	 */
	public static float                         lastVersion, minVersion;
	
	/**
	 * 1024 x 768 until reset() runs, which replaces them with 1920 x 1080, so the size in use
	 * depends on whether reset has been called yet.
	 */
	public static int 	                        uploadImageSizeWidth                              = 1024;
	public static int 	                        uploadImageSizeHeight                             = 768;
	
	public static int 	                        uploadImageCompressType                           = UPLOAD_IMAGE_COMPRESS_TYPE_COMPRESS;
	/**
	 * Like toolbarPosition it names a constant declared below; its value 0 is inlined at compile
	 * time.
	 */
	public static int 	                        mouseButtonType                                   = WHGlobal.MOUSE_BUTTON_LEFT_DOWN;

	public final static int                     MOUSE_BUTTON_LEFT_DOWN                            = 0;
	public final static int                     MOUSE_BUTTON_RIGHT_DOWN                           = 1;
	public final static int                     MOUSE_BUTTON_MOVE                                 = 2;

	/**
	 * Neither has an initializer; both read 0 until reset() sets 100 and 1.
	 */
	public static int                           imageCompressQuality;
	public static int                           max_upload_size;

	public static String                        serverIPStr;
	/**
	 * Host that WHKeepAliveMgr resolves before each keep-alive; reset() does not change it or
	 * serverIPStr.
	 */
	public static String                        serverName                                        = "";
	
	/**
	 * DEFAULT_LOGON_TYPE and LOGON_TYPE_STORAGE are both 0, so the default logon is the storage
	 * type, and reset() restores that.
	 */
	public static final int                     DEFAULT_LOGON_TYPE                                = 0;
	public static final int                     LOGON_TYPE_STORAGE                                = 0;
	public static final int                     LOGON_TYPE_DESKTOP                                = 1;
	public static int                           logonType                                         = LOGON_TYPE_STORAGE;

	
	/**
	 * Package-private and empty; every field is static, so an instance holds no data of its own.
	 */
	WHGlobal() {
	}
	
	/**
	 * Restores session fields to fixed defaults, some unlike the field initializers:
	 * privateChannelUdpPort 7032 instead of 0, upload size 1920 x 1080 instead of 1024 x 768,
	 * openDocumentType 2 instead of 0. Being package-private, only classes in this package can
	 * call it.
	 */
	static
	void reset() {
		serverIsFreeVersion      = false;
		copiedSourceFolder       = "";
		copiedFileNames          = "";
		copiedFolderNames        = "";
		pauseWhenShaking         = false;
		useOriginalImageSize     = false;
		current_voice_mode_for_image_viewer   = VOICE_MODE_REMOTE;
		current_touch_mode_for_doc_image_viewer = DOC_IMAGE_VIEWER_TOUCH_MODE_DRAGING;
        useSystemPhotoLibView    =  true;
		current_touch_mode_for_image_viewer = IMAGE_VIEWER_TOUCH_MODE_DRAG;
		showIssueWhenBrowingImage = true;
		videoQuality = 1;
		userLogonNameByteData = null;
		privateChannelUdpPort = 7032;
		lastVersion = 0;
		issueTemplateLoaded = false;
		// Each loaded flag is set false in the same step as the call on its template screen class,
		// so flag and class are reset together.
		WHIssueTemplateAty.ClearIssueArray();
		fileNameTemplateLoaded = false;
		WHFileNameTemplateAty.ClearFileNameArray();
		keepAliveUdpPort = 0;
		// Both become empty strings, so a keep-alive sent after reset carries "sid=" with nothing
		// after it.
		userName    = "";
		sessionID   = "";
		currentSortType          = 1;
		useSystemAudioRecorder   = false; 
		minVersion = 0;
		imageCompressQuality     = 100;
		max_upload_size          = 1;
		audioRecorderRoot        = "";
		enablePPTMode            = false;
		mouseButtonType          = WHGlobal.MOUSE_BUTTON_LEFT_DOWN;
		remoteDesktopWidth       = 0;
		remoteDesktopHeight      = 0;
		localDesktopWidth        = 0;
		localDesktopHeight       = 0;
		copyToVDesktopRequestSessionID = 0;
		enableDragSceen          = false;		
		enableDragContent        = false;
		miniScale                = 1.0f;
		maxScale                 = 4.0f;
		// Zeroing the cache makes the next getStatusBarHeight() call query the application again.
		statusBarHeight          = 0;    
		lastEnableDragSceenStatus= false;
		pointInRemoteDesktopCanvas = false;
		imeMode                    = IME_MODE_LOCAL;
		imgageUploadCompletedActionType        = IMAGE_UPLOAD_COMPLETED_ACTION_TYPE_REMOTE_OPEN;
		openDocumentType                       = BROWSER_ACTION_SELECT_SINGLE_FILE;
		uploadImageSizeWidth                   = 1920;
		uploadImageSizeHeight                  = 1080;
		uploadImageCompressType                = UPLOAD_IMAGE_COMPRESS_TYPE_COMPRESS;
		logonType                              = LOGON_TYPE_STORAGE;
		autoTakePhotoPeriod	                   = 120;
		autoAudioRecordPeriod	               = 300;
	}
	
	/**
	 * Fetches the height from WHApplication.myApplication on the first call or after reset; if
	 * that returns 0 the cache stays empty and every later call asks again.
	 */
	public static int getStatusBarHeight(){
		if (statusBarHeight == 0) {
			statusBarHeight = WHApplication.myApplication.GetStatusBarHeight();
		}
		return statusBarHeight;
	}
	
}

/*
 * Connects an image-view canvas to an Rdp5 session and turns touch and key input into remote mouse
 * and keyboard input. CanvasStart builds the canvas, registers virtual channels, creates the Rdp5
 * layer, loads a keymap and starts a looper thread; the other methods use the canvas, layer and
 * channels it creates, so it must run first. onTouchEvent sends each touch action to touchesBegan,
 * touchesMoved or touchesEnded. These either pan and pinch-zoom the shared matrix applied to the
 * canvas, or map raw screen points back through that matrix and send mouse input. In PPT mode,
 * strokes are sorted into a cross, a tick or a swipe and become emulated key presses. MyRelease
 * tears down the canvas, channels, layer, looper and keyboard timer.
 */
package com.telviza.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.melvavan.android.WHApplication;
import com.telviza.android.audio.PcmAudioDriverMgr;
import com.telviza.rdp.DisplayInfo;
import com.telviza.rdp.Input;
import com.telviza.rdp.KeyCode_FileBased_Localised;
import com.telviza.rdp.Options;
import com.telviza.rdp.RdesktopException;
import com.telviza.rdp.audio.AudioChannel;
import com.telviza.rdp.audio.SoundParameters;
import com.telviza.rdp.device.DeviceMgr;
import com.telviza.rdp.filesystem.FileSysChannel;
import com.telviza.rdp.keymapping.KeyCode_FileBased;
import com.telviza.rdp.rdp5.Rdp5;
import com.telviza.rdp.rdp5.VChannels;
import com.telviza.softhub.SHChannel;

import java.io.InputStream;
import java.util.Timer;

public class WHCanvasMgr {
	
	/**
	 * Assigned on the thread started by createMessageHandleThread, so it stays null until that
	 * thread runs; MyRelease quits its looper.
	 */
	public Handler messageHandler = null;
	
	/**
	 * Static, so it is created once and kept across CanvasStart calls; only its audio driver
	 * manager is replaced on each start.
	 */
	static SoundParameters sndParam; // A global for different sampling
	// frequencies
	static final String keyMapPath = "keymaps/"; // ends with '/'
	/**
	 * Joined with keyMapPath to form the asset path opened by LoadKeycodeMap.
	 */
	static String mapFile = "en-gb";

	/**
	 * In PPT mode, the lowest point (largest raw Y) of the current stroke, reset to 0 on each
	 * down; it is the bottom vertex tested by isDrawTick.
	 */
	int bottomX = 0, bottomY = 0;
	long lastMultiPointerTime = 0;
	
	/**
	 * Total offset that the running postTranslateDur animation has already applied, so each frame
	 * applies only the difference.
	 */
	float last_incx = 0, last_incy = 0;
	/**
	 * Scratch array for zoom.
	 */
	float[] matrixValues = new float[9];
	/**
	 * dx/dy pair handed to Drag_OutAreaCheck, which clamps it in place before the matrix is
	 * translated.
	 */
	float[] tempFloatValues = new float[2];
    
    /**
     * Holds the finger-spacing ratio during a pinch, the X scale plus increment after zoom(), or 1
     * after fitWindow.
     */
    float scale = 1, oldDist = 1;; //缩放系数 
    private static final float MAX_ZOOM = 1.0f; //最大缩放比例
    private static final float MIN_ZOOM = 1.0f; //最小缩放比例 
    
    // 用于记录拖拉图片移动的坐标位置
    PointF start = new PointF();
    /**
     * Pinch midpoint, captured when the second finger goes down and used as the pivot for
     * postScale.
     */
    PointF mid = new PointF();
    /**
     * Set when a one-finger drag moves and cleared when a second finger lands; on release it
     * decides whether a fling animation starts.
     */
    boolean flingFlg = false;
    
    // 动作标志
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * Current view transform. sendInput inverts it to turn screen points into remote coordinates.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken at gesture start; drag and pinch rebuild from it each move, so changes don't
     * pile up.
     */
    Matrix savedMatrix = new Matrix();
    Matrix lastMatrix = new Matrix();
    
	/**
	 * DRAG is set on down when screen dragging is enabled, ZOOM on a second finger down, and NONE
	 * on any up; postTranslate does nothing while DRAG.
	 */
	int mode = NONE;
	
	/**
	 * Bound to the looper of the thread that creates this manager; animation frames and keyboard
	 * runnables run there.
	 */
	public Handler handler = new Handler();
	
	public WHDesktopCanvas remoteDesktopCanvas = null;
	Rdp5 RdpLayer;
	VChannels channels = null;
	/**
	 * Cleared only by SetDisconnectedFlg(0).
	 */
	public boolean disconnectedFlg = true;
	/**
	 * Raw down point; in drag-content mode a tap is pressed here and released at the up point.
	 */
	int firstDragx = 0, firstDragy = 0;
	public SHChannel softhubChannel;
	
	/**
	 * Down time used by touchesEnded for the 400 ms long-press test.
	 */
	long previousTouchTimestamp = 0;
	/**
	 * Raw down point of the current touch. touchesEnded sets it to -100 once it has sent a press,
	 * so a later up in the same gesture does not send another press.
	 */
	float lastPointx = 0, lastPointy = 0;
	/**
	 * PPT strokes: lastDown/lastUp hold the first stroke, thisDown/thisUp the second; isDrawCloss
	 * compares the two.
	 */
	Point lastDownPoint = new Point(), lastUpPoint = new Point(), thisDownPoint = new Point(), thisUpPoint = new Point();
	/**
	 * Event time of the last PPT up that was not recognised as a cross or tick.
	 */
	long lastUpTimerstamp = 0;
	/**
	 * Set once the pointer moves more than 5 px from the down point on either axis.
	 */
	boolean touchMovedFlg = false;
	/**
	 * Time of the last up that may be the first tap of a double click.
	 */
	long previousTouchClickDownTimestamp = 0;
	Timer opentKeyBoardTimer = null;
	
	/**
	 * Steps run in order: reset the view and DisplayInfo state, build the canvas, register
	 * channels, create the layer, wire canvas and layer together, then load the keymap.
	 */
	public void CanvasStart() {
		matrix = new Matrix();
		savedMatrix = new Matrix();
		lastMatrix = new Matrix();

		// Shared display state is reset so a new session starts unscaled and unshifted.
		DisplayInfo.scaleValue = 1.0f;
		DisplayInfo.screenOffsetY = 0;
		DisplayInfo.screenOffsetX = 0;
		DisplayInfo.movedCx = 0;
		DisplayInfo.movedCy = 0;
		DisplayInfo.keyboardHeight = 0;
		DisplayInfo.zooming = false;
		
		// keystroke control
		remoteDesktopCanvas = new WHDesktopCanvas(WHApplication.myApplication);
				
		// MATRIX scale type makes setImageMatrix control where the remote image is drawn.
		remoteDesktopCanvas.setScaleType(ImageView.ScaleType.MATRIX);
		
		// accept keystroke events
		remoteDesktopCanvas.setFocusable(true);
		// Focus in touch mode lets key events reach the canvas after touches.
		remoteDesktopCanvas.setFocusableInTouchMode(true);
		remoteDesktopCanvas.requestFocus();
		
		channels = new VChannels();
		
		DeviceMgr.iniDevices();								
		
		// Channels are registered only with use_rdp5; the audio and file channels also need
		// WHGlobal.audioEnable.
		if (Options.use_rdp5) {
			try {
				if (sndParam == null)
					sndParam = new SoundParameters();
				sndParam.mAudioDriverMgr = new PcmAudioDriverMgr();
				softhubChannel = new SHChannel("THRdp", -1073741824);
				// If creating or registering a channel throws, setup goes on with the channels
				// registered before the failure.
				channels.register(softhubChannel);
				if(WHGlobal.audioEnable) {
					AudioChannel myAudioChannel = new AudioChannel("rdpsnd", -1073741824, sndParam);
					channels.register(myAudioChannel);								
					FileSysChannel myFileSysChannel = new FileSysChannel("rdpdr", -2139095040);
					channels.register(myFileSysChannel);								
				}				
			} catch (RdesktopException e) {
			} 
		}		
		
		// The layer is built after every channel is registered, with the full channel set.
		RdpLayer = new Rdp5(channels);
		disconnectedFlg = true;
		
		remoteDesktopCanvas.IniCanvas(RdpLayer);
		
		// Must follow the canvas creation, because the loaded map is registered on
		// remoteDesktopCanvas.
		LoadKeycodeMap(); 		
		RdpLayer.registerDrawingSurface(remoteDesktopCanvas);
		remoteDesktopCanvas.initializeCanvas();	
		
		createMessageHandleThread();
	}
	
	 /**
	  * Starts a thread that prepares its own Looper, creates messageHandler on it and blocks in
	  * Looper.loop until MyRelease quits that looper. The handler ignores every message.
	  */
	 private void createMessageHandleThread() {
		 Thread t = new Thread() {     
		      public void run() {     
		    	    Looper.prepare();     
		    	    
		    	    messageHandler = new Handler() { 
		   	    		@Override   	    		
		   	    		public void handleMessage(Message msg) {   	    			
		   	    		}              
		    	    };     
		    	    Looper.loop();
		    	}     
		  };     
		  t.start();       		 
	 }
	
	 /**
	  * Its handler ignores every message and is bound to the looper of the thread constructing
	  * this manager.
	  */
	 ResultReceiver myReceiver = new ResultReceiver(new Handler() {
			
			@Override   	    
			public void handleMessage(Message msg) {
				
			}
		});

	/**
	 * Only 0 clears the flag; any other value, negatives included, sets it.
	 */
	public void SetDisconnectedFlg(int flg) {
		if(flg==0)
			disconnectedFlg = false;
		else
			disconnectedFlg = true;
	}
	
	/**
	 * Opens the asset through the activity's AssetManager and builds a localised map from the
	 * stream. Any exception is printed and leaves keyMap null, so then no keyboard is registered.
	 */
	void LoadKeycodeMap() {
			KeyCode_FileBased keyMap = null;
			
			try {
				InputStream istr = WHLocalVDesktop.whLocalVDesktop.getAssets().open(keyMapPath+mapFile);
				
				if (istr == null)
					keyMap = new KeyCode_FileBased_Localised(keyMapPath
							+ mapFile);
				else
					keyMap = new KeyCode_FileBased_Localised(istr);
				
				// The stream is closed only after the map has been built from it.
				if(istr!=null)
				    istr.close();
				
			} catch (Exception kmEx) {
				String[] args = { String.valueOf(kmEx.getClass()) + ": " + kmEx.getMessage() };
				kmEx.printStackTrace();
			}
		
		
		if (keyMap != null)
			remoteDesktopCanvas.registerKeyboard(keyMap);
	}	
	
	
	/**
	 * Negates the offsets, so dx = 10 moves the content 10 px left. It snapshots the matrix into
	 * savedMatrix, clamps the move and applies it, and does nothing during a finger drag.
	 */
	public void postTranslate(float dx, float dy) {
		if(mode!=DRAG) {
	        savedMatrix.set(matrix);
	        tempFloatValues[0] = -dx;
	        tempFloatValues[1] = -dy;
	        
	        Drag_OutAreaCheck(matrix,tempFloatValues);
	        matrix.postTranslate(tempFloatValues[0], tempFloatValues[1]);
	        remoteDesktopCanvas.setImageMatrix(matrix);
		}
	}

    /**
     * Spreads a move over time: each frame works out the total offset due at the elapsed time
     * (capped at the duration) and passes postTranslate only the part not yet applied. Example: dx
     * = 100 over 500 ms is 0.2 px/ms; at 250 ms the total is 50, so with 30 already applied the
     * frame moves 20.
     */
    protected void postTranslateDur(final float dx, final float dy, final float durationMilliseconds) { 

       final float incrementPerMs_x = dx / durationMilliseconds; 
       final float incrementPerMs_y = dy / durationMilliseconds; 
       final long startTime = System.currentTimeMillis(); 


       last_incx = 0;
       last_incy = 0;

       handler.post(new Runnable() {
           public void run() { 
        	   if(mode!=DRAG) {
                   long now = System.currentTimeMillis(); 
                   float currentMs = Math.min(durationMilliseconds, now - startTime); 

                   float inc_x = (incrementPerMs_x * currentMs);
                   float inc_y = (incrementPerMs_y * currentMs); 
                   postTranslate(inc_x - last_incx, inc_y - last_incy);

                   last_incx = inc_x;
                   last_incy = inc_y;

                   // Re-posting stops once the full duration has passed, or as soon as a frame
                   // sees mode == DRAG.
                   if (currentMs < durationMilliseconds) {
                       handler.post(this);
                   }	        	   
        	   }
           }
       }); 
    }
	
	/**
	 * Average of the view coordinates of pointers 0 and 1; the event must carry at least two
	 * pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
	}
	
	/**
	 * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {  
	   float x = event.getX(0) - event.getX(1);  
	   float y = event.getY(0) - event.getY(1);  
	   return FloatMath.sqrt(x * x + y * y);  
	}
	
	/**
	 * Maps the content rectangle (remote size, but never smaller than local size) through the
	 * matrix to get its screen bounds, then trims the proposed dx/dy in place. The content edges
	 * may move no more than 20 px inside the screen edges.
	 */
	void Drag_OutAreaCheck(Matrix matrix,float[] dxdyFloatValues) {
		float[] myMatrixValues = new float[9];
		matrix.getValues(myMatrixValues);
		
		RectF rf = new RectF();
		rf.top = 0;
		rf.bottom = WHGlobal.remoteDesktopHeight;
		if(WHGlobal.remoteDesktopHeight < WHGlobal.localDesktopHeight) 
			rf.bottom = WHGlobal.localDesktopHeight;
		rf.left = 0;
		rf.right = WHGlobal.remoteDesktopWidth;
		if(WHGlobal.remoteDesktopWidth < WHGlobal.localDesktopWidth) 
			rf.right = WHGlobal.localDesktopWidth;
		matrix.mapRect(rf);
		
		int lococalWidth = WHGlobal.localDesktopWidth;
		int lcoalHeight = WHGlobal.localDesktopHeight;
		
	    // Portrait swaps local width and height; landscape and other orientations use them as
	    // stored.
	    if (WHGlobal.currentActiveActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {    
	    	lococalWidth = WHGlobal.localDesktopWidth;
	    	lcoalHeight = WHGlobal.localDesktopHeight;
	    } else if (WHGlobal.currentActiveActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	lcoalHeight = WHGlobal.localDesktopWidth;
	    	lococalWidth = WHGlobal.localDesktopHeight;
	    }   
		
		
		// Only one side is corrected, left first. Example: rf.left = 10 and dx = 30 would give 40
		// > 20, so dx becomes 10 and the left edge stops at 20.
		if(rf.left+dxdyFloatValues[0] > 20) {
			dxdyFloatValues[0] = 20-rf.left;
		}else if (rf.right+dxdyFloatValues[0]<lococalWidth-20) {
			dxdyFloatValues[0] = lococalWidth-20-rf.right;
		}
		
		int maxHeight = lcoalHeight;
		// With the soft keyboard open only the upper half counts, e.g. 800 becomes 400, so the
		// bottom edge must stay at 380 or lower.
		if (remoteDesktopCanvas.keyboarOpened)
			maxHeight -= lcoalHeight/2;
		
		if(rf.top+dxdyFloatValues[1] > 20) {
			dxdyFloatValues[1] = 20-rf.top;
		}else if (rf.bottom+dxdyFloatValues[1]<maxHeight-20) {
			dxdyFloatValues[1] = maxHeight-20-rf.bottom;
		}
	}
	
	/**
	 * Records the raw down point. In PPT mode it only records stroke points and sends nothing. In
	 * screen-drag mode it snapshots the matrix, zeroes the fling velocity and enters DRAG without
	 * sending input. Otherwise it may send a press at once.
	 */
	private void touchesBegan(MotionEvent event, MouseGestureDetectorListener mouseGestureDetectorListener) {
		lastPointx = event.getRawX();
		lastPointy = event.getRawY();
		
		if(WHGlobal.enablePPTMode) {
			// A down within 1000 ms of the last unrecognised up starts the second stroke of a
			// possible cross; any other down starts a new first stroke.
			if(event.getEventTime() - lastUpTimerstamp < 1000) {
				thisDownPoint = new Point();
				thisDownPoint.x = (int)event.getRawX();
				thisDownPoint.y = (int)event.getRawY();
			}else {
				lastDownPoint = new Point();
				lastDownPoint.x = (int)event.getRawX();
				lastDownPoint.y = (int)event.getRawY();
			}
			
			
			bottomX = 0;
			bottomY = 0;
			
			return;
		}
		
		previousTouchTimestamp = event.getEventTime();
		WHGlobal.copyToVDesktopRequestSessionID = 0;
		touchMovedFlg = false;
		
		if (WHGlobal.enableDragSceen) {
		    savedMatrix.set(matrix);
		    start.set(event.getX(), event.getY());
		    mouseGestureDetectorListener.myVelocityX = 0;
		    mouseGestureDetectorListener.myVelocityY = 0;
		    mode = DRAG;
		    return;
		}
		
		// Remember where the touch started; with content dragging enabled
		// the click is sent on release at this point.
		firstDragx = (int)event.getRawX();
		firstDragy = (int)event.getRawY();
		{
			if(! WHGlobal.enableDragContent) {
				if(event.getPointerCount() == 1)	{
					// Types 0, 1 and 2 send these codes on down; touchesEnded closes them with
					// 4096, 8192 and 2048 respectively.
					if(WHGlobal.mouseButtonType == 0) {
						sendInput(32769, 2048, (int)event.getRawX(), (int)event.getRawY());
						sendInput(32769, 2048, (int)event.getRawX(), (int)event.getRawY());
						sendInput(32769, 36864,
								(int)event.getRawX(), (int)event.getRawY());
					}
					else if(WHGlobal.mouseButtonType == 1) {
						sendInput(32769, 40960,
								(int)event.getRawX(), (int)event.getRawY());									
					}
					else if(WHGlobal.mouseButtonType == 2) {
						sendInput(32769, 2048,
								(int)event.getRawX(), (int)event.getRawY());
					}
				}
				
			}
		}		
	}

	
	/**
	 * Inverts the view transform: remote = (screen - translate) / scale. Example: transX = -100,
	 * scaleX = 2 and x = 300 give (100 + 300) / 2 = 200. The matrix is read from the manager held
	 * by WHApplication.
	 */
	private void sendInput(int messageType, int devieType, int x, int y) {
		float[] values = new float[9];
		WHApplication.myApplication.remoteDesktopCanvasMgr.matrix.getValues(values);
		int remotex = (int)((-values[Matrix.MTRANS_X]+x)/values[Matrix.MSCALE_X]);
		int screenY = y;
		// Outside fullscreen the status bar height is taken off raw Y before mapping.
		if(!WHGlobal.fullscreen)
			screenY -= WHGlobal.getStatusBarHeight();
		int remotey = (int)((-values[Matrix.MTRANS_Y]+screenY)/values[Matrix.MSCALE_Y]);
		remoteDesktopCanvas.myRdp.sendInput(Input.getTime(), messageType, devieType, remotex, remotey);
	}
	

	/**
	 * Treats the strokes as lines P1P2 and P3P4, solves for where they cross, and rejects
	 * near-parallel lines. It also rejects a crossing less than le = 20 px inside either stroke's
	 * bounding box on either axis, and vertical or exactly perpendicular slopes.
	 */
	boolean isDrawCloss(float x1,float y1,float x2, float y2, float x3,float y3,float x4, float y4) {
		float le = 20;
		// intersection point of the two strokes
		float a,b,cross_x,cross_y;
		a = (y4-y3)*(x3-x1)-(y3-y1)*(x4-x3);
		b = (y4-y3)*(x2-x1)-(y2-y1)*(x4-x3);
		if(Math.abs(b)<0.0001) return false;
		a = a/b;
		cross_x = x1+(x2-x1)*a;
		cross_y = y1+(y2-y1)*a;

		if (cross_x>Math.max(x1, x2)-le) return false;
		else if (cross_x<Math.min(x1, x2)+le) return false;
		else if (cross_x>Math.max(x3, x4)-le) return false;
		else if (cross_x<Math.min(x3, x4)+le) return false;
		else if (cross_y>Math.max(y1, y2)-le) return false;
		else if (cross_y<Math.min(y1, y2)+le) return false;
		else if (cross_y>Math.max(y3, y4)-le) return false;
		else if (cross_y<Math.min(y3, y4)+le) return false;

		if(Math.abs(x2-x1)<0.0001) return false;
		if(Math.abs(x4-x3)<0.0001) return false;
		float k1,k2;
		k1 = (y2-y1)/(x2-x1);
		k2 = (y4-y3)/(x4-x3);
		if(Math.abs(1+k1*k2)<0.0001) return false;
		// Angle between the lines from their slopes, e.g. k1 = 1 and k2 = -0.5 give tan = -1.5 /
		// 0.5 = -3, about -71.6 degrees, which passes the 15-degree test.
		float tangen = (k2-k1)/(1+k1*k2);
		double arcTangen = Math.atan(tangen);
		arcTangen = 180*arcTangen / 3.14159;
		if(Math.abs(arcTangen)<15) return false;
		else if(Math.abs(arcTangen)>165) return false;

		return true;
	}
	
	/**
	 * Converts the Points to floats for the main overload.
	 */
	boolean isDrawCloss(Point p1,Point p2,Point p3, Point p4) {
		float x1 = p1.x, y1 = p1.y,x2 = p2.x, y2 = p2.y,x3 = p3.x,y3 = p3.y,x4 = p4.x,y4 = p4.y;
		
		return isDrawCloss(x1,y1,x2,y2,x3,y3,x4,y4);
	}
	
	/**
	 * Screen Y grows downward: both tops must be at least 50 px above the bottom, the bottom must
	 * lie at least 10 px inside the tops horizontally, and the tops must be at least 15 px apart.
	 * Example: (100,100), (130,200), (200,50) passes every test.
	 */
	boolean isDrawTick(int topx1,int topy1,int bottomx,int bottomy,int topx2,int topy2) {
		if(topy1>bottomy-50) return false;
		if(topy2>bottomy-50) return false;
		
		if(bottomx<topx1+10) return false;
		if(bottomx>topx2-10) return false;
		
		if(topx2-topx1<15) return false;		
		
		return true;
	}

	// negative key codes are the canvas's own codes for keys sent to the remote desktop
	void EmulateCloseWindowKeyAction() {
		// Unlike the other Emulate methods, it goes through processLocalKeyEvent1 with three extra
		// flags.
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, -103);
		remoteDesktopCanvas.processLocalKeyEvent1(-103, downEvt,true,false,false);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP, -103);
		remoteDesktopCanvas.processLocalKeyEvent1(-103, upEvt,true,false,false);
	}
	
	
	/**
	 * In PPT mode it tries a cross, then a tick, then a swipe, and returns true. Otherwise it
	 * sends a right click, release or tap, checks for a double click, and may start a fling; the
	 * return value is true only in PPT mode or when flingFlg is set.
	 */
	private boolean touchesEnded(MotionEvent event, MouseGestureDetectorListener mouseGestureDetectorListener) {
		if(WHGlobal.enablePPTMode) {
			boolean drawClossFlg = false;
			// The second stroke must end within 1500 ms of the first stroke's up, and start within
			// 1000 ms of it, when touchesBegan fills thisDownPoint.
			if(event.getEventTime() - lastUpTimerstamp < 1500 && event.getDownTime() - lastUpTimerstamp < 1000) {
				thisUpPoint = new Point();
				thisUpPoint.x = (int)event.getRawX();
				thisUpPoint.y = (int)event.getRawY();
				
				// Compares the previous unrecognised stroke with this one.
				drawClossFlg = isDrawCloss(lastDownPoint,lastUpPoint,thisDownPoint,thisUpPoint);
			}
			
			if(drawClossFlg) {
				EmulateCloseWindowKeyAction();
			}else if(isDrawTick((int)lastPointx, (int)lastPointy, bottomX, bottomY, (int)event.getRawX(), (int)event.getRawY())) {
				EmulateESCKeyAction(); 
				WHApplication.myApplication.mainToolbar.turnOnOffPPTModebutton();
			}else {
				// Neither shape: this stroke becomes the first stroke of a possible cross.
				lastUpPoint = new Point();
				lastUpPoint.x = (int)event.getRawX();
				lastUpPoint.y = (int)event.getRawY();
				
				lastUpTimerstamp = event.getEventTime();
				
				double yStep = Math.abs(event.getRawY()-lastPointy);
				double xStep = Math.abs(event.getRawX()-lastPointx);
				
				// Horizontal swipe: more than 100 px across and under 50 px down; rightward sends
				// Home, leftward End.
				if (xStep>100 && yStep < 50) {
					if(event.getRawX() > lastPointx)
						EmulateHomeKeyAction();
					else
						EmulateEndKeyAction();
				}else {
				
					// Angle from horizontal in degrees, 0 to 90. Example: xStep 30 and yStep 40
					// give about 53 degrees, a diagonal, so a wheel code is sent.
					double Height = yStep;  
					double Width = xStep;
					double angle;
					if (Width < 0.001)//to protect the divisor is 0
						angle = 90;
					else {
						angle = Math.atan(Height / Width);
						angle = 180 * angle / 3.14159;
					}
					if ((angle < 20)||(angle>70)) {
						// Only downward movement over 5 px counts as down; small or upward strokes
						// take the other branch.
						if(event.getRawY()-lastPointy>5) 
							EmulatePageUpKeyAction();
						else EmulatePageDownKeyAction();				
					} else {	
						// diagonal swipe: mouse wheel
						if(event.getRawY()-lastPointy>5) 
							sendInput(32769, 33408, (int)event.getRawX(),(int)event.getRawY());					
						else sendInput(32769, 33664, (int)event.getRawX(),(int)event.getRawY());					
					}	
				}
				
			}
			
			return true;
		}
		
		boolean needRightClick = false; 
		
		// a long press without moving becomes a right click
		float xdistance = Math.abs(event.getRawX() - lastPointx);
		float ydistance = Math.abs(event.getRawY() - lastPointy);
		if(WHGlobal.mouseButtonType == 0) {
			// Long press needs type 0, more than 400 ms held, under 12 px of drift on each axis
			// and no recorded move.
			if( (event.getEventTime() - previousTouchTimestamp) > 400 &&
					xdistance < 12 && ydistance < 12 && !touchMovedFlg ) {
				needRightClick = true;
			}
		}
		
		if(needRightClick) {
			
			// release the left button, then press and release the right button
			try {
					// In screen-drag mode touchesBegan sent no press, so the first release is
					// skipped. The sleeps block the calling thread.
					if(!WHGlobal.enableDragSceen) {
								
						sendInput(32769, 4096, 
								(int)event.getRawX(), (int)event.getRawY());
						
						Thread.sleep(100);
	
					}
						
					sendInput(32769, 40960,
							(int)event.getRawX(), (int)event.getRawY());
					sendInput(32769, 8192,
							(int)event.getRawX(), (int)event.getRawY());
			} catch (InterruptedException e) {
							
			}

 					
		}
		else {
			// Screen-drag taps get their press here, because touchesBegan returned before sending
			// one; a moved finger sends nothing.
			if(! WHGlobal.enableDragContent) {
				if(WHGlobal.enableDragSceen) {
					if(!touchMovedFlg) {
						if(lastPointx >= 0) {
							if(WHGlobal.mouseButtonType == 0)
								sendInput(32769, 36864, (int)event.getRawX(), (int)event.getRawY());
							else if(WHGlobal.mouseButtonType == 1)
								sendInput(32769, 40960, (int)event.getRawX(), (int)event.getRawY());
							// Marks the press as sent, since ACTION_POINTER_UP and ACTION_UP both
							// reach this method.
							lastPointx = -100;
						}
						if(WHGlobal.mouseButtonType == 0)
							sendInput(32769, 4096, (int)event.getRawX(), (int)event.getRawY());
						else if(WHGlobal.mouseButtonType == 1)
							sendInput(32769, 8192, (int)event.getRawX(), (int)event.getRawY());
						else if(WHGlobal.mouseButtonType == 2) 
							sendInput(32769, 2048, (int)event.getRawX(), (int)event.getRawY());
					}
				}
				else {
					if(WHGlobal.mouseButtonType == 0)
						sendInput(32769, 4096,
								(int)event.getRawX(), (int)event.getRawY());				
					else if(WHGlobal.mouseButtonType == 1)
						sendInput(32769, 8192,
								(int)event.getRawX(), (int)event.getRawY());
					else if(WHGlobal.mouseButtonType == 2) 
						sendInput(32769, 2048, (int)event.getRawX(), (int)event.getRawY());
				}

			}
			else {
				if(!touchMovedFlg) {
					// quick tap: press at the start point, release at the end point
					try {							
						sendInput(32769, 36864, 
								firstDragx, firstDragy);
						Thread.sleep(50);
						sendInput(32769, 4096,
								(int)event.getRawX(), (int)event.getRawY());
					} catch (InterruptedException e) {
	
					}
				}
			}
		}
			
		// A type-0 single-pointer up more than 300 ms after the last recorded one, or more than 6
		// px from the down point, is recorded as a possible first tap. A quicker, closer up sends
		// two press/release pairs.
		if(WHGlobal.mouseButtonType == 0) {
			if(event.getPointerCount() == 1) {
				if( ((event.getEventTime() - previousTouchClickDownTimestamp) > 300)
						|| xdistance > 6 || ydistance > 6 )
				{
					previousTouchClickDownTimestamp = event.getEventTime();
				}
				else {
					try {
						// quick second tap: send a double click
						Thread.sleep(100);
						sendInput(32769, 36864,
								(int)event.getRawX(), (int)event.getRawY());
						
						Thread.sleep(10);						
						sendInput(32769, 4096,
								(int)event.getRawX(), (int)event.getRawY());
								
						Thread.sleep(10);	
						sendInput(32769, 36864,
								(int)event.getRawX(), (int)event.getRawY());
						Thread.sleep(10);					
						sendInput(32769, 4096,
								(int)event.getRawX(), (int)event.getRawY());

					} catch (InterruptedException e) {

					} 
				}
			}
		}
		
		mode = NONE;
		if(WHGlobal.enableDragSceen) {
	        // Velocity times 0.5 s gives the fling distance. It is negated because postTranslate
	        // negates again: myVelocityX = 800 gives disx = -400, so the content keeps moving 400
	        // px right over 500 ms.
	        if (flingFlg){
		        savedMatrix.set(matrix);
		        remoteDesktopCanvas.setImageMatrix(matrix);
		
		        float mytime = 500;
		        
		        float disx = -mouseGestureDetectorListener.myVelocityX*mytime/1000;
		        float disy = -mouseGestureDetectorListener.myVelocityY*mytime/1000;
		    	
		        // Velocities of 1 or less start no animation, but the method still returns true.
		        if(Math.abs(mouseGestureDetectorListener.myVelocityX)>1 || Math.abs(mouseGestureDetectorListener.myVelocityY)>1)
		        	postTranslateDur(disx, disy, mytime);
		        
		        return true;
	        }	        		
		}

		return false;
	}
	
	/**
	 * In PPT mode it only tracks the stroke's lowest point. Otherwise it sets the moved flag,
	 * sends a move code when neither drag mode is on, and updates a drag or pinch. It returns true
	 * only for PPT and drag moves.
	 */
	private boolean touchesMoved(MotionEvent event, MouseGestureDetectorListener mouseGestureDetectorListener) {
		if(WHGlobal.enablePPTMode) {
			if(bottomY < event.getRawY()) {
				bottomX = (int)event.getRawX();
				bottomY = (int)event.getRawY();
			}
			return true;
		}
		
		// decide whether the touch is a drag rather than a tap
		if( Math.abs(lastPointx - event.getRawX()) > 5 || 
				Math.abs(lastPointy - event.getRawY()) > 5 ) {
			touchMovedFlg = true;
		}
		
		// With neither drag mode on, each move sends 6144 at the point.
		if( !WHGlobal.enableDragSceen && !WHGlobal.enableDragContent ) {
			sendInput(32769, 6144,
					(int)event.getRawX(), (int)event. getRawY());			
		}
		
		if (mode == DRAG && event.getPointerCount() == 1) {  //当屏幕上还有触点（手指）还没松开时
			flingFlg = true;
	         // Rebuilt from savedMatrix with the total offset from the start point, so clamping on
	         // one move does not affect the next.
	         matrix.set(savedMatrix);
	         
	         tempFloatValues[0] = event.getX() - start.x;
	         tempFloatValues[1] = event.getY() - start.y;
	         Drag_OutAreaCheck(matrix,tempFloatValues);
	         matrix.postTranslate(tempFloatValues[0], tempFloatValues[1]);
	         remoteDesktopCanvas.invalidate();
	         return true;
		}
		else if (mode == ZOOM) {  //缩放的判断
			float newDist = spacing(event);  
			
            // Spacing of 5 px or less is ignored.
            if (newDist > 5f) {  
            	scale = newDist / oldDist;
            	float[] myMatrixValues = new float[9];
            	matrix.getValues(myMatrixValues);
               // 改变Matrix进行缩放时, 缩放处于上限或者下限   
               boolean scaleReachMinValue = false;
               boolean scaleReachMaxValue = false;
               if (scale < 1) {   
                   // Limit test adds the change to the current scale, e.g. current 1.5 and ratio
                   // 0.8 are tested as 1.3 against miniScale.
                   if ((myMatrixValues[Matrix.MSCALE_X]+scale-1) < WHGlobal.miniScale ||
                   		(myMatrixValues[Matrix.MSCALE_Y]+scale-1) < WHGlobal.miniScale ) {
                       scaleReachMinValue = true;   
                   }   
               } else {   
                   if ((myMatrixValues[Matrix.MSCALE_X]+scale-1) > WHGlobal.maxScale ||
                   		(myMatrixValues[Matrix.MSCALE_Y]+scale-1) > WHGlobal.maxScale ) {   
                       scaleReachMaxValue = true;   
                   }   
               }   
               
               // Inside the limits, the pinch scales savedMatrix around the midpoint and turns
               // screen dragging on. Past the maximum, the matrix keeps its last accepted scale.
               if (!scaleReachMaxValue && !scaleReachMinValue  )  {
				   matrix.set(savedMatrix);
	               scale = newDist / oldDist;
	               matrix.postScale(scale, scale, mid.x, mid.y);//在指定的点位缩放
					remoteDesktopCanvas.setImageMatrix(matrix);
					
					if(!WHGlobal.enableDragSceen) {
						WHGlobal.enableDragSceen = true;
						WHApplication wha = WHApplication.myApplication;
						wha.RefreshScreenDragToobarButton();
					}
				
               }else{
                   if(scaleReachMinValue) {
                	   if(WHGlobal.enableDragSceen) {
                		   WHGlobal.enableDragSceen = false;
      						WHApplication wha = WHApplication.myApplication;
      						wha.RefreshScreenDragToobarButton();
                	   }
                	   
                	   // Past the minimum, dragging is turned off and the view snaps back to
                	   // identity.
                	   fitWindow(); 
                   }
               }  
			} 		
		}
		
		return false;
	}
	
	/**
	 * ACTION_MASK strips the pointer index, so second-finger actions match their cases. Only the
	 * result of touchesMoved is returned.
	 */
	public boolean onTouchEvent(MotionEvent event, MouseGestureDetectorListener mouseGestureDetectorListener) {   	
		boolean result = false;
		
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {   	    
	    case MotionEvent.ACTION_DOWN:   
	    	touchesBegan(event, mouseGestureDetectorListener);
	        break;   
	    case MotionEvent.ACTION_POINTER_DOWN:  //当屏幕上已经有触点（手指）的情况下,又有另一个点被按下
	        flingFlg = false;
	    	 oldDist = spacing(event);  //记录两点间的长度
	        // A pinch starts only if the fingers are more than 5 px apart; otherwise mode is
	        // unchanged.
	        if (oldDist > 5f) {  
	            savedMatrix.set(matrix);  
	            midPoint(mid, event);   //记录中点的位置并保存
	            mode = ZOOM;   
	        }   
	        break;  
	    case MotionEvent.ACTION_UP:  
	    case MotionEvent.ACTION_POINTER_UP:   
	    	touchesEnded(event, mouseGestureDetectorListener);
	    	
	       break;    
	    case MotionEvent.ACTION_MOVE:   
	    	result = touchesMoved(event, mouseGestureDetectorListener);
	       break;   
	    }   
	    
	    return result;
	}
	
	/**
	 * Delegates the hit test to the canvas.
	 */
	boolean PointIsInCanvas(int x, int y) {
		return remoteDesktopCanvas.PointIsInCanvas(x,y);
	}

	/**
	 * Scales relative to the current view by 1 + scale_inc around the local screen centre. It
	 * refuses if the current X scale plus scale_inc falls below 0.9, e.g. 1.0 with -0.2 gives 0.8,
	 * so nothing changes.
	 */
	public void zoom(float scale_inc)  {
        savedMatrix.set(matrix);
		matrix.getValues(matrixValues);
		scale = matrixValues[Matrix.MSCALE_X];
		
		if(scale+scale_inc<0.9) return;
		
		scale += scale_inc;
    	matrix.postScale(1+scale_inc, 1+scale_inc,WHGlobal.localDesktopWidth/2,WHGlobal.localDesktopHeight/2);//在指定的点位缩放
		remoteDesktopCanvas.setImageMatrix(matrix);    
	}
	
    
    /**
     * Resets to identity and syncs savedMatrix, so the next gesture starts from the unscaled view;
     * it also turns screen dragging off and refreshes the toolbar button.
     */
    public void fitWindow() {
       matrix.reset();
       scale = 1;
       savedMatrix.set(matrix); 
       remoteDesktopCanvas.setImageMatrix(matrix);
       
       WHGlobal.enableDragSceen = false;
       WHApplication wha = WHApplication.myApplication;
       wha.RefreshScreenDragToobarButton();
    }
	
	
	/**
	 * Posting through handler runs OpenKeyboard on the looper thread of that handler instead of
	 * the caller's thread.
	 */
	private Runnable PostOpenKeyboard_Thread = new Runnable() {
		@Override
		public void run() {
			OpenKeyboard();
		}
	};	
	
	public void PostOpenKeyboard() {		
		handler.post(PostOpenKeyboard_Thread);
	}
	
	
	/**
	 * Same posting pattern for the timer check, which lets a timer thread reach the handler's
	 * looper.
	 */
	private Runnable OpenKeyboardTimerCheck_Thread = new Runnable() {
		@Override
		public void run() {
			MyOpenKeyboardTimerCheck();
		}
	};	
	
	public void OpenKeyboardTimerCheck() {		
		handler.post(OpenKeyboardTimerCheck_Thread);
	}
	
	/**
	 * Does something only when the canvas does not report the keyboard as open; it toggles the
	 * soft input and shows the toolbar.
	 */
	public void MyOpenKeyboardTimerCheck() {		
		
		if(!remoteDesktopCanvas.keyboarOpened) {
			WHApplication wha = WHApplication.myApplication;
			
			final InputMethodManager imm = (InputMethodManager)WHLocalVDesktop.whLocalVDesktop.getSystemService(Context.INPUT_METHOD_SERVICE);  
			
			// 设置为可以编辑（需要自动弹出软键盘）或者不可编辑（需要自动隐藏输入法）
			wha.ReadyToOpenKeyboard(wha.currentWindowManager, false);
			
			// 直接调用这个方法，不管当前输入法是什么状态，如果软键盘开着（指当前焦点的View对输入法可见，不是activity中的软键盘），则会关闭，否则开着．
			// 在此我们是隐藏了输入法，自动弹出时候自动显示输入法
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			wha.hideToolbar(false); 
		}
	}
	
	/**
	 * Does something only when the InputMethodManager is active. keyboarOpened picks the close
	 * path (prepare false, toggle, show toolbar) or the open path (hide toolbar, prepare true,
	 * toggle, schedule a check).
	 */
	public void OpenKeyboard() {
		WHApplication wha = WHApplication.myApplication;		
		
		final InputMethodManager imm = (InputMethodManager)WHLocalVDesktop.whLocalVDesktop.getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		if (imm.isActive()) {
			if(remoteDesktopCanvas.keyboarOpened) {
				// 设置为可以编辑（需要自动弹出软键盘）或者不可编辑（需要自动隐藏输入法）
				wha.ReadyToOpenKeyboard(wha.currentWindowManager, false);
				// 直接调用这个方法，不管当前输入法是什么状态，如果软键盘开着（指当前焦点的View对输入法可见，不是activity中的软件盘），则会关闭，否则开着．
				// 在此我们是隐藏了输入法，自动弹出时候自动显示输入法
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
				wha.hideToolbar(false);
			}
			else { 
				// 设置为可以编辑（需要自动弹出软键盘）或者不可编辑（需要自动隐藏输入法）
				wha.hideToolbar(true);
				
				wha.ReadyToOpenKeyboard(wha.currentWindowManager, true);
				
				// 直接调用这个方法，不管当前输入法是什么状态，如果软键盘开着（指当前焦点的View对输入法可见，不是activity中的软键盘），则会关闭，否则开着．
				// 在此我们是隐藏了输入法，自动弹出时候自动显示输入法
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
				// 硬件键盘，需要打开软键盘和一个两秒钟的定时器，如果定时到这还没有用硬件键盘输入显示大键盘
				if (opentKeyBoardTimer == null)
					opentKeyBoardTimer = new Timer();
				// The timer is created once and reused; each open schedules one more
				// OpenKeyboardTimerTask 2000 ms later.
				opentKeyBoardTimer.schedule(new OpenKeyboardTimerTask(), 2000);				
			}
		}    
	}
	
	void OpenRemoteTaskbar()
	{
		// Resets the view to identity before the request.
		matrix.reset();
		remoteDesktopCanvas.setImageMatrix(matrix);
		// softhubChannel is assigned only in CanvasStart when Options.use_rdp5 is set.
		softhubChannel.OpenRemoteTaskbar();
	}
	
	
	/**
	 * Down and up go to the same canvas method; the KeyEvent's action tells them apart.
	 */
	boolean defaultKeyDownHandler(int keyCode, KeyEvent evt) {
		return remoteDesktopCanvas.processLocalKeyEvent(keyCode, evt);
	}
	
	boolean defaultKeyUpHandler(int keyCode, KeyEvent evt) {
		return remoteDesktopCanvas.processLocalKeyEvent(keyCode, evt);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent evt) {  
		
		// DPAD_CENTER is consumed and never forwarded.
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return true;
		}
		
        return defaultKeyDownHandler(keyCode, evt);
    }
	
	/**
	 * Routes through the down handler whatever the event's action.
	 */
	public boolean onKey(int keyCode, KeyEvent evt) {  	
        return defaultKeyDownHandler(keyCode, evt);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent evt) {  	
        return defaultKeyUpHandler(keyCode, evt); 
	}

	/**
	 * Releases the canvas, channels, layer, looper and timer in order. The canvas, channels, layer
	 * and timer are nulled, so a second call skips them. CanvasStart must run again before further
	 * use.
	 */
	public void MyRelease()
	{
		if(remoteDesktopCanvas != null)
		{
			remoteDesktopCanvas.closeConnection();
			remoteDesktopCanvas.MyReleaseRes();
			remoteDesktopCanvas.onDestroy();
			remoteDesktopCanvas = null;
		}
		if(channels != null)
		{
			channels.clear();
			channels = null;
		}
		if(RdpLayer != null)
		{
			RdpLayer.MyRelease();
			RdpLayer = null;
		}
		if(messageHandler != null)
			messageHandler.getLooper().quit();
		if(opentKeyBoardTimer != null)
		{
			opentKeyBoardTimer.cancel();
			opentKeyBoardTimer = null;
		}
		System.gc();
	}
	
	/**
	 * Each Emulate method sends a down, then an up, for one code through processLocalKeyEvent;
	 * Enter uses the platform code.
	 */
	public void EmulateEnterKeyAction() {
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		remoteDesktopCanvas.processLocalKeyEvent(KeyEvent.KEYCODE_ENTER, downEvt);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_ENTER);
		remoteDesktopCanvas.processLocalKeyEvent(KeyEvent.KEYCODE_ENTER, upEvt);
	}
	
	/**
	 * Uses canvas code -2.
	 */
	public void EmulateEndKeyAction() {
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, -2);
		remoteDesktopCanvas.processLocalKeyEvent(-2, downEvt);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP, -2);
		remoteDesktopCanvas.processLocalKeyEvent(-2, upEvt);
	}
	
	/**
	 * Uses canvas code -1.
	 */
	public void EmulateHomeKeyAction() {
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, -1);
		remoteDesktopCanvas.processLocalKeyEvent(-1, downEvt);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP, -1);
		remoteDesktopCanvas.processLocalKeyEvent(-1, upEvt);
	}
	
	/**
	 * Uses canvas code -3.
	 */
	public void EmulateESCKeyAction() {
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, -3);
		remoteDesktopCanvas.processLocalKeyEvent(-3, downEvt);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP, -3);
		remoteDesktopCanvas.processLocalKeyEvent(-3, upEvt);
	}
	/**
	 * Uses canvas code -5.
	 */
	public void EmulatePageDownKeyAction() {
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, -5);
		remoteDesktopCanvas.processLocalKeyEvent(-5, downEvt);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP, -5);
		remoteDesktopCanvas.processLocalKeyEvent(-5, upEvt);
	}
	
	/**
	 * Uses canvas code -4.
	 */
	public void EmulatePageUpKeyAction() {
		KeyEvent downEvt = new KeyEvent(KeyEvent.ACTION_DOWN, -4);
		remoteDesktopCanvas.processLocalKeyEvent(-4, downEvt);
		
		KeyEvent upEvt = new KeyEvent(KeyEvent.ACTION_UP, -4);
		remoteDesktopCanvas.processLocalKeyEvent(-4, upEvt);
	}
	
	public boolean IsZoomIn() {
		// scale holds whatever the last pinch or zoom() wrote, or 1 after fitWindow.
		if(scale>1) return true;
		
		// Only a value strictly above 1 counts, so after fitWindow this returns false.
		return false;
	}
}

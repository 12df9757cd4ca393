/*
 * Hosts the remote desktop view and routes input to it. onCreate resets the static DisplayInfo
 * state, reads the connection from the launching intent, registers virtual channels, builds the
 * Rdp5 layer around the canvas, and selects mouse mode as the input handler. Key and trackball
 * events go to the current handler, which is one of several modes created lazily and cached by
 * menu id. Touch events on the activity drive a matrix-based drag, fling and pinch zoom of the
 * canvas image. A background looper thread injects taps for the soft-keyboard helpers, and
 * MyFinish, MyRelease and onDestroy tear the session down.
 */
package com.telviza.android;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alnotro.android.bc.BCFactory;
import com.melvavan.android.R;
import com.telviza.android.audio.PcmAudioDriverMgr;
import com.telviza.rdp.DisplayInfo;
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

public class WHCanvasAty extends Activity

		{

	/**
	 * Opened in onCreate and closed by MyRelease, but only while whCanvas is still non-null.
	 */
	WHDatabase database;

	public WHDesktopCanvas whCanvas;
	/**
	 * When true, onScroll in TouchpadInputHandler and ZoomInputHandler does not pan.
	 */
	public boolean inScaling;
	/**
	 * Scratch array that zoom fills with the nine entries of matrix.
	 */
	float[] matrixValues = new float[9];
	/**
	 * Scratch dx/dy pair handed to Drag_OutAreaCheck and then applied as the translation, reused
	 * on every drag move and fling step.
	 */
	float[] tempFloatValues = new float[2];
	/* Touch scaling */
	float scale = 1f;
	/**
	 * Finger spacing recorded when the second pointer goes down; the ratio in scale is measured
	 * against it.
	 */
	float oldDist = 1f;
	/**
	 * Finger position at ACTION_DOWN; drag moves translate by the total offset from here.
	 */
	PointF start = new PointF();
	/**
	 * Pivot of the pinch, which is the midpoint of the first two fingers at ACTION_POINTER_DOWN.
	 */
	PointF mid = new PointF();
	private static final float MIN_ZOOM = 1f, MAX_ZOOM = 1f;
	/**
	 * Set by any DRAG move and cleared when a second finger lands; on lift it decides whether a
	 * fling animation runs.
	 */
	boolean flingFlg=false;

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	private static final String TAG = "CanvasActivity";

	/**
	 * Live image matrix pushed to the canvas; savedMatrix is the snapshot taken at gesture start,
	 * and moves are rebuilt from it rather than accumulated.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * Besides feeding myGestureDetector, its myVelocityX/myVelocityY are read on finger lift to
	 * size the fling.
	 */
	MouseGestureDetectorListener mouseGestureDetectorListener = null;
	GestureDetector myGestureDetector;

	int mode = NONE;

	/**
	 * Built from channels in onCreate; the canvas registers as its drawing surface.
	 */
	Rdp5 RdpLayer;

	/**
	 * Channels must be registered before Rdp5 is built from this object; MyRelease clears and
	 * nulls it.
	 */
	VChannels channels = null;

	private ConnectionBean connection;

	/**
	 * Created during construction, so it posts to the main thread; MyFinish uses it so teardown
	 * runs there.
	 */
	public Handler handler = new Handler();

	public SHChannel softhubChannel;

	/**
	 * Starts true; SetDisconnectedFlg maps 0 to false and any other value to true.
	 */
	public boolean disconnectedFlg = true;

	boolean moveingScreen = false;
	boolean fuctionButtonMoveing = false;
	long lastMultiPointerTime = 0;

	/**
	 * Cumulative offset already applied by postTranslateDur, so each animation frame translates
	 * only the difference.
	 */
	float last_incx = 0;
	float last_incy = 0;
	protected Handler mHandler = new Handler();

	/**
	 * Static, so it is kept across activity instances; only its audio driver manager is replaced
	 * on each onCreate.
	 */
	static SoundParameters sndParam;
	/**
	 * The order fixes each mode's slot in the inputModeHandlers cache and the search order in
	 * getInputHandlerByName and getModeIdFromHandler.
	 */
	private static final int inputModeIds[] = {
			R.id.itemInputFitToScreen,
			R.id.itemInputTouchpad,
			R.id.itemInputMouse,
			R.id.itemInputPan,
			R.id.itemInputTouchPanTrackballMouse,
			R.id.itemInputDPadPanTouchMouse,
			R.id.itemInputTouchPanZoomMouse,
	};

	public Handler messageHandler = null;

	/**
	 * Default mode set in onCreate and setModes: touches go straight to the canvas as pointer
	 * events, and D-pad centre presses are swallowed.
	 */
	class MouseMode implements AbstractInputHandler {

		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			boolean result = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Pressing center down is consumed
				break;
			default:
				result = defaultKeyDownHandler(keyCode, evt);
			}
			return result;
		}

		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			return defaultKeyUpHandler(keyCode, evt);
		}

		public boolean onTouchEvent(MotionEvent event) {
			boolean rt = true;
			
			// The detector is fed first so the listener's fling velocities stay current, even
			// though its result is ignored here.
			myGestureDetector.onTouchEvent(event);
			if (whCanvas == null) {
				rt = false;
			} else {
				// Passes true, the same flag that trackballMouse fills from trackballButtonDown.
				rt =  whCanvas.processPointerEvent(event, true);

				// While the soft keyboard is open, every finger lift also queues a tap near the
				// bottom-left corner through CloseEmptyAreaForkeyboard.
				if (whCanvas.keyboarOpened && event.getAction() == MotionEvent.ACTION_UP) {
					CloseEmptyAreaForkeyboard();
				}

				// WHCanvasAty.super reaches Activity.onTouchEvent directly, skipping this class's
				// override, so unhandled events cannot loop back into the matrix gesture code.
				if (rt == false)
					rt = WHCanvasAty.super.onTouchEvent(event);
			}
			
			return rt;
		}

		public boolean onTrackballEvent(MotionEvent evt) {
			return false;
		}

		public CharSequence getHandlerDescription() {
			return getResources().getText(R.string.input_mode_mouse);
		}

		public String getName() {
			return "MOUSE";
		}
	}
	
	/**
	 * Relative-pointer mode: finger motion moves the remote mouse from mouseX/mouseY instead of
	 * jumping to the finger, a long press starts a held drag, and two-finger scrolls pan.
	 */
	public class TouchpadInputHandler extends AbstractGestureInputHandler {
		/**
		 * The initializer reads whCanvas.handler, so this handler can only be built after onCreate
		 * has found the canvas; getInputHandlerById creates it lazily for that reason.
		 */
		private DPadMouseKeyHandler keyHandler = new DPadMouseKeyHandler(WHCanvasAty.this, whCanvas.handler);
		
		/**
		 * Set by onLongPress and cleared on the next ACTION_UP, whether that arrives through
		 * onScroll or onTouchEvent.
		 */
		private boolean dragMode;
		
		float dragX;
		float dragY;
		
		TouchpadInputHandler() {
			super(WHCanvasAty.this);
		}
		
		public CharSequence getHandlerDescription() {
			return getResources().getString(R.string.input_mode_touchpad);
		}

		public String getName() {
			return "TOUCHPAD_MODE";
		}

		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyDown(keyCode, evt);
		}

		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyUp(keyCode, evt);
		}

		public boolean onTrackballEvent(MotionEvent evt) {
			return trackballMouse(evt);
		}

		private float fineCtrlScale(float delta) {
			// Scale small movements down and large movements up to allow fine control
			float sign = (delta > 0) ? 1 : -1;
			float abs = Math.abs(delta);
			// Traced values: 0.5 gives 0.17, 2 gives 1, 6 gives 2.04, 20 gives 13.3, 60 gives 120
			// and 100 gives 300. The sign is restored at the end, and 0 stays 0.
			return (float)(sign * ((abs >= 1 && abs <= 3) ? 1 : 
				(abs <= 10) ? abs * .34 : 
				(abs <= 30) ? abs * (abs / 30.0f) : 
				(abs <= 90) ? abs * (abs / 30.0f) : 
				abs * 3.0));
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			// Long Press changes us into "drag mode", where motions move something
			// around on the screen
			showZoomer(true);
			// dragX/dragY keep the raw finger position for the deltas, while the event itself is
			// moved to the remote cursor.
			BCFactory.getInstance().getBCHaptic().performLongPressHaptic(whCanvas);
			dragMode = true;
			dragX = e.getX();
			dragY = e.getY();
			
			// Moving the event to mouseX/mouseY makes the press land where the cursor already is,
			// not under the finger.
			remoteMouseStayPut(e);
			
			whCanvas.processPointerEvent(e, true);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			boolean result = false;
			// Two or more fingers pan the canvas; a single finger moves the remote mouse.
			if (BCFactory.getInstance().getBCMotionEvent().getPointerCount(e2) > 1) {
				if (!inScaling) {
					showZoomer(false);
					result = whCanvas.pan((int) distanceX, (int) distanceY);
				}
			} else {
				// Scroll distances are old position minus new, so they are negated and then
				// multiplied by the canvas scale before fine scaling.
				float deltaX = -distanceX * whCanvas.getScale();
				float deltaY = -distanceY * whCanvas.getScale();

				// Scale small movements down and large movements up to allow fine
				// control
				deltaX = fineCtrlScale(deltaX);
				deltaY = fineCtrlScale(deltaY);

				float newRemoteX = whCanvas.mouseX + deltaX;
				float newRemoteY = whCanvas.mouseY + deltaY;

				if (dragMode) {					
					if (e2.getAction() == MotionEvent.ACTION_UP)
						dragMode = false;
					dragX = e2.getX();
					dragY = e2.getY();
					
					// setLocation overwrites the detector's event, so the canvas receives remote
					// coordinates; in drag mode the flag is true, which keeps the button held, and
					// a plain move sends false.
					e2.setLocation(newRemoteX, newRemoteY);
					result = whCanvas.processPointerEvent(e2, true);
				} else {
					// Simple mouse move
					e2.setLocation(newRemoteX, newRemoteY);
					whCanvas.processPointerEvent(e2, false);
					result = true;
				}
			}
			
			return result;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			boolean result;
			if (dragMode) {
				// While dragging, the gesture detector is bypassed and the delta is taken from the
				// last raw finger position, which is then updated.
				float deltaX = (e.getX() - dragX) * whCanvas.getScale();
				float deltaY = (e.getY() - dragY) * whCanvas.getScale();
				
				dragX = e.getX();
				dragY = e.getY();
				
				deltaX = fineCtrlScale(deltaX); 
				deltaY = fineCtrlScale(deltaY);
				
				float newRemoteX = whCanvas.mouseX + deltaX;
				float newRemoteY = whCanvas.mouseY + deltaY;
				
				if (e.getAction() == MotionEvent.ACTION_UP)
					dragMode = false;
				e.setLocation(newRemoteX, newRemoteY);
				result = whCanvas.processPointerEvent(e, true);
			} else {
				result = super.onTouchEvent(e);
			}
			return result;
		}
		
		private void remoteMouseStayPut(MotionEvent e) {
			// Stay at the last coordinates maintained by mouseX/mouseY
			e.setLocation(whCanvas.mouseX, whCanvas.mouseY);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Multi-touch or a held camera button turns the third flag on, the same flag
			// onDoubleTap always sets; the one event is sent as a press and then reused as the
			// release.
			boolean multiTouch = BCFactory.getInstance().getBCMotionEvent().getPointerCount(e) > 1;

			remoteMouseStayPut(e);
			whCanvas.processPointerEvent(e, true, 
					multiTouch || whCanvas.cameraButtonDown);

			e.setAction(MotionEvent.ACTION_UP);			
			return whCanvas.processPointerEvent(e, false,
					multiTouch || whCanvas.cameraButtonDown);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			remoteMouseStayPut(e);
			whCanvas.processPointerEvent(e, true, true);
			
			e.setAction(MotionEvent.ACTION_UP);
			return whCanvas.processPointerEvent(e, false, true);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Any new touch stops the panner's ongoing motion.
			panner.stop();
			return true;
		}
	}


	/**
	 * Touch input is declined; keys go through DPadMouseKeyHandler and the trackball moves the
	 * remote mouse.
	 */
	public class FitToScreenMode implements AbstractInputHandler {
		private DPadMouseKeyHandler keyHandler = 
			new DPadMouseKeyHandler(WHCanvasAty.this, whCanvas.handler);
				
		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyDown(keyCode, evt);
		}

		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyUp(keyCode, evt);
		}

		public boolean onTouchEvent(MotionEvent evt) {
			return false;
		}

		public boolean onTrackballEvent(MotionEvent evt) {
			return trackballMouse(evt);
		}

		public CharSequence getHandlerDescription() {
			return getResources().getText(R.string.input_mode_fit_to_screen);
		}

		public String getName() {
			return FIT_SCREEN_NAME;
		}
	}
	
	static final String FIT_SCREEN_NAME = "FIT_SCREEN";

	
    public static void fitWindow()
    {
    
    }

	/**
	 * Pan-only mode: touches pan through touchPan, and the D-pad feeds it synthetic moves.
	 */
	class PanMode implements AbstractInputHandler {

		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			boolean result;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// Pan in increments rather than jump directly to offset
				onTouchEvent(MotionEvent.obtain(1, System.currentTimeMillis(),
						MotionEvent.ACTION_MOVE, panTouchX, panTouchY + 100, 0));
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				onTouchEvent(MotionEvent.obtain(1, System.currentTimeMillis(),
						MotionEvent.ACTION_MOVE, panTouchX, panTouchY - 100, 0));
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				onTouchEvent(MotionEvent.obtain(1, System.currentTimeMillis(),
						MotionEvent.ACTION_MOVE, panTouchX + 100, panTouchY, 0));
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				onTouchEvent(MotionEvent.obtain(1, System.currentTimeMillis(),
						MotionEvent.ACTION_MOVE, panTouchX - 100, panTouchY, 0));
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				result = true;
				break;
			default:
				result = defaultKeyDownHandler(keyCode, evt);
			}
			return result;
		}

		/**
		 * D-pad ups are consumed, so they never reach the canvas key handler.
		 */
		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			boolean result;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				result = true;
				break;
			default:
				result = defaultKeyUpHandler(keyCode, evt);
			}
			return result;
		}

		public boolean onTouchEvent(MotionEvent event) {
			return touchPan(event);
		}

		public boolean onTrackballEvent(MotionEvent evt) {
			return false;
		}

		public CharSequence getHandlerDescription() {
			return getResources().getText(R.string.input_mode_panning);
		}

		public String getName() {
			return "PAN_MODE";
		}

	}
	/**
	 * D-pad keys start the panner with a velocity that grows on each update; touches go straight
	 * to the canvas in full-frame coordinates.
	 */
	class DPadPanTouchMouseMode implements AbstractInputHandler {
		private boolean isPanning;

		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			boolean result = true;
			int xv = 0, yv = 0;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				yv = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				yv = 1;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				xv = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				xv = 1;
				break;
			default:
				result = defaultKeyDownHandler(keyCode, evt);
			}

			if (xv != 0 || yv != 0) {
				// isPanning stops key repeats from restarting the panner; any D-pad key up clears
				// it.
				if (!isPanning) {
					final int x = xv;
					final int y = yv;
					isPanning = true;
					panner.start(x, y, new Panner.VelocityUpdater() {
						public boolean updateVelocity(PointF p, long interval) {
							// At a 50 ms interval scale is 2.0, so each update adds 2 in the
							// pressed direction until that component reaches 500.
							double scale = 2.0 * interval / 50;
							if (Math.abs(p.x) < 500)
								p.x += (int) (x * scale);
							if (Math.abs(p.y) < 500)
								p.y += (int) (y * scale);
							return true;
						}
					});
					// An immediate one-pixel pan makes the first press move the view before the
					// panner's first update.
					whCanvas.pan(x, y);

				}
			}
			return result;
		}

		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			boolean result;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				panner.stop();
				isPanning = false;
				result = true;
				break;
			default:
				result = defaultKeyUpHandler(keyCode, evt);
			}
			return result;
		}

		public boolean onTouchEvent(MotionEvent evt) {
			// The event's coordinates are converted in place before being sent.
			whCanvas.changeTouchCoordinatesToFullFrame(evt);
			return (whCanvas.processPointerEvent(evt, true) ? true : WHCanvasAty.super.onTouchEvent(evt));
		}
		
		public boolean onTrackballEvent(MotionEvent evt) {
			return false;
		}
		
		public CharSequence getHandlerDescription() {
			return getResources().getText(R.string.input_mode_dpad_pan_touchpad_mouse);
		}

		public String getName() {
			return "DPAD_PAN_TOUCH_MOUSE";
		}

	}
	
	/**
	 * Touch pans the canvas, the trackball moves the remote mouse, and keys go through
	 * DPadMouseKeyHandler.
	 */
	public class TouchPanTrackballMouse implements AbstractInputHandler {
		private DPadMouseKeyHandler keyHandler = 
			new DPadMouseKeyHandler(WHCanvasAty.this, whCanvas.handler);
		
		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyDown(keyCode, evt);
		}

		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyUp(keyCode, evt);
		}

		public boolean onTouchEvent(MotionEvent evt) {
			return touchPan(evt);
		}

		public boolean onTrackballEvent(MotionEvent evt) {
			return trackballMouse(evt);
		}

		public CharSequence getHandlerDescription() {
			return getResources().getText(R.string.input_mode_touchpad_pan_trackball_mouse);
		}

		public String getName() {
			return "TOUCH_PAN_TRACKBALL_MOUSE";
		}
	}
	
	static final String TOUCH_ZOOM_MODE = "TOUCH_ZOOM_MODE";
    static final String TOUCHPAD_MODE = "TOUCHPAD_MODE";


	/**
	 * Shows a toast with the current mode's description; setModes calls it after choosing the
	 * mode.
	 */
	public void showPanningState() {
		Toast.makeText(this, inputHandler.getHandlerDescription(),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Last touch position used while touch panning.
	 */
	float panTouchX;
	float panTouchY;
	/**
	 * Created in onCreate with the canvas's handler; touch-down in the gesture modes stops it.
	 */
	Panner panner;
	private MenuItem[] inputModeMenuItems;
	
	/**
	 * Update the enabled/disabled and checked status of our input mode
	 * menu items to reflect the current scaling mode.
	 * If there are no such items, nothing will be changed.
	 */
	void updateInputMenu() {
		if (inputModeMenuItems != null) {
			for (MenuItem item: inputModeMenuItems) {
				item.setEnabled(whCanvas.scaling.isValidInputMode(item.getItemId()));
				if (getInputHandlerById(item.getItemId()) == inputHandler)
					item.setChecked(true);
			}
		}
	}

	/**
	 * The delta is last anchor minus current position, so a finger moving 30 px right gives dX =
	 * -30.
	 */
	private boolean pan(MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();
		int dX = (int) (panTouchX - curX);
		int dY = (int) (panTouchY - curY);

		return whCanvas.pan(dX, dY);
	}

	/**
	 * DOWN sets the anchor, MOVE pans and re-anchors so each move pans only its own step, and UP
	 * pans the remainder without re-anchoring. It always returns true.
	 */
	boolean touchPan(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			panTouchX = event.getX();
			panTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			pan(event);
			panTouchX = event.getX();
			panTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			pan(event);
		}
		return true;
	}


	/**
	 * The canvas gets the key first; an unhandled key goes to Activity.onKeyDown directly,
	 * skipping this class's override, so it cannot loop back into inputHandler.
	 */
	boolean defaultKeyDownHandler(int keyCode, KeyEvent evt) {
		if (!whCanvas.processLocalKeyEvent(keyCode, evt))
			return super.onKeyDown(keyCode, evt);
		return true;
	}

	boolean defaultKeyUpHandler(int keyCode, KeyEvent evt) {
		if (!whCanvas.processLocalKeyEvent(keyCode, evt))
			return super.onKeyUp(keyCode, evt);
		return true;
	}

	/**
	 * Grows fast with the raw trackball delta: 0.1 gives 0, 0.5 gives 15, and -1.0 gives -88,
	 * since the result is truncated to an int.
	 */
	private static int convertTrackballDelta(double delta) {
		int sign = (delta < 0) ? -1 : 1;
		return sign * (int) (Math.pow(Math.abs(delta) * 6.01, 2.5));
	}


	/**
	 * The button state is recorded before delegating, so trackballMouse can send it as the
	 * pointer's button flag.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			trackballButtonDown = true;
			break;
		case MotionEvent.ACTION_UP:
			trackballButtonDown = false;
			break;

		}
		return inputHandler.onTrackballEvent(event);
	}
	
	boolean trackballMouse(MotionEvent evt) {
		int dx = convertTrackballDelta(evt.getX());
		int dy = convertTrackballDelta(evt.getY());

		// Offsetting by minus (current - target) puts the event exactly at mouseX+dx; x 0.5 with
		// mouseX 100 and dx 15 is offset by 114.5 to land on 115.
		evt.offsetLocation(-(evt.getX() - (whCanvas.mouseX + dx)),
				-(evt.getY() - (whCanvas.mouseY + dy)));
		return (whCanvas.processPointerEvent(evt, trackballButtonDown) ? true : super.onTouchEvent(evt));

	}

	private boolean trackballButtonDown;

	/**
	 * Negates the request, so postTranslate(-250, 0) moves the image 250 px right.
	 */
	public void postTranslate(float dx, float dy) {
		if (mode != DRAG) {
			savedMatrix.set(matrix);

			tempFloatValues[0] = -dx;
			tempFloatValues[1] = -dy;
			Drag_OutAreaCheck(matrix, tempFloatValues);
			matrix.postTranslate(tempFloatValues[0], tempFloatValues[1]);
			whCanvas.setImageMatrix(matrix);
		}
	}

	/**
	 * Spreads a translation linearly over durationMs. Each run applies the progress since the last
	 * frame and reposts itself until the time is used up, and it stops early if a drag begins. For
	 * example, -250 px over 500 ms is -0.5 px/ms, so after 100 ms the cumulative offset is -50.
	 */
	protected void postTranslateDur(float dx, float dy, final float durationMs) {
		final float incrementPerMs_x = dx / durationMs;
		final float incrementPerMs_y = dy / durationMs;
		final long startTime = System.currentTimeMillis();
		last_incx = 0;
		last_incy = 0;
		mHandler.post(new Runnable() {
			public void run() {
				if (mode != DRAG) {
					long now = System.currentTimeMillis();
					float currentMs = Math.min(durationMs, now - startTime);
					float current_incx = incrementPerMs_x * currentMs;
					float current_incy = incrementPerMs_y * currentMs;
					postTranslate(current_incx - last_incx, current_incy
							- last_incy);
					last_incx = current_incx;
					last_incy = current_incy;
					if (currentMs < durationMs) {
						mHandler.post(this);
					}
				}
			}
		});
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {

		float x = event.getX(0) + event.getX(1);

		float y = event.getY(0) + event.getY(1);

		point.set(x / 2, y / 2);
	}
	
	void Drag_OutAreaCheck(Matrix matrix, float[] dxdyFloatValues){
	}

	/**
	 * Masking the action lets ACTION_POINTER_DOWN/UP match for any pointer index. Every path that
	 * breaks out of the switch returns false; only the fling start and drag moves return true
	 * early.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rt = false;	
		
		myGestureDetector.onTouchEvent(event);
		if(whCanvas != null)
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				// Velocities are zeroed on each new touch, so a tap with no fling leaves them at
				// zero and no animation starts on lift.
				mouseGestureDetectorListener.myVelocityX = 0;
				mouseGestureDetectorListener.myVelocityY = 0;
				mode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				// animation, check whether has gesturePan.
				if (flingFlg) {
					savedMatrix.set(matrix);
					whCanvas.setImageMatrix(matrix);
					// The fling covers half a second of travel: a velocity of 500 px/s gives 250
					// px, and below 1 px/s on both axes nothing runs.
					float mytime = 500;
					float disx = -(mouseGestureDetectorListener.myVelocityX * mytime) / 1000;
					float disy = -(mouseGestureDetectorListener.myVelocityY * mytime) / 1000;
					if (Math.abs(mouseGestureDetectorListener.myVelocityX) > 1
							|| Math.abs(mouseGestureDetectorListener.myVelocityY) > 1) {
						postTranslateDur(disx, disy, mytime);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				flingFlg = false;
				oldDist = spacing(event);
				// The 5 px minimum keeps oldDist from being tiny, which would make scale blow up
				// on the next move.
				if (oldDist > 5f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						flingFlg = true;
						// Rebuilding from savedMatrix with the total offset from start keeps drags
						// free of drift from summed increments.
						matrix.set(savedMatrix);
						tempFloatValues[0] = event.getX() - start.x;
						tempFloatValues[1] = event.getY() - start.y;
						Drag_OutAreaCheck(matrix, tempFloatValues);
						matrix.postTranslate(tempFloatValues[0], tempFloatValues[1]);
						whCanvas.setImageMatrix(matrix);
						return true;
					} else if (mode==ZOOM) {   
						float newDist = spacing(event);   
						if (newDist > 5f) {  
							scale = newDist / oldDist;  
							matrix.set(savedMatrix);  
							scale = newDist / oldDist;  
				
							matrix.postScale(scale,scale,mid.x,mid.y);   
						}  
					}
				break;
			}
			// Pushes the matrix after every case that breaks out of the switch, including pinch
			// moves.
			whCanvas.setImageMatrix(matrix);
		}
		 	
		return rt;
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// MENU is left to the Activity so onCreateOptionsMenu runs; every other key goes to the
		// current input handler.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, evt);
		} else {
			return inputHandler.onKeyDown(keyCode, evt);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent evt) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyUp(keyCode, evt);
		} else {
			return inputHandler.onKeyUp(keyCode, evt);
		}
	}

	/**
	 * The menu key acts as a remote right-click, and returning false means no options menu is
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (null != whCanvas)
			whCanvas.EmulatorMouseRightClick();

		return false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return true;
	}

	private AbstractInputHandler[] inputModeHandlers;

	AbstractInputHandler inputHandler;
	
	/**
	 * messageHandler is assigned on the new thread after Looper.prepare, so it is null until that
	 * thread has got that far. The keyboard helpers post to it and rely on it being set by then.
	 * The loop is quit when the activity is destroyed.
	 */
	private void createMessageHandleThread() {
		Thread t = new Thread() {
			public void run() {

				Looper.prepare();

				messageHandler = new Handler() {

					public void handleMessage(Message msg) {
					}

				};

				// Blocks this thread until onDestroy quits the looper.
				Looper.loop();
			}
		};
		t.start();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);	
		
		// keep the canvas from being resized when the soft keyboard opens
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		
		// DisplayInfo fields are static and outlive earlier sessions, so they are reset before the
		// new canvas uses them.
		DisplayInfo.scaleValue = 1.0f;
		DisplayInfo.screenOffsetY = 0;
		DisplayInfo.screenOffsetX = 0;
		DisplayInfo.movedCx = 0;
		DisplayInfo.movedCy = 0;
		DisplayInfo.keyboardHeight = 0;
		DisplayInfo.zooming = false;

		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		mouseGestureDetectorListener = new MouseGestureDetectorListener();
		myGestureDetector = new GestureDetector(mouseGestureDetectorListener);

		database = new WHDatabase(this);

		Intent i = getIntent();
		connection = new ConnectionBean();
		Bundle extras = i.getExtras();

		// The launching intent must carry a ContentValues parcelable under this key; without
		// extras, getExtras returns null and this line throws.
		connection.Gen_populate((ContentValues) extras
				.getParcelable("com.telviza.android.CONNECTION"));

		// if port is 0, set to default 6003
		if (connection.getPort() == 0)
			connection.setPort(6003);

		setContentView(R.layout.canvas);

		whCanvas = (WHDesktopCanvas) findViewById(R.id.wh_canvas);
		whCanvas.setScaleType(ImageView.ScaleType.MATRIX);
		
		whCanvas.setFocusable(true);
		whCanvas.setFocusableInTouchMode(true);
		whCanvas.requestFocus();
	
		whCanvas.SetMyActivity(this);

		channels = new VChannels();
		DeviceMgr.iniDevices();
		

		// An RdesktopException from any step ends the block, leaving later channels unregistered,
		// and onCreate continues without them.
		if (Options.use_rdp5) {
			try {
				if (sndParam == null) {
					sndParam = new SoundParameters();
				}

				sndParam.mAudioDriverMgr = new PcmAudioDriverMgr();

				softhubChannel = new SHChannel("THRdp", 0xC0000000);				
				channels.register(softhubChannel);
				

				// The audio and file-system channels are registered only when audio is enabled
				// globally.
				if (WHGlobal.audioEnable) {
					AudioChannel myAudioChannel = new AudioChannel("rdpsnd",
							0xC0000000,
							sndParam);
					channels.register(myAudioChannel);

					FileSysChannel myFileSysChannel = new FileSysChannel(
							"rdpdr",
							0x80800000);
					channels.register(myFileSysChannel);
				}

			} catch (RdesktopException e) {
			}
		}

		RdpLayer = new Rdp5(channels);
		disconnectedFlg = true;
		
		whCanvas.IniCanvas(RdpLayer);

		// Loaded after IniCanvas because a loaded map is registered on the canvas.
		LoadKeycodeMap();

		RdpLayer.registerDrawingSurface(whCanvas);

		// The callback runs setModes, which reselects mouse mode and shows the toast.
		whCanvas.initializeCanvas_deleted(connection, new Runnable() {
			public void run() {
				setModes();

			}

		});

		panner = new Panner(this, whCanvas.handler);
		

		// Mouse mode is set straight away so key and trackball events have a handler before the
		// initialize callback fires.
		inputHandler = getInputHandlerById(R.id.itemInputMouse);
		
		createMessageHandleThread();
	}

	private class HideZoomRunnable implements Runnable {

		public void run() {
		}
	}

	static final String mapFile_unused_guard = null;
	/**
	 * File name under keyMapPath in the app assets, so the map is read from keymaps/en-gb.
	 */
	static String mapFile = "en-gb";
	static final String keyMapPath = "keymaps/";
	static String keyMapLocation = "";

	void setModes() {
		
		AbstractInputHandler handler = getInputHandlerById(R.id.itemInputMouse);

		inputHandler = handler;

		showPanningState();
		
	}


	/**
	 * Scans the ids in order, creating each handler on the way; a name that matches none falls
	 * back to the pan-zoom handler, so "PAN_MODE" finds PanMode and an unknown name gets
	 * ZoomInputHandler.
	 */
	AbstractInputHandler getInputHandlerByName(String name) {
		AbstractInputHandler result = null;
		for (int id : inputModeIds) {
			AbstractInputHandler handler = getInputHandlerById(id);
			if (handler.getName().equals(name)) {
				result = handler;
				break;
			}
		}
		if (result == null) {
			result = getInputHandlerById(R.id.itemInputTouchPanZoomMouse);
		}
		return result;
	}
	
	/**
	 * Lazily builds a cache parallel to inputModeIds. Each handler is created once and reused, so
	 * state such as dragMode carries across mode switches. An id not in the list returns null.
	 */
	AbstractInputHandler getInputHandlerById(int id) {
		if (inputModeHandlers == null)
			inputModeHandlers = new AbstractInputHandler[inputModeIds.length];

		AbstractInputHandler result = null;
		for (int i = 0; i < inputModeIds.length; i++) {
			if (inputModeIds[i] != id)
				continue;

			if (inputModeHandlers[i] == null) {
				switch (id) {
				case R.id.itemInputMouse:
					inputModeHandlers[i] = new MouseMode();
					break;
				case R.id.itemInputTouchpad:
					inputModeHandlers[i] = new TouchpadInputHandler();
					break;
				case R.id.itemInputPan:
					inputModeHandlers[i] = new PanMode();
					break;
				case R.id.itemInputTouchPanTrackballMouse:
					inputModeHandlers[i] = new TouchPanTrackballMouse();
					break;
				case R.id.itemInputDPadPanTouchMouse:
					inputModeHandlers[i] = new DPadPanTouchMouseMode();
					break;
				case R.id.itemInputTouchPanZoomMouse:
					inputModeHandlers[i] = new ZoomInputHandler();
					break;
				case R.id.itemInputFitToScreen:
					inputModeHandlers[i] = new FitToScreenMode();
					break;
				}
			}
			result = inputModeHandlers[i];
			break;
		}
		return result;
	}
	

	/**
	 * Touch pans the canvas, taps click at the touch point in full-frame coordinates, a long press
	 * starts a held drag, and flings start a decaying panner.
	 */
	class ZoomInputHandler extends AbstractGestureInputHandler {
		static final float FLING_FACTOR = 8.0f;

		
		private DPadMouseKeyHandler keyHandler = new DPadMouseKeyHandler(WHCanvasAty.this, whCanvas.handler);

		ZoomInputHandler() {
			super(WHCanvasAty.this);
		}

		public CharSequence getHandlerDescription() {
			return getResources().getString(R.string.input_mode_touch_pan_zoom_mouse);
		}

		public String getName() {
			return TOUCH_ZOOM_MODE;
		}

		public boolean onKeyDown(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyDown(keyCode, evt);
		}

		public boolean onKeyUp(int keyCode, KeyEvent evt) {
			return keyHandler.onKeyUp(keyCode, evt);
		}

		public boolean onTrackballEvent(MotionEvent evt) {
			return trackballMouse(evt);
		}
		
		private boolean dragMode;

		@Override
		public boolean onDown(MotionEvent e) {
			panner.stop();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			showZoomer(false);
			
			// Starts at minus one eighth of the fling velocity and decays by 0.8 per 50 ms until
			// both components are at most 0.5. A 2000 px/s fling starts at -250 and stops after
			// about 28 updates of 50 ms.
			panner.start(-velocityX / FLING_FACTOR, -velocityY / FLING_FACTOR,
					new Panner.VelocityUpdater() {

						public boolean updateVelocity(PointF p, long interval) {
							double scale = Math.pow(.8, interval / 50.0);
							p.x *= scale;
							p.y *= scale;
							return (Math.abs(p.x) > .5 || Math.abs(p.y) > .5);
						}
					});
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			boolean result;
			// While dragging, every event goes straight to the canvas in full-frame coordinates
			// with the button held until the finger lifts.
			if (dragMode) {
				whCanvas.changeTouchCoordinatesToFullFrame(e);
				if (e.getAction() == MotionEvent.ACTION_UP)
					dragMode = false;
				result = whCanvas.processPointerEvent(e, true);
			} else {
				result = super.onTouchEvent(e);
			}
			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			showZoomer(true);
			BCFactory.getInstance().getBCHaptic().performLongPressHaptic(whCanvas);
			dragMode = true;
			// The converted event is used inline, so the press happens under the finger.
			whCanvas.processPointerEvent(
					whCanvas.changeTouchCoordinatesToFullFrame(e), true);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			boolean result = false;
			// Unlike touchpad mode, any scroll pans, whatever the number of fingers.
			if (!inScaling) {
				showZoomer(false);
				result = whCanvas.pan((int) distanceX, (int) distanceY);
			}
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			whCanvas.changeTouchCoordinatesToFullFrame(e);
			whCanvas.processPointerEvent(e, true);
			e.setAction(MotionEvent.ACTION_UP);			
			return whCanvas.processPointerEvent(e, false);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			whCanvas.changeTouchCoordinatesToFullFrame(e);
			whCanvas.processPointerEvent(e, true, true);
			e.setAction(MotionEvent.ACTION_UP);
			return whCanvas.processPointerEvent(e, false, true);
		}
	}

	long hideZoomAfterMs;

	private void showZoomer(boolean force) {
	}

	ZoomControls zoomer;
	
	HideZoomRunnable hideZoomInstance = new HideZoomRunnable();

	static final long ZOOM_HIDE_DELAY_MS = 2500;

	/**
	 * Get required height of status bar (25dp scaled to the screen density).
	 * 
	 * @return
	 */
	private int GetStatusBarHeight() {
		int STATUS_BAR_HEIGHT=25;
	    Resources myResources = getResources();   
	    DisplayMetrics myMetrics = myResources.getDisplayMetrics();   
	    STATUS_BAR_HEIGHT = (int) Math.ceil(STATUS_BAR_HEIGHT * myMetrics.density);
	    
	    return STATUS_BAR_HEIGHT;
	}

	/**
	 * Reads keymaps/en-gb from the app assets. Any exception is printed and leaves the canvas with
	 * no map registered. The stream is closed as soon as the constructor returns, so the map has
	 * to be read within the constructor.
	 */
	void LoadKeycodeMap() {
		KeyCode_FileBased keyMap = null;
		try {
			InputStream istr = getAssets().open(keyMapPath + mapFile);
			try {
				if (istr == null) {
					keyMap = new KeyCode_FileBased_Localised(keyMapPath + mapFile);
				} else {
					keyMap = new KeyCode_FileBased_Localised(istr);
				}
			} finally {
				if (istr != null)
					istr.close();
			}
		} catch (Exception kmEx) {
			String[] msg = new String[1];
			msg[0] = kmEx.getClass() + ": " + kmEx.getMessage();
			kmEx.printStackTrace();
		}
		if (keyMap != null)
			whCanvas.registerKeyboard(keyMap);
	}

	/**
	 * Runs on the message thread because Instrumentation.sendPointerSync must not be called from
	 * the main thread. It needs messageHandler to be set.
	 */
	public void KeyboardHeightSpyStart() {
		// Taps down the left edge of the screen to probe the soft keyboard height
		messageHandler.post(new Runnable() {
			public void run() {
				whCanvas.keyboarHeightSpyBegin = true;
				try {
					int spyXPos = 0;
					int startDownY = 200;
					int startDownHeight = 100;
					int minPixelPerScroll = 10;
					// With a local desktop height of 800 this gives 50 taps, at y = 100, 110 …
					// 590, each followed by a 10 ms sleep.
					int step = (WHGlobal.localDesktopHeight - startDownY - startDownHeight) / minPixelPerScroll;
					for (int index = 0; index < step; index++) {
						int spyYPos = startDownHeight + index
								* minPixelPerScroll;
						Instrumentation inst = new Instrumentation();
						inst.sendPointerSync(MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, spyXPos, spyYPos, 0));
						inst.sendPointerSync(MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, spyXPos, spyYPos, 0));
						Thread.sleep(10);
					}
					whCanvas.keyboarHeightSpyBegin=false;
				} catch (Exception e) {
				}
				
				// The flag is cleared and StopKeyboardHeightSpy is called even when an exception
				// ends the loop early.
				whCanvas.keyboarHeightSpyBegin=false;
				whCanvas.StopKeyboardHeightSpy();

			}
		});
	}

	/**
	 * Toggles the soft keyboard. The flag flips as soon as the request is made, not when the
	 * result arrives, and myReceiver ignores the result.
	 */
	public void OpenKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (whCanvas.keyboarOpened)// 键盘打开状态，点击时隐藏键盘
		{
			imm.hideSoftInputFromWindow(whCanvas.getWindowToken(), 2,
					myReceiver);
		} else {
			imm.showSoftInput(whCanvas, 0,
					myReceiver);
		}

		whCanvas.keyboarOpened = !whCanvas.keyboarOpened;
		whCanvas.keyboardOpenHandler();
	}

	ResultReceiver myReceiver = new ResultReceiver(new Handler() {
		public void handleMessage(Message msg) {
		}
	});

	/**
	 * Safe to call from other threads because the work is posted to the main-thread handler; the
	 * runnable releases, finishes, and requests garbage collection.
	 */
	public void MyFinish() {
		handler.post(myFinishRunnable);

	}

	private Runnable myFinishRunnable = new Runnable() {

		public void run() {
			MyRelease();
			finish();
			System.gc();
		}
	};

	/**
	 * Nulling whCanvas and channels makes a second call, such as onDestroy after MyFinish, do
	 * nothing.
	 */
	public void MyRelease() {

		if (whCanvas != null) {

			whCanvas.closeConnection();
			whCanvas.onDestroy();
			database.close();
			whCanvas = null;
		}

		if (channels != null) {
			channels.clear();
			channels = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases only when the activity is really finishing, so a configuration change keeps the
		// session; the message looper is quit either way.
		if (isFinishing()) {
			MyRelease();
 
		}
		if (messageHandler != null)
			messageHandler.getLooper().quit();
	}

	int lastZoomXPos_1 = 0;
	int lastZoomYPos_1 = 0;

	int lastZoomXPos_2 = 0;
	int lastZoomYPos_2 = 0;

	public boolean zoomScreenHandler(MotionEvent event) {
		
		return true;
	}

	public boolean moveScreenByMouseDragingHandler(MotionEvent event) {
		
		return true;
	}


	public void MoveScreenByClickButton(int moveDirecttion, int moveStep) {

	}

	/**
	 * Unlocking the screen also unlocks the mouse.
	 */
	public void SetScreenLock(boolean status) {
		DisplayInfo.screenLockFlg = status;
		if (!DisplayInfo.screenLockFlg)
			DisplayInfo.mouseLockFlg = false;
	}

	/**
	 * A mouse lock also locks the screen, unless screen locking is disabled, in which case the
	 * screen lock is forced off while the mouse lock stays as given.
	 */
	public void SetMouseLock(boolean status) {
		DisplayInfo.mouseLockFlg = status;
		if (DisplayInfo.mouseLockFlg)
			DisplayInfo.screenLockFlg = true;

		if ((!DisplayInfo.IsScreenLockButtonEnable()))// 无论如何都不允许锁定窗口
			DisplayInfo.screenLockFlg = false;
	}

	/**
	 * Sends a down/up Enter pair straight to the canvas, skipping the input handler.
	 */
	public void EmulateEnterKeyAction() {
		KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		whCanvas.processLocalKeyEvent(KeyEvent.KEYCODE_ENTER, evt);
		evt = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		whCanvas.processLocalKeyEvent(KeyEvent.KEYCODE_ENTER, evt);
	}

	static float zoomStep = 0.1f;

	static float downX = 0;
	static float downY = 0;
	static float moveBaseX = 0;
	static float moveBaseY = 0;

	public void SetDisconnectedFlg(int flg) {
		if (flg == 0)
			disconnectedFlg = false;
		else
			disconnectedFlg = true;
	}

	public void ZoomOut() {
		float lastSaleValue = DisplayInfo.scaleValue;
		// One step of 0.1. At 1.0001 or below the scale snaps to exactly 1.0 and zooming is
		// cleared, so 1.1 steps down to 1.0.
		DisplayInfo.scaleValue -= zoomStep;

		if (DisplayInfo.scaleValue <= 1.0001)
			DisplayInfo.scaleValue = 1.0f;
		else
			DisplayInfo.zooming = true;

		zoomPosY = WHGlobal.localDesktopHeight / 2;
		zoomPosX = WHGlobal.localDesktopWidth / 2;

		// Keeps the screen centre fixed: with a 1280 px width, scale 1.5 to 1.4 and originX 100,
		// the term is 640 - 640/1.1 = 58.2, giving (150 + 58.2)/1.4 = 148.
		DisplayInfo.originalXInRemodeDesktop = (int) ((DisplayInfo.originalXInRemodeDesktop
				* lastSaleValue + (zoomPosX - zoomPosX / (1.0f + zoomStep))) / DisplayInfo.scaleValue);

		DisplayInfo.originalYInRemodeDesktop = (int) ((DisplayInfo.originalYInRemodeDesktop
				* lastSaleValue + (zoomPosY - zoomPosY / (1.0f + zoomStep))) / DisplayInfo.scaleValue);

		if (DisplayInfo.scaleValue > 1.0001)
			fitWindow();
		else {
			DisplayInfo.scaleValue = 1.0f;
			DisplayInfo.zooming = false;
			fitWindow();
		}
	}

	public void ZoomIn() {
		float lastSaleValue = DisplayInfo.scaleValue;
		// A step is taken only from 4.0 or below, so the scale can end a step above 4.0.
		if (DisplayInfo.scaleValue > 4.0)
			return;

		DisplayInfo.scaleValue += zoomStep;
		DisplayInfo.zooming = true;

		zoomPosY = WHGlobal.localDesktopHeight / 2;
		zoomPosX = WHGlobal.localDesktopWidth / 2;

		// From scale 1.0 and originX 0 on a 1280 px width, this gives (0 - 58.2)/1.1, which
		// truncates to -52.
		DisplayInfo.originalXInRemodeDesktop = (int) ((DisplayInfo.originalXInRemodeDesktop
				* lastSaleValue - (zoomPosX - zoomPosX / (1.0f + zoomStep))) / DisplayInfo.scaleValue);

		DisplayInfo.originalYInRemodeDesktop = (int) ((DisplayInfo.originalYInRemodeDesktop
				* lastSaleValue - (zoomPosY - zoomPosY / (1.0f + zoomStep))) / DisplayInfo.scaleValue);

		fitWindow();
	}

	/**
	 * Set to the screen centre by ZoomIn and ZoomOut before the origin is recomputed.
	 */
	public int zoomPosX = 0;
	public int zoomPosY = 0;

	/**
	 * Runs on the message thread like the height spy and sends one tap at x 1, 50 px above the
	 * bottom.
	 */
	void CloseEmptyAreaForkeyboard() {
		// Taps near the bottom left corner of the screen
		messageHandler.post(new Runnable() {
			public void run() {
				try {
					int spyYPos = WHGlobal.localDesktopHeight - 50;
					int spyXPos = 1;
					Instrumentation inst = new Instrumentation();
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, spyXPos, spyYPos, 0));
					inst.sendPointerSync(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, spyXPos, spyYPos, 0));

				} catch (Exception ex) {
				}
			}
		});
	}

	
	/**
	 * Scales about the screen centre by 1 + scale_inc; repeated calls compound, so two calls with
	 * 0.1 give 1.21.
	 */
	public void zoom(float scale_inc) {
		savedMatrix.set(matrix);

		matrix.getValues(matrixValues);

		matrix.postScale(1 + scale_inc, 1 + scale_inc, WHGlobal.localDesktopWidth / 2,
				WHGlobal.localDesktopHeight / 2);

		whCanvas.setImageMatrix(matrix);

	}

	ConnectionBean getConnection() {
		return connection;
	}

	/**
	 * Reverse lookup of a handler's menu id, creating handlers along the way; an unknown handler
	 * maps to the pan-zoom id, the same fallback as getInputHandlerByName.
	 */
	int getModeIdFromHandler(AbstractInputHandler handler) {
		for (int id : inputModeIds)
			if (handler == getInputHandlerById(id))
				return id;
		return R.id.itemInputTouchPanZoomMouse;
	}

}

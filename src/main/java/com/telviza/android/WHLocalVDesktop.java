/*
 * Shows a grid desktop of built-in items, remote shortcuts and document nodes, sharing the screen
 * with a remote desktop canvas and toolbars that WHApplication places as overlay windows. Other
 * code feeds items through CreateShortcuts, CreateDocNodes and DeleteShortcutNotifyFromServer.
 * These edit desktopItemArray and the id hashtables, then post DesktopRefresh to the handler,
 * whose first run builds the adapter and the click listeners. Without a floating drag image,
 * touches go first to the remote canvas manager; once one exists they drive a drag whose kind is
 * held in dragMode, and onDrop resolves it through the native channel. The static whLocalVDesktop
 * and WHGlobal.currentActiveActivity let other activities reach this one and pass the overlays
 * back and forth on resume.
 */
package com.telviza.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.smb.WHExplorerItem;
import com.telviza.softhub.LocalDesktopDocNode;
import com.telviza.softhub.LocalDesktopItemBase;
import com.telviza.softhub.LocalDesktopShortcut;

import java.util.ArrayList;
import java.util.Hashtable;

public class WHLocalVDesktop extends Activity implements AdapterView.OnItemClickListener {
	//whLocalVDesktop is designed for other class to quick access WHLOcalVDesktop,it only has valid value after prepare job down
	public static WHLocalVDesktop whLocalVDesktop = null;

	//To make sure prepare job done before use whLocalVDesktop,we need a boolean to know,done status is firstResume == false;
	boolean firstResume = true;

	/**
	 * The one list behind the grid; the adapter reads it directly, so every change must be
	 * followed by a refresh or notifyDataSetChanged. The three built-in items with ids -1, -2 and
	 * -3 are added first in onCreate.
	 */
	ArrayList<LocalDesktopItemBase> desktopItemArray = new ArrayList<LocalDesktopItemBase>();
	WHLocalVDesktopGridView localVDesktopGridView = null;

	MouseGestureDetectorListener mouseGestureDetectorListener = null;
	GestureDetector myGestureDetector = null;

	private int dragOffsetX;
	private int dragOffsetY;
	private int dragPointX;
	private int dragPointY;
	private ImageView dragImageView = null;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	WHLocalVDesktopScrollView myScrollView = null;

	/**
	 * Stays false until DesktopRefresh first runs; it tells that runnable whether to create the
	 * adapter or only notify it.
	 */
	boolean viewIni = false;

	private Context mContext;

	GridItemAdapter itemAdapter = null;
	boolean toolbarDragFlg = false;

	/**
	 * Defaults to 4; onCreate replaces it with the desktop width divided by the item width in
	 * pixels.
	 */
	int columnCount = 4;

	/**
	 * Holds the image that follows the finger. It comes from WHGlobal.dragItemBitmap for shortcut
	 * creation, or from the long-pressed cell's drawing cache for recycle-bin drags.
	 */
	Bitmap dragToCreateShortcutBmp = null;

	public Handler handler = new Handler();

	/**
	 * Queues of ids waiting for a new icon, filled by UpdateShortcutsIcons and
	 * UpdateDocNodesIcons. Entries are not removed after a refresh, so every later refresh walks
	 * them again.
	 */
	ArrayList<Integer> shortcutIcon_update_IdArray = new ArrayList<Integer>();
	ArrayList<Integer> docNodeIcon_update_IdArray =new ArrayList<Integer>();
	/**
	 * Key is "id-itemType"; for example, shortcut 7 is stored under "7-1". getView writes the
	 * entry each time it inflates a cell, so it points at the latest ImageView shown for that
	 * item.
	 */
	Hashtable<String,ImageView> idItemImageMap = new Hashtable<String,ImageView>();
	/**
	 * This map and idShortcutMap act as duplicate guards: an id is added to desktopItemArray only
	 * when it is absent from the matching map.
	 */
	Hashtable<Integer,LocalDesktopDocNode> idDocNodeMap = new Hashtable<Integer,LocalDesktopDocNode>();

	Hashtable<Integer,LocalDesktopShortcut> idShortcutMap  = new Hashtable<Integer,LocalDesktopShortcut>();

	//dragMode: 0:normal, 1:drag item into recyclebin, 2: drag item to create shortcut, 3: drag remote res to virtual desktop
	int dragMode = 0;

	/**
	 * Back is consumed with no action and Home gets the default handling. Every other key is
	 * forwarded to the remote desktop canvas manager, whose result is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			rt=super.onKeyDown(keyCode, event);

		} else {
			WHApplication myApp = (WHApplication) this.getApplication();
			rt=myApp.remoteDesktopCanvasMgr.onKey(keyCode, event);
		}
		return rt;
	}

	/** Key releases go the way of onKeyDown's presses. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		if (keyCode == KeyEvent.KEYCODE_HOME)
			return super.onKeyUp(keyCode, event);
		return ((WHApplication) getApplication()).remoteDesktopCanvasMgr.onKeyUp(keyCode, event);
	}

	/**
	 * When the global activity reference checked first is null, this finishes the old static
	 * instance and this one. Otherwise this instance becomes whLocalVDesktop and firstResume is
	 * set to true, so the onResume that follows skips its overlay swap, because this method
	 * reinstalls the canvas and toolbar itself.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (TelvizaAty.gTelvizaAty == null) {
			if (whLocalVDesktop != null) {
				whLocalVDesktop.MyFinish();
				whLocalVDesktop = null;
			}
			Intent newIntent = new Intent(this, TelvizaAty.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
		} else {
			whLocalVDesktop = this;
			
			//------------------- for onResume do nothing---------------------
			firstResume = true;
			// -----------------------------------------------------------------
			
			boolean dragFlg = intent.getBooleanExtra("telviza_drag",
					false);
			// Mode 2 is a drag started elsewhere to create a shortcut. The dragPoint and
			// dragOffset fields are never assigned in this class, so they stay 0 and the image
			// opens exactly at the passed point; for example, (120, 300) places it at (120, 300).
			if (dragFlg) { 
				dragMode = 2;
				myScrollView.createShortcutDragFlg = true;
				dragToCreateShortcutBmp = WHGlobal.dragItemBitmap;

				remoteApplicationID = intent.getIntExtra("ApplicationItemID", 0);
				int x = intent.getIntExtra("drag_beginx", 0);
				int y = intent.getIntExtra("drag_beginy", 0);
				startDrag(dragToCreateShortcutBmp, x, y);
		
			} else {
				dragMode = 0;
				myScrollView.createShortcutDragFlg = false;
			}

      			// Re-attaches the canvas and toolbar to this window manager and records this
      			// activity as current; any exception thrown while placing them is ignored.
      			try {
        			WHApplication myApp = (WHApplication) getApplication();
        			myApp.PutRemoteDesktopCanvas(windowManager);
       				myApp.PutToolbar(windowManager);
		
				WHGlobal.currentActiveActivity = this;
				WHGlobal.lastActiveClass = WHLocalVDesktop.class;
			
			} catch (Exception e){
			}
		}
	}

	/**
	 * If the global reference is null, this hands control to the other activity and finishes. On
	 * the first resume after onCreate or onNewIntent the overlays are already placed, so only the
	 * flag is cleared. On later resumes, if the app list or explorer activity owned the overlays,
	 * they are removed there and added here, so canvas and toolbars hang on one window manager at
	 * a time.
	 */
	@Override
	protected void onResume() {
		if (TelvizaAty.gTelvizaAty == null) {
			super.onResume();
			if (whLocalVDesktop != null) {
				whLocalVDesktop.MyFinish();
				whLocalVDesktop = null;
			}
			
			Intent newIntent = new Intent(this, TelvizaAty.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
			finish();
		} else {

			whLocalVDesktop = this;
			if (firstResume == false) {
				WHApplication myApp = (WHApplication) this.getApplication();
			
				// Already the owner of the overlays, so there is nothing to move.
				if (WHGlobal.currentActiveActivity == WHLocalVDesktop.whLocalVDesktop){
					super.onResume();
					return;
				} else { 
					if (WHGlobal.currentActiveActivity == WHAppListAty.appListAty) {
						WHAppListAty.appListAty.RemoveToolbar();
						WHAppListAty.appListAty.RemoveRemoteDesktopCanvas();
					} else if (WHGlobal.currentActiveActivity == WHExplorerAty.explorerAty) {
						WHExplorerAty.explorerAty.RemoveToolbar();
						WHExplorerAty.explorerAty.RemoveRemoteDesktopCanvas();
					}

					myApp.PutRemoteDesktopCanvas(windowManager);
					myApp.PutToolbar(windowManager);
				
					//-------------------------------------------------------------------
					WHGlobal.currentActiveActivity = this;
					WHGlobal.lastActiveClass = WHLocalVDesktop.class;
					//-------------------------------------------------------------------
				}
			}

			//-----------------------------------------------
			firstResume = false;
			super.onResume();
		}
	}

	/**
	 * Expects both toolbar views to be attached to this activity's window manager. Other
	 * activities call it before they take the toolbars, and OpenInExplorer calls it before
	 * switching.
	 */
	public void RemoveToolbar() {
		WHApplication myApp = (WHApplication) this.getApplication();
		windowManager.removeView(myApp.thinToolbar);
		windowManager.removeView(myApp.mainToolbar);
	}

	public void RemoveRemoteDesktopCanvas() {
		WHApplication myApp = (WHApplication) this.getApplication();
		windowManager.removeView(myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sets the theme from WHGlobal.fullscreen, sizes the grid and scroll layout, and starts the
	 * canvas. The toolbars are put on screen but hidden. A layout listener then tracks the soft
	 * keyboard.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (TelvizaAty.gTelvizaAty == null) {
			if (whLocalVDesktop != null) {
				whLocalVDesktop.MyFinish();
				whLocalVDesktop = null;
			}

			Intent intent = new Intent(this, TelvizaAty.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			if (WHGlobal.fullscreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

			} else {
				this.setTheme(android.R.style.Theme_NoTitleBar);
			}
		
			new DensityUtil(this); 
			// Integer division drops the remainder; for example, a width of 800 with items that
			// convert to 180 px gives 4 columns.
			columnCount = WHGlobal.localDesktopWidth/(DensityUtil.dip2px(WHGlobal.gridViewItemWidth));

			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			WHApplication myApp = (WHApplication) this.getApplication();

			mouseGestureDetectorListener = new MouseGestureDetectorListener();
			myGestureDetector = new GestureDetector(mouseGestureDetectorListener);

			// Subtracted from the desktop height for both the grid and the scroll layout; a height
			// of 480 gives 450.
			int maintoolbarHeight=30;
			setContentView(R.layout.desktop);

			whLocalVDesktop = this;
			localVDesktopGridView = (WHLocalVDesktopGridView) findViewById(R.id.desktop);
			localVDesktopGridView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					(WHGlobal.localDesktopHeight - maintoolbarHeight)));

			LinearLayout lt = (LinearLayout)findViewById(R.id.scrollViewLayout);
			lt.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					(WHGlobal.localDesktopHeight - maintoolbarHeight)));


			myScrollView = (WHLocalVDesktopScrollView) findViewById(R.id.whLocalVDesktopScrollView);
			setupViews();
			// The built-in items only appear once DesktopRefresh runs, and that is posted only by
			// CreateShortcuts, CreateDocNodes or DeleteShortcutNotifyFromServer.
			CreateBuildInItems();

			final View activityRootView = findViewById(R.id.desktopLayout);
			// Loading the background can throw OutOfMemoryError. It is caught, and a short toast
			// says there is not enough memory to show the background.
			try {
				activityRootView.setBackgroundResource(R.drawable.winfoxbk);
			} catch (java.lang.OutOfMemoryError e) {
				Toast.makeText(this, "内存不足，无法显示背景图!",
						Toast.LENGTH_SHORT).show();
			}

			myApp.CanvasStart();
			myApp.PutRemoteDesktopCanvas(windowManager);
			myApp.PutToolbar(windowManager);


			// Both toolbars start hidden; rearrangeToolbar or ShowRecyclebinView(false) makes one
			// of them visible later.
			myApp.thinToolbar.setVisibility(View.INVISIBLE);
			myApp.mainToolbar.setVisibility(View.INVISIBLE);

		
			WHGlobal.currentActiveActivity = this;
			WHGlobal.lastActiveClass = WHLocalVDesktop.class;

			// Treats a gap of more than 100 px between the root view height and the visible frame
			// as an open soft keyboard; for example, a root of 800 with 500 visible gives 300.
			// Opening unlocks the orientation to the sensor when imeMode is 0. Closing locks
			// landscape again, restores the saved matrix and redraws.
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							activityRootView.getWindowVisibleDisplayFrame(r);
							int heightDiff = activityRootView.getRootView()
									.getHeight()
									- (r.bottom - r.top);

							WHApplication myApp = WHApplication.myApplication;

							if (heightDiff > 100) {
								if (WHGlobal.imeMode == 0) { 
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								}

								// The canvas may not exist yet, so the method returns before
								// touching any keyboard state.
								if (myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas == null)
									return;
								// The matrix is saved only on the change from closed to open, so
								// repeated layout passes while the keyboard stays up do not
								// overwrite the saved view.
								if (!myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened) {
									myApp.remoteDesktopCanvasMgr.lastMatrix
										.set(myApp.remoteDesktopCanvasMgr.matrix);
								}
								myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened = true;
								myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();
							} else {
								// The close branch runs only after an open was recorded; ordinary
								// layout passes with no keyboard do nothing.
								if ((myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas != null)
										&& (myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened == true)) {
									if (WHGlobal.imeMode == 0) { 
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									}
									myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened = false;

									myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();
									myApp.hideToolbar(false);
									myApp.ReadyToOpenKeyboard(
											myApp.currentWindowManager, false);
									myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();
									myApp.remoteDesktopCanvasMgr.matrix
										.set(myApp.remoteDesktopCanvasMgr.lastMatrix);

									myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas
										.reDraw();
								}
							}
						}
					});
		}
	}

	/**
	 * Ids of 0 or below mark built-in items. getView picks their drawable by id, and a long press
	 * accepts only id -3 among them. Dropping an item onto the bin empties the recycle bin when
	 * that item's id is -3; its title means recycle bin, and the -2 title means my partners.
	 */
	void CreateBuildInItems() {
		LocalDesktopShortcut myComputer = new LocalDesktopShortcut();
		myComputer.id = -1;
		myComputer.title = "我的电脑";

		LocalDesktopShortcut myRecyclebin = new LocalDesktopShortcut();
		myRecyclebin.id = -2;
		myRecyclebin.title = "我的伙伴";

		LocalDesktopShortcut myPartner = new LocalDesktopShortcut();
		myPartner.id = -3;
		myPartner.title = "回收站";

		desktopItemArray.add(myComputer);
		desktopItemArray.add(myRecyclebin);
		desktopItemArray.add(myPartner);
	}

	/**
	 * Exactly one toolbar ends up visible: the main one when toolbarCurrentType is 0, otherwise
	 * the thin one.
	 */
	void rearrangeToolbar() {
		if (WHGlobal.toolbarCurrentType == 0) {
			ShowThinToolbar(false);
			ShowMainToolbar(true);
		} else {
			ShowMainToolbar(false);
			ShowThinToolbar(true);
		}
	}

	/**
	 * With three pointers, one specific action code posts MyOpenRemoteTaskbar and the event then
	 * goes to normal dispatch. Otherwise pointInRemoteDesktopCanvas is cleared, and while no drag
	 * image exists the gesture detector and canvas manager see the event first. Any non-move event
	 * whose raw point is inside the canvas is consumed here, so the grid never receives it.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean rt = true;

		if (event.getPointerCount() == 3) {
			if (event.getAction() == 0x205) {
				handler.post(MyOpenRemoteTaskbar);
			} 
			
			rt = super.dispatchTouchEvent(event);
		} else {
			WHGlobal.pointInRemoteDesktopCanvas = false;
			WHApplication myApp = (WHApplication) this.getApplication();

			
			if (dragImageView == null) {
				myGestureDetector.onTouchEvent(event);
				myApp.remoteDesktopCanvasMgr.onTouchEvent(event,
						mouseGestureDetectorListener);
				
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					if (myApp.remoteDesktopCanvasMgr.PointIsInCanvas(x, y)) {
						WHGlobal.pointInRemoteDesktopCanvas =true;
						return rt;
					}
				}
			}

			// Drag handling uses single-pointer events only. Moves pass view-relative coordinates
			// to onDrag, while the drop uses raw screen coordinates.
			if (dragImageView != null && event.getPointerCount() == 1) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if ((dragMode == 1) || (dragMode == 2) || (dragMode == 3)) {
						onDrag(x, y);
						WHGlobal.pointInRemoteDesktopCanvas = true;
						return rt;
					}
					break;
				case MotionEvent.ACTION_UP:
					// The image is removed first; onDrop relies only on dragMode, inRecycleBinView
					// and toBeDeletedItem, and those are still set at this point.
					stopDrag();
					onDrop((int)event.getRawX(), (int)event.getRawY());
					break;
				default:
					break;
				}
			
		
			} 	

				rt = super.dispatchTouchEvent(event);
			}		

			return rt;
	}

	//for drgging remote res to vdesktop
	public void startRemoteResDrag(int x, int y) {
		handler.post(startRemoteResDragHandler);
	}

	/**
	 * Starts mode 3 with a generic dragging image at (0, 0), hidden until the first onDrag moves
	 * it and makes it visible. FLAG_NOT_TOUCHABLE keeps the overlay from taking the touches that
	 * drive it.
	 */
	private Runnable startRemoteResDragHandler = new Runnable() {
		public void run() {
			stopDrag();

			dragMode = 3;

			windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.x = 0;
			windowParams.y = 0;

			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.windowAnimations = 0;

			ImageView imageView = new ImageView(WHLocalVDesktop.this);
			imageView.setImageResource(R.drawable.draging);
			windowManager.addView(imageView, windowParams);
			dragImageView = imageView;

			dragImageView.setVisibility(View.INVISIBLE);
		}
	};

	//shows the floating drag image for shortcut creation and recyclebin dragging
	private void startDrag(Bitmap bm, int x, int y) {

		// Removes any earlier image first, so only one floating drag view exists at a time.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(bm);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	/**
	 * Does nothing when no image is shown, so callers may call it again without checking.
	 */
	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * Mode 1 runs only when the drop lands on the bin. Item -3 empties the remote recycle bin and
	 * stays on the desktop. Any other item is deleted remotely, removed from the list and its id
	 * map, and the grid is notified. Mode 2 asks the channel to create a shortcut for
	 * remoteApplicationID. Mode 3 prompts only when dropped outside the canvas. Every mode ends
	 * with dragMode reset to 0.
	 */
	public void onDrop(int x, int y) {

		if (dragMode == 1)	{

			if (inRecycleBinView) {//drop it into recyclebin.
				WHApplication myApp = (WHApplication) this.getApplication();

				if (toBeDeletedItem.id == -3) {
					myApp.remoteDesktopCanvasMgr.softhubChannel.nativeEmptyRecyleBin();
				} else {

					myApp.remoteDesktopCanvasMgr.softhubChannel.nativeDeleteRemoteRes( toBeDeletedItem.itemType, toBeDeletedItem.id);

					//remove the item from desktop item array ,remove key from hashtable and refresh desktop
					desktopItemArray.remove(toBeDeletedItem);
					// itemType 3 entries live in idDocNodeMap and itemType 1 entries in
					// idShortcutMap; any other type has no map entry to drop.
					if (toBeDeletedItem.itemType == 3) {
						idDocNodeMap.remove(toBeDeletedItem.id);
					} else if (toBeDeletedItem.itemType == 1){
						idShortcutMap.remove(toBeDeletedItem.id);
					}
							
					// Called directly, not posted, because onDrop runs from dispatchTouchEvent on
					// the UI thread.
					itemAdapter.notifyDataSetChanged();
				}
			}

			// Cleared whether or not the drop hit the bin; hiding the bin also makes the current
			// toolbar visible again.
			toBeDeletedItem=null;
			ShowRecyclebinView(false);
			inRecycleBinView = false;
			} else if (dragMode == 2) {
			WHApplication myApp = (WHApplication) this.getApplication();
			myApp.remoteDesktopCanvasMgr.softhubChannel.nativeCreateShortcut(remoteApplicationID);
		} else if (dragMode == 3) {
			WHApplication myApp = (WHApplication) this.getApplication();
			if (myApp.remoteDesktopCanvasMgr.PointIsInCanvas(x, y)) {
				//---- do nothing!!!!
			
			} else {
				// Choice 0 answers the request with 1, choice 1 answers with 2, and any other
				// choice sends no answer. The session id is reset to 0 in every case.
				Utils.showCopyRemoteResPrompt(WHGlobal.currentActiveActivity, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WHApplication myApp = WHApplication.myApplication;
	
						switch (which) {
						case 0:
							myApp.remoteDesktopCanvasMgr.softhubChannel.nativeCopyToVDesktopResponse(WHGlobal.copyToVDesktopRequestSessionID, 1);
							break;
						case 1:
							myApp.remoteDesktopCanvasMgr.softhubChannel.nativeCopyToVDesktopResponse(WHGlobal.copyToVDesktopRequestSessionID,2);
							break;
						default:
							break;
						}
						
						//-------------- clear,reset to 0
						WHGlobal.copyToVDesktopRequestSessionID = 0;
					}
				});

			}

		}	
		
		// -------------- drag enviroment clear------------------------					
		myScrollView.createShortcutDragFlg = false;
		dragMode = 0;
	}

	/**
	 * Read from the ApplicationItemID extra in onNewIntent, defaulting to 0, and used only by the
	 * mode-2 drop.
	 */
	int remoteApplicationID = 0;
	/**
	 * Recomputed on every mode-1 move and read by onDrop.
	 */
	boolean inRecycleBinView  = false;
	/**
	 * Set by the long-press listener; null whenever no recycle-bin drag is in progress.
	 */
	LocalDesktopItemBase toBeDeletedItem = null;	

	/**
	 * Places the image so its bottom-right corner sits at the touch point; x = 300 with an 80 px
	 * wide image gives a left edge at 220. In mode 1 the point is tested against the bin's
	 * on-screen bounds, exclusive on every edge, and the bin icon switches to its red version
	 * while inside.
	 */
	public void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.x = x - dragImageView.getWidth() ;
			windowParams.y = y - dragImageView.getHeight() ;

			windowManager.updateViewLayout(dragImageView, windowParams);
			if (dragMode == 1) {
				int[] location = new int[2];
				recycleBinView.getLocationOnScreen(location);
				inRecycleBinView = false;
				if ((x > location[0]) && (x < location[0] + recycleBinView.getWidth())
						&& (y > location[1])
						&& (y < location[1] + recycleBinView.getHeight()))
					inRecycleBinView = true;

				if (inRecycleBinView)
					recycleBinView.setImageResource(R.drawable.recyclebinred);
				else 
					recycleBinView.setImageResource(R.drawable.recyclebinimage);
			}
			else if (dragMode == 3) {
				if (dragImageView.getVisibility() == View.INVISIBLE)
					dragImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stores the context that DesktopRefresh later hands to the adapter.
	 */
	public void setupViews() {
		mContext = this;
	}

	/**
	 * getItem returns null and getItemId returns 0, so the click handlers read desktopItemArray by
	 * position instead. getCount reads that outer list, which is the same list passed in as res.
	 */
	private class GridItemAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<LocalDesktopItemBase> itemArray;

		public GridItemAdapter(Context c, ArrayList<LocalDesktopItemBase> res) {
			context = c;
			itemArray = res;
		}

		@Override
			public int getCount() {
				return desktopItemArray.size();
			}

		@Override
			public Object getItem(int position) {
				return null;
			}

		@Override
			public long getItemId(int position) {
				return 0;
			}

		@Override
			public View getView(int position, View convertView, ViewGroup parent) {


				// A fresh cell is inflated on every call and convertView is not reused, so
				// idItemImageMap always gets the newest ImageView.
				View view = LayoutInflater.from(context).inflate(R.layout.desktoplayout, null);

				ImageView app_icon = (ImageView) view.findViewById(R.id.desktop_icon);
				TextView app_tilte = (TextView) view.findViewById(R.id.app_title);

				LocalDesktopItemBase desktopItem = itemArray.get(position);
				// For a built-in item the drawable is chosen by id, and an id of 0 keeps the
				// layout's default icon. For other items the icon file name is built from type and
				// id; type 3 with id 12 gives a name ending in _3_12.ico.
				if (desktopItem.id <= 0){ //build-in desktop item
					switch (desktopItem.id) {
						case -1:
							app_icon.setImageResource(R.drawable.mycomputer);
							break;
						case -2:
							app_icon.setImageResource(R.drawable.mypartners);
							break;
						case -3:
							app_icon.setImageResource(R.drawable.recyclebin);
							break;
						default:
							break;
					}	
				} else {	
					String iconFileName= String.format("winfoxResIcon_%d_%d.ico",desktopItem.itemType, desktopItem.id);
					Bitmap bitmap = Utils.getLoacalBitmap(iconFileName);
					if (bitmap != null) {	
						app_icon.setImageBitmap(bitmap);
					} else {
						// A placeholder shown until RefreDocNodes or RefreshShortcuts loads the
						// real icon into this ImageView.
						app_icon.setImageResource(R.drawable.resitemloading);
					}

					app_icon.setBackgroundColor(Color.TRANSPARENT);
				}

				app_tilte.setText(desktopItem.title);
				app_tilte.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				app_tilte.setBackgroundResource(R.drawable.apptitlebackground);
				app_tilte.setTextSize(10);

				idItemImageMap.put(String.format("%d-%d",desktopItem.id, desktopItem.itemType), app_icon);

				return view;
			}
	}

	/**
	 * Local opening is considered only when the explorer has a myDesktopItem, and it happens only
	 * when openDocumentType is 2. A shortcut of type 0 opens its title plus ".lnk", and type 1
	 * opens a folder item found by title. A doc node of type 1 opens as a file, and type 0 as a
	 * folder under resPath; a resPath of D:\Desk with title Docs gives D:\Desk\Docs. Everything
	 * else opens remotely.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		LocalDesktopItemBase res = desktopItemArray.get(position);

		boolean canBeOpenLocal = false;	
		String restitle = null;
		WHExplorerItem targetItem = null;
		String myFoldResPath = null;

		if (WHExplorerAty.explorerAty.myDesktopItem != null) {
			if ((res.id  > 0) && (res.itemType == 1)) {
				LocalDesktopShortcut ls = (LocalDesktopShortcut) res;
				if (ls.shortcutType == 0) { //if the the file shotcut is softhub shortcut, 
					    //we have to append .lnk at the end of remote file name to restitle, different from the item title
					restitle = res.title+".lnk";
					canBeOpenLocal = true;
				} else if (ls.shortcutType == 1) {
					targetItem = WHExplorerAty.explorerAty.FoundFoldItem(res.title);
					if (targetItem != null) {
						canBeOpenLocal = true;
					}
				}
			}
			else if ((res.id > 0) && (res.itemType == 3)) {
				LocalDesktopDocNode ldn = (LocalDesktopDocNode) res; 
				if (ldn.docNodeType == 1) { //remote file, may be opened locally
					restitle = res.title;
					canBeOpenLocal = true;
				} else if (ldn.docNodeType == 0) { //remote folder, may be opened locally
					restitle = res.title;	
					canBeOpenLocal = true;
					myFoldResPath = WHExplorerAty.explorerAty.myDesktopItem.resPath+"\\"+restitle;
				} 
			}
		}

		// A plain file title goes to the SMB manager. A folder path or a found folder item opens
		// in the explorer. The channel is told to open virtual desktop 0 first.
		if (canBeOpenLocal && (WHGlobal.openDocumentType == 2)) {
			//open it local			
			WHApplication myApp = WHApplication.myApplication;
			//--------for virtual desktop-----------------
			myApp.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
			
			if ((myFoldResPath == null) && (targetItem == null)) {	
				WHSMBMgr.mySMBMgr.openLocalRequestFromMyDesktop(restitle);	
			} else {			
				OpenInExplorer(targetItem, myFoldResPath);
			}
		} else {

			WHApplication myApp = (WHApplication) this.getApplication();
			int openMode = 0;
			// Bit 1 of openMode is set when openDocumentType is 2, so an item that cannot open
			// locally is still opened remotely in mode 1.
			if (WHGlobal.openDocumentType == 2)
				openMode = openMode | 1;
			myApp.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteRes(res.itemType, res.id, openMode);
		}
	}

	/** Brings the explorer to the front at the folder item or at the path of a desktop item. */
	public void OpenInExplorer(WHExplorerItem targetItem, String myFoldResPath) {
		Intent intent = new Intent(this, WHExplorerAty.class);	
		intent.addFlags(0x00400000);
		// The overlays are taken off this window manager before the switch, the same way onResume
		// here takes them off the activity that held them before.
		RemoveToolbar();
		RemoveRemoteDesktopCanvas();

		// The target is handed over through the explorer's static fields before the activity is
		// started; either value may be null.
		WHExplorerAty.explorerAty.cachedExplorerItemFromAppListView = targetItem;				
		WHExplorerAty.explorerAty.cachedFoldResPathFromLocalVDesktop = myFoldResPath;
		
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	public void ShowThinToolbar(boolean show) {
		WHApplication myApp = (WHApplication) this.getApplication();
		if (show) {
			myApp.thinToolbar.setVisibility(View.VISIBLE);
		} else {
			myApp.thinToolbar.setVisibility(View.INVISIBLE);
		}
	}

	public void ShowMainToolbar(boolean show) {
		WHApplication myApp = (WHApplication) this.getApplication();
		if (show) {
			myApp.mainToolbar.setVisibility(View.VISIBLE);
		} else {
			myApp.mainToolbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Non-null only while the bin overlay is shown; onDrag reads its screen position.
	 */
	ImageView recycleBinView=null;

	/**
	 * Showing adds the bin image as a bottom-centred overlay and hides both toolbars. Hiding makes
	 * the toolbar chosen by toolbarCurrentType visible again, then removes the bin if one exists.
	 */
	public void ShowRecyclebinView(boolean show) {
		WHApplication myApp = (WHApplication) this.getApplication();
		if (show) {
			recycleBinView = new ImageView(this);
			recycleBinView.setImageResource(R.drawable.recyclebinimage);

			WindowManager.LayoutParams myParams;
			myParams = new WindowManager.LayoutParams();
			myParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			myParams.x = 0;
			myParams.y = 0;

			myParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			myParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			myParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			myParams.format = PixelFormat.TRANSLUCENT;
			myParams.windowAnimations = 0;

			windowManager.addView(recycleBinView, myParams);

			myApp.mainToolbar.setVisibility(View.INVISIBLE); 
			myApp.thinToolbar.setVisibility(View.INVISIBLE); 

			recycleBinView.setVisibility(View.VISIBLE);
		} else {

			if (WHGlobal.toolbarCurrentType == 0) {
				myApp.mainToolbar.setVisibility(View.VISIBLE);	
			} else {
				myApp.thinToolbar.setVisibility(View.VISIBLE);	
			}

			if (recycleBinView != null) {
				recycleBinView.setVisibility(View.INVISIBLE);
				windowManager.removeView(recycleBinView);
				recycleBinView = null;
			}
		}
	}


	public void BeginRecyclebinDrag() {
		ShowRecyclebinView(true);
	}

	/**
	 * A docNodeAction of 1 means removal: the id leaves the map, and the first list item with that
	 * id, of any type, is dropped. Any other action adds the node unless its id is already mapped,
	 * so repeated announcements are ignored. The refresh is posted to the handler.
	 */
	public void CreateDocNodes(LocalDesktopDocNode[] docNodeItemArray) {

		for (int i = 0; i < docNodeItemArray.length; i++) {

			LocalDesktopDocNode item = docNodeItemArray[i];
			if (item.docNodeAction == 1) {
				idDocNodeMap.remove(item.id);

				for (int w=0; w < desktopItemArray.size(); w++){
					if (desktopItemArray.get(w).id == item.id){
						desktopItemArray.remove(w);
						break;
					}
				}

			} else	if (idDocNodeMap.get(docNodeItemArray[i].id) ==  null) {
				idDocNodeMap.put(docNodeItemArray[i].id, docNodeItemArray[i]);
				desktopItemArray.add(docNodeItemArray[i]);
			}
		}

		handler.post(DesktopRefresh);
	}

	/**
	 * Shortcuts whose id is already in idShortcutMap are skipped, so sending the same batch twice
	 * adds each item once.
	 */
	public void CreateShortcuts(LocalDesktopShortcut[] shortcutItemArray) {

		for (int i = 0; i < shortcutItemArray.length; i++) {
			if (idShortcutMap.get(shortcutItemArray[i].id) ==  null) {
				idShortcutMap.put(shortcutItemArray[i].id, shortcutItemArray[i]);
				desktopItemArray.add(shortcutItemArray[i]);
			}
		}

		handler.post(DesktopRefresh);
	}

	/**
	 * On its first run it creates the adapter, sets the column count and installs the click and
	 * long-click listeners. After that it only notifies the adapter.
	 */
	private Runnable DesktopRefresh = new Runnable() {
		public void run() {

			if (viewIni) { //---- should call notifyDataSetChanged in UI thread
				itemAdapter.notifyDataSetChanged();
			} else	{
				viewIni = true;
		        		
				itemAdapter = new GridItemAdapter(mContext, desktopItemArray);
				localVDesktopGridView.setAdapter(itemAdapter);
				
				localVDesktopGridView.setNumColumns(columnCount);	
				localVDesktopGridView.setOnItemClickListener(WHLocalVDesktop.this);

				localVDesktopGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A long press starts a recycle-bin drag only for remote items (id > 0) or
						// for item -3. Returning false for the other built-ins leaves the long
						// press unconsumed.
						toBeDeletedItem = desktopItemArray.get(position);
						boolean rt = true;

						if ((toBeDeletedItem.id > 0 ) || (toBeDeletedItem.id == -3)) {
							dragMode = 1;
							BeginRecyclebinDrag();

							// The visible child index is the position minus the first visible
							// position; position 9 with 4 first visible gives child 5.
							ViewGroup itemView = (ViewGroup) localVDesktopGridView
									.getChildAt(position
											- localVDesktopGridView
											.getFirstVisiblePosition());// 得到选中项的view

							// The old cache is discarded before the new one is enabled, so the
							// bitmap copy holds the cell as it looks now.
							itemView.destroyDrawingCache();
							itemView.setDrawingCacheEnabled(true);
							dragToCreateShortcutBmp = Bitmap.createBitmap(itemView.getDrawingCache());
							myScrollView.createShortcutDragFlg = true;

							startDrag(dragToCreateShortcutBmp, 0, 0);

						} else {
							rt = false;
							toBeDeletedItem = null;
						}

				
						return rt;
					}
				});
			}
		}
	};	


	/**
	 * For each queued shortcut id, looks up the cell image under "id-1" and swaps in the icon file
	 * only when it loads. Ids without a cell on screen are skipped.
	 */
	private Runnable RefreshShortcuts = new Runnable() {
		public void run() {

			for (int i =0; i < shortcutIcon_update_IdArray.size(); i++) {
				Integer idObj = shortcutIcon_update_IdArray.get(i);
				ImageView iv = idItemImageMap.get(String.format("%d-%d", idObj.intValue(),1));
				if (iv != null) {
					String iconFileName= String.format("winfoxResIcon_%d_%d.ico",1, idObj.intValue());
					Bitmap bitmap = Utils.getLoacalBitmap(iconFileName);
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					}
				}
			}
		}
	};


	/**
	 * Copies the ids into the queue, then clears the caller's list, so the passed list is empty on
	 * return.
	 */
	public void UpdateDocNodesIcons (ArrayList<Integer> docNodesIconIdArray) {

		for (int i = 0; i < docNodesIconIdArray.size(); i++) {
			docNodeIcon_update_IdArray.add(docNodesIconIdArray.get(i));
		}	

		docNodesIconIdArray.clear();
		handler.post(RefreDocNodes);
	}


	/**
	 * Same steps as RefreshShortcuts, but for itemType 3 keys and icon files.
	 */
	private Runnable RefreDocNodes = new Runnable() {
		public void run() {

			for (int i =0; i < docNodeIcon_update_IdArray.size(); i++) {
				Integer idObj = docNodeIcon_update_IdArray.get(i);

				ImageView iv = idItemImageMap.get(String.format("%d-%d", idObj.intValue(),3));
				if (iv != null) {
					String iconFileName= String.format("winfoxResIcon_%d_%d.ico",3, idObj.intValue());
					Bitmap bitmap = Utils.getLoacalBitmap(iconFileName);
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					}
				}
			}
		}
	};


	/**
	 * Same hand-off as UpdateDocNodesIcons: the ids are queued, the caller's list is emptied, and
	 * the refresh is posted.
	 */
	public void UpdateShortcutsIcons(ArrayList<Integer> shortcutIconIdArray) {

		for (int i = 0; i < shortcutIconIdArray.size(); i++) {
			shortcutIcon_update_IdArray.add(shortcutIconIdArray.get(i));
		}

		shortcutIconIdArray.clear();
		handler.post(RefreshShortcuts);
	}

	/**
	 * Only the first itemType 1 entry with that id is removed; a doc node sharing the id is left
	 * alone.
	 */
	public void DeleteShortcutNotifyFromServer(int shortcutID) {
		for (int i = 0; i < desktopItemArray.size(); i++) {
			LocalDesktopItemBase item =desktopItemArray.get(i);
			if (item.itemType == 1) {
				if (item.id == shortcutID) {
					desktopItemArray.remove(i);
					idShortcutMap.remove(shortcutID);
					break;
				} 
			}
		}

		handler.post(DesktopRefresh);
	}

	/**
	 * finish runs through the handler of the instance it is called on; the lifecycle methods call
	 * it on the older static instance.
	 */
	public void MyFinish() {
		handler.post(myFinishRunnable);
	}

	private Runnable myFinishRunnable = new Runnable() {
		public void run() {
			finish();
			System.gc();
		}
	};

	/**
	 * Posted from dispatchTouchEvent for the three-pointer gesture; it calls the canvas manager
	 * through the static application instance.
	 */
	private Runnable MyOpenRemoteTaskbar = new Runnable() 
	{
    		public void run() {
			
			WHApplication myApp = WHApplication.myApplication;
			myApp.remoteDesktopCanvasMgr.OpenRemoteTaskbar();
		} 
	};

}

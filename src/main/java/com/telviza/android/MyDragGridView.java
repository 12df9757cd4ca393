/*
 * A grid that turns a long press on an item into a drag that launches the local virtual desktop.
 * Each ACTION_DOWN seen in onInterceptTouchEvent records the touch point and installs a long-click
 * listener. On a long press, that listener snapshots the item view into WHGlobal.dragItemBitmap,
 * removes the app list's toolbar and canvas, and starts WHLocalVDesktop with the item id and touch
 * point. While a floating overlay image exists, onTouchEvent moves it with the finger and removes
 * it on release; startDrag, onDrag and stopDrag manage that overlay window through the
 * WindowManager.
 */
package com.telviza.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.telviza.softhub.ApplicationItem;

import java.util.ArrayList;

public class MyDragGridView extends GridView {


	// ImageView并不是真正的拖动的view，为了让，每项突出显示出来。每次都是重新生成一个来显示
	private ImageView dragImageView;// 被拖动的view在窗口上的显示view
	private int dragSrcPosition;// 被拖动的view开始时在adapter中的位置
	private int dragPosition;// 被拖动的view当前的位置

	private int dragPointX;// 在当前view中的x,针对view自己的坐标系，而且是针对getDrawingCacheBackgroundColor
							// 创建的图片来说的，因为最后拖动的view是通过createBitmap 把
							// 这块截下来的图片重新显示的。所以点下的时候要达到和用户拖动的时候保持势均力敌的效果，
							// 就需要记住点在图片的那个点
	private int dragPointY;// 在当前view中的y

	private int dragOffsetX;// 当前正在拖动的view在窗口的横坐标上距离应该随着move到的坐标，在y方向要移动的距离
	private int dragOffsetY;

	/**
	 * Must be indexed by the same positions as the adapter, since the long-click handler reads the
	 * item at the pressed position.
	 */
	ArrayList<ApplicationItem> appItemList;;

	private WindowManager windowManager;// 窗口
	private WindowManager.LayoutParams windowParams;// 窗口显示的LayoutParams

	private int dropPosition = -1;// 拖动结束时的位置

	/**
	 * Drop target whose window bounds isInView tests; null makes every hit test false.
	 */
	private View myView;
	
	public boolean beginDrag = false;

	public void setView(View v) {
		myView = v;
	}
	
	public Handler handler = new Handler();
	
	public int catalogID = 0;

	public MyDragGridView(Context context) {
		super(context);
	}

	public MyDragGridView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * The down coordinates are captured as finals so the listener can use them. Each call replaces
	 * the previous listener, so the long press always uses the latest down point. The default
	 * intercept result is returned, so installing the listener never intercepts the gesture by
	 * itself.
	 */
	private boolean setOnItemLongClickListener(final MotionEvent ev) {
		final int downX = (int) ev.getX();
		final int downY = (int) ev.getY();
		final int downRawX = (int) ev.getRawX();
		final int downRawY = (int) ev.getRawY();
		this
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						int x = downX;
						int y = downY;

						// Children are indexed from the first visible row; for example, position
						// 12 with first visible position 8 is child 4.
						dragSrcPosition = dragPosition = position;
						if (dragPosition != -1) {
							// 当长按的时候，获取那一项的显示view,并取得相对于本页面的坐标
							ViewGroup itemView = (ViewGroup) getChildAt(dragPosition
									- getFirstVisiblePosition());

							// dragPoint is the grab point inside the item, and dragOffset is the
							// gap between screen and view coordinates. For example, a down at view
							// y 300 and raw y 420 gives dragOffsetY 120.
							dragPointX = x - itemView.getLeft();
							dragPointY = y - itemView.getTop();
							dragOffsetX = downRawX - x;
							dragOffsetY = downRawY - y;

							// 准备drawingCache
							itemView.destroyDrawingCache();
							itemView.setDrawingCacheEnabled(true);

							// 创建当前view的快照，这里的快照可考虑替换成自定义的虚线样式，或半透明颜色
							Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
							// Kept in WHGlobal so that the snapshot outlives this listener and the
							// grid.
							WHGlobal.dragItemBitmap = bm;
							
							ApplicationItem appItem = appItemList.get(position);
							// The intent carries the item id, a drag flag and the grab point
							// within the grid view.
							Intent intent = new Intent(
									WHAppListAty.appListAty,
									com.telviza.android.WHLocalVDesktop.class);
							
							intent.putExtra("ApplicationItemID", appItem.id);
	
							intent.putExtra("telviza_drag", true);
							intent.putExtra("drag_beginx", x);
							intent.putExtra("drag_beginy", y);
							// The app list's toolbar and remote canvas are removed before the new
							// activity is started.
							WHAppListAty.appListAty.RemoveToolbar();
							WHAppListAty.appListAty.RemoveRemoteDesktopCanvas();
							intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							WHAppListAty.appListAty.startActivity(intent);
						}
						// Returning false tells the grid that the long press was not consumed.
						return false;
					}
				});

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 以下是为了确定是否应该拦截此事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down event rebinds the long-click listener; all other events get the default
		// intercept decision.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);

		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * 接管全部点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while an overlay exists and the position is valid. The event
		// still goes to super, so normal grid scrolling and clicks continue.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {

			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				onDrag(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// The overlay is removed before the drop test, which receives raw screen
				// coordinates.
				stopDrag();
				onDrop((int) ev.getRawX(), (int) ev.getRawY());
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	// 准备
	private void startDrag(Bitmap bm, int x, int y) {
		// Any previous overlay is cleared first, so at most one overlay window exists.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Placing the window at touch minus grab point plus screen offset keeps the snapshot under
		// the finger at the spot where it was grabbed; for example, x 50, dragPointX 10 and
		// dragOffsetX 0 give 40.
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// A non-touchable and non-focusable window lets touches keep reaching the grid underneath,
		// and FLAG_LAYOUT_IN_SCREEN makes x and y screen-relative.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bm);
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(v, windowParams);
		dragImageView = v;
	}

	// 停止
	private void stopDrag() {
		// With no overlay this does nothing, so it can be called repeatedly.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	// 拖动
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			// The overlay turns 80% opaque once it starts moving and follows the same position
			// formula as startDrag.
			windowParams.alpha = 0.8f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	// 放下
	private void onDrop(int x, int y) {
		isInView(x, y, myView);

	}

	/**
	 * Enlarges the bitmap by 1.1 on both axes with filtering; for example, 100x50 becomes 110x55.
	 */
	private Bitmap getScaleBitmap(Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postScale(1.1f, 1.1f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), m, true);

		return resizeBmp;
	}

	/**
	 * The bounds test is strict, so points on an edge count as outside; for example, with left 100
	 * and width 200, only x from 101 to 299 is inside.
	 */
	private boolean isInView(int x, int y, View view) {
		int[] position = new int[2];
		if(view == null)
			return false;
		view.getLocationInWindow(position);
		int pleft = position[0];
		int ptop = position[1];
		int pwidth = view.getWidth();
		int pheight = view.getHeight();
		if (pleft < x && x < pleft + pwidth && ptop < y && y < ptop + pheight) {
			return true;
		} else {
			return false;
		}
	}

}

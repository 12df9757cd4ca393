/*
 * Keeps the remote desktop view state in static fields: zoom scale, pan and offset values,
 * keyboard height, and the flags that decide which on-screen buttons are enabled. The Is...Enable
 * methods only read these fields, and the two offset getters combine them into a position in
 * remote-desktop coordinates.
 */
package com.telviza.rdp;

import com.telviza.android.ButtonPosition;

/**
 * 显示信息的缓存
 */
public class DisplayInfo {

	// 是否在缩放
	public static boolean zooming = false;
	// 键盘高度
	public static int keyboardHeight = 0;
	// 纵向偏移量，调整界面位置
	public static int screenOffsetY = 0;
	// 横向偏移量，调整界面位置
	public static int screenOffsetX = 0;
	// 远程桌面中的横向偏移量
	public static int originalXInRemodeDesktop = 0;
	// 远程桌面中的纵向偏移量
	public static int originalYInRemodeDesktop = 0;

	public static boolean showZoomButton = false;
	// 鼠标锁定标记
	public static boolean mouseLockFlg = false;
	// 屏幕锁定标记
	public static boolean screenLockFlg = false;
	// 显示鼠标锁定相关按钮
	public static boolean showMouseLockButtons = false;
	// 显示屏幕锁定相关按钮
	public static boolean showScreenLockButtons = false;
	// 显示回车按钮标记
	public static boolean showEnterKeyFlg = true;
	// 上下左右平移量
	public static int movedCx = 0;
	public static int movedCy = 0;
	// 放大缩小比例
	public static float scaleValue = 1.0f;
	public static ButtonPosition functionButtonsPos = ButtonPosition.BUTTON_POS_RIGHT;

	
	
	
	/**
	 * Clears position and zoom only; the lock and visibility flags and functionButtonsPos keep
	 * their values.
	 */
	public static void reset() {
		zooming = false;
		keyboardHeight = 0;
		screenOffsetY = 0;
		screenOffsetX = 0;
		keyboardHeight = 0;
		originalXInRemodeDesktop = 0;
		originalYInRemodeDesktop = 0;
		movedCx = 0;
		movedCy = 0;
		scaleValue = 1.0f;
	}

	public static int getScreenOffsetHeight() {
		// The screen offset is divided by the scale before the remote offsets are added. For
		// example, screenOffsetY 100 at scale 2.0 gives 50, plus originalYInRemodeDesktop and
		// movedCy; the cast truncates toward zero.
		return ((int) (screenOffsetY / scaleValue) + originalYInRemodeDesktop + movedCy);
	}

	public static int getScreenOffsetWidth() {
		return ((int) (screenOffsetX / scaleValue) + originalXInRemodeDesktop + movedCx);
	}

	// 判断向下按钮是否可以点击
	public static boolean IsMoveDownButtonEnable() {
		return (originalYInRemodeDesktop < 0);
	}

	// 判断缩小按钮是否可以点击
	public static boolean IsZoomOutButtonEnable() {
		if (!showZoomButton) {
			return false;
		}
		// The 1.001 margin absorbs float error, so a scale meant to be exactly 1.0 counts as fully
		// zoomed out.
		return (!(scaleValue < 1.001));
	}

	// 判断放大按钮是否可以点击
	public static boolean IsZoomInButtonEnable() {
		if (!showZoomButton) {
			return false;
		}
		// Zoom-in is enabled while the scale is at most 3.99, so a float near 4.0 counts as the
		// upper limit.
		return !(scaleValue > 3.99);
	}

	// 锁定屏幕按钮可否点击
	public static boolean IsScreenLockButtonEnable() {
		// Lock and unlock are exclusive through screenLockFlg; both stay disabled unless the lock
		// buttons are shown or zooming is on.
		return (showScreenLockButtons || zooming) && (!screenLockFlg);
	}

	// 解锁屏幕按钮可否点击
	public static boolean IsScreenUnlockButtonEnable() {
		return (showScreenLockButtons || zooming) && screenLockFlg;
	}

	// 输入回车按钮可否点击
	public static boolean IsEnterKeyButtonEnable() {
		return showEnterKeyFlg;
	}

	// 锁定鼠标按钮可否点击
	public static boolean IsMouseLockButtonEnable() {
		return showMouseLockButtons && (!mouseLockFlg);
	}

	// 解锁鼠标按钮可否点击
	public static boolean IsMouseUnlockButtonEnable() {
		return showMouseLockButtons && mouseLockFlg;
	}
}

/*
 * A ScrollView whose touch interception is steered by the shared
 * WHGlobal.pointInRemoteDesktopCanvas and its own createShortcutDragFlg.
 */
package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class WHLocalVDesktopScrollView extends ScrollView {
	
	public
	WHLocalVDesktopScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public
	WHLocalVDesktopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public
	WHLocalVDesktopScrollView(Context context) {
		super(context);
	}
	
	public boolean createShortcutDragFlg = false;
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean bRet = false;
    	// Checked first, so inside the remote canvas the scroll view takes the gesture even during
    	// a shortcut drag.
    	if (WHGlobal.pointInRemoteDesktopCanvas) {
    		return true;
    	}
    	// Returning false leaves shortcut-drag moves with the children instead of scrolling.
    	if (WHLocalVDesktopScrollView.this.createShortcutDragFlg) {
			return false;
		}else{
        	bRet = super.onInterceptTouchEvent(ev);
		}

    	return bRet;
    }    
}

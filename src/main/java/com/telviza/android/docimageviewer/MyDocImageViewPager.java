/*
 * ViewPager whose touch interception can be switched off, so while disabled its children receive
 * touch events and the pager does not start paging from them.
 */
package com.telviza.android.docimageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyDocImageViewPager extends ViewPager {

    private boolean enabled = true;
    public boolean isPageScrolled= false;
    public int    currentPageIndex = 0;

    public MyDocImageViewPager(Context context) {
        super(context);
    }


    public MyDocImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        boolean rt = false;
        if (enabled) {
            try {
                // An IllegalArgumentException from the superclass is swallowed and the event is
                // treated as not intercepted.
                rt = super.onInterceptTouchEvent(arg0);
            } catch (IllegalArgumentException e) {
            }
        }
        return rt;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Overrides View.setEnabled without calling super, so only interception is toggled and the
     * view's own enabled state is left unchanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}

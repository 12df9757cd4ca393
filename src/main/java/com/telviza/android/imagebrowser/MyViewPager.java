package com.telviza.android.imagebrowser;

import android.content.Context;
import android.util.AttributeSet;

import com.telviza.android.docimageviewer.MyDocImageViewPager;

/** The image browser's pager: the document viewer's pager (page index, scrolled flag, switchable touch). */
public class MyViewPager extends MyDocImageViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * An ImageView that also holds a WHLogonHistoryItem in hitem, which callers assign directly; all
 * three constructors only pass through to ImageView.
 */
package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyHistoryItemDeleleteImageView extends ImageView {

	WHLogonHistoryItem hitem;

	public MyHistoryItemDeleleteImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHistoryItemDeleleteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyHistoryItemDeleleteImageView(Context context) {
		super(context);

	}
}

/*
 * A GridView subclass with no added behavior; both constructors pass straight to GridView.
 */
package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WHLocalVDesktopGridView extends GridView{

	public WHLocalVDesktopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WHLocalVDesktopGridView(Context context) {
		super(context);
	}
}

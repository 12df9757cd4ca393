package com.telviza.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvavan.android.R;

/** The small toolbar that stands in for the main toolbar; its one button switches back to the main one. */
public class WHThinToolbar extends LinearLayout {
	ImageView showMainToolbarButton;

	public WHThinToolbar(Context context) {
		super(context);
		setFocusable(false);
		LayoutInflater.from(context).inflate(R.layout.thintoolbar, this, true);
		showMainToolbarButton = (ImageView) findViewById(R.id.showMainToolbarButton);
	}

	public void setShowMainToolbarButtonOnClickListener(View.OnClickListener listener) {
		showMainToolbarButton.setOnClickListener(listener);
	}
}

package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.telviza.smb.WHExplorerItem;

/** A check box of a list row, holding the row's item. */
public class WHMyCheckBox extends CheckBox {
	private WHExplorerItem myDataItem;

	public WHMyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WHExplorerItem getMyDataItem() {
		return myDataItem;
	}

	public void setMyDataItem(WHExplorerItem item) {
		myDataItem = item;
	}
}

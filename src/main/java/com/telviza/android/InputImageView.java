/*
 * An image view that supplies its own input connection, so soft-keyboard input aimed at this view
 * goes through MyBaseInputConnection instead of the platform default.
 */
package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;

import com.telviza.android.input.MyBaseInputConnection;

public class InputImageView extends ImageView {

	public InputImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InputImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputImageView(Context context) {
		super(context);
	}

	/**
	 * A new connection is built on every call, and outAttrs is left untouched, so no editor
	 * options are set for the keyboard.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new MyBaseInputConnection(this, false);
	}

}

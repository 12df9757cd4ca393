/*
 * A TextView whose three constructors only forward to TextView, plus one public field, ii, of type
 * ResAttachmentIssueItem that the class itself never reads.
 */
package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WHIssueTextView extends TextView{

	public
	WHIssueTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public
	WHIssueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public
	WHIssueTextView(Context context) {
		super(context);
	}

	public ResAttachmentIssueItem ii;
}

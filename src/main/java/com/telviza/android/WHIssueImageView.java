/*
 * An ImageView whose three constructors only forward to ImageView, plus one public field, ii, of
 * type ResAttachmentIssueItem that the class itself never reads.
 */
package com.telviza.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WHIssueImageView extends ImageView{

	public
	WHIssueImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public
	WHIssueImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public
	WHIssueImageView(Context context) {
		super(context);
	}

	public ResAttachmentIssueItem ii;
}

package com.telviza.android.imagebrowser;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** The image editor: shows the picture handed over in com.telviza.android.imagebrowser.BackgroundBitmapPath. */
public class ImgEditAty extends Activity {
	static final String EXTRA_PATH = "com.telviza.android.imagebrowser.BackgroundBitmapPath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView picture = new ImageView(this);
		String path = getIntent().getStringExtra(EXTRA_PATH);
		if (path != null)
			picture.setImageBitmap(BitmapFactory.decodeFile(path));
		setContentView(picture);
	}
}

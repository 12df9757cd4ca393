package com.telviza.messenger.android;

import com.melvavan.android.R;

class MessengerUtil {
	private static final int[] HEADS = { R.drawable.h001, R.drawable.h002, R.drawable.h003, R.drawable.h004,
			R.drawable.h005, R.drawable.h006, R.drawable.h007, R.drawable.h008, R.drawable.h009, R.drawable.h010 };

	/** The head picture of icon 1 to 10; 0 for any other icon. */
	static int toHeadResID(int iconID) {
		return iconID >= 1 && iconID <= HEADS.length ? HEADS[iconID - 1] : 0;
	}
}

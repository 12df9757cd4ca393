/*
 * Input method service that stores itself in a static field when created.
 */
package com.telviza.android.ime;

import android.inputmethodservice.InputMethodService;

public class TelvizaIME extends InputMethodService {
	public static InputMethodService whInputServices=null;
	@Override
	public void onCreate() {
		super.onCreate();
		whInputServices=this;
	}
}

package com.telviza.android;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class TelvizaTopAty extends TelvizaAty {
	public static boolean activityExitFlg = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean fullsreen = false;
		if (WHGlobal.fullscreen) {
			fullsreen = true;
			activityExitFlg = true;
		}
		// In fullscreen mode this activity never initializes itself. It launches TelvizaAty and
		// then kills the current process.
		if (fullsreen) {
			Intent intent = new Intent();
			intent.setComponent( new ComponentName(
					"com.telviza.android", "com.telviza.android.TelvizaAty"));   
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			super.onCreate(savedInstanceState);
		}
	}
}

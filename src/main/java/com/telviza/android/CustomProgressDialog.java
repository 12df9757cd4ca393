/*
 * Progress dialog built through the static createDialog factory. The factory picks a thin,
 * bottom-aligned layout when the current activity is ImgBrowserAty and a centered one otherwise,
 * then caps the width at 380dp. It stores the dialog in a static field, and setMessage, setMax,
 * setProgress and setCancelListener all look up views on that most recently created dialog rather
 * than on this instance. Messages are cached and applied through the handler.
 */
package com.telviza.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.android.imagebrowser.ImgBrowserAty;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Created with the constructing thread's Looper, so setMessage's text update runs on that
	 * thread; constructing on a thread without a Looper throws.
	 */
	public Handler handler = new Handler();
	int maxPos = 99;
	int minPos = 0;
	String cachedMsg = null;
	
	private static CustomProgressDialog customProgressDialog = null;

	private Context context = null;

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static CustomProgressDialog createDialog(Context context) {

		customProgressDialog = new CustomProgressDialog(context);
		// Exact class comparison, so a subclass of ImgBrowserAty gets the regular layout.
		if (WHGlobal.currentActiveActivity.getClass() == ImgBrowserAty.class) { 
			customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			customProgressDialog.setContentView(R.layout.customprogressdialog_thin);						
		}
		else {	
			customProgressDialog.setContentView(R.layout.customprogressdialog);
		}
		
		Window dialogWindow = customProgressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		// Height in dp is 200 normally and 30 for the thin layout, converted with dip2px below.
		int dialogHeight = 200;		
		if (WHGlobal.currentActiveActivity.getClass() == ImgBrowserAty.class) {
			dialogWindow.setGravity(Gravity.BOTTOM); 
			dialogHeight = 30;
			TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.progressMessage);
			if (tvMsg != null)
				tvMsg.setVisibility(View.INVISIBLE);
		}		
		
		DensityUtil densityUtil = new DensityUtil(context);
		WindowManager windowManager = dialogWindow.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// 设置窗口宽度，最大为380dp
		int width = display.getWidth();
		// Width is the display width unless that exceeds 380dp in pixels, in which case the cap is
		// used.
		if (width > densityUtil.dip2px(380))
			lp.width = densityUtil.dip2px(380);
		else
			lp.width = width;
		lp.height = densityUtil.dip2px(dialogHeight);		
		dialogWindow.setAttributes(lp);
		return customProgressDialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	private Runnable mySetMessage = new Runnable() {
		public void run() {
			TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.progressMessage);
			if (tvMsg != null)
				tvMsg.setText(cachedMsg);
		}
	};
	
	/**
	 * 
	 * [Summary]
	 * 
	 * setMessage 提示内容
	 * 
	 * @param strMessage
	 * 
	 */
	public void setMessage(String strMessage) {
		cachedMsg = strMessage;
		// If this is called again before the runnable runs, each post shows the latest cached
		// message.
		handler.post(mySetMessage);
	}

	public void setMax(int maxValue) {
		ProgressBar pb = (ProgressBar)customProgressDialog.findViewById(R.id.progressBar);
		pb.setMax(maxValue);
	}
	
	public void setProgress(int curPos) {
		ProgressBar pb = (ProgressBar)customProgressDialog.findViewById(R.id.progressBar);
		pb.setProgress(curPos);
	}
	
	public void setCancelListener(View.OnClickListener l) {
		// Attaches the listener only when the layout has a stopCacheBtn.
		if(customProgressDialog.findViewById(R.id.stopCacheBtn) != null) {
			Button cancelBtn = (Button)customProgressDialog.findViewById(R.id.stopCacheBtn);
			cancelBtn.setOnClickListener(l);
		}
	}	
}

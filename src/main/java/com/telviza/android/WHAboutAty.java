/*
 * Shows the about screen with the app's version name and a back button to settings, and holds
 * static helpers for self-update. CreateRegisterAlert asks the user to confirm. On confirm, it
 * shows a progress dialog that can be cancelled and starts LiveUpdateActionThread. That thread
 * fetches the package over HTTP into external storage and, if the download finished without a
 * cancel, hands it to the package installer. The flow's state lives in static fields (m_context,
 * m_Dialog, cancelFlg), so only one update is tracked at a time.
 */
package com.telviza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.softhub.SHChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

    public class WHAboutAty extends Activity{
        
        
    	/**
    	 * install runs only when DownloadPackage reports a full, uncancelled download; any
    	 * exception ends the thread silently.
    	 */
    	private static class LiveUpdateActionThread extends Thread {
    		public void run() {
    			try {
    				if (DownloadPackage()) {
    					install();
    				}
    			} catch (Exception e) {
    			}
    		}
    	}
		
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.aboutme);
            
            // If the package lookup fails, versionName stays empty and the title shows "V" with no
            // number.
            String versionName="";
            try {
    			PackageManager pm = this.getPackageManager();
    			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),PackageManager.GET_CONFIGURATIONS);			
    			versionName=pinfo.versionName;
    		} catch (PackageManager.NameNotFoundException e) {}
    		
    		Button backButton=(Button)findViewById(R.id.backBtn);
    		TextView prodNameAndVersion=(TextView)findViewById(R.id.prodNameAndVersion);
    		int[] versions=new int[2];
    		PackageManager pm = this.getPackageManager();
    		SHChannel.nativeGetMianProtocolVersion(versions);
    		prodNameAndVersion.setText(String.format("示例网盘 V%s",versionName));
    		
    		backButton.setOnClickListener(new View.OnClickListener() 
    		{               	
    			@Override
    			public void onClick(View view) {      				               				 
    				 // Returns to settings, bringing an existing settings instance to the front
    				 // with a fade, and closes this screen.
    				 Intent intent=new Intent(WHAboutAty.this, WHSettingAty.class);
    		    	 intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    			     startActivity(intent); 
    			     WHAboutAty.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			     WHAboutAty.this.finish();    				
    			}                	
    		});    		
        }
        
        /**
         * Parses versionName as a float and returns 0 when it cannot be parsed; for example, "1.2"
         * gives 1.2, while "1.2.3" throws NumberFormatException and yields 0.
         */
        float GetMyAppVersion() {
    		float myVersion = 0;
    		try {
    			PackageManager pm = this.getPackageManager();
    			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),
    					PackageManager.GET_CONFIGURATIONS);
    			myVersion = Float.valueOf(pinfo.versionName);
    		} catch (Exception e) {

    		}
    		return myVersion;
    	}
    	
        static Context m_context;
        static String m_message;
        
        static void CheckVersion(Context context,String message)
        {        	
        	CreateRegisterAlert(context,message);
        }
        
    	static ProgressDialog m_Dialog;
    	static LiveUpdateActionThread myLiveUpdateActionThread;
    	/**
    	 * The progress dialog's cancel button sets this flag, and the download loop reads it.
    	 */
    	static boolean cancelFlg=false;
    	public static void CreateRegisterAlert(Context context,String message) {
    		// Reset at the start of each flow, so a cancel from an earlier attempt does not stop
    		// the new download.
    		cancelFlg=false;
    		m_Dialog=null;
    		m_context=context;
    		m_message=message;
    		Dialog dialog = new AlertDialog.Builder(context).setTitle("系统更新")
    				.setMessage(message).setPositiveButton("确定",
    						new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog,
    									int which) {
    								
    								// The progress dialog is built only when the user confirms,
    								// using the context saved in m_context.
    								m_Dialog=new ProgressDialog(m_context);
    								m_Dialog.setTitle("请等待...");
    								m_Dialog.setMessage("正在下载，请稍后...");	
    								m_Dialog.setButton("取消", new DialogInterface.OnClickListener() {
    									@Override
    									public void onClick(DialogInterface dialog, int which) {
    										cancelFlg=true;
    										dialog.cancel();
    									}
    								});
    								m_Dialog.show();
        							LiveUpdateActionAction(m_context,m_message);
    							}
    						}).setNegativeButton("取消",
    						new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog,
    									int which) {													
    							}
    						}).create();
    		dialog.show();
    	}    	

    	
    	/**
    	 * Opens the downloaded file with the package-archive MIME type; it depends on m_context
    	 * having been set by CreateRegisterAlert.
    	 */
    	private static void install() 
    	{
    		Intent i = new Intent();
    		i.setAction(android.content.Intent.ACTION_VIEW);
    		File file = new File(Environment.getExternalStorageDirectory(),
    				"winfox.apk");
    		i.setDataAndType(Uri.fromFile(file),
    				"application/vnd.android.package-archive");
    		m_context.startActivity(i);
    	}
    	
    	static boolean DownloadPackage()
    	{
    		boolean rt=false;
    		try {
    			String url=String.format("http://%s:%d/%s",WHGlobal.serverName,WHGlobal.webPort,"/Android/winfox.apk");
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpGet httpGet = new HttpGet(url);
  				HttpResponse response = httpclient.execute(httpGet);
  				HttpEntity entity=response.getEntity();
  				InputStream is = entity.getContent();

    			FileOutputStream fileOutputStream=null;
    			if(is!=null)
    			{
  					File file = new File(Environment.getExternalStorageDirectory(),"winfox.apk");
  					fileOutputStream = new FileOutputStream(file);
  					byte[] buf = new byte[1024];
  					int ch = -1; 
  					// Reads in 1 KB chunks and checks cancelFlg before each write, so a cancel
  					// leaves a partial file, rt stays false, and install is skipped.
  					while ((ch = is.read(buf)) != -1) 
  					{
  						if(cancelFlg)
  							break;
  						fileOutputStream.write(buf, 0, ch);
  					}
    			}
    			fileOutputStream.flush();  
    			if (fileOutputStream != null)
    			{  
                    fileOutputStream.close();  
                }
    			if(cancelFlg==false)
    				rt=true;
    		} catch (Exception e) {               
    		} finally
    		{
    			// The finally block dismisses the progress dialog whether the download succeeded,
    			// failed or was cancelled.
    			m_Dialog.cancel();
    		}
    		return rt;
    	}
    	
    	static void LiveUpdateActionAction(Context context,String message) {
    		// Each call starts a new thread and keeps only the latest one in the static field.
    		myLiveUpdateActionThread = new LiveUpdateActionThread();
    		myLiveUpdateActionThread.start();
    	}    	

        /**
         * Loads the native library once, when the class is loaded; link and security errors are
         * ignored, so the class still loads without it.
         */
        static
        {
        	try
        	{
        		System.loadLibrary("softhubNative");
        	}
        	catch(UnsatisfiedLinkError e)
        	{
        	}
        	catch(SecurityException e)
        	{
        	}
        }
	}

/*
 * Settings screen that loads stored options from the "WHApplication" SharedPreferences into
 * checkboxes, a resolution spinner and two text fields, and writes them back when OK is pressed.
 * onCreate must run myIni before setDisplay, since loadIniData fills the views that myIni looks
 * up. The OK handler validates the port, then setData copies the resolution choice into
 * myResolution and the static DisplayInfo.showScreenLockButtons, and saveData replaces the stored
 * preferences. Cancel finishes without saving; Help opens a web page and About starts WHAboutAty.
 */
package com.telviza.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.rdp.DisplayInfo;

public class WHSettingAty extends Activity {
    protected MostRecentBean mostRecent;
    protected WHDatabase database = null;
	Button helpButton=null;
	Button aboutButton=null;
	Button cancelButton=null;
	Button okBtn=null;
	Spinner resolutionSpinner=null;
	CheckBox checkAudio=null;
	CheckBox enterkeyItemCheck=null;
	CheckBox zoominItemCheck=null;
	CheckBox zoomoutItemCheck=null;
	CheckBox fitwindowItemCheck=null;
	CheckBox remotedesktopItemCheck=null;
	CheckBox checkServerIME=null;
	CheckBox mouseTypeCheck=null;
	CheckBox pptModeCheck=null;
	CheckBox openVirtualTaskbarCheck=null;
	CheckBox logintoCloudDesktopCheck=null;
	EditText deviceIDText=null;
	EditText webPortText=null;
	/**
	 * Holds the spinner choice once setData has run; starts as RAutoFit.
	 */
	public Resolution myResolution = Resolution.RAutoFit;
	boolean hideStatusBar=false;
    boolean showTheme=false;
    boolean audioEnable=true;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysconfig);
        myIni();
        setDisplay();
    }
	
    void OpenHelpBrowser(){
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/prod/ios/help/index.htm"));
		// Pins one browser activity. Where it is absent, any handler for the URL is used.
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try{
			startActivity(it);
		}catch(ActivityNotFoundException e){
			it.setComponent(null);
			try{
				startActivity(it);
			}catch(ActivityNotFoundException e2){
				// With no handler for the URL at all, it returns quietly and the fade transition
				// is skipped.
				return;
			}
		}
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	void myIni(){
		logintoCloudDesktopCheck=(CheckBox)findViewById(R.id.logintoCloudDesktopCheck);
		helpButton=(Button)findViewById(R.id.helpBtn);
		aboutButton=(Button)findViewById(R.id.aboutBtn);
		cancelButton=(Button)findViewById(R.id.cancelBtn);
		resolutionSpinner=(Spinner) findViewById(R.id.resolution);
		okBtn=(Button) findViewById(R.id.okBtn);
		checkServerIME=(CheckBox) findViewById(R.id.checkServerIME);
		checkAudio=(CheckBox) findViewById(R.id.checkAudio);
		deviceIDText=(EditText) findViewById(R.id.deviceID);
		webPortText=(EditText) findViewById(R.id.webPort);
		enterkeyItemCheck=(CheckBox) findViewById(R.id.enterkeyItemCheck);
		zoominItemCheck=(CheckBox) findViewById(R.id.zoominItemCheck);
		zoomoutItemCheck=(CheckBox) findViewById(R.id.zoomoutItemCheck);
		fitwindowItemCheck=(CheckBox) findViewById(R.id.fitwindowItemCheck);
		remotedesktopItemCheck=(CheckBox) findViewById(R.id.remotedesktopItemCheck);
		mouseTypeCheck=(CheckBox) findViewById(R.id.enableMouseTypeCheck);
		pptModeCheck=(CheckBox) findViewById(R.id.enablePPTModeCheck);
		openVirtualTaskbarCheck=(CheckBox) findViewById(R.id.openVirtualTaskbarCheck);
		
		helpButton.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OpenHelpBrowser();
			}});		
		aboutButton.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(WHSettingAty.this,WHAboutAty.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		        WHSettingAty.this.startActivity(mainIntent);
			}});
		cancelButton.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WHSettingAty.this.finish();			}});
		
		okBtn.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// The port is parsed only to validate it. The text is saved as typed, and
					// non-numeric or out-of-range input shows a toast and cancels the save.
					int port=Integer.valueOf(webPortText.getText().toString());
					// For example "70000" parses but fails this range check, while "0080" passes
					// and is stored as "0080".
					if(port<1||port>65535) throw new NumberFormatException();
				}catch(Exception e){
					Toast.makeText(WHSettingAty.this, "端口参数不对！", Toast.LENGTH_SHORT).show();
					return;
				}
				// setData always returns true, so a valid port always leads to saving and
				// finishing.
				if(setData()){
					saveData();
					finish();
				}
			}});		
	}

	public void setDisplay(){
		setTitle(getResources().getText(R.string.systemSettingTitle).toString());
		loadIniData();
	}
	void loadIniData(){
		SharedPreferences sp = WHApplication.myApplication.getSharedPreferences("WHApplication", MODE_PRIVATE);
		// Defaults apply when a key is absent, so a first run shows port 6068, every checkbox
		// unchecked and the first resolution.
		String webPort=sp.getString("webPort", "6068");
		int serverIME=sp.getInt("ServerIME", 0);
		// Stored as int 0 or 1; any nonzero value checks the box.
		if(serverIME==0) checkServerIME.setChecked(false);
		else checkServerIME.setChecked(true);
		boolean bAudio=sp.getBoolean("Audio",false);
		checkAudio.setChecked(bAudio);
		boolean bValue=sp.getBoolean("Custom_button_enterkey",false);
		enterkeyItemCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_zoomin",false);
		zoominItemCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_zoomout",false);
		zoomoutItemCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_fitwindow",false);
		fitwindowItemCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_remotedesktop",false);
		remotedesktopItemCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_enableMouseType",false);
		mouseTypeCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_enablePPTMode",false);
		pptModeCheck.setChecked(bValue);
		bValue=sp.getBoolean("Custom_button_openVirtualTaskbar",false);
		openVirtualTaskbarCheck.setChecked(bValue);
		int logonType=sp.getInt("logonType", 0);
		// Only 1 means cloud-desktop logon; 0 and any other value leave the box unchecked.
		if(logonType==1){
			logintoCloudDesktopCheck.setChecked(true);
		}else{
			logintoCloudDesktopCheck.setChecked(false);		
		}
		
		int resolution = sp.getInt("resolution", 0);
		Resolution[]  resolutionArray = Resolution.values();
		ArrayAdapter<Resolution> resolutionSpinnerAdapter = new ArrayAdapter<Resolution>(this,android.R.layout.simple_spinner_item, resolutionArray);
		resolutionSpinner.setAdapter(resolutionSpinnerAdapter);
		
		//默认选择自适应为缺省值
		resolutionSpinner.setSelection(0);
		// values() returns constants in ordinal order, so index i equals the ordinal and the loop
		// selects the stored one, e.g. 2 selects index 2. An ordinal outside the array keeps
		// selection 0.
		for(int i=0;i<resolutionArray.length;i++){
			if(resolutionArray[i].ordinal()==resolution){
				resolutionSpinner.setSelection(i);
				break;
			}
		}
		
		
		String sID=Utils.getTrunhooDeviceID(this.getBaseContext());
		deviceIDText.setText(sID);
		webPortText.setText(webPort);
		// The device ID is shown read-only, with no cursor and no focus, and saveData never writes
		// it.
		deviceIDText.setCursorVisible(false);
		deviceIDText.setFocusable(false);
		deviceIDText.setFocusableInTouchMode(false);
	}

	boolean setData(){
		// No selected row falls back to RAutoFit, the same rule saveData applies before storing
		// the ordinal.
		if (resolutionSpinner.getSelectedItemId()==Spinner.INVALID_ROW_ID) {
        	myResolution=Resolution.RAutoFit;
		} else {
        	myResolution=(Resolution) resolutionSpinner.getSelectedItem();
		}
		// Screen-lock buttons are hidden only for RAutoFit and shown for any fixed resolution; the
		// flag is static, so every reader of DisplayInfo sees the new value.
		if(myResolution==Resolution.RAutoFit){
			DisplayInfo.showScreenLockButtons=false;
		}
		else{
			DisplayInfo.showScreenLockButtons=true;
		}
        audioEnable = checkAudio.isChecked();
        
		return true;
	}
    private void saveData(){
		SharedPreferences sp=WHApplication.myApplication.getSharedPreferences("WHApplication",MODE_PRIVATE);
		SharedPreferences.Editor editor =sp.edit();
		// Clearing first means the commit keeps only the keys written below, so any other entry in
		// this preference file is removed on every save.
		editor.clear();
		editor.putString("webPort", webPortText.getText().toString());
		

        Resolution resolution = Resolution.RAutoFit;
        if (resolutionSpinner.getSelectedItemId()==Spinner.INVALID_ROW_ID) {
        	resolution=Resolution.RAutoFit;
        } else {
        	resolution=(Resolution) resolutionSpinner.getSelectedItem();
        }
		// The ordinal is what loadIniData matches back, so reordering the Resolution constants
		// would change which choice a saved number selects.
		editor.putInt("resolution", resolution.ordinal());//返回该枚举常量的序数
		if(checkServerIME.isChecked()) editor.putInt("ServerIME", 1);
		else  editor.putInt("ServerIME", 0);
		editor.putBoolean("Audio", checkAudio.isChecked());
		editor.putBoolean("Custom_button_enterkey", enterkeyItemCheck.isChecked());
		editor.putBoolean("Custom_button_zoomin", zoominItemCheck.isChecked());
		editor.putBoolean("Custom_button_zoomout", zoomoutItemCheck.isChecked());
		editor.putBoolean("Custom_button_fitwindow", fitwindowItemCheck.isChecked());
		editor.putBoolean("Custom_button_remotedesktop", remotedesktopItemCheck.isChecked());
		editor.putBoolean("Custom_button_enableMouseType", mouseTypeCheck.isChecked());
		editor.putBoolean("Custom_button_enablePPTMode", pptModeCheck.isChecked());
		editor.putBoolean("Custom_button_openVirtualTaskbar", openVirtualTaskbarCheck.isChecked());
		if(logintoCloudDesktopCheck.isChecked()){
			editor.putInt("logonType", 1);
		}else{
			editor.putInt("logonType", 0);
		}
		
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
    }
}

/*
 * Edits the app's logon and media-upload settings in one screen. `setDisplay` binds the widgets,
 * fills them from the "WHApplication" and "UploadImageSettings" preference files, and wires the
 * buttons and checkboxes, so those fields are ready before `onCreate` attaches the history
 * adapter. The logon-history spinner is filled from "SofthubHistory" entries, and choosing an
 * entry hands it straight to `TelvizaAty.gTelvizaAty`. The OK button runs `SaveParam`, which
 * validates the numeric fields, writes both preference files and copies the values into `WHGlobal`
 * static fields, closing the screen only on success.
 */
package com.telviza.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WHResSettingsAty extends Activity {
    /**
     * Request code passed to `startActivityForResult` for the folder browser and matched again in
     * `onActivityResult`.
     */
    public final int ACTIVITY_SELECT_FOLD = 1;
    /**
     * Backing list of the spinner adapter; `loadHuserHistoryData` refills this same instance
     * before the adapter is built, so spinner positions index straight into it.
     */
    ArrayList<WHLogonHistoryItem>         itemList        = new ArrayList<WHLogonHistoryItem>();
    private ArrayAdapter<WHLogonHistoryItem> adapter;
    Spinner
            historyUserInfoSpinner;
    EditText
            autoTakePhotoPeriodEdit,
            autoAudioPeriodEdit,
            audioRecorderRootText,
            webPortText,
            videoQualityEdit,
            imageWidthEdit,
            imageHeightEdit,
            imageCompressQualityEdit;
    CheckBox
            useSystemAudioRecorderCheck,
            openVirtualAppCheck,
            originalSizeCheck,
            compressedSizeCheck,
            showIssueWhenBrowingImageCheck,
            useSystemPhotoLibViewCheck,
            pauseWhenShakingCheck,
            checkboxKeepPassword
            ;
    Button // 选择文件按钮
            selectFileBtn = null,
    // 取消按钮
            cancelBtn = null,
    // 确定按钮
    okBtn = null;

    Window window = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_res_settings);

        // Must run before the adapter is created, because `historyUserInfoSpinner` is only
        // assigned inside `getInstance`.
        setDisplay();

        loadHuserHistoryData(itemList);

        adapter = new ArrayAdapter<WHLogonHistoryItem>(this,
                android.R.layout.simple_spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        historyUserInfoSpinner.setAdapter(adapter);

        // This reads the private preferences of TelvizaAty.gTelvizaAty, not this activity's own, so
        // that instance must already exist.
        SharedPreferences sp = TelvizaAty.gTelvizaAty.getPreferences(MODE_PRIVATE);
        String server=sp.getString("Logon_Config_server", "");
        String userName=sp.getString("Logon_Config_userName", "");
        // Preselects the stored last logon: "server@userName" is compared case-insensitively with
        // each item's `toString()`, the first match wins, and with no match the spinner keeps its
        // current selection.
        if(server != null && userName != null) {
        	String lastItem=server+"@"+userName;
        	for(int i=0; i<itemList.size();i++){
        		if(itemList.get(i).toString().equalsIgnoreCase(lastItem)){
        			historyUserInfoSpinner.setSelection(i);
        			break;
        		}
        	}
        	
        }
        
        //选择
        historyUserInfoSpinner.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener() {
                    // Android also calls this for the spinner's initial or restored selection, so
                    // the current item reaches `TelvizaAty` even without a user tap.
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        WHLogonHistoryItem item = itemList.get(position);
                        TelvizaAty.gTelvizaAty.setUserInfo(item);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        //离开焦点
        historyUserInfoSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        // Re-syncs the width/height edit lock with the compressed-size box after everything has
        // been set up.
        refreshCheckStatusByCompressedSizeCheck();
        return;
    }

    /**
     * Sets the layout, then binds and loads the views, then attaches listeners; listeners must
     * come after `getInstance` because they are set on the fields it assigns.
     */
    public void setDisplay() {
        setContentView(R.layout.add_res_settings);

        setTitle("图片上传设置");

        getInstance();

        setListener();
    }


    /**
     * Get instance associate to UI components.
     */
    public void getInstance() {
        // Every `findViewById` here depends on the layout already being set; `LoadParam` and the
        // refresh calls below use these fields, so they must stay after the lookups.
        historyUserInfoSpinner = (Spinner) findViewById(R.id.historyUserInfo);
        webPortText = (EditText) findViewById(R.id.webPort);
        checkboxKeepPassword=(CheckBox)findViewById(R.id.savePassword);
        selectFileBtn = (Button) findViewById(R.id.selectFileBtn);

        okBtn = (Button) findViewById(R.id.addResOKButton);

        cancelBtn = (Button) findViewById(R.id.addResCancelBtn);

        imageWidthEdit = (EditText) findViewById(R.id.uploadImageWidth);

        imageHeightEdit = (EditText) findViewById(R.id.uploadImageHeight);

        openVirtualAppCheck = (CheckBox) findViewById(R.id.openVirtualAppCheck);
        originalSizeCheck = (CheckBox) findViewById(R.id.originalUploadCheck);

        compressedSizeCheck = (CheckBox) findViewById(R.id.compressUploadCheck);

        useSystemAudioRecorderCheck = (CheckBox)findViewById(R.id.useSystemAudioRecorderCheck);

        autoTakePhotoPeriodEdit = (EditText) findViewById(R.id.autoTakePhotoPeriod);

        autoAudioPeriodEdit = (EditText) findViewById(R.id.autoAudioPeriod);

        imageCompressQualityEdit = (EditText) findViewById(R.id.imageCompressQuality);

        audioRecorderRootText = (EditText)findViewById(R.id.audioRecorderRoot);

        videoQualityEdit = (EditText)findViewById(R.id.videoQuality);

        showIssueWhenBrowingImageCheck = (CheckBox) findViewById(R.id.showIssueWhenBrowingImageCheck);

        useSystemPhotoLibViewCheck = (CheckBox) findViewById(R.id.useSystemPhotoLibViewCheck);
        pauseWhenShakingCheck = (CheckBox) findViewById(R.id.pauseWhenShakingCheck);

        //加载配置文件参数并显示
        LoadParam();

        // Brings the read-only state of dependent edits in line with the checkbox values
        // `LoadParam` just restored; the two size refreshes agree because `LoadParam` always
        // checks exactly one of the size boxes.
        refreshCheckStatusByUseSystemPhotoLibViewCheck();

        refreshCheckStatusByUseSystemAudioRecorderCheck();

        refreshCheckStatusByShowIssueWhenBrowingImageCheck();

        refreshCheckStatusByOriginalSizeCheck();

        refreshCheckStatusByCompressedSizeCheck();

        return;
    }


    /**
     * 将界面数据保存到配置文件
     */
    boolean SaveParam() {
         // The "WHApplication" file is cleared and committed first, so the web port and
         // save-password flag are kept even when a later numeric check makes this method return
         // false; `clear()` also drops any other keys stored in that file.
         SharedPreferences app_sp = WHApplication.myApplication.getSharedPreferences(
                "WHApplication", MODE_PRIVATE);
        SharedPreferences.Editor edApp=app_sp.edit();
        edApp.clear();
        edApp.putString("webPort", webPortText.getText().toString());
        edApp.putBoolean("Logon_Config_savePassword",checkboxKeepPassword.isChecked());
        edApp.commit();

        // Defaults that reach `WHGlobal` when original size is chosen: the width, height and
        // quality edits are then not parsed, so `WHGlobal` gets 1920x1080 at quality 100.
        int width = 1920;
        int height = 1080;
        int imageCompressQuality = 100;
        int uploadImageCompressType;
        int videoQuality;
        int autoTakePhotoPeriod;
        int autoAudioPeriod;

        //下面的内容写入用来保存拍照上传设置的文件

        SharedPreferences sp = WHApplication.myApplication.getSharedPreferences(
                "UploadImageSettings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Because the editor is cleared, keys not put again are removed on commit; with original
        // size checked the width/height/quality keys disappear and `LoadParam` falls back to 1920,
        // 1080 and 100.
        ed.clear();
        ed.putBoolean("openVirtualAppCheck", openVirtualAppCheck.isChecked());
        ed.putBoolean("useSystemAudioRecorder", useSystemAudioRecorderCheck.isChecked());
        // The boolean and path values reach `WHGlobal` at once, before any parsing, so they stay
        // applied even if a later check rejects the input.
        WHGlobal.useSystemAudioRecorder = useSystemAudioRecorderCheck.isChecked();
        ed.putBoolean("showIssueWhenBrowingImageCheckValue", showIssueWhenBrowingImageCheck.isChecked());
        WHGlobal.showIssueWhenBrowingImage = showIssueWhenBrowingImageCheck.isChecked();
        ed.putBoolean("useSystemPhotoLibViewCheckValue", useSystemPhotoLibViewCheck.isChecked());
        WHGlobal.useSystemPhotoLibView = useSystemPhotoLibViewCheck.isChecked();
        ed.putBoolean("pauseWhenShaking",  pauseWhenShakingCheck.isChecked());
        WHGlobal.pauseWhenShaking = pauseWhenShakingCheck.isChecked();

        ed.putString("audioRecorderRoot", audioRecorderRootText.getText().toString());
        WHGlobal.audioRecorderRoot = audioRecorderRootText.getText().toString();

        // `Integer.valueOf` throws on empty or non-numeric text such as "" or "12a"; the toast is
        // shown and the uncommitted editor is dropped, leaving "UploadImageSettings" unchanged.
        try {
            autoTakePhotoPeriod = Integer.valueOf(autoTakePhotoPeriodEdit.getText().toString());
            autoAudioPeriod = Integer.valueOf(autoAudioPeriodEdit.getText().toString());
            ed.putInt("autoTakePhotoPeriod", autoTakePhotoPeriod);
            ed.putInt("autoAudioPeriod", autoAudioPeriod);
        }catch (Exception e){
            Toast.makeText(this, "参数不对！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Stored type 1 means upload at original size and 0 means compressed; `LoadParam` maps
        // these back onto the two checkboxes.
        if(originalSizeCheck.isChecked()){
            uploadImageCompressType = 1;

        }else{
            uploadImageCompressType = 0;
            try {
                width = Integer.valueOf(imageWidthEdit.getText().toString());
                height = Integer.valueOf(imageHeightEdit.getText().toString());
                ed.putInt("ImageCompressWidth", width);
                ed.putInt("ImageCompressHeight", height);
                imageCompressQuality = Integer.valueOf(imageCompressQualityEdit.getText().toString());
                ed.putInt("ImageCompressQuality", imageCompressQuality);
            }catch (Exception e){
                Toast.makeText(this, "参数不对！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        ed.putInt("ImageCompressType", uploadImageCompressType);

        try {
            videoQuality = Integer.valueOf(videoQualityEdit.getText().toString());
        }catch (Exception e){
            Toast.makeText(this, "参数不对！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only 0 or 1 is accepted; for example "2" parses but is rejected here.
        if(videoQuality != 1 && videoQuality != 0){
            Toast.makeText(this, "视频质量只能填1或0！", Toast.LENGTH_SHORT).show();
            return false;
        }
        ed.putInt("videoQuality", videoQuality);

        // On a failed commit the numeric `WHGlobal` fields below keep their previous values.
        if(ed.commit() == false)
            return false;

        WHGlobal.videoQuality = videoQuality;
        WHGlobal.imageCompressQuality = imageCompressQuality;
        WHGlobal.uploadImageCompressType = uploadImageCompressType;
        WHGlobal.uploadImageSizeWidth = width;
        WHGlobal.uploadImageSizeHeight = height;
        WHGlobal.autoTakePhotoPeriod = autoTakePhotoPeriod;
        WHGlobal.autoAudioRecordPeriod = autoAudioPeriod;


        // Maps the checkbox to the post-upload action code: 2 when checked, 1 otherwise.
        if(openVirtualAppCheck.isChecked()){
            WHGlobal.imgageUploadCompletedActionType = 2;
        }else{
            WHGlobal.imgageUploadCompletedActionType = 1;
        }

        return true;
    }

    /**
     * 从配置文件读取并显示数据到界面
     */
    void LoadParam()
    {
        // Each read supplies its own default for a missing key: port "6068", save password true,
        // photo period 120, audio period 300, 1920x1080, quality 100, video quality 1.
        SharedPreferences app_sp = WHApplication.myApplication.getSharedPreferences(
                "WHApplication", MODE_PRIVATE);
        String webPort=app_sp.getString("webPort", "6068");
        webPortText.setText(webPort);
        boolean keepPassword=app_sp.getBoolean("Logon_Config_savePassword", true);
        checkboxKeepPassword.setChecked(keepPassword);

        //下面的内容从用来保存拍照上传设置的文件读取并显示

        SharedPreferences sp = WHApplication.myApplication.getSharedPreferences(
                "UploadImageSettings", MODE_PRIVATE);

        int autoTakePhotoPeriod = sp.getInt("autoTakePhotoPeriod", 120);
        int autoAudioRecordPeriod = sp.getInt("autoAudioPeriod", 300);

        String audioRecorderRoot = sp.getString("audioRecorderRoot", "");

        autoTakePhotoPeriodEdit.setText(String.valueOf(autoTakePhotoPeriod));
        autoAudioPeriodEdit.setText(String.valueOf(autoAudioRecordPeriod));

        int width = sp.getInt("ImageCompressWidth", 1920);
        int height = sp.getInt("ImageCompressHeight", 1080);
        int imageCompressQuality = sp.getInt("ImageCompressQuality", 100);
        int videoQuality = sp.getInt("videoQuality", 1);

        // A missing type reads as 0, so a fresh install shows compressed size checked.
        if(sp.getInt("ImageCompressType", 0) == 1){
            originalSizeCheck.setChecked(true);
            compressedSizeCheck.setChecked(false);
        }else{
            originalSizeCheck.setChecked(false);
            compressedSizeCheck.setChecked(true);
        }

        imageWidthEdit.setText(String.valueOf(width));
        imageHeightEdit.setText(String.valueOf(height));
        imageCompressQualityEdit.setText(String.valueOf(imageCompressQuality));
        videoQualityEdit.setText(String.valueOf(videoQuality));

        audioRecorderRootText.setText(audioRecorderRoot);

        boolean openVirtualAppCheckValue = sp.getBoolean("openVirtualAppCheck", false);
        openVirtualAppCheck.setChecked(openVirtualAppCheckValue);

        useSystemAudioRecorderCheck.setChecked(sp.getBoolean("useSystemAudioRecorder", false));
        boolean showIssueWhenBrowingImageCheckValue = sp.getBoolean("showIssueWhenBrowingImageCheckValue", true);
        showIssueWhenBrowingImageCheck.setChecked(showIssueWhenBrowingImageCheckValue);
        boolean useSystemPhotoLibViewCheckValue = sp.getBoolean("useSystemPhotoLibViewCheckValue", false);
        useSystemPhotoLibViewCheck.setChecked(useSystemPhotoLibViewCheckValue);

        sp.getBoolean("enableOpenTypeSwitch", false);
        boolean pauseWhenShakingValue = sp.getBoolean("pauseWhenShaking", false);
        pauseWhenShakingCheck.setChecked(pauseWhenShakingValue);
        

        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_SELECT_FOLD:
                //选择文件夹
            {
                if (resultCode == RESULT_OK) {

                    String selectedFilePath = (String) data.getExtras().get("selectedPath");

                    audioRecorderRootText.setText(selectedFilePath);
                }
            }
            break;
        }
    }

    /**
     * Set up onclick listener to UI components.
     */
    void setListener() {
        // The folder browser opens only while the system audio recorder box is checked; otherwise
        // a toast explains that no folder is needed.
        selectFileBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if(!useSystemAudioRecorderCheck.isChecked()){
                    Toast.makeText(WHResSettingsAty.this, "目前的设置未使用系统自带的录影机，无需设置！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(WHResSettingsAty.this,
                        WHLocalFileBrowserAty.class);

                // Extras read by `WHLocalFileBrowserAty`: the action code 1 and the title shown in
                // the browser.
                intent.putExtra("action", 1);
                intent.putExtra("title", "请选择系统录音机文件存放目录");
                startActivityForResult(intent, ACTIVITY_SELECT_FOLD);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WHResSettingsAty.this.finish();
            }
        });

        //确定保存按钮事件
        okBtn.setOnClickListener(new View.OnClickListener() {
            // The screen stays open after a failed save so the user can correct the input; a
            // success closes it.
            public void onClick(View view) {
                if(SaveParam() == false)
                    Toast.makeText(WHResSettingsAty.this, "保存失败！", Toast.LENGTH_SHORT).show();
                else
                    WHResSettingsAty.this.finish();
            }
        });

        //绑定单击事件
        originalSizeCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshCheckStatusByOriginalSizeCheck();
            }
        });

        //绑定单击事件
        compressedSizeCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshCheckStatusByCompressedSizeCheck();
            }
        });

        //绑定单击事件
        useSystemAudioRecorderCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshCheckStatusByUseSystemAudioRecorderCheck();
            }
        });

    }

    private void refreshCheckStatusByShowIssueWhenBrowingImageCheck(){
        if(showIssueWhenBrowingImageCheck.isChecked()){

        }else{

        }
    }

    private void refreshCheckStatusByUseSystemPhotoLibViewCheck(){
        if(useSystemPhotoLibViewCheck.isChecked()){

        }else{

        }
    }

    /**
     * The recorder-root field can be edited only while the system recorder is used;
     * `onActivityResult` can still fill it through `setText` when it is locked.
     */
    private void refreshCheckStatusByUseSystemAudioRecorderCheck(){
        if(useSystemAudioRecorderCheck.isChecked()){
            setEditTextReadOnly(audioRecorderRootText, false);
        }else{
            setEditTextReadOnly(audioRecorderRootText, true);
        }
    }

    /**
     * With `flg` true the cursor is hidden and focus is blocked in both touch and key modes, which
     * stops typing without clearing the text; any `TextView` that is not an `EditText` is left
     * untouched.
     */
    public static void setEditTextReadOnly(TextView view, boolean flg) {
        if (view instanceof EditText) {
            view.setCursorVisible(!flg);
            view.setFocusable(!flg);
            view.setFocusableInTouchMode(!flg);
        }
    }

    /**
     * Keeps the two size boxes mutually exclusive: checking original unchecks compressed and locks
     * width and height, while unchecking it re-checks compressed and unlocks them, so exactly one
     * box stays checked. The quality edit is never locked.
     */
    void refreshCheckStatusByOriginalSizeCheck(){
        if(originalSizeCheck.isChecked()){
            compressedSizeCheck.setChecked(false);

            setEditTextReadOnly(imageWidthEdit,true);
            setEditTextReadOnly(imageHeightEdit, true);
        }else{
            compressedSizeCheck.setChecked(true);
            setEditTextReadOnly(imageWidthEdit,false);
            setEditTextReadOnly(imageHeightEdit, false);
        }
    }

    /**
     * Mirror of the original-size handler: for example, unchecking compressed re-checks original
     * and locks width and height.
     */
    void refreshCheckStatusByCompressedSizeCheck(){
        if(compressedSizeCheck.isChecked()){
            originalSizeCheck.setChecked(false);
            setEditTextReadOnly(imageWidthEdit,false);
            setEditTextReadOnly(imageHeightEdit, false);
        }else{
            originalSizeCheck.setChecked(true);
            setEditTextReadOnly(imageWidthEdit,true);
            setEditTextReadOnly(imageHeightEdit, true);
        }
    }
    
    
    
    
    
    /**
     * 从配置文件中加载登录历史（地址和用户名）到itemList
     * @param itemList 用来存放历史项的列表
     */
     void loadHuserHistoryData(ArrayList<WHLogonHistoryItem> itemList) {
    	 
        // The history is read from this activity's own "SofthubHistory" preferences. It is one
        // string in which '#' separates entries and '|' separates key=value pairs; for example,
        // "server=a|userName=b#server=c" yields one item, because the second entry has no
        // userName.
        String historyIndexStr = WHResSettingsAty.this.getSharedPreferences("SofthubHistory",
                MODE_PRIVATE).getString("SofthubHistoryIndex", "");	
        //要加载历史项之前先清空itemList
        itemList.clear();
        // `StringTokenizer` skips empty tokens, so "##" or a leading '#' adds no entry.
        StringTokenizer mainSt = new StringTokenizer(
        		historyIndexStr, "#");
        while (mainSt.hasMoreTokens()) {
            String itemStr = mainSt.nextToken();
            Hashtable<String,String> keyValuesHt=new Hashtable<String,String>();
            StringTokenizer subSt = new StringTokenizer(itemStr, "|");
            while(subSt.hasMoreTokens()){
                String  keyValues=subSt.nextToken();
                // Only the first two '='-separated tokens are used: "k=v=w" stores k -> v, a bare
                // "k=" or "k" is ignored, and for a repeated key the later value replaces the
                // earlier one.
                StringTokenizer keyValueSt=new StringTokenizer(keyValues, "=");
                if(keyValueSt.hasMoreTokens()){
                    String key=keyValueSt.nextToken();
                    if(keyValueSt.hasMoreTokens()){
                        String value=keyValueSt.nextToken();
                        keyValuesHt.put(key,value);
                    }
                }
            }
            String server=keyValuesHt.get("server");
            String userName=keyValuesHt.get("userName");
            // Entries missing either the server or the userName are skipped, so every item in the
            // list has both fields set.
            if(server==null || userName==null)
                continue;
            WHLogonHistoryItem hitem=new WHLogonHistoryItem();
            hitem.logonName=userName;
            hitem.server=server;
            itemList.add(hitem);
        }
    }

}

package com.telviza.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvavan.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Full-screen landscape activity that starts a capture as soon as it is created, saves the JPEG in
 * the explorer cache folder, registers it in the media store and returns its URI to the caller.
 */
public class WHCameraActivity extends Activity implements WHCameraPreview.OnCameraStatusListener{

    public Handler handler = new Handler();
    
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/AndroidMedia/";
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private WHCameraPreview mCameraPreview;
    
    private ImageView focusView;


    /**
     * Guards myTakePhoto so that repeated posts start only one capture; onAutoFocus clears it
     * before it posts a retry.
     */
    private boolean isTaking = false;
    private Runnable myTakePhoto = new Runnable() {
        public void run() {
            if(!isTaking) {
                isTaking = true;
                mCameraPreview.takePicture_new();
			}
        }
    };
    
    /**
     * Static flag that is true while this activity is alive. It is cleared after a photo, after
     * too many focus failures, and on destroy.
     */
    public static boolean activityIsBusy = false;
	
    int errorCount = 0;
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        activityIsBusy = true;

        errorCount = 0;
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//set content view AFTER ABOVE sequence (to avoid crash)
		this.setContentView(R.layout.masksurfaceview);
     
        mCameraPreview = (WHCameraPreview) this.findViewById(R.id.preview);  
        mCameraPreview.setOnCameraStatusListener(this);
        
        focusView = (ImageView) this.findViewById(R.id.focusView);
        
        // Posted so that it runs after onCreate returns. takePicture_new then waits a further 2 s
        // and polls until the camera is open.
        handler.post(myTakePhoto);
	}

	@Override
	protected void onDestroy()
	{
        activityIsBusy = false;
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	} 

	// Saves the picture to a file and registers it in the media store
    private Uri insertImage(ContentResolver cr, String title,  
            long dateTaken, String directory, String name, Bitmap bitmap, byte[] data) {  
        // If the file already exists, createNewFile returns false and nothing is written, but the
        // name is still inserted into the media store. On an IO error this returns null.
        OutputStream outputStream = null;  
        try {  
            File dir = new File(directory);  
           if (!dir.exists()) {  
                dir.mkdirs();  
            }  
            File file = new File(directory, name);  
            if (file.createNewFile()) {  
                outputStream = new FileOutputStream(file);  
                // The bitmap is null when decoding failed, and then the raw bytes are written as
                // they are.
                if (bitmap != null) {  
                    bitmap.compress(Bitmap.CompressFormat.JPEG, WHGlobal.imageCompressQuality, outputStream);  
                } else {  
                    outputStream.write(data);  
                }  
            }  
        } catch (FileNotFoundException ex) {  
            ex.printStackTrace();  
            return null;  
        } catch (IOException ex) {  
            ex.printStackTrace();  
            return null;  
        } finally {  
            if (null != outputStream) {  
                try {  
                    outputStream.close();  
                } catch (Throwable t) {  
                }  
            }  
        }  

        ContentValues values = new ContentValues(7);  
        values.put(MediaStore.Images.Media.TITLE, title);  
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);  
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);  
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
        values.put(MediaStore.Images.Media.DATA, new File(directory, name).getAbsolutePath());  
        return cr.insert(IMAGE_URI, values);  
    }  

    
    /**
     * Receives the JPEG bytes after the preview has stopped. Any exception, including
     * uri.toString() on a null URI from insertImage, ends as RESULT_CANCELED. Either way the busy
     * flag is cleared and the activity finishes.
     */
    public void onCameraStopped(byte[] data) {
        try {
            // get data and save to file
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); 
            long dateTaken = System.currentTimeMillis(); 

            String storagePath = Environment.getExternalStorageDirectory().getPath();
            String thumbPath = storagePath + "/" + WHExplorerAty.winfoxExplorerCacheFold;
            File sdCardFile = new File(thumbPath);
            if (!sdCardFile.exists()) {
                // mkdir creates only the last path segment, so the storage directory above it must
                // already exist.
                sdCardFile.mkdir();
            }
            
            // yyyyMMddHHmmss gives 14 digits, so a name is "IMG" plus 14 digits plus ".jpg". Two
            // shots in the same second share a name, and the second shot is not written to disk.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",Locale.SIMPLIFIED_CHINESE);
            String timeName = format.format(new Date());
            String partCamTitle = "IMG"+ timeName + ".jpg"; 
            // This is set before saving, so the explorer holds this path even when the save fails.
            WHExplorerAty.explorerAty.myLocalPhotoFileName = thumbPath + "/" + partCamTitle;

            Uri uri = insertImage(WHCameraActivity.this.getContentResolver(), partCamTitle, dateTaken,   
                    thumbPath,     
                    partCamTitle, bitmap, data);

            // The launching intent is reused as the result, with the URI string and the capture
            // time added.
            Intent intent = getIntent();
            intent.putExtra("uriStr", uri.toString());
            intent.putExtra("dateTaken", dateTaken);



            setResult(RESULT_OK, intent);
            
            
        } catch (Exception e) {
            Intent intent=getIntent();
            setResult(RESULT_CANCELED, intent);
        }
        
        WHCameraActivity.activityIsBusy = false;
        finish();

    }

    /**
     * Only failures are handled here, because on success the preview takes the picture itself.
     * After 16 failures (errorCount > 15) the activity finishes with no result set. Otherwise it
     * warns the user and retries.
     */
    public void onAutoFocus(boolean success) {
        if(!success) {
            errorCount++;

            if(errorCount > 15) {
                WHCameraActivity.activityIsBusy = false;
                isTaking = false;
                finish();
            } else {
                Toast.makeText(this, "焦距不准，请重拍！", Toast.LENGTH_SHORT).show();
                isTaking = false;
                
                handler.post(myTakePhoto);
            }
        }
    }
}

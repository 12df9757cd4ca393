package com.telviza.android;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class WHCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {
    public interface OnCameraStatusListener {
	public void onCameraStopped(byte[] data);
	public void onAutoFocus(boolean success);
    }

    private OnCameraStatusListener listener;
    
    private Handler handler = new Handler();
    private Camera camera;
    private Camera.Parameters parameters;
    private SurfaceHolder holder;
    private AudioManager audio;
    private int current = 0;
    private SurfaceView surfaceView = this;
    private Context context;
    private Activity act;
    public WHCameraView(Context context) {
	super(context);
	audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	current = audio.getRingerMode();
	
	this.context = context;

	holder = this.getHolder();
	holder.addCallback(this);
	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	
	// Runs from the constructor, before any surface exists. Its runnable keeps polling until
	// surfaceCreated has set the camera.
	Start();
    }
    
    void Stop() {
    }
    
    void Start() {
        handler.postDelayed(new Runnable() {		
            public void run() {
                if (camera == null) {
                    handler.postDelayed(this, 1000);
                }
                else {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            if(success) { 
                                camera.takePicture(new Camera.ShutterCallback( ) {
                                    public void onShutter() {
                                    }
                                }, null, WHCameraView.this);
                            }
                        }
                    });
                }
            }
       }, 2000);

    }
    
    /**
     * act must be supplied here. With the one-argument constructor act stays null, the exception
     * from act.finish() is swallowed, and the listener is never called.
     */
    public WHCameraView(Context context, Activity act) {
	this(context);
	
	this.act = act;
    }

    public void surfaceCreated(SurfaceHolder holder) {
	camera = Camera.open();
	
        handler.postDelayed(new Runnable() {		
            public void run() {
        	if (holder != null) {
                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                	e.printStackTrace();
                    }
                }
                else {
                    handler.postDelayed(this, 1000);
                }
            }
       }, 2000);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	parameters = camera.getParameters();
	camera.setParameters(parameters);
	camera.startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    /**
     * Releases the camera and unregisters the surface callback before notifying the listener. Any
     * exception is swallowed.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
 	try {
 	    camera.setPreviewCallback(null);
 	    camera.stopPreview();
 	    camera.release();
 	    
 	    holder.removeCallback(this);
 	    
 	    act.finish();
 	    
 	    if(listener != null) {
 	    	listener.onCameraStopped(data);
 	    }
 	} catch(Exception ex) {
 	}
     }
 
    /**
     * On failure the stream is closed and the original exception is rethrown.
     */
    private void data2file(byte[] data, String fileName) throws Exception {
        FileOutputStream out = null;
	try {
    	    out = new FileOutputStream(fileName);
    	    out.write(data);
    	    out.close();
	} catch(Exception ex) {
 	    if(out != null)
 		out.close();
 	    throw ex;
 	}
     }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
	this.listener = listener;
    }
    
    }

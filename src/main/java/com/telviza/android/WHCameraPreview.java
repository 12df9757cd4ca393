package com.telviza.android;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Owns the camera. It opens the camera when the surface is created and releases it when the
 * surface is destroyed, and it reports each focus result and the captured JPEG bytes to the
 * listener.
 */
public class WHCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 768;

    public interface OnCameraStatusListener {
        public void onCameraStopped(byte[] data);
        public void onAutoFocus(boolean success);
    }

    private OnCameraStatusListener listener;

    private Handler handler = new Handler( );

    private SurfaceHolder holder;
    private Camera camera;
    
    public WHCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder( );
        holder.addCallback(this);
        // Push buffers are needed for a camera preview on older Android versions and are ignored
        // on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open( );
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
    	    e.printStackTrace();
    	    camera.release();
    	    camera = null; 
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release( );
            camera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	try {
    	    WindowManager wm = (WindowManager) getContext()
    		    .getSystemService(Context.WINDOW_SERVICE);

    	    Display display = wm.getDefaultDisplay();

    	    // These display dimensions are used unchanged when no supported size covers the
    	    // display, or when the list has only one entry.
    	    int PreviewWidth = display.getWidth();
    	    int PreviewHeight = display.getHeight();

        	Camera.Parameters parameters = camera.getParameters();
        	List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        	    
        	// use the first supported size that covers the display
        	search: 
        	    if(sizeList.size() > 1) {
        		for(Iterator<Camera.Size> itor = sizeList.iterator(); itor
        			.hasNext();) {
        		    Camera.Size cur = itor.next();
        		    if(cur.width >= PreviewWidth
        			    && cur.height >= PreviewHeight) {
        			PreviewWidth = cur.width;
        			PreviewHeight = cur.height;
        			break search;
        		    }
        		}
            }
        	    
        	parameters.setPreviewSize(PreviewWidth, PreviewHeight);

        	// The picture size is set equal to the preview size. Any exception from here or from
        	// startPreview is swallowed, and the preview then stays stopped.
        	parameters.setPictureSize(PreviewWidth, PreviewHeight);

        	camera.setParameters(parameters); 
        	camera.startPreview(); 
        } catch(Exception ex) {
        }
    }
    
    /**
     * Waits 2 s, then polls every 1 s until the camera is open, then autofocuses. A picture is
     * taken only when focus succeeds.
     */
    void takePicture_new() {
    	handler.postDelayed(new Runnable() {		
            public void run() {
                if (camera == null) {
                    handler.postDelayed(this, 1000);
                }
                else {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                            if(listener != null) {
                            	listener.onAutoFocus(success);
                            }
                            if(success) { 
                                camera.takePicture(null, null, pictureCallback);
                            }
                        }
                    });
                }
            }
       }, 2000);

    }

    /**
     * Same as takePicture_new but immediate, and it does nothing if the camera is not open yet.
     */
    public void takePicture() {
        if(camera != null) {
            camera.autoFocus(new Camera.AutoFocusCallback( ) {
                public void onAutoFocus(boolean success, Camera camera) {
                    if(listener != null) {
                    	listener.onAutoFocus(success);
                    }
                    if(success) { 
                        camera.takePicture(null, null, pictureCallback);
                    }
                }
            });
        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback( ) {
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview is stopped before the listener is notified, so the listener gets the
            // data with the preview already halted.
            camera.stopPreview( );
            if(listener != null) {
            	listener.onCameraStopped(data);
            }
        }
    };

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
	this.listener = listener;
    }
}

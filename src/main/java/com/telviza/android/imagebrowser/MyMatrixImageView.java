/*
 * A touch-driven image view that either pans, pinch-zooms, flings and rotates a bitmap locally
 * through an image matrix, or turns touches into pointer messages sent over a private channel. ini
 * records the screen and bitmap sizes and creates the gesture detector, and center then fits the
 * bitmap to the screen. onTouchEvent picks a path from contextType and two global touch-mode
 * fields: the remote painting handler, the remote cursor handler, or local drag and zoom. Local
 * gestures rebuild the live matrix from a snapshot taken at gesture start, and a release starts a
 * timed glide through postTranslateDur and postTranslate, clamped by Drag_OutAreaCheck. Scale,
 * offsets and rotation are reported through SetRemoteImageViewerDisplayParam.
 */
package com.telviza.android.imagebrowser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telviza.android.MouseGestureDetectorListener;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.TelvizaAty;
import com.telviza.softhub.WHPrivateChannel;

public class MyMatrixImageView extends ImageView
{
	String resRemoteImagePath;

	GestureDetector myGestureDetector = null;
	MouseGestureDetectorListener mouseGestureDetectorListener = null;
	/**
	 * Scratch pair handed to Drag_OutAreaCheck, which overwrites it in place with the clamped dx
	 * and dy.
	 */
	float[] tempFloatValues = new float[2];
	/**
	 * Created on the thread that constructs the view; redraws, posted touch events and glide
	 * frames all run through it.
	 */
	public Handler handler = new Handler();	
	private PointF startPoint = new PointF();
	/**
	 * matrix is the live transform applied to the view; currentMaritx is the snapshot each drag or
	 * pinch step starts from, so moves replace each other instead of accumulating.
	 */
	public Matrix matrix = new Matrix();
	private Matrix currentMaritx = new Matrix();
	/**
	 * Shared 9-value buffer that several methods overwrite; read it right after filling it.
	 */
	float[] myMatrixValues=new float[9];
	/**
	 * 0 means idle; DRAG is set on the first finger and ZOOM on a second finger.
	 */
	private int mode = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private float startDis =0;
	private PointF midPoint;
	int screenHeight=0;
	int screenWidth=0;
	int totalRotateDegree=0;
	
	float downX=0;
	float downY=0;
	/**
	 * Tap tolerance in raw pixels on each axis, used together with a 200 ms press limit.
	 */
	int maxClickAreaLen=10;
	long downTtimeMillis=0;
	/**
	 * Set on every ACTION_DOWN that reaches onTouchEvent.
	 */
	public long upTtimeMillis =0;
	
	float currentScale=1;
	public int pageIndex=0;   //在wiewpage中的页码
		
	public boolean loadedFlg =false;
	/**
	 * Glide offset already applied, so each frame moves only by the difference from the previous
	 * frame.
	 */
	float last_incx=0;
	float last_incy=0;
	/**
	 * Raw position of the previous event; remote cursor moves send the change from it.
	 */
	float lastMoveX=0;
	float lastMoveY=0;
	
	/**
	 * myContextType selects image-browser behaviour (toolbar, pager, display reports) or
	 * document-browser behaviour.
	 */
	public MyMatrixImageView(Context context, int myContextType)
	{
		super(context);
		contextType=myContextType;
		iniMatrix();
	}
	/**
	 * Inflation from XML leaves contextType at 0, the image-browser value.
	 */
	public MyMatrixImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		iniMatrix();
	}
	
	/**
	 * Fit-to-screen scale computed by center; isInZoomingStatus compares the current x scale
	 * against it.
	 */
	float minScale =1;
	public int bmpWidth = 0;
	public int bmpHeight = 0;
	float deltaX = 0;
	float deltaY = 0;

	WHPrivateChannel privateChannel = null;

	/**
	 * Reads the channel from a static activity field, so that activity must exist before this view
	 * is built.
	 */
	void iniMatrix(){			
		privateChannel = WHExplorerAty.explorerAty.privateChannel;		
	}
   	
    public void ini(int bmpWidth,int bmpHeight)
    {  
      	// Screen size is read from the content view; in landscape its width goes to screenHeight
      	// and its height to screenWidth, and any other orientation leaves the previous values.
      	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
      	{ 
      		screenHeight = TelvizaAty.gTelvizaAty.getWindow().findViewById(android.R.id.content).getWidth(); 
      		screenWidth = TelvizaAty.gTelvizaAty.getWindow().findViewById(android.R.id.content).getHeight(); 
      	} 
      	else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
      	{ 
      		screenHeight = TelvizaAty.gTelvizaAty.getWindow().findViewById(android.R.id.content).getHeight();      		
      		screenWidth = TelvizaAty.gTelvizaAty.getWindow().findViewById(android.R.id.content).getWidth();      		
      	} 
    	
		this.bmpWidth = bmpWidth;	
		this.bmpHeight = bmpHeight;
		
    	RectF rect = new RectF(0, 0, bmpWidth, bmpHeight);
        // Resets to identity and copies it into the snapshot, so no pan, zoom or rotation survives
        // a new bitmap.
        matrix.reset();
        matrix.mapRect(rect);
        setImageMatrix(matrix);
        currentMaritx.set(matrix);
        
		// The listener and detector are created once and reused; AnimSlidImage reads fling
		// velocity from this listener, so ini must run before the first release.
		if (mouseGestureDetectorListener ==null)
			mouseGestureDetectorListener = new MouseGestureDetectorListener();
		
        if (myGestureDetector ==null)
        	myGestureDetector = new GestureDetector(mouseGestureDetectorListener);
    }
    
    public void setMyImageBitmap(Bitmap bm)
    {
    	// Keeps a reference to the bitmap alongside handing it to ImageView.
    	myBitmap = bm;
    	setImageBitmap(bm);
    }
    
    int contextType=0;
    public static final int contextTypeImageBrower = 0;
    public static final int contextTypeDocImageBrower = 1;
    
	public void SetRemoteImagePath(String remoteImagePath){
		resRemoteImagePath = remoteImagePath;
	}
	
	 public void MyInvalidate(){
		 // Posting lets callers on other threads request a redraw that runs on the handler's
		 // thread.
		 handler.post(new Runnable()
		  {
			  @Override
			  public void run()
			  {
				  invalidate();					  			  
			  }
		  });
	 }

     /**
      * Fits the bitmap by the smaller of the two screen/bitmap ratios but never enlarges past 1.
      * Example on a 1080x1920 screen: a 2160x1920 bitmap gives ratios 0.5 and 1, scale 0.5, a
      * 1080x960 image, deltaY (1920-960)/2 = 480 and deltaX 0; a 500x400 bitmap gives minScale
      * 2.16, so scale stays 1, with deltaX 290 and deltaY 760.
      */
     public void center(boolean horizontal, boolean vertical) 
     {          
     	deltaY = 0;
     	deltaX = 0;  
     	
		// Discards any earlier pan, zoom or rotation.
		matrix.reset();
		Matrix m = new Matrix();		
	    float scale1=screenWidth*1.0f/bmpWidth;
	    float scale2=screenHeight*1.0f/bmpHeight;
	    minScale = Math.min(scale1, scale2);
	    if(minScale>1)
	    	currentScale=1;	    
	    else
	    	currentScale=minScale;
		matrix.postScale(currentScale, currentScale);			
		m.set(matrix);

		RectF rect = new RectF(0, 0, bmpWidth, bmpHeight);
		m.mapRect(rect);		
		float height = rect.height();
        float width = rect.width();
        
        if (vertical) {                // if the image is higher than screen, limit to the top of the screen
            if (height < screenHeight) {
                deltaY = (screenHeight - height)/2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = getHeight()- rect.bottom;
            }
        }

        if (horizontal) {
            if (width < screenWidth) {
                deltaX = (screenWidth- width)/2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {                
                deltaX = screenWidth- rect.right;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
        setImageMatrix(matrix);
        // The snapshot follows the centered matrix so the next drag starts from it.
        currentMaritx.set(matrix);
        currentMaritx.getValues(myMatrixValues);
		
    }

	public Bitmap myBitmap=null;
    /**
     * Converts the touch to bitmap coordinates by subtracting the title bar height (content top
     * minus status bar) from the raw y and mapping through the inverted image matrix. Example:
     * scale 0.5, translation (0,480), raw point (540,1000) and title bar 0 give bitmap point
     * (1080,1040).
     */
    public boolean onTouchEvent_remote_painting(MotionEvent event) 
    {
       	float[] myMatrixValues1=new float[9];
    	Matrix mx = new Matrix();
        mx.set(getImageMatrix());
        mx.getValues(myMatrixValues1);
        getDrawable().getBounds();
        
        int imageWidth = bmpWidth;
	    int imageHeight = bmpHeight;    
	    
	    float[] screenPoint = new float[2];	
        // The cast drops fractional pixels before mapping.
        screenPoint[0]=(int) event.getRawX();   	      
        screenPoint[1]=(int) event.getRawY();   

	    Rect outRect = new Rect(); 
	    WHGlobal.currentActiveActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect); 
	    int statusBarHeight = outRect.top;
	    int contentTop = WHGlobal.currentActiveActivity.getWindow().findViewById(android.R.id.content).getTop(); 
	    int titleBarHeight= contentTop - statusBarHeight;    
	    screenPoint[1] -= titleBarHeight;	     
	    
    	mx.invert(mx); 
	    mx.mapPoints(screenPoint);

	    int pointxInBitmap = (int) screenPoint[0];   	      
        int pointyInBitmap =(int) screenPoint[1]; 

        switch (event.getAction() & MotionEvent.ACTION_MASK)
         {
        	// 一个手指按下
        	case MotionEvent.ACTION_DOWN:   
        		downTtimeMillis = SystemClock.uptimeMillis();

        		lastMoveX = downX = event.getRawX();   	      
        		lastMoveY = downY = event.getRawY(); 
        		
        		startPoint.set(event.getX(), event.getY());        		
        	
            	// Outside touch mode 2, a press sends two messages carrying the bitmap point and
            	// size, and only when bit 0 of openDocumentType is set.
            	if (WHGlobal.current_touch_mode_for_doc_image_viewer != 2
                		&& (WHGlobal.openDocumentType & 1) == 1 )
            	{
               	       privateChannel.sendMouseEvent(1, 0x0804, pointxInBitmap, pointyInBitmap, imageWidth, imageHeight, 0, 1);
               	       privateChannel.sendMouseEvent(1, 0x0801, pointxInBitmap, pointyInBitmap, imageWidth, imageHeight, 0, 1);
            	}
            	
            	        	
                break;
                // 一个手指松开
            case MotionEvent.ACTION_UP:
              	// Mode 2 only reports a release as a click pair when it is a tap: under 200 ms and
              	// within 10 px on both axes. Example: down at (100,100) and up at (108,95) after
              	// 150 ms sends it; up at (115,100) does not.
              	if (WHGlobal.current_touch_mode_for_doc_image_viewer == 2)
              	{	 
            	   			    	
            	    long upTtimeMllis = SystemClock.uptimeMillis();
            	    if (upTtimeMllis-downTtimeMillis<200 ){
            	    	
            	    	//如果按下时间小于200ms，就检测抬起时光标和按下时的位置是不是在一定距离范围之内
            	    	if( Math.abs(event.getRawX()-downX)<= maxClickAreaLen 
            	    	&&  Math.abs(event.getRawY()-downY)<=maxClickAreaLen){
            	    		                    
            	            if ((WHGlobal.openDocumentType & 1) == 1 )
            	        	{
            	               	privateChannel.sendMouseEvent(1, 0x0001, 0, 0, 0, 0, 0, 0);
            	               	privateChannel.sendMouseEvent(1, 0x0002, 0, 0, 0, 0, 0, 0);                 	   
            	        	}
            	    	}
            	    }

            	}else{
            		
            	    // Other modes send a release message with the bitmap point.
            	    if ((WHGlobal.openDocumentType & 1) == 1 )
            	  	  privateChannel.sendMouseEvent(1, 0x0802, pointxInBitmap, pointyInBitmap, imageWidth, imageHeight, 0, 1);               	  	               	  	     
            	}
                break;
            // 有手指移动
            case MotionEvent.ACTION_MOVE:               
                // Mode 2 behaves like a touchpad and sends the raw change since the last event.
                // Example: lastMoveX 200 and a new x of 212 send dx 12.
                if(WHGlobal.current_touch_mode_for_doc_image_viewer == 2)
                {
                	 if ((WHGlobal.openDocumentType & 1) == 1)
                	 {
                	     privateChannel.sendMouseEvent(1, 0x0004, (int)(event.getRawX()-lastMoveX), (int)(event.getRawY()-lastMoveY), 0, 0, 0, 0);                	                    	     
                	 }
                	 
                	 lastMoveX = event.getRawX();
          		     lastMoveY = event.getRawY();                	 
                }
                else
                {                	
                	if ((WHGlobal.openDocumentType & 1) == 1)
                		privateChannel.sendMouseEvent(1, 0x0804, pointxInBitmap, pointyInBitmap, imageWidth, imageHeight, 0, 1);                  	          		                 	   
                }
                
       		                
       		    // Updated for both branches so the next delta starts here.
       		    lastMoveX = event.getRawX();
      		    lastMoveY = event.getRawY();                
            	break;
        }
        return true;    	
    }

	 
   
   /**
    * Touchpad-style handling in which each move sends a relative delta with no document-type
    * check. A short, still press sends a click pair. Any other release that moved under 5 view
    * pixels on both axes shows the toolbar in the image browser, which needs the hosting context
    * to be an ImgBrowserAty.
    */
   public boolean onTouchEvent_remote_cursor(MotionEvent event) 
   {
	   
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
	        // 一个手指按下
	       	case MotionEvent.ACTION_DOWN:   
        		downTtimeMillis = SystemClock.uptimeMillis();

        		lastMoveX = downX = event.getRawX();   	      
        		lastMoveY = downY = event.getRawY(); 
        		
	            startPoint.set(event.getX(), event.getY());              
                break;
            // 一个手指松开
            case MotionEvent.ACTION_UP:     
          	   	    	
        	    long upTtimeMllis = SystemClock.uptimeMillis();
        	    //如果按下时间小于200ms，就检测抬起时光标和按下时的位置是不是在一定距离范围之内
        	    if (upTtimeMllis-downTtimeMillis<200
        	    	&& Math.abs(event.getRawX()-downX)<= maxClickAreaLen 
        	    	&&  Math.abs(event.getRawY()-downY)<=maxClickAreaLen){

	                	privateChannel.sendMouseEvent(1, 0x0001, 0, 0, 0, 0, 0, 0);
	                	privateChannel.sendMouseEvent(1, 0x0002, 0, 0, 0, 0, 0, 0);                 	   

        	    }else{       	        
	                //判断是否是“点击”
	            	float dx = event.getX() - startPoint.x; // 得到x轴的移动距离	
	            	float dy =  event.getY() - startPoint.y; // 得到y轴的移动距离
	            	if(Math.abs(dx)<5 && Math.abs(dy)<5)
	            		if(contextType == MyMatrixImageView.contextTypeImageBrower)
	            			((ImgBrowserAty) getContext()).showToolbarView();
        	    }
                break;
             // 有手指移动
            case MotionEvent.ACTION_MOVE:   

                privateChannel.sendMouseEvent(1, 0x0004, (int)(event.getRawX()-lastMoveX), (int)(event.getRawY()-lastMoveY), 0, 0, 0, 0);
       		    lastMoveX = event.getRawX();
      		    lastMoveY = event.getRawY();
            	break;
        }
        return true;    	
    }

   
   
   /**
    * The runnable reads cachedEvent when it runs, not when it is posted, so it handles whichever
    * event was stored last.
    */
   public void myOnTouchEvent(MotionEvent event)
   {
	   cachedEvent = event;
	   
	   handler.post(new Runnable()
       {
           @Override
           public void run()
           { 
  	          onTouchEvent(cachedEvent);
           }
       });	   
   }
   
   /**
    * True once a drag has moved 5 px or more, which stops the release from showing the toolbar.
    */
   public boolean dragingFlg=false;
   MotionEvent cachedEvent = null;
   
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) 
    		upTtimeMillis = SystemClock.uptimeMillis();
    	 
    	// A document browser in touch mode 1 or 2 goes to remote painting. An image browser in
    	// image touch mode 1 goes to the remote cursor. Every other case falls through to local
    	// handling.
    	if(contextType==contextTypeDocImageBrower)
    	{
    		if(WHGlobal.current_touch_mode_for_doc_image_viewer == 1 
    			|| WHGlobal.current_touch_mode_for_doc_image_viewer == 2)
    			return onTouchEvent_remote_painting(event);
    	}
		else if(WHGlobal.current_touch_mode_for_image_viewer == 1)
		{
			return onTouchEvent_remote_cursor(event);
		}

    	// Every locally handled event feeds the detector so its listener can measure fling
    	// velocity for the glide.
    	if (myGestureDetector!=null)
    		myGestureDetector.onTouchEvent(event);
    	
    	
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        	// 一个手指按下
        	case MotionEvent.ACTION_DOWN:   
        		lastMoveX = event.getRawX();
      		    lastMoveY = event.getRawY();
      		    
        		mode = DRAG;
        		// Snapshot of what is on screen; drag moves are measured against it.
        		currentMaritx.set(getImageMatrix());
        		startPoint.set(event.getX(), event.getY());         		        		    
                break;
            // 一个手指松开
            case MotionEvent.ACTION_UP:  
            	// A release that never became a drag counts as a tap and shows the toolbar outside
            	// the document browser; every release then starts the glide.
            	if(mode ==DRAG && !dragingFlg)
            	{
            		if(contextType!=MyMatrixImageView.contextTypeDocImageBrower)
            			((ImgBrowserAty) getContext()).showToolbarView();
            	}
            	dragingFlg=false;
            	mode = 0;            	
            	AnimSlidImage();
            	
            	break;
            // Lifting one of several fingers stops both drag and zoom until the next first-finger
            // press.
            case MotionEvent.ACTION_POINTER_UP:         
                mode = 0;
                break;
             // 有手指移动
            case MotionEvent.ACTION_MOVE:   
            	
            	if(contextType!=MyMatrixImageView.contextTypeDocImageBrower)
            	{
            		// When NeedThisEvent is false (image edge reached), the pager is enabled so it
            		// can take the swipe.
            		if(!NeedThisEvent(event))
            			ImgBrowserAty.myImgBrowserAty.viewPager.setEnabled(true);				
            		else
            			ImgBrowserAty.myImgBrowserAty.viewPager.setEnabled(false);
            	}
            	
            	if (mode == DRAG)
               	{ //拖动
            		float dx = event.getX() - startPoint.x; // 得到x轴的移动距离	
            		float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
            		if(Math.abs(dx)>0||Math.abs(dy)>0)
            		{
    	        		 // Rebuilt from the snapshot plus the total offset since the press, not
    	        		 // added to the previous move.
    	        		 matrix.set(currentMaritx);
    	        		 matrix.postTranslate(dx, dy);       	        		
            		}
            		
            		if(Math.abs(dx)<5 && Math.abs(dy)<5)
	            		dragingFlg = false;
            		else
            			dragingFlg=true;
             	}
            	else if (mode == ZOOM) {  //缩放
                	float endDis = distance(event);// 结束距离
                	// Distances of 10 px or less, including the 0 that distance returns on
                	// failure, are ignored.
                	if (endDis > 10f)
                    { 
                		// Ratio to the distance at the second finger's press; for example 200 to
                		// 300 px gives 1.5.
                		float scale = endDis / startDis;
                		float[] myMatrixValues1=new float[9];
                		getImageMatrix().getValues(myMatrixValues1);                		
                		// Returning here skips setImageMatrix and the report, so the image stays
                		// as it is.
                		if(scale<1 && myMatrixValues1[0]<0.1f)
                			return true;                		
                		matrix.set(currentMaritx);                		
                		if(scale>1)
                		{
                			matrix.getValues(myMatrixValues1);    
                			// The factor is limited so that the snapshot's x scale times the factor
                			// stays at most 5. For example, a snapshot at 1.5 with a pinch factor
                			// of 4 becomes factor 5 / 1.5, giving a result of 5.
                			if(myMatrixValues1[0]*scale>5){                			
    	        				scale = 5/myMatrixValues1[0];              				
    	        				// A factor below 1 (the snapshot is past 5 already) skips postScale,
    	        				// so the matrix stays at the snapshot taken on pointer down.
    	        				if(scale<1) scale=0;
    	        			}       
                		}
	        			if(scale>0)
	        				matrix.postScale(scale, scale, midPoint.x, midPoint.y);//缩放
                    }
            	}
                	
                break;
            // Records the start distance and the midpoint used as the pivot for every later zoom
            // step; the snapshot is only refreshed when the fingers are more than 10 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
            	mode = ZOOM;
                startDis = distance(event);
                midPoint = mid(event);
                if (startDis > 10f)
                    currentMaritx.set(getImageMatrix());
                break;
            
        }

        // Applied after every local event, including presses, where the matrix is unchanged.
        setImageMatrix(matrix);
        
        // Reports the x scale times 1000 and the screen centre minus the translation. Example:
        // scale 0.5, translation (0,480) on 1080x1920 gives 500, 540 and 480.
        if(contextType==MyMatrixImageView.contextTypeImageBrower){
        	
    		   	
    		matrix.getValues(myMatrixValues);
	    	int scale = (int)(myMatrixValues[0]*1000);
	    	int offsetX =(int) (-myMatrixValues[Matrix.MTRANS_X]+screenWidth/2);
			int offsetY = (int) (-myMatrixValues[Matrix.MTRANS_Y]+screenHeight/2);
	    	int propertyValue = 0;
	    	
	    	privateChannel.SetRemoteImageViewerDisplayParam(resRemoteImagePath, bmpWidth, bmpHeight, scale, offsetX, offsetY,propertyValue,0);
    	                 
        }

        return true;
    }
    
    
    /**
     * Commits the release matrix to the snapshot, then glides for 500 ms. The distance is minus
     * velocity times 0.5 s, and postTranslate negates it again, so a velocity of 2000 px/s moves
     * the image 1000 px along the fling. Speeds of 1 px/s or less on both axes skip the glide.
     */
    void AnimSlidImage(){
    	
    	currentMaritx.set(matrix);
    	setImageMatrix(matrix);
        
                
		float mytime = 500;
		float disx = -(mouseGestureDetectorListener.myVelocityX*mytime)/1000;
		float disy = -(mouseGestureDetectorListener.myVelocityY*mytime)/1000;
	     
		
		if(Math.abs(mouseGestureDetectorListener.myVelocityX)>1 || Math.abs(mouseGestureDetectorListener.myVelocityY)>1 )
		{
		   postTranslateDur(disx,disy,mytime);	        
		}
    	
    }	
   
    
    	
    
    // 触碰两点间距离
    private static float distance(MotionEvent event) 
    {
    	// Stays 0 when the second pointer cannot be read, and callers treat that as no pinch.
    	float retvalue=0;
    	
        try{
        	float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            // Euclidean distance; pointers at (0,0) and (30,40) give 50.
            retvalue=FloatMath.sqrt(x * x + y * y);
        } catch(IllegalArgumentException e) {                
        
        }
        
        return retvalue;
     
    }
    
    /**
     * Maps the bitmap bounds through the matrix and clamps the step so no edge passes a one-third
     * display margin. Example: width 1080 gives a margin of 360, and left 300 with dx 100 becomes
     * dx 60. The array is rewritten in place, and the result is true only when both axes were
     * clamped.
     */
    boolean  Drag_OutAreaCheck(Matrix matrix, float[] dxdyFloatValues)
    {
    	float[] myMatrixValues=new float[9];
    	matrix.getValues(myMatrixValues);
   		RectF rf = new RectF();        		

   		rf.top = 0;
		rf.bottom = bmpHeight;		
		rf.left = 0;	
		rf.right = bmpWidth;		
		
		matrix.mapRect(rf);

		WindowManager windowManager = WHGlobal.currentActiveActivity.getWindowManager();
        Display dis=windowManager.getDefaultDisplay();
        int lococalWidth=dis.getWidth();
        int lcoalHeight=dis.getHeight();
        int hSideMargin =(int) (lococalWidth/3.0f);
        int vSideMargin =(int)(lcoalHeight/3.0f);
        int maxHeight = lcoalHeight;        
        boolean vOutArea=false,hOutArea=false;

        // On each axis only one side is clamped: the leading edge is checked first, and the
        // trailing edge only if that passed.
        if(rf.left+dxdyFloatValues[0]>hSideMargin){
               	
          vOutArea=true;       	  
          dxdyFloatValues[0] = hSideMargin - rf.left;
      
        }else if(rf.right+dxdyFloatValues[0]<lococalWidth-hSideMargin){
        	
          vOutArea=true;
          dxdyFloatValues[0] = lococalWidth-hSideMargin - rf.right;
        
        }

        if(rf.top+dxdyFloatValues[1]>vSideMargin){
        	  hOutArea=true;
        	  dxdyFloatValues[1] = vSideMargin - rf.top;       	
        }
        else if(rf.bottom+dxdyFloatValues[1]<maxHeight-vSideMargin ){
        	  hOutArea=true;
        	  dxdyFloatValues[1] = maxHeight-vSideMargin - rf.bottom;        
        }
        
        
        if(vOutArea && hOutArea)
        	return true;
        else
        	return false;
    }
    
    
    // 取手势中心点
    private static PointF mid(MotionEvent event)
    {
        // Only called on ACTION_POINTER_DOWN, where a second pointer exists.
        float midx = event.getX(1) + event.getX(0);
        float midy = event.getY(1) + event.getY(0);
        return new PointF(midx / 2, midy / 2);
    }
    
    
    /**
     * Does nothing and returns true while a drag is active. Otherwise it negates the step, clamps
     * it, applies it and reports with propertyValue 1. Returns true only when clamping hit both
     * axes.
     */
    public boolean postTranslate(float dx, float dy)
    {
      	boolean retvalue=true;
      	if (mode != DRAG)
      	{
      		retvalue=false;
    		currentMaritx.set(matrix);     		        		
    		
    		tempFloatValues[0] = -dx;
    		tempFloatValues[1] = -dy;
    		
    		if (Drag_OutAreaCheck(matrix, tempFloatValues))
    			retvalue=true;
  		
            matrix.postTranslate(tempFloatValues[0], tempFloatValues[1]);
            setImageMatrix(matrix);
    		
            matrix.getValues(myMatrixValues);
            int scale = (int)(myMatrixValues[0]*1000);
	    	int offsetX =(int) (-myMatrixValues[Matrix.MTRANS_X]+screenWidth/2);
			int offsetY = (int) (-myMatrixValues[Matrix.MTRANS_Y]+screenHeight/2);
	    	int propertyValue = 1;
	    	
	    	privateChannel.SetRemoteImageViewerDisplayParam(resRemoteImagePath, bmpWidth, bmpHeight, scale, offsetX, offsetY,propertyValue,0);
      	}	
      	
      	return retvalue;
    }

    
    protected void postTranslateDur(float dx, float dy, final float durationMs)
    {
        // Spreads the distance evenly over the duration; for example -1000 px over 500 ms is -2 px
        // per ms.
        final float incrementPerMs_x = dx / durationMs;
        final float incrementPerMs_y = dy / durationMs;
        final long startTime = System.currentTimeMillis();
        
        last_incx=0;
        last_incy=0;
        
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	// A new drag ends the glide at once, without the final report.
            	if (mode ==DRAG)
            		return;
            	
                long now = System.currentTimeMillis();                
                // Cumulative target from elapsed time, capped at the duration; at 16 ms it is -32
                // and at 40 ms -80, so the second frame moves -48.
                float currentMs = Math.min(durationMs, now - startTime);
                float current_incx = incrementPerMs_x * currentMs;
                float current_incy = incrementPerMs_y * currentMs;
               
                boolean outArea = postTranslate(current_incx-last_incx, current_incy-last_incy);
               
                last_incx=current_incx;
                last_incy=current_incy;
                
                // Reposts until the time is up or both axes hit the margin, then sends one final
                // report with propertyValue 0.
                if (currentMs < durationMs && !outArea)
                {
                    handler.post(this);
                }
                else
                {               	
                	int propertyValue = 0;
                	matrix.getValues(myMatrixValues);
                	int scale = (int)(myMatrixValues[0]*1000);   
                	int offsetX =(int) (-myMatrixValues[Matrix.MTRANS_X]+screenWidth/2);
         			int offsetY = (int) (-myMatrixValues[Matrix.MTRANS_Y]+screenHeight/2);
         	    	
         	    	privateChannel.SetRemoteImageViewerDisplayParam(resRemoteImagePath, bmpWidth, bmpHeight, scale, offsetX, offsetY,propertyValue,0);
                }
            }
        });
    }

    public boolean isInZoomingStatus(){
    	float[] myMatrixValues1=new float[9];
    	getImageMatrix().getValues(myMatrixValues1);
    	// True when the x scale is above the fit-to-screen scale set by center.
    	return (myMatrixValues1[0]>minScale);
    }

    boolean NeedThisEvent(MotionEvent event) 
    {    
	    // Multi-touch is kept by the view. A single finger hands the move to the pager when it
	    // goes right with the left edge inside the view (translation above 0), or left with the
	    // right edge inside. Example: a 2000 px bitmap at scale 1 on a 1080 px screen has limit
	    // -920, so translation -950 moving left yields false.
	    if(event.getPointerCount()==0)
	    	return true;
    	
	    if(event.getPointerCount() > 1) {
	    	return true;
	    } 
	    
	    Matrix mx = getImageMatrix();
	    mx.getValues(myMatrixValues);
	    //左侧检查
	    float thisEventPosition = event.getX();
	    try{
	      // lastEventPositionX is updated on every path so the next move compares against this
	      // one.
	      if(thisEventPosition>lastEventPositionX )
	      {
	        	lastEventPositionX=thisEventPosition;  	        	
	        	if( myMatrixValues[2]>0)
	        		return false;
	      }
	      
	      if(thisEventPosition<lastEventPositionX )
	      {
	        	lastEventPositionX=thisEventPosition;
	        	
	      		if( myMatrixValues[2]<-( (bmpWidth*myMatrixValues[0] - screenWidth) ))
	      			return false;      	
	      }
	       
	      lastEventPositionX=thisEventPosition;			
	       
	    } catch (Exception e)
	    {    	
	       
	    }
	    
	    return true;
	}
     
    float lastEventPositionX=0;
    
    
    /**
     * Swaps the bitmap dimensions, rotates −90 degrees about the screen centre and sends the
     * accumulated angle.
     */
    void DoLeftRotate(){
		int tempValue = bmpWidth;		
		bmpWidth =bmpHeight;		
		bmpHeight=tempValue;

		// Wraps into 0..359; for example 0 becomes -90 and then 270.
		totalRotateDegree -= 90;
		if(totalRotateDegree<0)
			totalRotateDegree+=360;
			
			totalRotateDegree %=360;
    		

			        	
			matrix.getValues(myMatrixValues);	
			
			// Rotates about the screen centre, on top of the existing pan and zoom.
			int centerX =screenWidth/2;
			int centerY =screenHeight/2;

			//修改matrix这个变量，可以旋转。误区是以为这个变量修改后image就改变了。
			matrix.postRotate(-90,centerX,centerY);		

			setImageMatrix(matrix);
			currentMaritx.set(matrix);

            matrix.getValues(myMatrixValues);
        	
 
	    	int offsetX =(int) (-myMatrixValues[Matrix.MTRANS_X]+screenWidth/2);
	    	int offsetY = (int) (-myMatrixValues[Matrix.MTRANS_Y]+screenHeight/2);	    		
	    	int propertyValue = 0;	    	    	
	    	// Sends the swapped dimensions and the accumulated angle along with scale and offsets.
	    	privateChannel.SetRemoteImageViewerDisplayParam(resRemoteImagePath, bmpWidth, bmpHeight, (int)(myMatrixValues[0]*1000), offsetX, offsetY,propertyValue,totalRotateDegree);
		
      }

    void DoRightRotate(){

   		int tempValue = bmpWidth;		
		bmpWidth =bmpHeight;		
		bmpHeight=tempValue;
		
		// 270 plus 90 wraps to 0.
		totalRotateDegree += 90;  
		totalRotateDegree %=360;
    		
			//修改matrix这个变量，可以旋转。误区是以为这个变量修改后image就改变了。

        	matrix.getValues(myMatrixValues);	
			int centerX =screenWidth/2;
			int centerY =screenHeight/2;
			matrix.postRotate(90,centerX,centerY);	

			setImageMatrix(matrix);
			currentMaritx.set(matrix);

            matrix.getValues(myMatrixValues);
        	
	    	int offsetX =(int) (-myMatrixValues[Matrix.MTRANS_X]+screenWidth/2);
	    	int offsetY = (int) (-myMatrixValues[Matrix.MTRANS_Y]+screenHeight/2);
	    	int propertyValue = 0;
	    	privateChannel.SetRemoteImageViewerDisplayParam(resRemoteImagePath, bmpWidth, bmpHeight, (int)(myMatrixValues[0]*1000), offsetX, offsetY,propertyValue,totalRotateDegree);

  		
     }
	
    /**
     * Local-only rotation: it swaps dimensions and rotates, but neither changes totalRotateDegree
     * nor reports to the channel.
     */
    public void RightRotate(){

     	int tempValue = bmpWidth;		
    	bmpWidth =bmpHeight;		
    	bmpHeight=tempValue;
    		
    		
		        	
		matrix.getValues(myMatrixValues);	
		
		int centerX =screenWidth/2;
		int centerY =screenHeight/2;
		
		matrix.postRotate(90,centerX,centerY);	

		
		setImageMatrix(matrix);
		currentMaritx.set(matrix);  

    }
}

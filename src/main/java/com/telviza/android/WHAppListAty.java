package com.telviza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.smb.WHExplorerItem;
import com.telviza.softhub.ApplicationItem;
import com.telviza.softhub.CatalogItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Lists remote applications as one titled grid per non-empty catalog. The remote desktop canvas
 * and toolbar windows are shared, and they move to whichever activity
 * WHGlobal.currentActiveActivity names.
 */
public class WHAppListAty extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Set in onCreate and cleared on the exit paths after MyFinish is posted; other activities
     * reach this instance through it.
     */
    public static WHAppListAty appListAty = null;
	
    private WindowManager windowManager;

	
    /**
     * While true, onResume leaves the shared windows alone. onNewIntent sets it again because it
     * has already put those windows in place itself.
     */
    boolean firstResume = true; 
    
    MouseGestureDetectorListener mouseGestureDetectorListener = null;	//自定义的检测监听器
    GestureDetector myGestureDetector = null; 			                //手势检测器    
    
    ScrollView myScrollView = null;
    
    
	
	ArrayList<CatalogItem> appCatalogArray = new ArrayList<CatalogItem>();     
	Hashtable<Integer, CatalogItem> appCatidItemMap = new Hashtable<Integer, CatalogItem>();
	Hashtable<Integer, TextView> appCatidCountTitleViewMap = new Hashtable<Integer, TextView>();
	Hashtable<Integer, MyDragGridView> appCatidViewMap = new Hashtable<Integer, MyDragGridView>();
	ArrayList<Integer> programIcon_update_IdArray = new ArrayList<Integer>();
	
	
	Hashtable<String, ImageView> idItemImageMap = new Hashtable<String, ImageView>();
	
	ApplicationItem appItemArray[] = null;
	
	ArrayList<ApplicationItem>  docLinkApplication = new ArrayList<ApplicationItem>();
	
	public Handler handler = new Handler();	
	
	private Context mContext;
	 
    private Runnable CreateAppCatalogs = new Runnable()
	{			
		@Override
		public void run() 
		{					
			CreateMyAppCatalogs();		
		}
	};
	
	
    /**
     * Runs on the handler's thread. It first builds grids for catalogs that have apps but no grid
     * yet, then refreshes every count label and adapter, because the apps may have been added to
     * catalogs whose grid already existed.
     */
    private Runnable CreateApplications = new Runnable()
	{			
		@Override
		public void run() 
		{						
			
			CreateMyAppCatalogs();			
					
			Set<Map.Entry<Integer, MyDragGridView>> gvSet = appCatidViewMap.entrySet();
			Iterator<Map.Entry<Integer, MyDragGridView>> i = gvSet.iterator();				
			while(i.hasNext())
			{
				
				Map.Entry<Integer, MyDragGridView> entry=i.next();
				MyDragGridView mv = entry.getValue();
				
				GridItemAdapter gi = (GridItemAdapter)mv.getAdapter();			
				// Every grid in appCatidViewMap got a label under the same catalog id in
				// CreateMyAppCatalogs, so tv is found here.
				TextView tv = appCatidCountTitleViewMap.get(new Integer(mv.catalogID));
				String appCountStr = String.format("%s %d %s", "共",gi.appArray.size(),"项");
				tv.setText(appCountStr);								
				
				gi.notifyDataSetChanged();		
			}			
		}
	};
	
    
    /**
     * Looks up icon views by the "id-2" key that getView registers; ids whose cell has not been
     * built yet are skipped. Entries accumulate, so each run reloads every id queued so far.
     */
    private Runnable RefreshProgramIcons = new Runnable()
	{			
		@Override
		public void run() 
		{						
			
			for (int i=0; i<programIcon_update_IdArray.size(); i++)
			{
				Integer idObj = programIcon_update_IdArray.get(i);
				// For id 15 the key is "15-2".
				ImageView iv = idItemImageMap.get(String.format("%d-%d", idObj.intValue(), 2));
				if (iv != null)
				{
		    			    			   
    			    //加载图标文件
    			   String iconFileName = String.format("winfoxResIcon_%d_%d.ico", 2,idObj.intValue());    			   	    	    
    			    
    			   // For id 15 the file name is "winfoxResIcon_2_15.ico".
    			   Bitmap bitmap = Utils.getLoacalBitmap(iconFileName); 
    			   // If the file is missing, the image already shown is kept, normally the loading
    			   // placeholder from getView.
    			   if (bitmap != null)
    			   {
    		        	iv.setImageBitmap(bitmap); 
    			   }
   			    
				}
		    
			}
							
		}
	};	
	
    private Runnable MyOpenRemoteTaskbar = new Runnable()
	{			
		@Override
		public void run() 
		{	
		    WHApplication wha = WHApplication.myApplication;				
			wha.remoteDesktopCanvasMgr.OpenRemoteTaskbar();
		}
	};
	
	/**
	 * Run before another activity takes the shared toolbars. removeView errors, such as for a view
	 * not attached to this window manager, are swallowed.
	 */
	public void RemoveToolbar()
	{
		WHApplication wha = (WHApplication)getApplication();	
		
		try
		{
			windowManager.removeView(wha.thinToolbar);      //关闭传统工具条   	
			windowManager.removeView(wha.mainToolbar);      //若工具条已经打开，则先关闭
		}
		catch(Exception e)
		{
		}			
	}
	
	
	/**
	 * Same as RemoveToolbar, for the shared remote desktop canvas.
	 */
	public void RemoveRemoteDesktopCanvas()
	{
		try
		{
			WHApplication wha = (WHApplication)getApplication();
			windowManager.removeView(wha.remoteDesktopCanvasMgr.remoteDesktopCanvas);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Back is swallowed so this screen cannot be left with it, and Home gets default handling.
	 * Every other key goes to the remote desktop manager, whose result decides whether the key was
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{    

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{    
			return true;  
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) 
		{
			return super.onKeyDown(keyCode, event);
		}	
		else
		{
			WHApplication wha = (WHApplication)getApplication();			
			return wha.remoteDesktopCanvasMgr.onKey(keyCode, event);
		}
	            

	}

	/** Key releases go the way of onKeyDown's presses. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		if (keyCode == KeyEvent.KEYCODE_HOME)
			return super.onKeyUp(keyCode, event);
		return ((WHApplication) getApplication()).remoteDesktopCanvasMgr.onKeyUp(keyCode, event);
	}
	
	/**
	 * Posted by MyFinish, so finish() runs on the handler's looper whichever thread asked for it.
	 */
	private Runnable myFinishRunnable = new Runnable()
	{
	    @Override
	    public void run()
	    {
	        finish();
	        System.gc();      
	    }
	};
	
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	  	    	
   	
        super.onCreate(savedInstanceState);  
             
		 //如果winhooAty对象为空，则说明程序正在退出，应该直接转回主窗口并退出           
	    if (TelvizaAty.gTelvizaAty == null)
	    {	        
	        // With no main activity the app is exiting: any earlier instance is asked to finish,
	        // and this one finishes without building its views.
	        if (appListAty != null)
            {
                appListAty.MyFinish();           
                appListAty = null;
            }          
            
            Intent intent = new Intent(this,TelvizaAty.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            finish();
	    }
	    else
	    {    	
	               
            WHGlobal.lastActiveClass = WHAppListAty.class;
	    
	        // The fullscreen flag and theme must be set before setContentView below to take
	        // effect.
	        if (WHGlobal.fullscreen)
	        {
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                      WindowManager.LayoutParams.FLAG_FULLSCREEN);	                    
	                    
	            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);   
	        }
	        else
	        {
	            setTheme(android.R.style.Theme_NoTitleBar);  
	        }	        
        
            
            windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            
            //保存当前Activity对象引用
            appListAty = this;
                         
                            
          //创建鼠标手势监听器 	        
            mouseGestureDetectorListener = new MouseGestureDetectorListener();
            myGestureDetector = new GestureDetector(mouseGestureDetectorListener); 
            
            setContentView(R.layout.applist);
            
            myScrollView = (ScrollView)findViewById(R.id.whAppListScrollView);
            
            setupViews();        
            
            // The scroll area is the local desktop height minus 30 px for the main toolbar; for
            // example 800 gives 770.
            int maintoolbarHeight = 30;  			    
        	LinearLayout applistScrollViewLayout = (LinearLayout)findViewById(R.id.applistScrollViewLayout);
        	applistScrollViewLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WHGlobal.localDesktopHeight - maintoolbarHeight ));
        	
        	 //注入全局布局监听  
			 final View activityRootView = findViewById(R.id.applistMainLinerLayout);  
			 // Keyboard state is inferred from the gap between the root view height and the
			 // visible frame, with more than 100 px taken as open. For example 1280 - 700 = 580
			 // counts as open.
			 activityRootView
			     .getViewTreeObserver()
			     .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
			  
			         @Override  
			         public void onGlobalLayout() 
			         {  
			             //判读窗口可见区域大小  
			             Rect r = new Rect();  
			             // 获得当前窗口可视区域大小  
			             activityRootView.getWindowVisibleDisplayFrame(r);  
			             // 获得root视图的显示高度  
			             int heightDiff = activityRootView.getRootView()  
			                     .getHeight() - (r.bottom - r.top);  
			             //判断窗口可见区域大小  
			             WHApplication wha = WHApplication.myApplication; 
		                 if (heightDiff > 100) 
		                 {                                  
		                     //键盘弹出处理                                               			                                              
		                     if (WHGlobal.imeMode == 0)
		                     {
		                    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);                          
		                     }   
		                     
	                         if (wha.remoteDesktopCanvasMgr.remoteDesktopCanvas != null)
	                         {
	                             // Saves the transform on the first pass of an opening only, so the close
	                             // branch can restore it after the keyboard hides.
	                             if (!wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened)
	                             {
	                                 wha.remoteDesktopCanvasMgr.lastMatrix.set(wha.remoteDesktopCanvasMgr.matrix);
	                             }
	                             wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened = true;
	                             wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();
	                         }
		                     
		                               
		                 } 
		                 else 
		                 {    
		                                                                           	
		                     // Acts only after an open was recorded, since layout passes also
		                     // happen repeatedly while the keyboard stays hidden.
		                     if (wha.remoteDesktopCanvasMgr.remoteDesktopCanvas !=null && wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened == true)
		                     {                                                                    
		                         if (WHGlobal.imeMode == 0)
		                         {
		                         	// In imeMode 0 the orientation follows the sensor while the
		                         	// keyboard is up and returns to landscape after.
		                         	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		                         }                   
                                                                  	
		                         wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened = false;                            
		                         wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();
		                                                                 
		                         wha.hideToolbar(false);    
		                         wha.ReadyToOpenKeyboard(wha.currentWindowManager, false);   
		                         wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();     
		                         
		                         wha.remoteDesktopCanvasMgr.matrix.set(wha.remoteDesktopCanvasMgr.lastMatrix);
		                         wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.reDraw();              
		                     } 
		                 }    
			         }  
			     });  
        	
            // The id 0 catalog must be registered before CreateApplications, or apps with catID 0
            // are dropped.
            CreateNoneCatalogItem(); 
            
            
         // 先打开资源管理程序     
            Intent intent = new Intent(this,WHExplorerAty.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
	    }
	
    }
    
    @Override
    protected void onResume() 
    {    
	       
	    //如果winhooAty对象为空，则说明程序正在退出，应该直接转回主窗口并退出           
	    if (TelvizaAty.gTelvizaAty == null)
	    {	        
	        super.onResume();
	        
	        if (appListAty != null)
            {
                appListAty.MyFinish();           
                appListAty = null;
            }          
            
            Intent intent = new Intent(this,TelvizaAty.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            finish();
	    }
	    else
	    {   
        if (firstResume == false)
        {                
        
        WHApplication wha = (WHApplication)getApplication();
        // This activity already owns the shared windows, so there is nothing to move.
        if (WHGlobal.currentActiveActivity == WHAppListAty.appListAty)
        {
        	super.onResume();
            return;        
        }
        
  		
  	    // The shared canvas and toolbar are removed from the previous owner's window manager
  	    // before being added here, since a view can be attached to only one window at a time.
  	    if (WHGlobal.currentActiveActivity == WHLocalVDesktop.whLocalVDesktop)
  	    {
  	    	WHLocalVDesktop.whLocalVDesktop.RemoveToolbar();  	    	
  	        WHLocalVDesktop.whLocalVDesktop.RemoveRemoteDesktopCanvas();               
  	    }
  	    else if (WHGlobal.currentActiveActivity == WHExplorerAty.explorerAty)
  	    {
  	    	WHExplorerAty.explorerAty.RemoveToolbar();  	    	
  	        WHExplorerAty.explorerAty.RemoveRemoteDesktopCanvas();
  	    	
  	    }      
  	    
  	  wha.PutRemoteDesktopCanvas(windowManager); 	          
    	    wha.PutToolbar(windowManager);	    	
	    
    	// Recording ownership lets the next activity know whose window manager to remove the views
    	// from.
    	WHGlobal.currentActiveActivity = this;
    	WHGlobal.lastActiveClass = WHAppListAty.class;
        }
                    
        
        firstResume = false;        
        super.onResume();                        
	   }
    }    
    
    @Override
    public void onNewIntent(Intent intent)
	{	
	        
	    //如果winhooAty对象为空，则说明程序正在退出，应该直接转回主窗口并退出           
	    if (TelvizaAty.gTelvizaAty == null)
	    {        
            if (appListAty != null)
            {
                appListAty.MyFinish();           
                appListAty = null;
            }          
            
            Intent i = new Intent(this,TelvizaAty.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            finish();
	    }
	    else
	    {   
    		
    		try
    		{					
    			// The windows are put here, so the following onResume must not move them again.
    			firstResume = true;
    		
                WHApplication wha = (WHApplication)getApplication();
                	wha.PutRemoteDesktopCanvas(windowManager);
                	wha.PutToolbar(windowManager);                	
                
                WHGlobal.currentActiveActivity = this;
                WHGlobal.lastActiveClass = WHAppListAty.class;
    		}
    		catch(Exception e)
    		{        			    					
    		}
	    }
		
	}
    
    
    
    
    
    public void setupViews() 
    { 
    	mContext = this; 
    	 
    }    
    
    

    /**
     * A document app (type 3) in openDocumentType 2 switches to its explorer folder when one
     * matches its title. Otherwise the app is opened remotely.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	MyDragGridView gv = (MyDragGridView)parent;
    	ApplicationItem ai = gv.appItemList.get(position);
    
    	
    	// 探测当前是否是文档类应用程序,若是文档类应用程序，则切换到资源管理中相应的目录
    	if ((ai.appType == 3) && (WHGlobal.openDocumentType == 2))
    	{
    		WHExplorerItem targetItem = WHExplorerAty.explorerAty.FoundFoldItem(ai.title);
    		if (targetItem != null)
    		{
    		
				WHApplication wha = WHApplication.myApplication; 
				wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteVirtualDesktop(0);
				
				RemoveToolbar();  	    	
			    RemoveRemoteDesktopCanvas();

		            
		        // 切换到资源管理程序          
		        Intent intent = new Intent(this,WHExplorerAty.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		            
		        // Set before startActivity so the explorer finds the target when it is brought to
		        // front.
		        WHExplorerAty.explorerAty.cachedExplorerItemFromAppListView = targetItem;
		        startActivity(intent);
		        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);                              
		        
		        return;
    		
    		}
    	}  
    		
    	WHApplication wha = (WHApplication)getApplication();
    	// Bit 0 is set only when openDocumentType is 2; otherwise openMode stays 0.
    	int openMode = 0x00000000;
    	if (WHGlobal.openDocumentType == 2)
    	{
    		openMode |= 0x00000001;
    	}
    	
        wha.remoteDesktopCanvasMgr.softhubChannel.nativeOpenRemoteRes(2,ai.id, openMode);         

    }  

	/**
	 * Must run on the UI thread. Adds a title bar and grid for each catalog that has apps and no
	 * grid yet. Because presence in appCatidViewMap blocks rebuilding, repeat calls only add new
	 * grids, and empty catalogs are picked up on a later call.
	 */
	public void CreateMyAppCatalogs()
	{			
		LinearLayout listLaytout = (LinearLayout)findViewById(R.id.applistLayout);
		
		new DensityUtil(this);
		
		// Assumes the desktop is at least one item wide, since columnCount divides below. For
		// example 1280 px / 160 px gives 8 columns.
		int columnCount = WHGlobal.localDesktopWidth/DensityUtil.dip2px(WHGlobal.gridViewItemWidth) ; 
		int itemHeight = 90;
		itemHeight = DensityUtil.dip2px(itemHeight);
		
		for (int i=0; i<appCatalogArray.size(); i++)
		{
			CatalogItem item = appCatalogArray.get(i);
			if (item.appList.size() == 0)
			{
				continue;
			}
			
			if (appCatidViewMap.get(new Integer(item.id)) == null)
			{
											
				FrameLayout titleLayout = new FrameLayout(this);											
				LinearLayout appTitleLayout = new LinearLayout(this);	
				LinearLayout countTitleLayout = new LinearLayout(this);	
				String appCountStr = String.format("%s %d %s", "共",item.appList.size(),"项");
							
				TextView titleView = new TextView(this);	
				titleView.setText(item.title);
				titleView.setTextSize(16);	
					
				appTitleLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);						
				appTitleLayout.addView(titleView);
										
				TextView itemCountView = new TextView(this);	
				appCatidCountTitleViewMap.put(new Integer(item.id), itemCountView);
										
				itemCountView.setText(appCountStr);
				itemCountView.setTextSize(16);						
				itemCountView.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);						
				
				LinearLayout.LayoutParams countTitleLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
				countTitleLayoutLayoutParams.gravity = Gravity.CENTER;
				countTitleLayout.setLayoutParams(countTitleLayoutLayoutParams);
				
				countTitleLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);	
				countTitleLayout.addView(itemCountView);
					
				LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				titleLayoutParams.gravity = Gravity.CENTER;
				titleLayout.setLayoutParams(titleLayoutParams);
				titleLayout.addView(appTitleLayout);
				titleLayout.addView(countTitleLayout);
				titleLayout.setBackgroundResource(R.drawable.catalogbackground);
				
				listLaytout.addView(titleLayout);
				
												
				// Ceiling division for rows: 10 apps in 8 columns gives 2 rows, so 2 * itemHeight.
				// The grid gets its full height because it sits inside a ScrollView.
				int gridViewHeight = ((item.appList.size() + columnCount - 1)/(columnCount))*(itemHeight);
											
				MyDragGridView gv = new MyDragGridView(this);		 
		        gv.catalogID = item.id;
		        gv.setOnItemClickListener(this);
		        // The grid and its adapter hold the same list object, item.appList.
		        gv.appItemList = item.appList;
		        
		        gv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, gridViewHeight));		        		        
		        listLaytout.addView(gv);	
				
				GridItemAdapter ia = new GridItemAdapter(mContext, item.appList);
				// Keyed by catalog id; this entry is what stops the grid being built again.
				appCatidViewMap.put(new Integer(item.id), gv);
		        gv.setAdapter(ia);
		        gv.setNumColumns(columnCount);
            }
		}
			
					
	}
	
	/**
	 * Catalogs must be registered first. Type 4 apps go only to docLinkApplication. Others are
	 * filed into their catalog, and an unknown catID drops the app. All of this, filing included,
	 * is posted to the handler.
	 */
	public void CreateApplications(final ApplicationItem[] applicationItemArray)
	{				
				
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
		for (int i=0; i<applicationItemArray.length; i++)
		{			
			if (applicationItemArray[i].appType == 4)
			{
				docLinkApplication.add(applicationItemArray[i]);
			}
			else
			{
				CatalogItem catItem = appCatidItemMap.get(new Integer(applicationItemArray[i].catID));
				if (catItem != null)
				{		
					catItem.AddApplication(applicationItemArray[i]);
				}			
			}
		}				
		
				CreateApplications.run();
			}
		});
		
	}		
	
	/**
	 * 创建无分类项目
	 */
	public void CreateNoneCatalogItem()
	{	
		CatalogItem noneCatalogItem = new CatalogItem();
		noneCatalogItem.id = 0;
		noneCatalogItem.parent= 0;
		noneCatalogItem.title = "无分类";						
		
		appCatalogArray.add(noneCatalogItem);
		appCatidItemMap.put(new Integer(noneCatalogItem.id), noneCatalogItem);
	}
	
	/**
	 * Appends without checking. A repeated id replaces the map entry but leaves two entries in
	 * appCatalogArray.
	 */
	public void CreateResourceCatalogs(CatalogItem[] catalogItemArray)
	{				
						
		for (int i=0; i<catalogItemArray.length; i++)
		{
			appCatalogArray.add(catalogItemArray[i]);
			appCatidItemMap.put(new Integer(catalogItemArray[i].id), catalogItemArray[i]);
		
		}
		
	}
	
	
	/**
	 * getItem returns null and getItemId returns 0; callers use the ApplicationItem lists
	 * directly.
	 */
	private class GridItemAdapter extends BaseAdapter 
	{ 
		private ArrayList<ApplicationItem> appArray;
		private Context context; 
		public GridItemAdapter(Context ctx, ArrayList<ApplicationItem> apps) 
		{ 
			context = ctx; 
			appArray = apps;
		} 			

		@Override 
		public int getCount()
		{ 
			return appArray.size();
		} 
		
		@Override 
		public Object getItem(int position) 
		{ 
			return null;
		} 	
		
		@Override 
		public long getItemId(int position) 
		{ 
			return 0;
		} 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
	    {    	    
			// convertView is not reused, so every call inflates a new cell and re-registers its
			// icon view.
			View view = LayoutInflater.from(context).inflate(R.layout.desktoplayout, null);
			
	        ImageView app_icon = (ImageView)view.findViewById(R.id.desktop_icon); 
	        TextView app_tilte = (TextView)view.findViewById(R.id.app_title);  
	        
	        ApplicationItem app = appArray.get(position); 
	        
	        

	        String iconFileName = String.format("winfoxResIcon_%d_%d.ico", 2,app.id);	        
			Bitmap bitmap = Utils.getLoacalBitmap(iconFileName); 
   		    if (bitmap != null)
   		    {
		 	       app_icon.setImageBitmap(bitmap); 
   		    }
   		    else
   		    {
   		    	app_icon.setImageResource(R.drawable.resitemloading); 
   		    }
	        

	        app_tilte.setText(app.title);
	        app_tilte.setTextColor(Color.rgb(255, 255, 255));
	        app_tilte.setBackgroundResource(R.drawable.apptitlebackground);
	        app_tilte.setTextSize(10);
	        // The most recently built view per app id wins; RefreshProgramIcons updates that one.
	        idItemImageMap.put(String.format("%d-%d", app.id, 2), app_icon);

	        return view;
	    
	    }
	} 
	
	/**
	 * Moves the ids into the pending list and empties the caller's list, then refreshes on the
	 * handler's thread.
	 */
	public void UpdateProgramIcons(ArrayList<Integer> programIconIdArray)
	{
		for (int i=0; i<programIconIdArray.size(); i++)
		{
			programIcon_update_IdArray.add(programIconIdArray.get(i));						
		}
		
		programIconIdArray.clear();	
		
		handler.post(RefreshProgramIcons);	
	}	
	
	
   
    @Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{   
		int action; 
		boolean dispatchTouchEvent;
		
		// Three-pointer events get only default dispatch, plus the taskbar post. They bypass the
		// gesture detector and the remote canvas.
		if (event.getPointerCount() == 3)
		{
		    // 三指触摸时打开远程任务栏
		    if (event.getAction() == 517) {
                handler.post(MyOpenRemoteTaskbar);
                dispatchTouchEvent = super.dispatchTouchEvent(event);
            } else {
                dispatchTouchEvent = super.dispatchTouchEvent(event);
            }
		    
		}
		else
		{
		
    		WHApplication wha = (WHApplication)getApplication();
    		
    		//通知Android的手势检测器去捕获事件
    		myGestureDetector.onTouchEvent(event);
    		       
    		wha.remoteDesktopCanvasMgr.onTouchEvent(event, mouseGestureDetectorListener);
    		
    		// Non-move events landing inside the remote canvas are consumed here and never reach
    		// this activity's views; moves always do.
    		if (event.getAction() != MotionEvent.ACTION_MOVE)
            {    			  
    			int x = (int)event.getRawX();
        		int y = (int)event.getRawY();       	        		
        		if (wha.remoteDesktopCanvasMgr.PointIsInCanvas(x, y))
        		{
        			return true;
        		}    			
            }
    		
    		action = event.getAction();
    		switch(action)
    	    {
    		    case MotionEvent.ACTION_DOWN:
    		    	

    		    	break;
    					    	    	
    	    	case MotionEvent.ACTION_MOVE:
    	    		
    	    	    //判断是否是拖动操作
    	    		if (WHLocalVDesktop.whLocalVDesktop.dragMode == 2)
    	    		{
    	    			WHLocalVDesktop.whLocalVDesktop.onDrag((int)event.getX(), (int)event.getY());
    	    		}
    	            break;
    	        case MotionEvent.ACTION_UP:        	        		        	               	                	                	            	        	        	        
    	    	
    		        //判断是否是拖动操作
    		    	if (WHLocalVDesktop.whLocalVDesktop.dragMode == 2)
    		    	{
    		    		WHLocalVDesktop.whLocalVDesktop.stopDrag();
    		    		WHLocalVDesktop.whLocalVDesktop.onDrop((int)event.getRawX(), (int)event.getRawY());
    		    	}
    		    	break;
    	    }
    	            
    	    dispatchTouchEvent = false;
    	    
    	    // An ArrayIndexOutOfBoundsException from default dispatch is swallowed, and the event
    	    // is reported unhandled.
    	    try
    	    {
    	        dispatchTouchEvent = super.dispatchTouchEvent(event);
    	    }
    	    catch (ArrayIndexOutOfBoundsException e)
    	    {
    	    }
		
		}
		
	    return dispatchTouchEvent;
	}
    
    /**
     * Safe to call from any thread holding appListAty, because finish() is posted to the handler.
     */
    public void MyFinish()
    {
        handler.post(myFinishRunnable);        
    }
    
	/**
	 * Acts only when an open was recorded. Unlike the layout listener, it restores neither the
	 * transform nor the orientation.
	 */
	public void keyboardStatusChangedNotify()
    {    
	        WHApplication wha = (WHApplication)getApplication();
	                    
	        if (wha.remoteDesktopCanvasMgr.remoteDesktopCanvas !=null 
	        		&& wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened == true)
	        {                                               
	        	wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboarOpened = false;                            
	        	wha.remoteDesktopCanvasMgr.remoteDesktopCanvas.keyboardOpenHandler();        	       		                
	        	wha.hideToolbar(false);
	                     
                wha.ReadyToOpenKeyboard(wha.currentWindowManager, false);             
	        }
      
    }    
	
	/**
	 * Catalogs are searched first, then doc-link apps, and the first match wins; "" means not
	 * found.
	 */
	public String GetProgramNameByID(int programID)
	{
	    for (int i=0; i<appCatalogArray.size(); i++)
	    {
	        CatalogItem catalogItem = appCatalogArray.get(i);
	        ApplicationItem app = catalogItem.FoundApplicationByID(programID);
	        if (app != null)
	        {
	            return app.title;
	        }
	    }

        for (int i=0; i<docLinkApplication.size(); i++)
        {
            ApplicationItem app = docLinkApplication.get(i);
            if (app.id == programID)
            {
                return app.title;
            }
        }
	    
	    return "";
	}
	
    
}

/*
 * Shows a document's pages as swipeable images, downloading each missing page image from an SMB
 * share into an external-storage cache on a background thread and decoding it into its page view
 * on the UI thread. A thumbnail strip below the pager follows the current page. Page changes,
 * taps, mode switches and menu commands are sent to a remote player through WHSMBMgr and the
 * private channel. That channel is polled every QUERY_TIME ms, and replies arrive in
 * refreshPlayInfo, which moves the pager unless the user has just changed page. The download queue
 * is shared under resAcclock, with wake-ups on taskLock. Page lists and the channel come from
 * WHExplorerAty.explorerAty, which must exist before this activity is created.
 */
package com.telviza.android.docimageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.telviza.android.DensityUtil;
import com.telviza.android.Utils;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.WHSMBMgr;
import com.telviza.android.imagebrowser.MyMatrixImageView;
import com.telviza.smb.WHExplorerItem;
import com.telviza.softhub.WHPrivateChannel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class DocImageViewerAty extends Activity{
	
	private static final int BUFFER_SIZE = 4096;
	private static final int REMOTE_CONTROL_MENU_ID_OPEN = 1;
	private static final int REMOTE_CONTROL_MENU_ID_CLOSE = 2;
	private static final int REMOTE_CONTROL_MENU_ID_RUN = 3;
	private static final int REMOTE_CONTROL_MENU_ID_STOP_RUNNING = 4;
	private static final int REMOTE_CONTROL_MENU_ID_SET_PEN_COLOR = 5;
	private static final int REMOTE_CONTROL_MENU_ID_SET_POINTER_TYPE = 6;
	private static final int REMOTE_CONTROL_MENU_ID_CLEAR_ALL_PAINT = 7;
	private static final int REMOTE_CONTROL_MENU_ID_RED_CURSOR = 8;
	private static final int REMOTE_CONTROL_MENU_ID_DEFAULT_CUROSR = 9;
	
	/**
	 * Static handle to the running viewer, assigned in onCreate and not cleared anywhere in this
	 * class.
	 */
	public static DocImageViewerAty myDocImgViewAty = null;

	/**
	 * Set by the back button, the back key and MyFinish; once true, queryFromServerRunnable stops
	 * rescheduling itself.
	 */
	boolean exitFlg = false;
	String currentPlayingDocTitle = "";		//当前正在播放的文档名称
	long lastInfoFromServerTime = 0;  		//最近一次来自服务器的信息时间，用于判断是否掉线
	long changePageByHandTime = 0;			//最近一次手动翻页的时间
	long lastPageSelectedTime = 0;			//最近一次选中页面的时间
	long lastPageRefreshTimeFromServer = 0; //最近一次按服务器信息翻页的时间
	long lastMessageTime = 0;				//用于保存上次显示软件消息的时间
	
	long last_ticktime = 0;
	/**
	 * Delay in milliseconds before the first server query and between later queries.
	 */
	private int QUERY_TIME = 1000;
	
	private PopupWindow myRemoteControlPopupWindow = null;
	private boolean isOpenPop_RemoteControl = false;
	 WindowManager windowManager = null;

	WHPrivateChannel privateChannel = null;
	Button remoteControlBtn = null;
	MyDocImageViewPager viewPager = null;
	DocImageViewAdapter docViewAdapter = null;
	BrowseOnPageChangeListener browseOnPageChangeListener = null;
	/**
	 * Maps a pager position to the view instantiateItem built for it; a later instantiate of the
	 * same position replaces the entry, and destroyItem does not remove it.
	 */
	Hashtable<Integer,MyMatrixImageView> imageViewIndexMap = new Hashtable<Integer,MyMatrixImageView>();
	ImageButton switchModebtn;
	
	 /**
	  * Read by DownloadThread between tasks and after every buffer write; start() clears it before
	  * creating the thread.
	  */
	 boolean stopFlg = false;
	 /**
	  * cacheDocItem, cacheDocIndex and cacheIndexIconItem pass one thumbnail refresh from
	  * refreshIndexItemIcon to myRefreshIndexItemIcon on the UI thread.
	  */
	 WHExplorerItem cacheDocItem;
	 int cacheDocIndex;
	     //线程用于处理下载
	 private Lock resAcclock = new ReentrantLock();
	 Object taskLock = new Object();
	 DownloadThread myDownloadThread = null;
	 /**
	  * push and pop both work at the head, so the most recently requested page downloads first,
	  * e.g. pages 3, 4, 5 queued in that order download as 5, 4, 3.
	  */
	 LinkedList<DownloadTaskItem> downloadTask = new LinkedList<DownloadTaskItem>();
	 boolean mExternalStorageAvailable = false;
	 /**
	  * Starts true; download() returns at once when it is false.
	  */
	 boolean mExternalStorageWriteable = true;
	 /**
	  * cachedImageView and cachedImageFilePath hand one finished download to myRefreshImageView.
	  */
	 ImageView cachedImageView = null;
	 
	 /**
	  * Set in onCreate; myRefreshIndexItemIcon appends a page's cache file name and a fixed suffix
	  * to find its thumbnail.
	  */
	 String thumbnailPath;
	 WHExplorerItem cacheIndexIconItem;
	 String cachedImageFilePath = null;
	 GridView itemIndexGridView = null;
	 DocIndexViewAdappter myDocIndexViewAdappter = null;
	 HorizontalScrollView docItemsScrollView = null;	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registered as the active activity first, so toasts raised through
		// WHGlobal.currentActiveActivity target this screen.
		WHGlobal.lastActiveClass = DocImageViewerAty.class;
		WHGlobal.currentActiveActivity = this;
		 getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		 
			String sdCardPath = Environment.getExternalStorageDirectory().getPath();
			String cacheFolderPath = sdCardPath+"/"+WHExplorerAty.winfoxExplorerCacheFold;
			thumbnailPath = cacheFolderPath+"/thumbnailCache/";
		
		myDocImgViewAty = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
			// Borrowed from the explorer activity, so WHExplorerAty.explorerAty must be non-null
			// here.
			this.privateChannel = WHExplorerAty.explorerAty.privateChannel;
			setContentView(R.layout.docimageviewer);
			remoteControlBtn = (Button)findViewById(R.id.docViewRemoteControlbtn);
			
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			// The intent must carry extras; the page to open defaults to 0.
			int position = bundle.getInt("imageItemPosition",0);
			// When false, the end of onCreate asks the remote player to go to the shown page.
			boolean fromSynchronizePPTResponseFlg = bundle.getBoolean("fromSynchronizePPTResponseFlg");
			
			itemIndexGridView = (GridView)findViewById(R.id.docImageViewerBottomIndexView);
			itemIndexGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Stamping the tap time makes onPageSelected treat the change as
								// manual (within 500 ms) and always forward it to the remote
								// player.
								changePageByHandTime = System.currentTimeMillis();
								viewPager.setCurrentItem(position);
								myDocIndexViewAdappter.notifyDataSetChanged();
							}});
			
			docItemsScrollView =(HorizontalScrollView)findViewById(R.id.docItemsScrollView);
			
			handler.sendEmptyMessage(0);
	    viewPager = (MyDocImageViewPager)findViewById(R.id.browseviewpager);  
	    docViewAdapter = new DocImageViewAdapter();
	    browseOnPageChangeListener = new BrowseOnPageChangeListener();
	    viewPager.setAdapter(docViewAdapter);
	    viewPager.setOnPageChangeListener(browseOnPageChangeListener); 
	    // The listener is attached first so the initial selection goes through onPageSelected when
	    // the pager reports it.
	    viewPager.setCurrentItem(position);  
	    // Set directly so getDocResPath has the right page even if no onPageSelected callback has
	    // run yet.
	    browseOnPageChangeListener.pageNum = position;
	    Button browsebackbtn = (Button)this.findViewById(R.id.imageViewBackbtn);

	  //这个按钮用于切换模式
	    switchModebtn = (ImageButton)this.findViewById(R.id.switchDocviewModebtn);
	    // The mode lives in WHGlobal, so the icon reflects the mode left by any earlier viewer.
	    RefreshSwitchMode();
	    
	    switchModebtn.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					// Cycles mode 0 to 2 to 1 to 0; swiping is enabled only in mode 0, and any
					// mode value other than 0 or 2 falls back to 0.
					if( WHGlobal.current_touch_mode_for_doc_image_viewer == 0)
					{
						viewPager.setEnabled(false);
						WHGlobal.current_touch_mode_for_doc_image_viewer = 2;
						// Entering modes 0 and 2 sends argument 1; entering mode 1 sends argument
						// 2.
						WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2010, 1);
					}
					else if( WHGlobal.current_touch_mode_for_doc_image_viewer == 2)
					{
						viewPager.setEnabled(false);
						WHGlobal.current_touch_mode_for_doc_image_viewer = 1;
						WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2010, 2);
					}
					else
					{
						viewPager.setEnabled(true); //可以ViewPager翻页
						WHGlobal.current_touch_mode_for_doc_image_viewer = 0;
						WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2010, 1);
					}
					
					RefreshSwitchMode();
				}
				
		    });
	    
			remoteControlBtn.setOnClickListener(new View.OnClickListener() 
			    {
					@Override
					public void onClick(View view) 
					{
						remotePopAwindow(view);
					}
					
			    });
	    
			//点击事件
			browsebackbtn.setOnClickListener(new View.OnClickListener() 
			    {
					@Override
					public void onClick(View view) 
					{
						// exitFlg stops server polling and stop() ends the download loop before
						// returning to the explorer.
						exitFlg = true;
						stop();
						 finish();
						 WHExplorerAty.explorerAty.myGoBack();
					}
			    });
			// Pages instantiated before this point have already queued their tasks; they wait in
			// the list until the thread takes them.
			start();
			
			// Runs on the UI thread after onCreate returns; it builds the thumbnail strip and only
			// then starts the server polling.
			handler.post(DocItemIndexRefresh);
			
			if( fromSynchronizePPTResponseFlg == false )
				WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2009, 0); //手动定位到文档页面
	}

	/** Ends the download loop, waking the thread if it waits for a task. */
	void stop()
	{
		// The flag is set before the notify so a thread woken from wait sees it and leaves its
		// loop; a download in progress breaks off after its current chunk.
		stopFlg = true;
		synchronized (taskLock)
		{
			taskLock.notifyAll();
		}
	}

	public void start() 
	{
		// Creates a thread only when none exists; myDownloadThread is not reset in this class.
		if(myDownloadThread == null)
		{
			stopFlg = false;
			myDownloadThread = new DownloadThread();
			myDownloadThread.start();
		}
	}
	
	/**
	 * Chooses the decode sample size from the bounds in options alone: 2 when the image has at
	 * least 1.92 million pixels, else 1. Example: 1920x1080 gives 2,073,600 pixels and returns 2,
	 * halving each side; 1280x720 gives 921,600 and returns 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels)
	{
		 		double w = options.outWidth;  
				double h = options.outHeight;   
				int initialSize = 1;  
				if(w * h < 1.92E06)
				{
					initialSize = 1;
				}
				else
				{
					initialSize = 2;
				}
				return initialSize;
	}
	
	/**
	 * Drops pending tasks only; a download already taken by the thread runs on.
	 */
	public void removeAllTask()
	{
		resAcclock.lock();
		downloadTask.clear();
		resAcclock.unlock();
	}
	
	/**
	 * Enqueues under resAcclock, then notifies while holding taskLock, which is what lets the
	 * waiting check in DownloadThread.run see either the new task or this notify.
	 */
	public void putTask(WHExplorerItem myItem,ImageView imageView)
	{
		resAcclock.lock();
		DownloadTaskItem tt = new DownloadTaskItem(myItem,imageView);
		downloadTask.push(tt);
		resAcclock.unlock();
		
		synchronized (taskLock) 
		{
			taskLock.notifyAll();
      }
	}
	
	//执行真正的下载动作
	 void download(DownloadTaskItem tt) 
	{
		 // Each task writes the remote file to the cache folder, stamps it with the remote
		 // modification time, then hands the path to the page view.
		 if( !mExternalStorageWriteable )
			 return;

		String filename = tt.mItem.GetCacheFileName();
		
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String folderPath = sdCardPath+"/"+WHExplorerAty.winfoxExplorerCacheFold;
			 // mkdir creates only the last folder level, so external storage itself must already
			 // exist.
			 File rootFolder = new File(folderPath);
			 if( rootFolder.exists() == false )
				 rootFolder.mkdir();
			 
			 File rootFolder1 = new File(folderPath);
			 if( !rootFolder1.exists() )
				 rootFolder1.mkdir();

			String filepath = folderPath+"/"+ filename;

		FileOutputStream fileHandle = null;
		try 
		{
			// false opens for overwrite, so an earlier partial copy at the same path is replaced.
			fileHandle = new FileOutputStream(filepath, false);
		} catch (FileNotFoundException e) {
			return;
		}catch (Exception e) 
		{
			e.printStackTrace();
			return ;
		}
		 SmbFile file = tt.mItem.smbItem;
		 
		 BufferedInputStream in = null;
		 boolean rt = false;
		 // Only these three exceptions leave rt false; any other exception escapes to
		 // DownloadThread.run, whose catch ends the download loop.
		 try 
		 {
       		 in = new BufferedInputStream(new SmbFileInputStream(file));
       		 rt = true;
		 } catch (UnknownHostException e) {
		 } catch (MalformedURLException e) {
		 } catch (SmbException e) {
		 }

		// Leaving early on an open failure or a pending stop still closes the output stream.
		if( !rt || this.stopFlg == true )
			{
				closeStreams(in, fileHandle);
				return; 
		
			}
						//保存本地
						byte[] buffer = new byte[BUFFER_SIZE];
						int count = 0;
						try {
		    	  	 // stopFlg is checked after each write, so stop() takes effect within one
		    	  	 // 4096-byte chunk.
		    	  	 while ((count = in.read(buffer,0,BUFFER_SIZE)) != -1) 
		    	  	 {
		    	  		 fileHandle.write(buffer, 0, count);
		    	  		 if ( this.stopFlg == true )
			      	         break;
		    	         }
		    	  	 
		    	  	 in.close();

		    	  	 try
		    	  	 {
		    	  		 fileHandle.close();
		    	  	 } catch (IOException e) {
		    	  	}
		    	  	 
		    	  	 
		    	  	 // After a stop the partial file is deleted so no incomplete copy stays at the
		    	  	 // cache path.
		    	  	 if(this.stopFlg)
		    	  	 {
		    	  		 File deleteFile = new File(filepath);
		    	  		 deleteFile.delete();
		    	  		 return;
		    	  	 }
		    	  	 
		    	  	 File myFile = new File(filepath);

		    	  	 //为了保证保存为文件的创建时间和原文件保持一致，需要修改文件时间戳
		    	  	 long smbFileLastmodiedTimeLong = tt.mItem.smbItem.getLastModified();
		    	  	 boolean setTimeStampRet = myFile.setLastModified(smbFileLastmodiedTimeLong);
		    	  	
		    	  	 // If the timestamp cannot be set, the file is renamed to carry it instead:
		    	  	 // with a remote time of 12345, ".../page1.jpg" becomes
		    	  	 // ".../page1.jpg_cache_12345.jpg"; a name with no dot gets no extension.
		    	  	 // filepath takes the new name whether or not the rename succeeds.
		    	  	 if( setTimeStampRet == false )
		    	  	 {
		    	  		//如果修改文件时间戳失败，我们使用修改文件名的方式来解决本地化缓存的时候对原文件时间戳的依赖性
		    	  		 
		    	  		 //将原文件存盘名改掉，然后在(原文件名_timestamp.后缀)的样式
    	  			 String fileName = myFile.getName();
    	  			int dotPos = fileName.lastIndexOf('.');
    	  			 String fileExtName = "";
    	  			 if( dotPos >= 0 )
    	  				 fileExtName = fileName.substring(dotPos);
    	  			 String newTimeStampFileName = filepath+"_cache_"+Long.toString(smbFileLastmodiedTimeLong)+fileExtName;
    	  			 File myTimeStampFile = new File(newTimeStampFileName);
    	  			 filepath = newTimeStampFileName;

    	  			 boolean renameRet = myFile.renameTo(myTimeStampFile);
    	  			 if( !renameRet )
    	  			 {
    	  				Utils.showToastOnUiThread(WHGlobal.currentActiveActivity, "修改文件时间失败 ! ", Toast.LENGTH_LONG);
    	  			 }
		    	  	 }
		    	  	 
		    	  	// The view is only updated on success; after an I/O error it keeps the loading
		    	  	// image set in instantiateItem.
		    	  	RefreshImageView(tt.myImageView,filepath);
				}
				catch (SmbException e) 
				{
		   	    	  	 String str = "资源IO异常！"+"msg="+e.getMessage();
		   	    	  	 
				} catch (IOException e) 
				{
				}
				// Reached after the copy loop or after a caught I/O error, so streams opened
				// before an exception are closed.
				closeStreams(in, fileHandle);

	}

	private void closeStreams(BufferedInputStream in, FileOutputStream out)
	{
		try { if( in != null ) in.close(); } catch (IOException e) { }
		try { if( out != null ) out.close(); } catch (IOException e) { }
	}
	
	/**
	 * Pairs a remote item with the page view that must show it once downloaded.
	 */
	class DownloadTaskItem
	{
		DownloadTaskItem(WHExplorerItem myItem,ImageView imageView)
		{
			mItem = myItem;
			myImageView = imageView;
		}
		ImageView myImageView;
		public WHExplorerItem mItem;
	}
	 
	  private class DownloadThread extends Thread
	  {
			public Handler mHandler;
			@Override
			public void run() 
			{
				try
				{
					// Each pass takes at most one task from the head of the queue; with none, it
					// waits on taskLock.
					while(!stopFlg)
		      		{
			      		 DownloadTaskItem tt = null;

		    			 resAcclock.lock();
		    			 
		    			 if( downloadTask.size() > 0 )
		    			 {
		    				 tt = downloadTask.pop();
		    			 }

		    			 resAcclock.unlock();
			      		 if( tt == null )
			      		 {
			   	          // The queue and stopFlg are checked again while holding taskLock; since
			   	          // putTask and stop() notify while holding it too, a notify issued
			   	          // between the pop attempt and wait cannot be missed.
			   	          synchronized (taskLock) 
			   	          {
			   	              resAcclock.lock();
			   	              boolean queueEmpty = downloadTask.size() == 0;
			   	              resAcclock.unlock();
			   	              if( queueEmpty && !stopFlg )
			   	                  taskLock.wait();   //如果下载队列没有任务则等待
			   	          }
			      		 }
			      		 else
			      		 {
			      			 // The transfer runs outside both locks, so putTask and removeAllTask
			      			 // are not blocked during a download.
			      			 download(tt);
			      		 }			      			
		      		 } 
				}
				catch(Exception ioexception)
		        {
					ioexception.getMessage();
		        }
			}

	  }

  
  public void RefreshImageView(final ImageView myImageView,final String filepath)
  {
	  // Each call posts its own view and path; the shared fields are set just before
	  // myRefreshImageView reads them on the UI thread.
	  handler.post(new Runnable() {
		  @Override
		  public void run() {
			  cachedImageView = myImageView;
			  cachedImageFilePath = filepath;
			  myRefreshImageView.run();
		  }
	  });
  }
  
  /**
   * Mode 1 and mode 0 each have their own icon; every other value shows the cursor icon.
   */
  void RefreshSwitchMode()
  {
	    if( WHGlobal.current_touch_mode_for_doc_image_viewer == 1 )
	    {
	       switchModebtn.setImageResource(R.drawable.editormodeimage);
	    }
	    else if( WHGlobal.current_touch_mode_for_doc_image_viewer == 0)
	    {
	    	switchModebtn.setImageResource(R.drawable.editormodedrag);
	    }
	    else
	    {
	    	switchModebtn.setImageResource(R.drawable.editormodecursor);
	    }
  }
  
  /**
   * Entries appear in list order; listClickListener switches on itemID rather than position, so
   * reordering entries does not change what they do.
   */
  public ArrayList<PopMenuItemData> CreateRemoteControlMenuData()
  {
	  ArrayList<PopMenuItemData> myItems = new ArrayList<PopMenuItemData>();
	  myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_OPEN,getString(R.string.remoteControlPPTMenuOpen)));

	  myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_RUN,getString(R.string.remoteControlPPTMenuPlay)));
	  
	  myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_CLOSE,getString(R.string.remoteControlPPTMenuClose)));

	  myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_STOP_RUNNING,getString(R.string.remoteControlPPTMenuStopRunning)));
	  
	  myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_RED_CURSOR,getString(R.string.remoteControlRedCursor)));

	  myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_DEFAULT_CUROSR,getString(R.string.remoteControlDefaultCursor)));

	  return myItems;
  }


  /**
   * Derives the remote document path from the parent folder of the current page's item. Example:
   * "docs\talk_pptx_aiddemo" is cut before "_aiddemo" to "docs\talk_pptx", then its last
   * underscore becomes a dot, giving "docs\talk.pptx". Paths without the tag, or with it at index
   * 0, are returned unchanged; the part before the tag must contain an underscore.
   */
  String getDocResPath()
  {
	  ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty.getImageItemsList();
    	WHExplorerItem item = imageItemList.get(this.browseOnPageChangeListener.pageNum);
    	
		String tagStr = "_aiddemo";
		String docPath = item.GetParent(1).resPath;
		int tagPos = docPath.indexOf(tagStr);
		if( tagPos > 0 )
		{
			docPath = docPath.substring(0,tagPos);
			
			int tempPos = docPath.lastIndexOf("_");
			docPath = docPath.substring(0,tempPos)+"."+docPath.substring(tempPos+1);
		}
		return docPath;
  }

  /**
   * Toggles the menu popup; onDismiss clears the flag, so a dismissed popup opens again on the
   * next call.
   */
  public void changRemoteControlPopState(View v) {
	  isOpenPop_RemoteControl = !isOpenPop_RemoteControl;
      if (isOpenPop_RemoteControl) {
          remotePopAwindow(v);
      } 
      else 
      {
          if (myRemoteControlPopupWindow != null) 
          {
              myRemoteControlPopupWindow.dismiss();
              myRemoteControlPopupWindow = null;
          }
      }
  }
  
  AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() 
  {
      //ListView 中某项被选中后的逻辑
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
      {
    	  // The popup is dismissed before the command goes out, whatever item was chosen.
    	  PopMenuItemData itemData = (PopMenuItemData)parent.getItemAtPosition(position);
    	  if( myRemoteControlPopupWindow != null)
    		  myRemoteControlPopupWindow.dismiss();
    	  
    	  switch( itemData.itemID)
    	  {
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_OPEN:
	    	{
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2001, 0);
	    	}
	    	break;
	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_CLOSE:
	    	{
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2015, 0);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_RUN:
	    	{
	    		// Sends the page index that onPageSelected last stored on the pager.
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2003, DocImageViewerAty.this.viewPager.currentPageIndex);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_STOP_RUNNING:
	    	{
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2004, 0);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_SET_PEN_COLOR:
	    	{
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2011, 0);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_SET_POINTER_TYPE:
	    	{
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2010, 0);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_CLEAR_ALL_PAINT:
	    	{
	    		WHSMBMgr.DocDemoRemoteControlByPrivateChannel(getDocResPath(),2013, 0);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_RED_CURSOR:
	    	{
	    		// The cursor items go straight to the private channel instead of through WHSMBMgr.
	    		privateChannel.setCursor(1);
	    	}
	    	break;
	    	
	    	case DocImageViewerAty.REMOTE_CONTROL_MENU_ID_DEFAULT_CUROSR:
	    	{
	    		privateChannel.setCursor(0);
	    	}
	    	break;
    	  } 
      }
  };
  
  /**
   * Builds a new popup on every call; the field keeps only the latest one.
   */
  private void remotePopAwindow(View parent) 
  {
	      //获取LayoutInflater实例
	      LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      View v = mLayoutInflater.inflate(R.layout.popmenu, null);
	      ListView myRemoteControlPopList = (ListView)v.findViewById(R.id.popmenu_list);
	      ArrayList<PopMenuItemData> itemDataArray = CreateRemoteControlMenuData();
	      MyListItemAdapter adapter = new MyListItemAdapter(this, itemDataArray);
	      myRemoteControlPopList.setAdapter(adapter);
	      myRemoteControlPopList.setItemsCanFocus(false);
	      myRemoteControlPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	      myRemoteControlPopList.setOnItemClickListener(listClickListener);
	      
	      // 44 dp per row, so six items give a 264 dp tall popup; the width is a fixed 120 dp.
	      int y = DensityUtil.dip2px(itemDataArray.size()*44);
	      int x = DensityUtil.dip2px(105+15);//120是popupwindow的宽度，，，自己需要修改
	      myRemoteControlPopupWindow=new PopupWindow(v, x, y);
	      Drawable bkColor = this.getResources().getDrawable(android.R.color.transparent);
	      myRemoteControlPopupWindow.setBackgroundDrawable(bkColor);
	      myRemoteControlPopupWindow.setFocusable(true);
	      myRemoteControlPopupWindow.setOutsideTouchable(false);
	      myRemoteControlPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

	          @Override
	          public void onDismiss() {
	              isOpenPop_RemoteControl = false;
	          }
	      });
	      myRemoteControlPopupWindow.update();

	      int offsetY = parent.getHeight();
	      // Placed 100 px from the left and raised from the bottom edge by the anchor's height.
	      myRemoteControlPopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.BOTTOM, 100, offsetY);
	  }
  
  
  /**
   * Created on the UI thread with the no-argument constructor, so posts from the download thread
   * and server replies run on the UI thread.
   */
  private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			postDelayed(new layoutRunnable(), 3000);
			super.handleMessage(msg);
		}
  };

  Runnable queryFromServerRunnable = new Runnable()
  {
         @Override
         public void run() 
         {
        		// Sends one query, then reschedules itself; a thrown exception skips the
        		// reschedule and ends the polling.
        		if( exitFlg == false)
        		{
        			// No warning before the first reply, since the time stays 0 until
        			// refreshPlayInfo runs; afterwards silence of more than 5000 ms warns, limited
        			// by ShowMessage to once per 5 s.
        			if( lastInfoFromServerTime > 0)
        			{
	        			long currentTime = System.currentTimeMillis();
	        			if( currentTime - lastInfoFromServerTime > 5000 )
	        			{
	        				ShowMessage("与远程PPT播放器失去通讯，检查PPT是否打开以及客户端是否运行！");
	        			}
        			}
        			try
        			{
        				privateChannel.QueryCurrentPlayingPPTInfo(0);
        				handler.postDelayed(this, QUERY_TIME);
        			}
        			catch(Exception e)
        			{
        				e.printStackTrace();
        				System.out.println("exception...");
        			}
        		}

          }
  };
  
  
	public void refreshIndexItemIcon(final WHExplorerItem originalItem,final WHExplorerItem item,final int docIndex)
	{
		// Same hand-over as RefreshImageView: each call sets the three fields just before
		// myRefreshIndexItemIcon runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cacheIndexIconItem = item;
				cacheDocItem = originalItem;
				cacheDocIndex = docIndex;
				myRefreshIndexItemIcon.run();
			}
		});
	}
  
  private Runnable myRefreshIndexItemIcon = new Runnable()
  {
         @Override
         public void run() 
         {
        	 try
         	{
		 			// Decodes the page's thumbnail file at full size; a missing file or
		 			// out-of-memory leaves bm null and the strip unchanged.
		 			BitmapFactory.Options options=new BitmapFactory.Options();
		 			options.inSampleSize = 1;
		 				Bitmap bm = null;
		 				try
		 				{
		 					bm = BitmapFactory.decodeFile( thumbnailPath+cacheDocItem.GetCacheFileName()+"_Thumbnailjpg",
		 							options);
		 				}
		 				catch(OutOfMemoryError er)
		 				{
		 					
		 				}
		 			if( bm != null )
		 			{
		 				// myDocIndexViewAdappter is created in DocItemIndexRefresh; a call before
		 				// that throws and is swallowed by the outer catch.
		 				myDocIndexViewAdappter.RefreshItemImage(cacheIndexIconItem,bm,cacheDocIndex);
		 				myDocIndexViewAdappter.notifyDataSetChanged();
		 			}
         	}
         	catch(Exception e)
         	{
         	}
          }
  };
  
	  private Runnable DocItemIndexRefresh = new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  // Pairs each thumbnail with its image item through the explorer's hashtable; an
			  // unmapped thumbnail gets a null image item.
			  ArrayList<WHExplorerItem> thumbnailArrayList = WHExplorerAty.explorerAty.getThumbnailArrayList();
			  
		        ArrayList<DocIndexItem> docIndexItemArr = new ArrayList<DocIndexItem>();
		        Hashtable<WHExplorerItem,WHExplorerItem> itemHashtable = WHExplorerAty.explorerAty.getExplorerItemByThumbnailItem();
		        for( int i = 0 ; i < thumbnailArrayList.size(); i++ )
		        {
		        	WHExplorerItem thumbnailItem = thumbnailArrayList.get(i);
		        	WHExplorerItem imageItem = itemHashtable.get(thumbnailItem);
		        	DocIndexItem di = new DocIndexItem(imageItem,thumbnailItem);
		        	docIndexItemArr.add(di);
		        }
		        
		        int size = thumbnailArrayList.size();

		        // One column per thumbnail keeps the grid a single row that the horizontal scroll
		        // view pans.
		        itemIndexGridView.setNumColumns(size);
		        
		        myDocIndexViewAdappter = new DocIndexViewAdappter(DocImageViewerAty.this,docIndexItemArr);
		        itemIndexGridView.setAdapter(myDocIndexViewAdappter);    

				//此处相当于设置了三个宽，gridview的layout_width，每列的宽度 width,还有imageview的layout_width
				float density = getResources().getDisplayMetrics().density;
				// At density 2 with 10 thumbnails: total width 2040 px, columns 200 px, height 140
				// px; each column keeps 2 dp of the 102 dp slot free because spacing is 0.
				int  allWidth  = (int)(size*102*density);
				int columnWidth = (int)(100*density);

				int windowHeight = (int)(70*density);//此处必须设置高度
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,windowHeight);
				itemIndexGridView.setLayoutParams(params);
				itemIndexGridView.setColumnWidth(columnWidth);
				itemIndexGridView.setHorizontalSpacing(0);
				itemIndexGridView.setStretchMode(GridView.NO_STRETCH);
				
	    		// Polling begins only once the strip exists, so replies that touch
	    		// myDocIndexViewAdappter find it set.
	    		handler.postDelayed(queryFromServerRunnable, QUERY_TIME);
	    		
        }
	  };
	
    private Runnable myRefreshImageView= new Runnable()
    {
           @Override
           public void run() 
           {
        		try
        		{
        			BitmapFactory.Options options=new BitmapFactory.Options();
        			BitmapFactory.Options opts = new BitmapFactory.Options();
        			// A bounds-only decode reads the size without allocating pixels, feeding
        			// computeSampleSize before the real decode.
        			opts.inJustDecodeBounds = true;
        		    BitmapFactory.decodeFile(cachedImageFilePath, opts);

        		    options.inSampleSize = computeSampleSize(opts, -1, 800*1024);

        			Bitmap bm = BitmapFactory.decodeFile(cachedImageFilePath,options);
        			MyMatrixImageView myTempImageView = (MyMatrixImageView)cachedImageView;
        			// The bitmap is set before ini and center, which take its size; a failed
        			// decode gives null, and the getWidth call throws into the Exception catch
        			// that shows a toast.
        			myTempImageView.setMyImageBitmap(bm);
   	          		 ((MyMatrixImageView)cachedImageView).ini(bm.getWidth(),
   		            				bm.getHeight());
   	          		 ((MyMatrixImageView)cachedImageView).center(true,true);
        		}
        		catch(Exception e)
        		{
          		  Toast.makeText(WHGlobal.currentActiveActivity, "图片处理异常！", Toast.LENGTH_SHORT).show();
        		}
        		catch(OutOfMemoryError e)
        		{
         		  System.gc();
        		  Toast.makeText(WHGlobal.currentActiveActivity, "图片太大，内存不够啦！", Toast.LENGTH_SHORT).show();
        		}		
            }
      };
  
	/**
	 * Adapter for the remote-control menu rows; getItemId returns the menu id, and getView
	 * inflates a fresh row on every call.
	 */
	private class MyListItemAdapter extends BaseAdapter 
    {
        private Context context;                         // 运行上下文
        private ArrayList<PopMenuItemData> menuItemArray; //资源列表
       
        public MyListItemAdapter (Context c,ArrayList<PopMenuItemData> itemArray) 
        {
            context = c;
            menuItemArray = itemArray;
        }
       
        @Override
        public int getCount() {
        	return menuItemArray.size();
        }
       
        @Override
        public Object getItem(int position) {

            PopMenuItemData itemData = menuItemArray.get(position);

            return itemData;
        }
       
        @Override
        public long getItemId(int position) {

            PopMenuItemData itemData =  menuItemArray.get(position);

            return itemData.itemID;
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            PopMenuItemData itemData = menuItemArray.get(position);
            
            //动态生成列表项
            View view = LayoutInflater.from(context).inflate(R.layout.popmenu_list_item, null);
            TextView itemTitle = (TextView)view.findViewById(R.id.popMenuItemTitle);
            itemTitle.setText(itemData.itemTitle);
            return view;
        }
    };
  
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
       // Stops polling and downloads like the back button; finishing is left to the default
       // back-key handling in super.onKeyDown.
       if (keyCode == KeyEvent.KEYCODE_BACK) 
       {
    	   exitFlg = true;
    	   stop();
    	   WHExplorerAty.explorerAty.myGoBack();
       }
	   return super.onKeyDown(keyCode, event);
   }
   
   
   public int GetCurrentItemIndex()
   {
	   return this.viewPager.getCurrentItem();
   }
   

   class layoutRunnable implements Runnable {
		@Override
		public void run() {
		}
  }

	/**
	 * Only re-registers as active; the new intent's extras are ignored, so the page does not
	 * change.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		WHGlobal.lastActiveClass = DocImageViewerAty.class;
		WHGlobal.currentActiveActivity = this;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		WHGlobal.currentActiveActivity = this;
		WHGlobal.lastActiveClass = DocImageViewerAty.class;
	}
  
    /**
     * Forwards a tap to the remote player with the current document path and always returns true.
     */
    public boolean myOnSingleTapConfirmed(MotionEvent e)
    {
    	privateChannel.DocDemoRemoteControl(2005,getDocResPath(), 0);
    	return true;
    }
    
    public boolean myOnDoubleTap(MotionEvent e)
    {
    	privateChannel.DocDemoRemoteControl(2006,getDocResPath(), 0);
    	return true;
    }
    
	class DocImageViewAdapter extends PagerAdapter
	{
		
		// 获得页卡数
		@Override
		public int getCount() 
		{
        	 // Read from the explorer's list on each call, so the page count follows that list.
        	 ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty.getImageItemsList();

             return imageItemList.size();
		}

		  @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == ((ImageView) object);  
	    } 
		  
		  /**
		   * Returning POSITION_NONE makes every notifyDataSetChanged recreate all pages.
		   */
		  @Override
		  public int getItemPosition(Object object)
		  {
			  //防止notifyDataSetChanged()方法无法刷新ViewPager数据
			  return POSITION_NONE;
		  }
		  
		  public void releaseImageViewResouce(ImageView imageView)
		  {
		       if(imageView != null)
		       {
		             Drawable drawable = imageView.getDrawable();
		             if(drawable != null && drawable instanceof BitmapDrawable)
		             {
		                 BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		                 Bitmap bitmap = bitmapDrawable.getBitmap();
		                 if(bitmap != null && !bitmap.isRecycled())
		                 {
		                	 bitmap.recycle();
		                 } 
		             }
		       }
		  }

		  @Override  
	    public void destroyItem(View container, int position, Object object)
		  {
			 // Recycles the view's own bitmap, removes the view, then recycles the drawable's
			 // bitmap unless it is already recycled.
			 MyMatrixImageView myImageView = (MyMatrixImageView)object;
			 try
			 {
			 if( myImageView.myBitmap != null )
				 myImageView.myBitmap.recycle();
			 }
			 catch(NullPointerException e)
			 {
				 
			 }
	         ((ViewPager)container).removeView((ImageView)object);  
	         releaseImageViewResouce((ImageView) object);
	    }  
		
		@Override
		public void startUpdate(View container) { }
		
		//view:容器,position:每个滑动的图片的位置 
		
		@Override  
	    public Object instantiateItem(View container, int position) 
		{  
        	// Each page view is recorded in imageViewIndexMap so onPageSelected can recenter it.
        	MyMatrixImageView imageView = new MyMatrixImageView(DocImageViewerAty.this,
        			1);  
            
        	imageViewIndexMap.put(position, imageView);
        	Bitmap bitmap;
        	 ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty.getImageItemsList();
        	WHExplorerItem item = imageItemList.get(position);
        	 item.GetCachedFilePath();
             // With no cached copy the page shows the loading image and queues a download that
             // later replaces it through RefreshImageView.
             if(!item.CachedFileExisted())
             {
        	            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loadingimage);
        	            putTask(item,imageView);
             }
             else
             {
        	            String imagePath = item.GetCachedFilePath();
        	 			BitmapFactory.Options options=new BitmapFactory.Options();
        				BitmapFactory.Options opts = new BitmapFactory.Options();
        				opts.inJustDecodeBounds = true;
        				BitmapFactory.decodeFile(imagePath, opts);
        				options.inSampleSize = computeSampleSize(opts, -1, 800*1024);
        				try
        				{
        					bitmap = BitmapFactory.decodeFile(imagePath,options);

        				}
        				catch(Exception e)
        				{
        					Toast.makeText(WHGlobal.currentActiveActivity, "图片处理异常！", Toast.LENGTH_SHORT).show();
        					// On a decode failure no view is added for this page and the method
        					// returns null.
        					return null;
        				}
        				catch(OutOfMemoryError e)
        				{
       					  System.gc();
       					 Toast.makeText(WHGlobal.currentActiveActivity, "图片太大，内存不够啦！", Toast.LENGTH_SHORT).show();
       					  return null;
        				}
             }
  		    imageView.pageIndex = position;
            //设置imageView图片  
            imageView.setScaleType(ImageView.ScaleType.CENTER);   
            imageView.SetRemoteImagePath(item.resPath);
            imageView.setMyImageBitmap(bitmap);
            
            imageView.setPadding(5, 0, 5, 0);
            
            imageView.setScaleType(ImageView.ScaleType.MATRIX);


            
            imageView.setOnClickListener(new View.OnClickListener() {  
          
                @Override  
                public void onClick(View v) 
                {
            		handler.removeCallbacksAndMessages(null);
            		handler.sendEmptyMessage(0);
                } 
            });  
            
            // ini takes the bitmap's size for the view's matrix; it is skipped when no bitmap was
            // decoded.
            if( bitmap != null )
            {
            	 imageView.ini(bitmap.getWidth(),
            				bitmap.getHeight());
            }
            				 ((ViewPager)container).addView(imageView, 0);  
            				 imageView.center(true,true);
            
            return imageView;  
	    }  
		
		@Override  
	    public void restoreState(Parcelable p, ClassLoader loader) {  
		} 
		
		@Override
		public void finishUpdate(View container) {  
      }

		@Override
		public Parcelable saveState() { return null; }

		public void deletePage(int position) {   
		}

	}  

	class BrowseOnPageChangeListener implements ViewPager.OnPageChangeListener 
	{
		/**
		 * The page getDocResPath and the menu commands act on; set on every selection and once in
		 * onCreate.
		 */
		public int pageNum;
		public void onPageScrollStateChanged(int state) 
		{
			// Marks on the pager that the user began dragging.
			if (state == MyDocImageViewPager.SCROLL_STATE_DRAGGING) 
			{
				viewPager.isPageScrolled = true;
			}
		}
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) 
		{
			pageNum = position;
			
            MyMatrixImageView myTempView = imageViewIndexMap.get(pageNum);
            if( myTempView != null )
            {
            	 myTempView.center(true, true);
            	 myTempView.MyInvalidate();
            }
    		viewPager.currentPageIndex = pageNum;
    		
        	ArrayList<WHExplorerItem> imageItemList=WHExplorerAty.explorerAty.getImageItemsList();
        	WHExplorerItem item = imageItemList.get(pageNum);
        	// Title suffix is 1-based, e.g. page index 2 of 7 shows "(3/7)".
        	String indexStr = String.format("    (%d/%d)",this.pageNum+1,imageItemList.size());
        	DocImageViewerAty.this.setTitle(item.title+indexStr);
            	//取得文档号
            	String tagStr = "_aiddemo";
            	String docPath = item.GetParent(1).resPath;
            	int tagPos = docPath.indexOf(tagStr);
            	// Remote sync runs only for pages whose parent path contains the tag.
            	if( tagPos > 0 )
            	{
            		docPath = docPath.substring(0,tagPos);
            		
            		String pptDocResPath = getDocResPath();
					int fileNamePos = pptDocResPath.lastIndexOf("\\");
					// The title is the part after the last backslash; replies naming another file
					// are then rejected in refreshPlayInfo.
					currentPlayingDocTitle = pptDocResPath.substring(fileNamePos+1);
					
            		// A manual change within 500 ms is always sent; otherwise the page is sent
            		// only if the server has not moved the pager in the last second, so server
            		// moves are not echoed back. Example: a server move at t=0 followed by this
            		// call at t=10 ms sends nothing.
            		if( System.currentTimeMillis() - changePageByHandTime < 500 )
            		{
            			WHSMBMgr.DocDemoRemoteControlByPrivateChannel(pptDocResPath,2009, pageNum);
            		}
            		else if( lastPageRefreshTimeFromServer <= 0 ||
            				System.currentTimeMillis() - lastPageRefreshTimeFromServer >= 1000 )
            		{
            			WHSMBMgr.DocDemoRemoteControlByPrivateChannel(pptDocResPath,2009, pageNum);
                	}	
            	}
            	
        		// Blocks server-driven page moves in myRefreshPlayInfo for the next 2000 ms.
        		lastPageSelectedTime = System.currentTimeMillis();
        		
        	itemIndexGridView.setSelection(pageNum);
	        if( myDocIndexViewAdappter != null )
	        	myDocIndexViewAdappter.notifyDataSetChanged();

        	View child = itemIndexGridView. getChildAt(pageNum);
        	// Null when the grid has no laid-out child at that index; the strip is then not
        	// scrolled.
        	if( child == null )
        		return;
			int itemCeneter = child.getLeft()+child.getMeasuredWidth()/2;
			
 			WindowManager wm = getWindowManager();
 			int screenWidth = wm.getDefaultDisplay().getWidth();
 			// Centres the thumbnail on screen: a child at left 600 and 200 wide has centre 700,
 			// and on a 1080 px screen the scroll offset is 160.
 			int offset = itemCeneter-screenWidth/2;
 			
 			docItemsScrollView.scrollTo(offset,50);
 			
		}
	}
	
public void ShowMessage(String msg)
{

    // A message within 5000 ms of the last shown one is dropped, not queued.
    if( System.currentTimeMillis() - lastMessageTime < 5000 )
    	return;
    
    lastMessageTime = System.currentTimeMillis();
    
    // Stored in a field and shown by myShowSysMsg on the UI thread, so callers may be on any
    // thread.
    cachedMsg = msg;
	handler.post(myShowSysMsg);
}

private Runnable myShowSysMsg = new Runnable() {
	
	@Override
	public void run() 
	{	
		Toast.makeText(WHGlobal.currentActiveActivity,cachedMsg, Toast.LENGTH_SHORT).show();
	}
};

String cachedMsg = "";
int currentPageIndexFromResponse = 0;

private Runnable myRefreshPlayInfo= new Runnable()
{
       @Override
       public void run() 
       {
       	// Follows the server only when its page differs and the user has not selected a page in
       	// the last 2000 ms.
       	if( browseOnPageChangeListener.pageNum != currentPageIndexFromResponse &&
       			System.currentTimeMillis() - lastPageSelectedTime >= 2000 )
      	{
       		// Stamped before setCurrentItem, since the resulting onPageSelected compares against
       		// it to avoid sending this page back.
       		lastPageRefreshTimeFromServer = System.currentTimeMillis();
          viewPager.setCurrentItem(currentPageIndexFromResponse);
          itemIndexGridView.setSelection(currentPageIndexFromResponse);
          myDocIndexViewAdappter.notifyDataSetChanged();
         }	
         }
 };

public void refreshPlayInfo(String resPathStr,int state,int currentPageIndex,int bitProperty)
  {
	  // Stamped first, so even a reply that is rejected below counts as contact for the 5000 ms
	  // check.
	  lastInfoFromServerTime = System.currentTimeMillis();
	  
	  	String s = resPathStr;
		int pos = resPathStr.lastIndexOf("\\");
		if( pos > 0 )
			s = resPathStr.substring(pos+1);
		
		// Before any local title is known, replies for any document are accepted.
		if( !currentPlayingDocTitle.isEmpty() )
		{
			if( s.compareToIgnoreCase(currentPlayingDocTitle) != 0 )
			{
				this.ShowMessage("当前文档和远程文档不一致！");
				return;
			}
		}
  	  
	// The server page is 1-based: 0 and values above 6000 are ignored, and 5 becomes page index 4.
	if( currentPageIndex == 0 || currentPageIndex > 6000 )
		return;
	
  	currentPageIndexFromResponse = currentPageIndex - 1;

         handler.post(myRefreshPlayInfo);
 }
	
	/**
	 * One menu entry: the id listClickListener switches on and the text the row shows.
	 */
	class PopMenuItemData
	{
		public int itemID;
		public String itemTitle;
		
		PopMenuItemData(int myID,String myTitle)
		{
			itemID = myID;
			itemTitle = myTitle;
		}
	}

public void MyFinish(){
	// Setting exitFlg first ends the server polling before the activity finishes.
	exitFlg = true;
	finish();
}
  
}

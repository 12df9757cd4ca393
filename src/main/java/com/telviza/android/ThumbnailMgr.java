/*
 * Copies thumbnail images from SMB shares into a cache folder on external storage, one at a time
 * on a background thread, and then tells the screen that asked for the thumbnail to redraw that
 * item. putTask pushes each request onto the head of a list guarded by resAcclock and wakes the
 * worker through taskLock. The worker pops from the same head, so the newest request is served
 * first. start must run before any task is processed; stop sets stopFlg and wakes the worker, and
 * a copy that is running then ends and deletes its partial file.
 */
package com.telviza.android;

import android.os.Environment;
import android.os.Handler;

import com.telviza.android.docimageviewer.DocImageViewerAty;
import com.telviza.android.imagebrowser.ImgBrowserAty;
import com.telviza.smb.WHExplorerItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class ThumbnailMgr 
{
	
	ThumbnailFetchThread myThumbnailFetchThread=null;
	Object taskLock=new Object();
	/**
	 * Volatile so that the worker and the copy loop see a stop request without taking a lock.
	 */
	volatile boolean stopFlg=false;
	private final static int BUFFER_SIZE = 4 * 1024;	
	/**
	 * Holds the last instance built; the constructor sets it.
	 */
	public static ThumbnailMgr myThumbnailMgr=null;

	/**
	 * Values for taskFrom; download uses them to pick which screen's refresh method to call.
	 */
	public static final int TASK_FROM_EXLPOER_LIST_VIEW=1;
	public static final int TASK_FROM_DOC_INDEX_VIEW=2;
	public static final int TASK_FROM_IMAGE_INDEX_VIEW=3;
	
	
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	
	private Lock resAcclock=new ReentrantLock();

	public ThumbnailMgr()
	{		
		myThumbnailMgr=this;
	    mExternalStorageWriteable = true;
	}
	
	public void MyRelease()
	{
        stop();	
	}

	
	public void stop()
	{
		if(myThumbnailFetchThread!=null)
		{
			// The flag is set before the notify, so the woken worker's loop test sees it and the
			// thread exits.
			stopFlg=true;
			synchronized(taskLock)
			{
				taskLock.notifyAll();
			}
		}
	}
	
	public void start()
	{
		if(myThumbnailFetchThread==null)
		{
			stopFlg=false;
			myThumbnailFetchThread=new ThumbnailFetchThread();
			myThumbnailFetchThread.start();		
		}
	}

	LinkedList<ThumbnailTaskItem> thumbnailTask=new LinkedList<ThumbnailTaskItem>();
	
	public void removeAllTask()
	{
		resAcclock.lock();
		thumbnailTask.clear();
		resAcclock.unlock();
	}
		
	public void putTask(int from,WHExplorerItem thumbnailItem,WHExplorerItem originalItem,int params)
	{
		resAcclock.lock();
		ThumbnailTaskItem tt=new ThumbnailTaskItem(from,thumbnailItem,originalItem,params);
		// push adds at the head, and the worker's pop also takes from the head, so if task A and
		// then task B are queued, B downloads first.
		thumbnailTask.push(tt);
		resAcclock.unlock();
		// The notify comes after resAcclock is released; taskLock is used only for waiting and
		// waking.
		synchronized(taskLock)
		{
			taskLock.notifyAll();
		}
	}
	
	void download(ThumbnailTaskItem tt)
	{
		if(mExternalStorageWriteable==false)
			return ;
		// The cache name is the original item's cache name plus "_Thumbnailjpg", with no dot; for
		// example, "abc" becomes "abc_Thumbnailjpg".
		String filename=tt.originalItem.GetCacheFileName()+"_Thumbnail"+"jpg";
	    String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String filepath=sdCardPath+"/"+WHExplorerAty.winfoxExplorerCacheFold;
		File rootFolder=new File(filepath);
		// mkdir creates only one level, so the parent folder is made before thumbnailCache.
		if(rootFolder.exists()==false)
			rootFolder.mkdir();
	    filepath+="/"+"thumbnailCache";
	    rootFolder=new File(filepath);
		if(rootFolder.exists()==false)
			rootFolder.mkdir();
		filepath+="/"+filename;
		
		FileOutputStream fileHandle=null;
		try
		{
			// Passing false truncates any earlier copy instead of appending to it.
			fileHandle=new FileOutputStream(filepath,false);
		}
		catch(FileNotFoundException e)
		{
			return ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return ;
		}
		
		SmbFile file=tt.thumbnailItem.smbItem;
		boolean rt=false;
		BufferedInputStream in=null;
		try
		{
			in=new BufferedInputStream(new SmbFileInputStream(file));
			rt=true;
		}
		catch(UnknownHostException e1)
		{
			rt=false;
		}
		catch(MalformedURLException e1)
		{
			rt=false;
		}
		catch(SmbException e1)
		{
			rt=false;
		}
		// If the source cannot be opened, or a stop came first, the empty output is closed and
		// nothing is reported.
		if(rt==false||stopFlg==true)
		{
			try {
				fileHandle.close();
			} catch (IOException e) {		
			}
			return;
		}
		
		byte[] buffer=new byte[BUFFER_SIZE];
		int count=0;
		String outPath=filepath;
		rt=false;
    	try
		{
			while (true)
			{
				count=in.read(buffer, 0, BUFFER_SIZE);
				if(count==-1)
					break;			
				fileHandle.write(buffer,0,count);	
				// Checked after each 4 KB chunk, so a stop ends the copy within one buffer.
				if(stopFlg==true)
					break;				
			} 
			 
		    in.close();
		    rt=true;
			try {
				fileHandle.close();
			} catch (IOException e) {	
			}
			// A stopped copy may be incomplete, so it is removed rather than left in the cache.
			if(stopFlg==true)
				new File(filepath).delete();
			else
			{
				if(tt.taskFrom==TASK_FROM_EXLPOER_LIST_VIEW)
					WHExplorerAty.explorerAty.refreshThumbnailIcon(tt.originalItem);	
				else if(tt.taskFrom==TASK_FROM_DOC_INDEX_VIEW)
					DocImageViewerAty.myDocImgViewAty.refreshIndexItemIcon(tt.originalItem,tt.thumbnailItem,tt.intParam);	
				else if(tt.taskFrom==TASK_FROM_IMAGE_INDEX_VIEW)
					ImgBrowserAty.myImgBrowserAty.refreshIndexItemIcon(tt.originalItem,tt.thumbnailItem,tt.intParam);	
  
			}
		}
		catch (SmbException e) 
	    {	
			filepath="资源IO异常！msg="+e.getMessage();			
	    }
	    catch (IOException e) 
	    {

	    }
    	// rt stays false when a read or write threw; both streams are closed and the partial file
    	// is removed.
    	if(rt==false)
    	{
    		try { in.close(); } catch (IOException e) {}
    		try { fileHandle.close(); } catch (IOException e) {}
    		new File(outPath).delete();
    		return;
    	}
    	// The item is marked loaded only after a complete copy that was not stopped.
    	if(stopFlg==false)
    		tt.thumbnailItem.thumbnailLoaded=true;
	}
	
	
	
	private class ThumbnailFetchThread extends Thread 
	{
		public Handler mHandler;
		
		@Override
		public void run() 
		{
			try 
			{		
				while(stopFlg==false)
				{
					//得到请求队列
					ThumbnailTaskItem tt=null;
					resAcclock.lock();
					if(thumbnailTask.size()>0)
					{
						tt=thumbnailTask.pop();
					}
					resAcclock.unlock();
					if(tt==null)
					{
						// The queue is checked again while holding taskLock. putTask notifies only
						// while holding that same monitor, so a task added after the failed pop
						// cannot send its wakeup before this wait begins.
						synchronized(taskLock)
						{
							resAcclock.lock();
							boolean empty=thumbnailTask.size()==0;
							resAcclock.unlock();
							if(empty&&stopFlg==false)
								taskLock.wait();
						}
					}
					else
					{
						try
						{
							// A RuntimeException is caught for each task, so one bad item does not
							// end the worker.
							download(tt);
						}
						catch(RuntimeException e)
						{
							e.printStackTrace();
						}
					}
				}
			} 
			catch (Exception ioexception) 
			{				
				ioexception.getMessage();
				return;
			}
		}
	}
	
	/**
	 * One queued request. thumbnailItem is the SMB file that is copied; originalItem names the
	 * cache file and is passed to the refresh call, together with intParam.
	 */
	class ThumbnailTaskItem
	{
		public WHExplorerItem thumbnailItem;
		public WHExplorerItem originalItem;
		public int taskFrom=0;
		public int intParam=0;
		
		ThumbnailTaskItem(int taskFromFlg,WHExplorerItem myThumbnailItem,WHExplorerItem myOriginalItem,int param1)
		{
			thumbnailItem=myThumbnailItem;
			originalItem=myOriginalItem;
			taskFrom=taskFromFlg;
			intParam=param1;
		}
	}

}

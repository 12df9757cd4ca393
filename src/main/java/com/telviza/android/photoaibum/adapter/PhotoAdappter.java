/*
 * Feeds a photo grid from the album's item list and loads thumbnails off the main thread. getView
 * binds a recycled row through its ViewHolder. It reuses the holder's cached bitmap when the
 * holder still belongs to the same position, and otherwise queues a TaskItem with putTask. A
 * single worker thread, created by start and ended by stop, takes tasks, loads thumbnails and
 * hands finished holders to PhotoActivity. taskList is shared between the main thread and the
 * worker under resAcclock, while taskLock is only the monitor the worker sleeps on.
 */
package com.telviza.android.photoaibum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvavan.android.R;
import com.telviza.android.photoaibum.PhotoActivity;
import com.telviza.android.photoaibum.entities.PhotoAibum;
import com.telviza.android.photoaibum.entities.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PhotoAdappter extends BaseAdapter {

	private Context context;
	private PhotoAibum aibum;

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Per-row cache: position records which item the row currently shows, and the worker compares
	 * it with a task's position to discard thumbnails that arrive after the row moved on.
	 */
	public  static class ViewHolder {
		public Bitmap mBitmap;
		public MyPhotoImageView mImageView;
		public MyPhotoCheckBox mCheckBox;
		public int position;
	}
	
	public PhotoAdappter(Context context,
			PhotoAibum aibum,ArrayList<PhotoItem> myPhotoList) {
		super();
		this.context = context;
		this.aibum = aibum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem dataItem = aibum.getBitList().get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			holder.mBitmap = null;
			holder.position = position;
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photoalbum_gridview_item, null);
			convertView.setTag(holder);
			holder.mImageView = (MyPhotoImageView) convertView
					.findViewById(R.id.photo_img_view);
			holder.mCheckBox = (MyPhotoCheckBox) convertView
					.findViewById(R.id.imageCheckBox);
			holder.mImageView.SetCheckBox(holder.mCheckBox);
			// Tapping the image flips the linked checkbox and the PhotoItem together.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					 MyPhotoImageView  mv=(MyPhotoImageView) view;
					 mv.MySetCheck(!mv.IsSelected());
				}
			});

			// By the time this listener runs, the checkbox has already toggled, so only its new
			// state is copied into the PhotoItem.
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					MyPhotoCheckBox mct=  (MyPhotoCheckBox) view;
					mct.MySetCheckFlg(mct.isChecked());		
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The data item is rebound on every call, because a recycled row may have shown another
		// item.
		holder.mCheckBox.SetPhotoItem(dataItem);
		//设置当前的holder属于哪个数据项
		if (holder.position == position&&holder.mBitmap!=null) {
			holder.mImageView.setImageBitmap(holder.mBitmap);//holder.mBitmap是上次回收时的数据
		} else {
			// The row changed position or has no bitmap yet, so the old picture is cleared to
			// avoid showing the previous item, and a new thumbnail is requested.
			holder.mImageView.setImageBitmap(null);
			putTask(position, holder);//放入任务队列
		}
		// This is updated only after the comparison above, which needs the holder's previous
		// position. From here on, the worker treats tasks for other positions as expired.
		holder.position = position;
		boolean flag = aibum.getBitList().get(position).isSelect();
		holder.mCheckBox.setChecked(flag);
		return convertView;
	}

	void getBitmapByPosition(TaskItem task) {
		  BitmapFactory.Options options = new BitmapFactory.Options();
	      options.inDither = false; /* Disable Dithering mode */
	      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Blocks until MediaStore returns the thumbnail for the item's photo ID. It runs only on
		// the worker thread.
		Bitmap bitmap= MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), aibum.getBitList().get(task.position).getPhotoID(), 1, options);
		task.bitmap=bitmap;
	}

	private boolean stopFlg=false;
    GetBitMapThread myGetBitMapThread=null;
    private Lock resAcclock = new ReentrantLock();
	private class GetBitMapThread extends Thread {
		public Handler mHandler;

		 @Override
		public void run() {
			try {
				// Loops until stop sets stopFlg. Tasks are popped from the head, where putTask
				// pushes them, so the most recently requested row loads first.
				for (;!stopFlg;) {
					TaskItem task=null;
					resAcclock.lock();
					if (taskList.size()>0) {
						task=taskList.pop();
					}
					resAcclock.unlock();
					
					if (task==null) {
						// Emptiness is rechecked while holding taskLock, so a putTask notify
						// cannot slip in between the check and the wait. The wait releases the
						// monitor and ends on the next notifyAll.
						synchronized (taskLock) {
							resAcclock.lock();
							boolean isEmpty=taskList.isEmpty();
							resAcclock.unlock();
							if (isEmpty) {
								taskLock.wait();
							}
						}				
						continue;
					}	
					
					getBitmapByPosition(task);//同步单线程耗时操作
					
					// A mismatch means the holder was rebound to another position while loading,
					// so this thumbnail would appear in the wrong row.
					boolean isExpired=task.holder.position!=task.position;
					
					try {
						if (isExpired) {
							// Frees the bitmap's memory right away, since no row will show it.
							task.bitmap.recycle();
							task.bitmap=null;
							continue;
						}
						Bitmap oldBtMap=task.holder.mBitmap;
						
						task.holder.mBitmap=task.bitmap;
						PhotoActivity.myPhotoActivity.ItemImageGetOK(task.holder);//通知界面图片已获取
					} catch (Exception e) {
					}					
				}

			} catch (Exception ee) {
				ee.getMessage();
			}

		}

	}
	
	public void stop(){
		if (myGetBitMapThread!=null) {
			// Setting the flag alone would not wake a worker blocked in taskLock.wait, so
			// notifyAll follows.
			stopFlg=true;
			synchronized (taskLock) {
				taskLock.notifyAll();
			}
		}
	 }
	
	public void start(){
		// A thread is created only while myGetBitMapThread is null.
		if (myGetBitMapThread==null) {
			stopFlg=false;
			myGetBitMapThread = new GetBitMapThread();
			myGetBitMapThread.start();
		}
	 }	
	
	/**
	 * Drops pending requests without touching a load already in progress on the worker.
	 */
	public void removeAllTask(){
		resAcclock.lock();
		
		taskList.clear();
		
		resAcclock.unlock();
	}
	
	Object taskLock=new Object();
	private int taskIndex=0;
	public void putTask(int position,ViewHolder holder ){//主线程添加任务，占用时间极短
		resAcclock.lock();
		
		TaskItem task=new TaskItem();
		task.bitmap=null;//在线程接口里设置
		task.position=position;
		// The counter wraps: after index 1000000 is handed out it becomes 1000001 and resets to 0,
		// so indices stay within 0 to 1000000.
		task.index=taskIndex++;
		task.holder=holder;
		if (taskIndex>1000000) {
			taskIndex=0;
		}
	
		taskList.push(task);
		resAcclock.unlock();
		// The notify runs after resAcclock is released and while holding taskLock, which notifyAll
		// requires, to wake the waiting worker.
		synchronized (taskLock) {
			taskLock.notifyAll();
		}	
	}

	private class TaskItem{
		public int position;
		public Bitmap bitmap;
		public PhotoAdappter.ViewHolder holder;
		public int index;//跟顺序无关，大小意义自定
	}
	
	LinkedList<TaskItem> taskList=new  LinkedList<TaskItem>();
}

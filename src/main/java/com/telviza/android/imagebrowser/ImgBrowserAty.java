/*
 * Shows a list of images full screen in a ViewPager and drives a remote viewer over a private
 * channel. The list comes from WHExplorerAty.explorerAty.getImageItemsList(). A page whose file is
 * already in the local cache is decoded at once with a sample size. Otherwise a loading
 * placeholder is shown and a task is queued for a background thread, which copies the file from
 * its SMB share into an external-storage cache folder and posts the decode back to the UI thread.
 * Page changes update the title, a floating text-issue overlay, a thumbnail strip and, when bit 0
 * of WHGlobal.openDocumentType is set, send a remote open command. Most handlers find the current
 * image through browseOnPageChangeListener.pageNum. The download queue is shared between threads
 * under resAcclock, with taskLock as the monitor for waiting and waking.
 */
package com.telviza.android.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.telviza.android.DensityUtil;
import com.telviza.android.ResAttachmentIssueItem;
import com.telviza.android.Utils;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;
import com.telviza.android.WHSMBMgr;
import com.telviza.android.WHShakeListener;
import com.telviza.android.WHShakeListener.OnShakeListener;
import com.telviza.android.docimageviewer.DocIndexItem;
import com.telviza.android.docimageviewer.DocIndexViewAdappter;
import com.telviza.android.imagebrowser.util.DrawAttribute;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class ImgBrowserAty extends Activity {
	/**
	 * Public static reference that onCreate sets to the most recently created instance.
	 */
	public static ImgBrowserAty myImgBrowserAty = null;
	WHShakeListener shakeListener = null;

	/**
	 * The menu key toggles both toolbars based on whether the top bar is visible. The back key
	 * first hides visible toolbars and only passes on to the default handling when they are
	 * already hidden. Returning true consumes the key in every other handled case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (browseTopLinearLayout.getVisibility() == View.VISIBLE) {
				ShowBottomToolbar(false);
			} else {
				ShowBottomToolbar(true);
			}
			// Clears every pending message and runnable on the handler, including a queued delayed
			// thumbnail refresh. The new empty message then makes handleMessage schedule a fresh
			// five-second runnable.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(0);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (browseTopLinearLayout.getVisibility() == View.VISIBLE) {
				ShowBottomToolbar(false);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Registers this screen as the active one in WHGlobal. Toasts elsewhere in this class use
	 * WHGlobal.currentActiveActivity as their context.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WHGlobal.lastActiveClass = ImgBrowserAty.class;
		WHGlobal.currentActiveActivity = this;
	}

	/**
	 * Only re-registers this screen as active. The new intent's extras are not read, so the shown
	 * page and the remote-open flag stay as they were.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		WHGlobal.lastActiveClass = ImgBrowserAty.class;
		WHGlobal.currentActiveActivity = this;
	}

	/**
	 * Picks a decode sample size from the pixel count alone, using outWidth and outHeight from a
	 * bounds-only decode; minSideLength and maxNumOfPixels do not enter the result. Example:
	 * 3000x2000 is 6,000,000 pixels. That is not below 3,145,728 (2048*1536) but is below
	 * 12,000,000 (4000*3000), so the result is 3. An image under 1,920,000 pixels (1200*1600)
	 * decodes at full size with 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = 1;
		double w = options.outWidth;
		double h = options.outHeight;
		if (w * h < 1200 * 1600) {
			initialSize = 1;
		} else if (w * h < 2048 * 1536) {
			initialSize = 2;
		} else if (w * h < 4000 * 3000) {
			initialSize = 3;
		} else if (w * h < 5000 * 4000) {
			initialSize = 4;
		} else if (w * h < 6000 * 5000) {
			initialSize = 5;
		} else if (w * h < 8000 * 8000) {
			initialSize = 6;
		} else if (w * h < 10000 * 8100) {
			initialSize = 7;
		} else if (w * h < 10000 * 10000) {
			initialSize = 8;
		}
		return initialSize;
	}

	/**
	 * Finds the smallest sample whose area fits maxNumOfPixels (lowerBound) and the largest that
	 * keeps both sides at least minSideLength (upperBound); -1 disables either limit. Example:
	 * 4000x3000 with max 1920*1080 gives 12,000,000/2,073,600 = 5.79, square root 2.41, ceiling 3.
	 * With minSideLength -1 the upper bound is 128, so the result is 3.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound;
		if (maxNumOfPixels == -1) {
			lowerBound = 1;
		} else {
			lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}
		int upperBound;
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			upperBound = (int) Math.min(Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));
		}
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		// With both limits off the sample is 1. With only the pixel limit the area bound decides.
		// Otherwise the side bound decides.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Maps a pager position to the view instantiateItem built for it. An entry is replaced when
	 * that position is instantiated again. onPageSelected reads it to recenter and lazily load,
	 * and onDestroy recycles the bitmap of every view stored here.
	 */
	Hashtable<Integer, MyMatrixImageView> imageViewIndexMap = new Hashtable<Integer, MyMatrixImageView>();
	/**
	 * Read from the launching intent. It suppresses the remote open command in onCreate and in
	 * onPageSelected, and it is cleared at the end of onCreate, so it only covers page selections
	 * made while the screen is being created.
	 */
	boolean notOpenRemoteDocflg = false;
	/**
	 * Index among the current item's voice-type issue entries (issueType 2) for local playback.
	 * The next and previous buttons move it, and onPageSelected resets it to 0.
	 */
	int currentVoiceIndex = 0;
	int lastRemoteCursor = 0;

	/**
	 * Can be called from the download thread; the decode itself is posted to the UI thread, with
	 * the view and path of this call.
	 */
	public void RefreshImageView(final ImageView myImageView, final String filepath) {
		// The posted runnable sets cachedImageView and cachedImageFilePath and then runs the
		// decode straight away on the UI thread. Each posted call therefore sees its own view and
		// path, even when several downloads finish back to back.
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
	 * Copies the screen size in pixels into the static DrawAttribute fields and sets the color and
	 * stroke of its shared paint. onCreate calls this before setContentView, so the values are in
	 * place before the layout's views are built.
	 */
	private void initialDrawAttribute() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DrawAttribute.screenWidth = dm.widthPixels;
		DrawAttribute.screenHeight = dm.heightPixels;
		DrawAttribute.paint.setColor(Color.LTGRAY);
		DrawAttribute.paint.setStrokeWidth(3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WHGlobal.lastActiveClass = ImgBrowserAty.class;
		myImgBrowserAty = this;
		shakeListener = new WHShakeListener(this);
		shakeListener.setOnShakeListener(new shakeLitener());
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		WHGlobal.currentActiveActivity = this;
		// Takes the channel from the explorer activity, so WHExplorerAty.explorerAty must already
		// exist when this screen is created. Every remote command in this class goes through this
		// channel.
		privateChannel = WHExplorerAty.explorerAty.privateChannel;

		// Inflated without a parent because it is not part of the content layout. DragIssueView
		// later adds it to the window manager as a separate overlay window.
		imageIssueView = LayoutInflater.from(this).inflate(
				R.layout.floatissue_layout, null);
		LinearLayout linearLayout = (LinearLayout) imageIssueView;
		issueTextView = (TextView) linearLayout
				.findViewById(R.id.issueTextView);
		imageIssueView.setVisibility(View.INVISIBLE);

		// Keeps the screen awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initialDrawAttribute();
		setContentView(R.layout.browse);

		browseTopLinearLayout = (LinearLayout) findViewById(R.id.imageViewToolbarButtons);
		browseBottomLinearLayout = (LinearLayout) findViewById(R.id.browsebottom);
		imageViewToolbarRelativeLayout = (RelativeLayout) findViewById(R.id.imageViewToolbarRelativeLayout);
		browselistLayout = (LinearLayout) findViewById(R.id.browselist);
		switchLocalIssueWindowBtn = (Button) findViewById(R.id.browseShowLocalIssuebtn);
		remoteControlBtn = (Button) findViewById(R.id.remoteControlbtn);

		switchModebtn = (ImageButton) findViewById(R.id.switchImageViewModebtn);
		RefreshSwitchMode();
		// Toggles touch mode: 0 lets the pager swipe and sets the remote cursor to 0, and 1
		// disables the pager and sets the remote cursor to 1. The title suffix is added only if
		// absent and removed only if found after position 0, so repeated toggles never stack it.
		// Unlike DoSwitchRemoteCursorOrDragCmd, this also enables or disables paging and updates
		// the mode icon.
		switchModebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WHGlobal.current_touch_mode_for_image_viewer == 0) {
					viewPager.setEnabled(false);
					WHGlobal.current_touch_mode_for_image_viewer = 1;
					privateChannel.setCursor(1);
					String title = getTitle().toString();
					if (title.indexOf("--光标模式") < 0) {
						title = title + "--光标模式";
					}
					setTitle(title);
					setTitleColor(Color.RED);
				} else {
					viewPager.setEnabled(true);
					WHGlobal.current_touch_mode_for_image_viewer = 0;
					privateChannel.setCursor(0);
					String title = getTitle().toString();
					if (title.indexOf("--光标模式") > 0) {
						title = title.replace("--光标模式", "");
					}
					setTitle(title);
					setTitleColor(Color.WHITE);
				}
				RefreshSwitchMode();
			}

		});

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		// Extras are read without a null check below, so the launching intent must carry a bundle.
		Bundle bundle = intent.getExtras();

		voiceNoteControlLayout = (RelativeLayout) findViewById(R.id.voiceNoteControlLayout);
		// Both toolbars start hidden. A tap on the image, the menu key and showToolbarView bring
		// them up.
		browseTopLinearLayout.setVisibility(View.INVISIBLE);
		browseBottomLinearLayout.setVisibility(View.INVISIBLE);

		itemIndexGridView = (GridView) findViewById(R.id.imageItemsViewerBottomIndexView);

		// Only moves the pager. onPageSelected then does the title, issue, loading and remote work
		// for the new page.
		itemIndexGridView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						viewPager.setCurrentItem(position);
						myDocIndexViewAdappter.notifyDataSetChanged();
					}
				});

		docItemsScrollView = (HorizontalScrollView) findViewById(R.id.imageItemsScrollView);

		notOpenRemoteDocflg = bundle.getBoolean("notOpenRemoteDocflg", false);
		// Starts the handler's five-second delayed post, which the toolbar handlers later clear
		// and restart.
		handler.sendEmptyMessage(0);

		viewPager = (MyViewPager) findViewById(R.id.browseviewpager);

		browseAdapter = new BrowseAdapter();
		browseOnPageChangeListener = new BrowseOnPageChangeListener();
		viewPager.setAdapter(browseAdapter);
		viewPager.setOnPageChangeListener(browseOnPageChangeListener);
		// A fresh pager already has item 0 as its current item, so setCurrentItem(0) fires no
		// onPageSelected. pageNum is therefore assigned directly so the handlers below see the
		// right page in every case.
		int position = bundle.getInt("imageItemPosition", 0);
		viewPager.setCurrentItem(position);
		browseOnPageChangeListener.pageNum = position;

		Button browsebackbtn = (Button) findViewById(R.id.browsebackbtn);
		Button browsesharebtn = (Button) findViewById(R.id.browsesharebtn);
		Button browseeditbtn = (Button) findViewById(R.id.browseeditbtn);
		// The share and edit buttons are hidden, although their click handlers are still attached
		// below.
		browsesharebtn.setVisibility(View.INVISIBLE);
		browseeditbtn.setVisibility(View.INVISIBLE);

		voiceNoteControlStopOrPlayBtn = (Button) findViewById(R.id.stopOrPlayBtn);
		voiceNoteControlNextBtn = (Button) findViewById(R.id.nextItemBtn);
		voiceNoteControlPrevBtn = (Button) findViewById(R.id.prevItemBtn);
		voiceNoteControlPauseOrResumeBtn = (Button) findViewById(R.id.pauseOrResumeBtn);
		// In voice mode 0 the remote side is told to play with command 3 and the item's resPath.
		// In mode 1 the voice note at currentVoiceIndex is opened locally through the explorer.
		voiceNoteControlStopOrPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
						.getImageItemsList();
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);
				if (WHGlobal.current_voice_mode_for_image_viewer == 0) {
					privateChannel.VoiceNoteControl(3, item.resPath, "", 0);
				} else {
					int tempIndex = 0;
					for (int i = 0; i < item.attachmentPropertyItem.issueItemsArray
							.size(); i++) {
						ResAttachmentIssueItem ii = item.attachmentPropertyItem.issueItemsArray
								.get(i);
						// tempIndex counts voice entries only, so currentVoiceIndex is the
						// position among the voice notes: with [text, voice], index 0 plays the
						// voice.
						if (ii.issueType == 2 && currentVoiceIndex == tempIndex) {
							WHExplorerAty.explorerAty.openItem(
									ii.voiceIssueItem, true, false);
							break;
						}
						if (ii.issueType == 2)
							tempIndex++;
					}
				}
			}
		});

		// Sends pause or resume (command 6) to the remote side whatever the voice mode is.
		voiceNoteControlPauseOrResumeBtn
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
								.getImageItemsList();
						WHExplorerItem item = imageItemList
								.get(browseOnPageChangeListener.pageNum);
						privateChannel.VoiceNoteControl(6, item.resPath, "", 0);
					}
				});

		// In mode 0 it sends command 7 to the remote side. In mode 1 the index is advanced before
		// the search. Past the last voice note the loop matches nothing, so nothing plays and the
		// index stays past the end.
		voiceNoteControlNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
						.getImageItemsList();
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);
				if (WHGlobal.current_voice_mode_for_image_viewer == 0) {
					privateChannel.VoiceNoteControl(7, item.resPath, "", 0);
				} else {
					currentVoiceIndex++;
					int tempIndex = 0;
					for (int i = 0; i < item.attachmentPropertyItem.issueItemsArray
							.size(); i++) {
						ResAttachmentIssueItem ii = item.attachmentPropertyItem.issueItemsArray
								.get(i);
						if (ii.issueType == 2 && currentVoiceIndex == tempIndex) {
							WHExplorerAty.explorerAty.openItem(
									ii.voiceIssueItem, true, false);
							break;
						}
						if (ii.issueType == 2)
							tempIndex++;
					}
				}
			}
		});

		// In mode 0 it sends command 8. In mode 1 the index is stepped back first. Example: at
		// index 0 a press gives -1, which is reset to 0 without opening anything.
		voiceNoteControlPrevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
						.getImageItemsList();
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);
				if (WHGlobal.current_voice_mode_for_image_viewer == 0) {
					privateChannel.VoiceNoteControl(8, item.resPath, "", 0);
				} else {
					currentVoiceIndex--;
					if (currentVoiceIndex >= 0) {
						int tempIndex = 0;
						for (int i = 0; i < item.attachmentPropertyItem.issueItemsArray
								.size(); i++) {
							ResAttachmentIssueItem ii = item.attachmentPropertyItem.issueItemsArray
									.get(i);
							if (ii.issueType == 2 && currentVoiceIndex == tempIndex) {
								WHExplorerAty.explorerAty.openItem(
										ii.voiceIssueItem, true, false);
								break;
							}
							if (ii.issueType == 2)
								tempIndex++;
						}
					} else {
						currentVoiceIndex = 0;
					}
				}
			}
		});

		// Flips the global show-issue flag, which later pages and later openings of this screen
		// also read. The overlay itself is toggled by its current visibility, and when shown it is
		// filled with the current item's text issues.
		switchLocalIssueWindowBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WHGlobal.showIssueWhenBrowingImage = !WHGlobal.showIssueWhenBrowingImage;
				ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
						.getImageItemsList();
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);
				if (imageIssueView.getVisibility() == View.VISIBLE) {
					imageIssueView.setVisibility(View.INVISIBLE);
					switchLocalIssueWindowBtn
							.setText(R.string.imageViewerShowLocalIssueBtnCaption);
				} else {
					String issueStr = item.GetTextIssueStr();
					issueTextView.setText(issueStr);
					imageIssueView.setVisibility(View.VISIBLE);
					switchLocalIssueWindowBtn
							.setText(R.string.imageViewerHideLocalIssueBtnCaption);
				}
			}
		});

		remoteControlBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				remotePopAwindow(arg0);
			}
		});

		browsebackbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		browseeditbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacksAndMessages(null);
				Intent intent = new Intent();
				intent.setClass(ImgBrowserAty.this, ImgEditAty.class);
				ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
						.getImageItemsList();
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);

				// Editing needs bit 8 in the privilege of the item's root; see
				// HaveUploadPrivilege.
				if (HaveUploadPrivilege(item) == false) {
					Toast.makeText(ImgBrowserAty.this,
							getString(R.string.messageNoUploadPrivilege),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Toast.makeText(WHGlobal.currentActiveActivity, "正在启动图片编辑器！",
						Toast.LENGTH_SHORT).show();

				// Launching is posted rather than run inline, so the toast above is queued before
				// the activity switch starts.
				handler.post(myStartEditor);
			}
		});

		// The MIME type follows the lowercased extension of the cached file, so "A.JPG" gives
		// image/jpg. Any other extension leaves the type unset. The stream extra is a file URI of
		// the cached copy.
		browsesharebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacksAndMessages(null);
				Intent picMessageIntent = new Intent(Intent.ACTION_SEND);
				ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
						.getImageItemsList();
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);
				String sharePath = item.GetCachedFilePath();

				String lowerSharePath = sharePath.toLowerCase();
				if (lowerSharePath.endsWith(".png")) {
					picMessageIntent.setType("image/png"); // 设置分享内容的类型
				} else if (lowerSharePath.endsWith(".jpg")) {
					picMessageIntent.setType("image/jpg"); // 设置分享内容的类型
				} else if (lowerSharePath.endsWith(".bmp")) {
					picMessageIntent.setType("image/bmp"); // 设置分享内容的类型
				}
				picMessageIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(sharePath)));// 添加图片

				startActivity(Intent.createChooser(picMessageIntent,
						"选择分享的应用:"));
			}
		});
		// The download thread is started before the pager's first layout calls instantiateItem.
		// Any task queued earlier would simply wait in the list until the loop picks it up.
		start();
		// Adds the issue overlay 10 px from the left and 50 px from the top, and sets the title
		// with the page index.
		DragIssueView(10, 50);

		WHExplorerItem item = null;
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		// Guards against a stale position: with 3 items, pageNum 2 passes (3 >= 3) but pageNum 3
		// leaves item null, and the issue setup below is skipped.
		if (imageItemList.size() >= browseOnPageChangeListener.pageNum + 1) {
			item = imageItemList.get(browseOnPageChangeListener.pageNum);
		}
		if (item != null) {
			if (notOpenRemoteDocflg == false
					&& ((WHGlobal.openDocumentType & 1) == 1)) {
				WHSMBMgr.RemoteOpenDocument(item.resPath, 0);
			}
			String issueStr = item.GetTextIssueStr();
			if (issueStr.isEmpty()) {
				switchLocalIssueWindowBtn.setVisibility(View.INVISIBLE);
			} else {
				switchLocalIssueWindowBtn.setVisibility(View.VISIBLE);
				// The remote control button is made visible only on this path, where the opening
				// item has text issues.
				remoteControlBtn.setVisibility(View.VISIBLE);
				if (WHGlobal.showIssueWhenBrowingImage) {
					issueTextView.setText(issueStr);
					imageIssueView.setVisibility(View.VISIBLE);
					switchLocalIssueWindowBtn
							.setText(R.string.imageViewerHideLocalIssueBtnCaption);
				} else {
					imageIssueView.setVisibility(View.INVISIBLE);
					switchLocalIssueWindowBtn
							.setText(R.string.imageViewerShowLocalIssueBtnCaption);
				}
			}
		}
		// Cleared here so that only page selections made during creation skip the remote open.
		notOpenRemoteDocflg = false;
		String resPath = "";
		if (item != null) {
			resPath = item.resPath;
		}
		// Sends command 6 with the explorer's sort type and direction to the remote viewer.
		privateChannel.RemoteControlImageViewerWindowSort(6, "",
				WHExplorerAty.explorerAty.getSortType(),
				WHExplorerAty.explorerAty.getSortDirection());
		// The thumbnail strip is built in a posted runnable, after onCreate returns.
		handler.post(DocItemIndexRefresh);
		// Without bit 0 of openDocumentType the remote-control toolbar group is taken out of the
		// top bar entirely.
		if ((WHGlobal.openDocumentType & 1) != 1) {
			browseTopLinearLayout.removeView(imageViewToolbarRelativeLayout);
		}
	}

	/**
	 * Tests bit 3 (value 8) of the privilege of the item's root. Example: privilege 13 (binary
	 * 1101) gives 8, so true; privilege 5 gives 0, so false.
	 */
	public boolean HaveUploadPrivilege(WHExplorerItem parentItem) {
		WHExplorerItem myRootItem = parentItem.GetResRootItem();
		return ((myRootItem.privilege & 8) == 8);
	}

	// The following is added for float issue view translucent.
	private WindowManager windowManager;
	View imageIssueView = null;
	/**
	 * Layout parameters of the floating issue overlay, built in DragIssueView and reused for its
	 * update.
	 */
	WindowManager.LayoutParams windowParams = null;
	TextView issueTextView = null;
	public MyViewPager viewPager = null;

	/**
	 * Builds parameters for a wrap-content overlay anchored at the top left at (x, y).
	 * FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and keys reach the pager underneath.
	 * The view is added to the window manager on each call. When the current position is valid,
	 * the title gets the page index, the overlay is shown only if the item has text issues and the
	 * global flag is on, and 0.8 alpha is applied by updateViewLayout.
	 */
	public void DragIssueView(int x, int y) {
		if (imageIssueView != null) {
			windowParams = new WindowManager.LayoutParams();
			// 设置Window flag
			windowParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowParams.x = x;
			windowParams.y = y;

			// 设置悬浮窗口长宽数据
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

			windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			windowParams.format = PixelFormat.TRANSLUCENT;

			// 将动画设置为0，表示不需要旋转动画
			windowParams.windowAnimations = 0;
			windowManager.addView(imageIssueView, windowParams);

			ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
					.getImageItemsList();
			if (imageItemList.size() >= browseOnPageChangeListener.pageNum + 1) {
				WHExplorerItem item = imageItemList
						.get(browseOnPageChangeListener.pageNum);
				// Example: pageNum 0 of 5 items gives "    (1/5)" after the title.
				String indexStr = String.format("    (%d/%d)",
						(browseOnPageChangeListener.pageNum + 1),
						imageItemList.size());
				this.setTitle(item.title + indexStr);
				if (item.HaveTextIssue() && WHGlobal.showIssueWhenBrowingImage) {
					String issueStr = item.GetTextIssueStr();
					issueTextView.setText(issueStr);
					imageIssueView.setVisibility(View.VISIBLE);
				} else {
					imageIssueView.setVisibility(View.INVISIBLE);
				}
				windowParams.alpha = 0.8F;
				windowManager.updateViewLayout(imageIssueView, windowParams);// 更新view

			}
		}
	}

	/**
	 * Stops the download loop and the shake listener, then recycles the bitmap of every view in
	 * imageViewIndexMap, skipping those already recycled. Pending handler work is cleared and the
	 * handler is nulled, so no queued runnable runs after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop(); // whichever way the screen was left, its download thread ends

		if (shakeListener != null) {
			shakeListener.stop();
		}
		Iterator<MyMatrixImageView> iter = imageViewIndexMap.values()
				.iterator();
		while (iter.hasNext()) {
			MyMatrixImageView myTempView = iter.next();
			try {
				if (myTempView.myBitmap != null) {
					if (myTempView.myBitmap.isRecycled() == false)
						myTempView.myBitmap.recycle();
				}
			} catch (Exception e) {
			}
		}
		handler.removeCallbacksAndMessages(null);
		handler = null;

		// Set by Refresh, so the explorer refreshes its thumbnails once this screen goes away.
		if (this.thumbnailRefreshFlg) {
			WHExplorerAty.explorerAty.thumbnailRefresh();
		}

	}

	@Override
	public void onBackPressed() {
		// stop() only sets the flag and wakes the thread; onDestroy calls it again, which is
		// harmless.
		stop();
		finish();
	}

	/**
	 * Can be called from any thread, since the toolbar work is posted to the UI thread.
	 */
	public void showToolbarView() {
		handler.post(myShowToolbarView);
	}

	/**
	 * Each message only posts a fresh layoutRunnable five seconds later. The toolbar handlers
	 * reset this cycle with removeCallbacksAndMessages followed by sendEmptyMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postDelayed(new layoutRunnable(), 5000);
			super.handleMessage(msg);
		}
	};

	class layoutRunnable implements Runnable {
		@Override
		public void run() {

		}
	}

	private BrowseAdapter browseAdapter;
	private BrowseOnPageChangeListener browseOnPageChangeListener;
	private LinearLayout browseTopLinearLayout;
	private LinearLayout browseBottomLinearLayout;

	ImageButton switchModebtn;
	/**
	 * Handoff slots for myRefreshImageView. They are written by the runnable posted in
	 * RefreshImageView just before the decode runs.
	 */
	ImageView cachedImageView = null;
	String cachedImageFilePath = null;

	/**
	 * Opens the image editor on the local cached copy of the current page, passing its path in the
	 * BackgroundBitmapPath extra.
	 */
	private Runnable myStartEditor = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(ImgBrowserAty.this, ImgEditAty.class);
			ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
					.getImageItemsList();
			WHExplorerItem item = imageItemList
					.get(browseOnPageChangeListener.pageNum);
			String imagePath = item.GetCachedFilePath();
			intent.putExtra("com.telviza.android.imagebrowser.BackgroundBitmapPath",
					imagePath);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
	};
	/**
	 * Decodes in two passes: a bounds-only pass fills outWidth and outHeight, then
	 * computeSampleSize picks inSampleSize for the real decode. loadedFlg is set so onPageSelected
	 * will not queue this page again. If the file cannot be decoded, decodeFile returns null,
	 * bm.getWidth() throws, and the Exception branch shows the error toast. The cast requires the
	 * view to be a MyMatrixImageView.
	 */
	private Runnable myRefreshImageView = new Runnable() {
		@Override
		public void run() {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bm;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 这个isJustDecodeBounds很重要
				opts.inJustDecodeBounds = true;
				// 获取到这个图片的原始宽度和高度
				BitmapFactory.decodeFile(cachedImageFilePath, opts);

				options.inSampleSize = computeSampleSize(opts, -1, 1920 * 1080);
				bm = BitmapFactory.decodeFile(cachedImageFilePath, options);
				((MyMatrixImageView) cachedImageView).loadedFlg = true;
				((MyMatrixImageView) cachedImageView).setMyImageBitmap(bm);
				((MyMatrixImageView) cachedImageView).ini(bm.getWidth(),
						bm.getHeight());
				((MyMatrixImageView) cachedImageView).center(true, true);
			} catch (Exception e) {
				Toast.makeText(WHGlobal.currentActiveActivity, "图片处理异常！",
						Toast.LENGTH_SHORT).show();
			} catch (java.lang.OutOfMemoryError e) {
				System.gc();
				Toast.makeText(WHGlobal.currentActiveActivity, "图片太大，内存不够啦！",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Time in milliseconds of the last shake that was acted on.
	 */
	long lastShakeUpdateTime = 0;
	
	/**
	 * Drops shakes within 2000 ms of the last accepted one, and dropped shakes do not move the
	 * mark. Example: shakes at 0, 1500 and 2500 ms act at 0 and 2500 (2500 - 0 >= 2000). An
	 * accepted shake switches the remote cursor or drag mode only when WHGlobal.pauseWhenShaking
	 * is set.
	 */
	private class shakeLitener implements OnShakeListener{

		@Override
		public void onShake() {
			long currentUpdateTime = System.currentTimeMillis();

			if (currentUpdateTime - lastShakeUpdateTime < 2000) {
				return;
			}
			lastShakeUpdateTime = currentUpdateTime;
			if(WHGlobal.pauseWhenShaking){
				DoSwitchRemoteCursorOrDragCmd();
			}
		}
	}

	/**
	 * Shows both toolbars, redraws the thumbnail strip if it exists, and restarts the handler's
	 * delayed cycle.
	 */
	private Runnable myShowToolbarView = new Runnable() {
		@Override
		public void run() {
			ShowBottomToolbar(true);
			if (myDocIndexViewAdappter != null) {
				myDocIndexViewAdappter.notifyDataSetChanged();
			}
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Wraps refreshCurrentSelectItemBk so it can be posted with a delay.
	 */
	private Runnable MyRefreshCurrentSelectItemBk = new Runnable() {
		@Override
		public void run() {
			refreshCurrentSelectItemBk();
		}
	};
	/**
	 * Builds one DocIndexItem per image, each paired with the explorer's thumbnail item, and lays
	 * the grid out as a single row with one column per image. Sizes are in dp scaled by density.
	 * Example: 5 images at density 2 give a grid 102*5*2 = 1020 px wide, 200 px columns and 140 px
	 * height. The surrounding HorizontalScrollView scrolls that row.
	 */
	private Runnable DocItemIndexRefresh = new Runnable() {
		@Override
		public void run() {
			ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
					.getImageItemsList();
			ArrayList<DocIndexItem> docIndexItemArr = new ArrayList<DocIndexItem>();
			for (int i = 0; i < imageItemList.size(); i++) {
				WHExplorerItem imageItem = imageItemList.get(i);
				WHExplorerItem thumbnailItem = WHExplorerAty.explorerAty
						.getThumbnailItem(imageItem);
				DocIndexItem di = new DocIndexItem(imageItem, thumbnailItem);
				docIndexItemArr.add(di);
			}

			int size = imageItemList.size();
			itemIndexGridView.setNumColumns(size);
			myDocIndexViewAdappter = new DocIndexViewAdappter(ImgBrowserAty.this,
					docIndexItemArr);
			itemIndexGridView.setAdapter(myDocIndexViewAdappter);
			// 设置显示的样式
			float density = getResources().getDisplayMetrics().density;
			int allWidth = (int) ((100 + 2) * size * density);
			int itemWidth = (int) (100 * density);
			int itemHeight = (int) (70 * density);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					allWidth, itemHeight);
			itemIndexGridView.setLayoutParams(params);
			itemIndexGridView.setColumnWidth(itemWidth);
			itemIndexGridView.setHorizontalSpacing(0);
			itemIndexGridView.setStretchMode(GridView.NO_STRETCH);
			// 刷新当前item的轻量级背景，用于提示当前item已经被当前选中的图片。
			handler.postDelayed(MyRefreshCurrentSelectItemBk, 1000);
		}
	};
	private Runnable myHideIssueTextView = new Runnable() {
		@Override
		public void run() {
			try {
				issueTextView.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
		}
	};
	HorizontalScrollView docItemsScrollView = null;
	RelativeLayout imageViewToolbarRelativeLayout = null;
	LinearLayout browselistLayout = null;
	Button switchLocalIssueWindowBtn = null;

	/**
	 * One popup menu row: the id used by listClickListener and the title it shows.
	 */
	class PopMenuItemData {
		public int itemID;
		public String itemTitle;

		PopMenuItemData(int myID, String myTitle) {
			itemID = myID;
			itemTitle = myTitle;
		}
	}

	/**
	 * Serves PopMenuItemData rows to the popup list. getItemId returns the menu id rather than the
	 * position, and each row shows only the title.
	 */
	private class MyListItemAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PopMenuItemData> menuItemArray = null;

		public MyListItemAdapter(Context c, ArrayList<PopMenuItemData> itemArray) {
			context = c;
			this.menuItemArray = itemArray;
		}

		public int getCount() {
			return menuItemArray.size();
		}

		public Object getItem(int position) {
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData;
		}

		public long getItemId(int position) {
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData.itemID;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PopMenuItemData itemData = menuItemArray.get(position);
			View view = LayoutInflater.from(context).inflate(
					R.layout.popmenu_list_item, null);
			TextView itemTitle = (TextView) view
					.findViewById(R.id.popMenuItemTitle);
			itemTitle.setText(itemData.itemTitle);
			return view;
		}
	}

	private RelativeLayout voiceNoteControlLayout;

	/**
	 * Page count is read from the explorer list on every call. POSITION_NONE makes
	 * notifyDataSetChanged destroy and rebuild every page instead of keeping the existing views.
	 */
	class BrowseAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
					.getImageItemsList();
			return imageItemList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (ImageView) object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void deletePage(int position) {
		}

		/**
		 * Recycles the bitmap behind the view's BitmapDrawable unless it is already recycled.
		 */
		public void releaseImageViewResouce(ImageView imageView) {
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				if (drawable != null && drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}

		/**
		 * Recycles the view's own bitmap, removes the view from the pager, then recycles any
		 * bitmap its drawable still holds. The isRecycled check in releaseImageViewResouce
		 * prevents recycling the same bitmap twice.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			MyMatrixImageView myImageView = (MyMatrixImageView) object;
			try {
				if (myImageView.myBitmap != null) {
					myImageView.myBitmap.recycle();
				}
			} catch (NullPointerException e) {
			}
			((ViewPager) container).removeView((ImageView) object);
			releaseImageViewResouce((ImageView) object);
		}

		/**
		 * Creates a new view for the position and records it in imageViewIndexMap. An uncached
		 * item gets the loading placeholder and a download task; a cached one is decoded in two
		 * passes with a sample size from computeSampleSize. If the decode throws, the method
		 * returns null and adds no view for that position.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			boolean loadedFlg = false;
			MyMatrixImageView imageView = new MyMatrixImageView(
					ImgBrowserAty.this, 0);
			imageViewIndexMap.put(position, imageView);
			Bitmap bitmap;
			ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
					.getImageItemsList();
			WHExplorerItem item = imageItemList.get(position);
			String cachedFilePath = item.GetCachedFilePath();

			// loadedFlg stays false for the placeholder. That lets the download's refresh or
			// onPageSelected supply the real image later.
			if (item.CachedFileExisted() == false) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.loadingimage);
				putTask(item, imageView);
			} else {
				loadedFlg = true;
				String imagePath = item.GetCachedFilePath();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// 这个isJustDecodeBounds很重要
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, opts);
					options.inSampleSize = computeSampleSize(opts, -1, 800 * 1024);

					bitmap = BitmapFactory.decodeFile(imagePath, options);
				} catch (Exception e) {
					Toast.makeText(WHGlobal.currentActiveActivity, "图片处理异常！",
							Toast.LENGTH_SHORT).show();
					return null;
				} catch (java.lang.OutOfMemoryError e) {
					System.gc();
					Toast.makeText(WHGlobal.currentActiveActivity, "图片太大，内存不够啦！",
							Toast.LENGTH_SHORT).show();
					return null;
				}
			}
			imageView.loadedFlg = loadedFlg;

			imageView.pageIndex = position;

			imageView.setScaleType(ImageView.ScaleType.CENTER);

			int orientation = 0;
			imageView.SetRemoteImagePath(item.resPath);
			imageView.setMyImageBitmap(bitmap);


			imageView.setPadding(5, 0, 5, 0);
			// 设置Image的显示类型，这里为缩放
			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			// 为图片设置点击事件监听器
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowBottomToolbar(false);
					handler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessage(0);
				}
			});
			// ini receives the decoded size before the view is centered. A null bitmap skips it.
			if (bitmap != null) {
				imageView
						.ini(bitmap.getWidth(), bitmap.getHeight());
			}
			((ViewPager) container).addView(imageView, 0);
			// 刷新图片的坐标至正方向/中间
			imageView.center(true, true);
			if (orientation != 0) {
				imageView.RightRotate();
			}
			return imageView;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * Ids of the remote popup entries, offset from Menu.FIRST. Only the ids that
	 * CreateRemoteControlMenuData adds appear in the popup, although listClickListener handles
	 * more.
	 */
	static final private int REMOTE_CONTROL_MENU_ID_OPEN = Menu.FIRST;
	static final private int REMOTE_CONTROL_MENU_ID_MAX_WINDOW = Menu.FIRST + 1;
	static final private int REMOTE_CONTROL_MENU_ID_ARRANGE_WINDOW = Menu.FIRST + 2;
	static final private int REMOTE_CONTROL_MENU_ID_CLOSE_WINDOW = Menu.FIRST + 3;
	static final private int REMOTE_CONTROL_MENU_ID_SWITCH_ISSUE_SHOW_HIDE = Menu.FIRST + 4;
	static final private int REMOTE_CONTROL_MENU_ID_SWITCH_CURSOR_DRAG = Menu.FIRST + 5;
	static final private int REMOTE_CONTROL_MENU_ID_SWITCH_VOICE_MODE = Menu.FIRST + 6;
	static final private int REMOTE_CONTROL_MENU_ID_SWITCH_AUTO_PLAY_MODE = Menu.FIRST + 7;
	static final private int REMOTE_CONTROL_MENU_ID_SYNCHRONIZE_PLAYING_PAGE_INFO = Menu.FIRST + 8;
	static final private int REMOTE_CONTROL_MENU_ID_RED_CURSOR = Menu.FIRST + 9;
	static final private int REMOTE_CONTROL_MENU_ID_DEFAULT_CUROSR = Menu.FIRST + 10;

	// Rotate
	static final private int ROTATE_LEFT = 1;
	static final private int ROTATE_RIGHT = 2;

	/**
	 * Set by stop and cleared by start. The download loop checks it on each pass, and download
	 * checks it between buffer reads.
	 */
	boolean stopFlg = false;
	/**
	 * resAcclock guards every access to downloadTask. taskLock is only the monitor the idle thread
	 * waits on and putTask and stop notify.
	 */
	private Lock resAcclock = new ReentrantLock();
	Object taskLock = new Object();
	DownloadThread myDownloadThread = null;
	/**
	 * putTask and the thread both use push and pop, which work at the head, so the queue is last
	 * in, first out. Example: queue A and then B, and B is fetched first, which favors the page
	 * asked for most recently.
	 */
	LinkedList<DownloadTaskItem> downloadTask = new LinkedList<DownloadTaskItem>();
	/**
	 * download returns without doing anything while mExternalStorageWriteable is false.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = true;

	/**
	 * Pairs the item to fetch with the view its decoded image goes into.
	 */
	class DownloadTaskItem {
		public WHExplorerItem mItem;
		ImageView myImageView;

		DownloadTaskItem(WHExplorerItem myItem, ImageView imageView) {
			mItem = myItem;
			myImageView = imageView;
		}
	}

	/**
	 * Pops a task under the lock and downloads it; when the queue is empty it waits on taskLock.
	 * Emptiness and stopFlg are checked again inside the taskLock block. A putTask that pushed
	 * before that check is seen there; one that pushes later can only notify once wait has
	 * released the monitor, so no wake-up is lost. An exception thrown out of download ends the
	 * loop and the thread.
	 */
	private class DownloadThread extends Thread {
		public Handler mHandler;

		@Override
		public void run() {
			try {
				while (stopFlg == false) {
					DownloadTaskItem tt = null;
					resAcclock.lock();
					if (downloadTask.size() > 0) {
						tt = downloadTask.pop();
					}
					resAcclock.unlock();
					if (tt == null) {
						synchronized (taskLock) {
							resAcclock.lock();
							boolean queueEmpty = downloadTask.size() == 0;
							resAcclock.unlock();
							if (queueEmpty && !stopFlg)
								taskLock.wait();
						}
					} else {
						download(tt);
					}
				}
			} catch (Exception ioexception) {
				ioexception.getMessage();
			}
		}
	}

	/**
	 * Sets the flag and wakes an idle thread but does not wait for it to finish. myDownloadThread
	 * stays non-null, so a later start() will not create a new thread.
	 */
	public void stop() {
		try {
			if (myDownloadThread != null) {
				stopFlg = true;
				synchronized (taskLock) {
					taskLock.notifyAll();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Creates the thread only once per instance.
	 */
	public void start() {
		if (myDownloadThread == null) {
			stopFlg = false;
			myDownloadThread = new DownloadThread();
			myDownloadThread.start();
		}
	}

	/**
	 * Empties the queue; a download already in progress is not affected.
	 */
	public void removeAllTask() {
		resAcclock.lock();
		downloadTask.clear();
		resAcclock.unlock();
	}

	/**
	 * Pushes under the lock, then notifies under taskLock so a waiting thread wakes. Duplicates
	 * are not filtered, so each entry for the same item downloads on its own.
	 */
	public void putTask(WHExplorerItem myItem, ImageView imageView) {
		resAcclock.lock();
		DownloadTaskItem tt = new DownloadTaskItem(myItem, imageView);
		downloadTask.push(tt);
		resAcclock.unlock();
		synchronized (taskLock) {
			taskLock.notifyAll();
		}
	}

	/**
	 * 15 KiB, that is 15360 bytes, read from the SMB stream per loop pass.
	 */
	private static final int BUFFER_SIZE = 15 * 1024;

	/**
	 * Writes the file under the external storage directory in the explorer's cache folder, using
	 * the item's cache file name and overwriting any old copy. The SMB file is then opened and
	 * copied in chunks, checking stopFlg between chunks. After a full copy it fixes the
	 * orientation of .jpg files, sets the local modification time to the SMB one, and passes the
	 * path to RefreshImageView.
	 */
	void download(DownloadTaskItem tt) {
		if (mExternalStorageWriteable == false) {
			return;
		}
		String filename = tt.mItem.GetCacheFileName();
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String folderPath = sdCardPath + "/"
				+ WHExplorerAty.winfoxExplorerCacheFold;
		File rootFolder = new File(folderPath);
		// mkdir creates a single level, so the storage directory itself must already exist.
		if (rootFolder.exists() == false) {
			rootFolder.mkdir();
		}
		File rootFolder1 = new File(folderPath);
		if (rootFolder1.exists() == false) {
			rootFolder1.mkdir();
		}
		String filepath = folderPath + "/" + filename;
		FileOutputStream fileHandle;
		try {
			fileHandle = new FileOutputStream(filepath, false);

		} catch (java.io.FileNotFoundException e1) {
			return;

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		BufferedInputStream in = null;
		SmbFile file = tt.mItem.smbItem;
		boolean rt = true;
		try {
			in = new BufferedInputStream(new SmbFileInputStream(file));
		} catch (UnknownHostException e) {
			rt = false;
		} catch (MalformedURLException e1) {
			rt = false;
		} catch (SmbException e) {
			rt = false;
		}
		// A failed SMB open or a pending stop closes the file just opened and returns, leaving an
		// empty file behind.
		if (rt == false || stopFlg) {
			try {
				fileHandle.close();
				if (in != null)
					in.close();
			} catch (IOException e2) {
			}
			return;
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		try {
			while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {

				if (stopFlg) {
					break;
				}
				fileHandle.write(buffer, 0, n);
			}
			in.close();
			try {
				fileHandle.close();
			} catch (IOException e) {
			}
			// A copy cut short by stop() is deleted, so a partial file is never left in the cache
			// to be decoded.
			if (stopFlg) {
				File myFile = new File(filepath);
				myFile.delete();
				return;
			}
			// do-while(false) lets the break below skip the rest of the block.
			do {

				String lowerFilePath = filepath;
				lowerFilePath = lowerFilePath.toLowerCase();
				if (lowerFilePath.endsWith(".jpg")) {

					Utils.adjustImageDirection(filepath);
				}
				File myFile = new File(filepath);
				long smbFileLastmodiedTimeLong = tt.mItem.smbItem
						.getLastModified();
				boolean setLastModifiedFlg = myFile
						.setLastModified(smbFileLastmodiedTimeLong);
				// When the time cannot be set, the file is renamed to carry the SMB time instead.
				// Example: ".../a.jpg" with time 12345 becomes ".../a.jpg_cache_12345.jpg".
				if (setLastModifiedFlg == false) {
					String fileName = myFile.getName();
					int dotPos = fileName.lastIndexOf('.');
					String fileExtName;
					if (dotPos >= 0) {
						fileExtName = fileName.substring(dotPos);
					} else {
						fileExtName = "";
					}
					String newTimeStampFileName = filepath + "_cache_"
							+ Long.toString(smbFileLastmodiedTimeLong)
							+ fileExtName;
					File myTimeStampFile = new File(newTimeStampFileName);
					filepath = newTimeStampFileName;
					if (myFile.renameTo(myTimeStampFile) == false) {
						Utils.showToastOnUiThread(WHGlobal.currentActiveActivity, "修改文件时间失败 ! ", Toast.LENGTH_LONG);
						break;
					}
				}
			} while (false);
			// Hands the finished path and the target view to the UI thread for decoding.
			RefreshImageView(tt.myImageView, filepath);
		} catch (SmbException e) {
			String msg = "资源IO异常！msg=" + e.getMessage();

		} catch (IOException e) {
		}
		try {
			in.close();
			fileHandle.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Builds the popup entries in display order. The voice-mode entry's label names the mode it
	 * switches to; with a voice mode other than 0 or 1 that entry is left out, giving 7 rows
	 * instead of 8.
	 */
	public ArrayList<PopMenuItemData> CreateRemoteControlMenuData() {
		ArrayList<PopMenuItemData> myItems = new ArrayList<PopMenuItemData>();
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_OPEN,
				getString(R.string.remoteControlMenuOpenWindow)));
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_CLOSE_WINDOW,
				getString(R.string.remoteControlMenuCloseWindow)));
		myItems.add(new PopMenuItemData(
				REMOTE_CONTROL_MENU_ID_SWITCH_ISSUE_SHOW_HIDE,
				getString(R.string.remoteControlMenuSwitchHideShowIssue)));
		if (WHGlobal.current_voice_mode_for_image_viewer == 0) {
			myItems.add(new PopMenuItemData(
					REMOTE_CONTROL_MENU_ID_SWITCH_VOICE_MODE,
					getString(R.string.remoteControlMenuSwitchToRemoteVoiceMode)));
		} else if (WHGlobal.current_voice_mode_for_image_viewer == 1) {
			myItems.add(new PopMenuItemData(
					REMOTE_CONTROL_MENU_ID_SWITCH_VOICE_MODE,
					getString(R.string.remoteControlMenuSwitchToLocalVoiceMode)));
		}
		myItems.add(new PopMenuItemData(
				REMOTE_CONTROL_MENU_ID_SWITCH_AUTO_PLAY_MODE,
				getString(R.string.remoteControlMenuSwitchImageBrowerAutoPlay)));
		myItems.add(new PopMenuItemData(
				REMOTE_CONTROL_MENU_ID_SYNCHRONIZE_PLAYING_PAGE_INFO,
				getString(R.string.remoteControlMenuSwitchImageBrowerSynchPageInfo)));
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_RED_CURSOR,
				getString(R.string.remoteControlRedCursor)));
		myItems.add(new PopMenuItemData(REMOTE_CONTROL_MENU_ID_DEFAULT_CUROSR,
				getString(R.string.remoteControlDefaultCursor)));
		return myItems;
	}

	Button remoteControlBtn = null;
	Button rotateLeftbtn = null;
	Button rotateRightbtn = null;
	private PopupWindow myRemoteControlPopupWindow = null;

	/**
	 * Tracks whether the popup is meant to be open. The dismiss listener in remotePopAwindow
	 * clears it.
	 */
	private boolean isOpenPop_RemoteControl = false;

	/**
	 * Each call flips the state and either builds and shows the popup or dismisses and drops it.
	 */
	public void changRemoteControlPopState(View v) {
		isOpenPop_RemoteControl = !isOpenPop_RemoteControl;
		if (isOpenPop_RemoteControl) {
			remotePopAwindow(v);
		} else {
			if (myRemoteControlPopupWindow != null) {
				myRemoteControlPopupWindow.dismiss();
				myRemoteControlPopupWindow = null;
			}
		}
	}

	/**
	 * Builds a fresh popup each time, 200 dp wide and 42 dp high per row. Example: 8 rows give 336
	 * dp. It is focusable, so keys and touches go to the list while it is up. It is shown at the
	 * bottom left, offset upward by the anchor view's height.
	 */
	private void remotePopAwindow(View parent) {

		LayoutInflater lay = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = lay.inflate(R.layout.popmenu, null);
		ListView myRemoteControlPopList = (ListView) v
				.findViewById(R.id.popmenu_list);
		ArrayList<PopMenuItemData> itemDataArray = CreateRemoteControlMenuData();

		MyListItemAdapter adapter = new MyListItemAdapter(this, itemDataArray);
		myRemoteControlPopList.setAdapter(adapter);
		myRemoteControlPopList.setItemsCanFocus(false);
		myRemoteControlPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		myRemoteControlPopList.setOnItemClickListener(listClickListener);
		int y = DensityUtil.dip2px(42 * itemDataArray.size());
		int x = DensityUtil.dip2px(200);

		myRemoteControlPopupWindow = new PopupWindow(v, x, y);
		Drawable bkColor = getResources().getDrawable(
				android.R.color.transparent);
		myRemoteControlPopupWindow.setBackgroundDrawable(bkColor);
		myRemoteControlPopupWindow.setFocusable(true);
		myRemoteControlPopupWindow.setOutsideTouchable(false);
		myRemoteControlPopupWindow
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						isOpenPop_RemoteControl = false;
					}
				});
		myRemoteControlPopupWindow.update();
		int offsetY = parent.getHeight();
		myRemoteControlPopupWindow.showAtLocation(parent, Gravity.BOTTOM
				| Gravity.LEFT, 0, offsetY);
	}

	/**
	 * Dismisses the popup before running the chosen command, which is selected by the row's itemID
	 * rather than its position.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			PopMenuItemData itemData = (PopMenuItemData) parent
					.getItemAtPosition(position);
			if (myRemoteControlPopupWindow != null) {
				myRemoteControlPopupWindow.dismiss();
			}
			switch (itemData.itemID) {
			case REMOTE_CONTROL_MENU_ID_OPEN:
				DoRemoteOpenCmd();
				break;
			case REMOTE_CONTROL_MENU_ID_MAX_WINDOW:
				DoSwitchRemoteMaxCmd();
				break;
			case REMOTE_CONTROL_MENU_ID_CLOSE_WINDOW:
				DoSwitchRemoteCloseCmd();
				break;
			case REMOTE_CONTROL_MENU_ID_ARRANGE_WINDOW:
				privateChannel.ArrangeWindows();
				break;
			case REMOTE_CONTROL_MENU_ID_SWITCH_ISSUE_SHOW_HIDE:
				DoSwitchRemoteIssueCmd();
				break;
			case REMOTE_CONTROL_MENU_ID_SWITCH_CURSOR_DRAG:
				DoSwitchRemoteCursorOrDragCmd();
				break;
			case REMOTE_CONTROL_MENU_ID_SWITCH_VOICE_MODE:
				DoSwitchVoiceMode();
				break;
			case REMOTE_CONTROL_MENU_ID_SWITCH_AUTO_PLAY_MODE:
				DoSwitchAutoPlayMode();
				break;
			case REMOTE_CONTROL_MENU_ID_SYNCHRONIZE_PLAYING_PAGE_INFO:
				DoSynchronizePageInfo();
				break;
			case REMOTE_CONTROL_MENU_ID_RED_CURSOR:
				privateChannel.setCursor(1);
				break;
			case REMOTE_CONTROL_MENU_ID_DEFAULT_CUROSR:
				privateChannel.setCursor(0);
				break;
			}
		}
	};

	/**
	 * Asks the remote side to open the issue window for the current item with arguments 2 and 2.
	 */
	void DoSwitchRemoteIssueCmd() {
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList
				.get(browseOnPageChangeListener.pageNum);
		privateChannel.OpenIssueWindow(2, 2, item.resPath);
	}

	/**
	 * Toggles touch mode 0/1 and the remote cursor, and marks the title as in the button handler.
	 * It leaves pager swiping and the mode icon unchanged. Values other than 0 and 1 are left as
	 * they are.
	 */
	void DoSwitchRemoteCursorOrDragCmd() {
		if (WHGlobal.current_touch_mode_for_image_viewer == 0) {
			WHGlobal.current_touch_mode_for_image_viewer = 1;
			privateChannel.setCursor(1);
			String title = getTitle().toString();
			if (title.indexOf("--光标模式") < 0) {
				title = title + "--光标模式";
			}
			setTitle(title);
			setTitleColor(Color.RED);
		} else if (WHGlobal.current_touch_mode_for_image_viewer == 1) {
			privateChannel.setCursor(0);
			WHGlobal.current_touch_mode_for_image_viewer = 0;
			String title = getTitle().toString();
			if (title.indexOf("--光标模式") > 0) {
				title = title.replace("--光标模式", "");
			}
			setTitle(title);
			setTitleColor(Color.WHITE);
		}
	}

	/**
	 * Opens the current item remotely, sends the sort order again with command 6, and rebuilds the
	 * thumbnail strip.
	 */
	void DoRemoteOpenCmd() {
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList
				.get(browseOnPageChangeListener.pageNum);
		WHSMBMgr.RemoteOpenDocument(item.resPath, 0);
		String resPath = item.resPath;
		privateChannel.RemoteControlImageViewerWindowSort(6, "",
				WHExplorerAty.explorerAty.getSortType(),
				WHExplorerAty.explorerAty.getSortDirection());
		handler.post(DocItemIndexRefresh);
	}

	/**
	 * Command 1 on the current item's remote viewer window.
	 */
	void DoSwitchRemoteCloseCmd() {
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList
				.get(browseOnPageChangeListener.pageNum);
		privateChannel.RemoteControlImageViewerWindow(1, item.resPath);
	}

	/**
	 * Command 2 on the current item's remote viewer window.
	 */
	void DoSwitchRemoteMaxCmd() {
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList
				.get(browseOnPageChangeListener.pageNum);
		privateChannel.RemoteControlImageViewerWindow(2, item.resPath);
	}

	/**
	 * GetCurrentImageView returns null when no attached page matches, so this call then needs a
	 * view to exist.
	 */
	void DoRotate(int direction) {
		MyMatrixImageView currentImageView = GetCurrentImageView();
		if (direction == ROTATE_LEFT) {
			currentImageView.DoLeftRotate();
		} else if (direction == ROTATE_RIGHT) {
			currentImageView.DoRightRotate();
		}
	}

	/**
	 * Scans only the views the pager currently holds as children and returns the one whose
	 * pageIndex equals viewPager.currentPageIndex, or null. Each child is cast, so every pager
	 * child must be a MyMatrixImageView.
	 */
	public MyMatrixImageView GetCurrentImageView() {
		int count = viewPager.getChildCount();
		MyMatrixImageView myView = null;
		for (int i = 0; i < count; i++) {
			myView = (MyMatrixImageView) viewPager.getChildAt(i);
			if (myView.pageIndex == viewPager.currentPageIndex) {
				break;
			}
			myView = null;
		}
		return myView;
	}

	boolean thumbnailRefreshFlg = false;

	/**
	 * Queues the current page for a fresh download into its current view and marks explorer
	 * thumbnails for refresh when this screen is destroyed.
	 */
	public void Refresh() {
		thumbnailRefreshFlg = true;
		MyMatrixImageView imageView = GetCurrentImageView();
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList.get(viewPager.currentPageIndex);
		putTask(item, imageView);
	}

	public int GetCurrentItemIndex() {
		int itemIndex = viewPager.getCurrentItem();
		return itemIndex;
	}

	/**
	 * Uses viewPager.currentPageIndex rather than pageNum. The voice controls appear when the item
	 * has at least one voice issue, and the next and previous buttons only when it has two or
	 * more.
	 */
	void ShowBottomToolbar(boolean flg) {
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList.get(viewPager.currentPageIndex);
		if (flg) {
			DensityUtil densityUtil = new DensityUtil(this);
			if (item.voiceIssueItemsArray.size() > 0) {
				DensityUtil.dip2px(250);
				voiceNoteControlLayout.setVisibility(View.VISIBLE);
				if (item.voiceIssueItemsArray.size() > 1) {
					voiceNoteControlNextBtn.setVisibility(View.VISIBLE);
					voiceNoteControlPrevBtn.setVisibility(View.VISIBLE);
				} else {
					voiceNoteControlNextBtn.setVisibility(View.INVISIBLE);
					voiceNoteControlPrevBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				DensityUtil.dip2px(200);
				voiceNoteControlLayout.setVisibility(View.INVISIBLE);
			}

			browseTopLinearLayout.setVisibility(View.VISIBLE);
			browseBottomLinearLayout.setVisibility(View.VISIBLE);
		} else {
			browseTopLinearLayout.setVisibility(View.INVISIBLE);
			browseBottomLinearLayout.setVisibility(View.INVISIBLE);
		}
	}

	Button voiceNoteControlStopOrPlayBtn = null;
	Button voiceNoteControlPauseOrResumeBtn = null;
	Button voiceNoteControlNextBtn = null;
	Button voiceNoteControlPrevBtn = null;

	/**
	 * Swaps voice mode 0 and 1. This changes which label the next popup shows and how the voice
	 * buttons act.
	 */
	void DoSwitchVoiceMode() {
		if (WHGlobal.current_voice_mode_for_image_viewer == 0) {
			WHGlobal.current_voice_mode_for_image_viewer = 1;
		} else if (WHGlobal.current_voice_mode_for_image_viewer == 1) {
			WHGlobal.current_voice_mode_for_image_viewer = 0;
		}
	}

	/**
	 * Command 5 on the current item's remote viewer window.
	 */
	void DoSwitchAutoPlayMode() {
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		WHExplorerItem item = imageItemList
				.get(browseOnPageChangeListener.pageNum);
		privateChannel.RemoteControlImageViewerWindow(5, item.resPath);
	}

	class BrowseOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Current page index that most handlers in this screen read to find the current item.
		 */
		public int pageNum;

		@Override
		public void onPageScrollStateChanged(int state) {

			// State 1 is dragging; it marks the pager as having been scrolled by hand.
			if (state == 1) {
				viewPager.isPageScrolled = true;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			if (browseTopLinearLayout.getVisibility() == View.VISIBLE) {
				return;
			}

		}

		@Override
		public void onPageSelected(int position) {

			// pageNum must be set first because the title below reads it through
			// browseOnPageChangeListener.
			pageNum = position;
			MyMatrixImageView myTempView = imageViewIndexMap.get(pageNum);
			if (myTempView != null) {
				myTempView.center(true, true);
				myTempView.MyInvalidate();
			}
			// Kept in step with pageNum for GetCurrentImageView, ShowBottomToolbar and Refresh.
			viewPager.currentPageIndex = pageNum;
			ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
					.getImageItemsList();
			WHExplorerItem item = imageItemList.get(pageNum);
			String indexStr = String.format("    (%d/%d)",
					(browseOnPageChangeListener.pageNum + 1),
					imageItemList.size());
			setTitle(item.title + indexStr);

			// The overlay follows the global flag, and the toggle button appears only when the
			// item has text issues. Its caption matches whether the overlay is shown.
			String issueStr = item.GetTextIssueStr();
			if (issueStr.isEmpty() == false && WHGlobal.showIssueWhenBrowingImage) {
				issueTextView.setText(issueStr);
				imageIssueView.setVisibility(View.VISIBLE);
			} else {
				issueTextView.setText("");
				imageIssueView.setVisibility(View.INVISIBLE);
			}

			if (issueStr.isEmpty()) {
				switchLocalIssueWindowBtn.setVisibility(View.INVISIBLE);
			} else {
				switchLocalIssueWindowBtn.setVisibility(View.VISIBLE);
				if (WHGlobal.showIssueWhenBrowingImage) {
					issueTextView.setText(issueStr);
					imageIssueView.setVisibility(View.VISIBLE);
					switchLocalIssueWindowBtn
							.setText(R.string.imageViewerHideLocalIssueBtnCaption);
				} else {
					imageIssueView.setVisibility(View.INVISIBLE);
					switchLocalIssueWindowBtn
							.setText(R.string.imageViewerShowLocalIssueBtnCaption);
				}
			}

			Bitmap bitmap = null;
			// A page still showing the placeholder is either queued for download or, if its file
			// is cached by now, decoded with the 1920*1080 sampling path.
			if (myTempView != null && myTempView.loadedFlg == false) {
				if (item.CachedFileExisted() == false) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.loadingimage);
					putTask(item, myTempView);
				} else {
					myTempView.loadedFlg = true;
					String imagePath = item.GetCachedFilePath();
					BitmapFactory.Options options = new BitmapFactory.Options();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// 这个isJustDecodeBounds很重要
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, opts);

					options.inSampleSize = computeSampleSize(opts, -1, 1920 * 1080);

					try {
						bitmap = BitmapFactory.decodeFile(imagePath, options);
					} catch (Exception e) {
						Toast.makeText(WHGlobal.currentActiveActivity,
								"图片处理异常！", Toast.LENGTH_SHORT).show();
					} catch (java.lang.OutOfMemoryError e) {
						System.gc();
						Toast.makeText(WHGlobal.currentActiveActivity,
								"图片太大，内存不够啦！", Toast.LENGTH_SHORT).show();
					}
				}
				if (bitmap != null) {
					myTempView.setMyImageBitmap(bitmap);
					myTempView
							.ini(bitmap.getWidth(), bitmap
									.getHeight());
				}
			}

			// Skipped while myGotoPage moves the pager, so a page change that came from the
			// remote's playing-page answer is not sent back as an open command.
			if (((WHGlobal.openDocumentType & 1) == 1)
					&& (!ignorPageSelectEventNotity && !notOpenRemoteDocflg)) {
				WHSMBMgr.RemoteOpenDocument(item.resPath, 0);
			}
			refreshCurrentSelectItemBk();
			if (browseTopLinearLayout.getVisibility() == View.VISIBLE) {
				ShowBottomToolbar(true);
			}
			currentVoiceIndex = 0;
		}
	}

	/**
	 * Selects the current thumbnail, then scrolls the strip so its center lines up with the screen
	 * center. Example: a child at left 600 px and 200 px wide has its center at 700; on a 1080 px
	 * screen the scroll goes to 160.
	 */
	private void refreshCurrentSelectItemBk() {
		itemIndexGridView.setSelection(browseOnPageChangeListener.pageNum);
		if (myDocIndexViewAdappter != null) {
			myDocIndexViewAdappter.notifyDataSetChanged();
			View child = itemIndexGridView
					.getChildAt(browseOnPageChangeListener.pageNum);
			int itemCeneter = child.getLeft() + child.getMeasuredWidth() / 2;
			WindowManager wm = getWindowManager();
			int screenWidth = wm.getDefaultDisplay().getWidth();

			int offset = itemCeneter - screenWidth / 2;
			docItemsScrollView.scrollTo(offset, 50);
		}

	}

	DocIndexViewAdappter myDocIndexViewAdappter = null;

	GridView itemIndexGridView;

	boolean forceShowBottomLayoutFlg = false;

	/**
	 * Converts the remote path to a physical path through the explorer and compares it, ignoring
	 * case, with each item's resPath. The first match is posted as a page change; with no match
	 * nothing happens.
	 */
	public void queryCurrentPlayingPageInfoResponseNotify(int requestID,
			int pageIndex, String resPath) {
		int i;
		String s = WHExplorerAty.explorerAty
				.PrivateDiskPathToPhsycialPath(resPath);
		ArrayList<WHExplorerItem> imageItemList = WHExplorerAty.explorerAty
				.getImageItemsList();
		for (i = 0; i < imageItemList.size(); i++) {
			if (imageItemList.get(i).resPath.compareToIgnoreCase(s) == 0) {
				cachedNewImageIndex = i;
				handler.post(myGotoPage);
				break;
			}
		}
	}

	/**
	 * Handoff of the target page from queryCurrentPlayingPageInfoResponseNotify to myGotoPage.
	 */
	int cachedNewImageIndex = 0;

	private Runnable myRefreshIndexItemIcon = new Runnable() {

		@Override
		public void run() {
			try {
				myDocIndexViewAdappter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

	};
	WHPrivateChannel privateChannel = null;
	boolean ignorPageSelectEventNotity = false;

	/**
	 * The arguments are not used; the whole thumbnail strip is redrawn on the UI thread.
	 */
	public void refreshIndexItemIcon(WHExplorerItem originalItem,
			WHExplorerItem item, int docIndex) {
		handler.post(myRefreshIndexItemIcon);
	}

	/**
	 * setCurrentItem calls onPageSelected synchronously when the page changes, so setting the flag
	 * around this call covers that callback.
	 */
	private Runnable myGotoPage = new Runnable() {
		@Override
		public void run() {
			try {
				ignorPageSelectEventNotity = true;
				viewPager.setCurrentItem(cachedNewImageIndex);
				ignorPageSelectEventNotity = false;
			} catch (Exception e) {
			}
		}
	};

	void DoSynchronizePageInfo() {
		privateChannel.QueryCurrentPlayingPageInfo(0);
	}

	public void MyFinish() {
		finish();
	}

	/**
	 * Updates the mode icon only when bit 0 of openDocumentType is set; otherwise the button keeps
	 * its layout image.
	 */
	void RefreshSwitchMode() {
		if ((WHGlobal.openDocumentType & 1) == 1) {
			if (WHGlobal.current_touch_mode_for_image_viewer == 0) {
				switchModebtn.setImageResource(R.drawable.editormodedrag);
			} else {
				switchModebtn.setImageResource(R.drawable.editormodecursor);
			}
		}
	}
}

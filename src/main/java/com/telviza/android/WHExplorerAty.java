package com.telviza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.melvavan.android.WHApplication;
import com.telviza.SortParam;
import com.telviza.android.videoplayer.VideoPlayerMgr;
import com.telviza.smb.WHExplorerItem;
import com.telviza.softhub.WHPrivateChannel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The explorer of the server's disks: the screen of logon type 0 and the explorer button of the toolbar. It
 * holds the folder shown, its image items and thumbnails, and the private channel the viewers use.
 */
public class WHExplorerAty extends Activity {
	public static WHExplorerAty explorerAty = null;
	/** The folder under the device's storage where the explorer caches downloads and thumbnails. */
	public static String winfoxExplorerCacheFold = "winfoxExplorerCache";
	public static Hashtable<String, SortParam> sortHistoryHashtable_media = new Hashtable<String, SortParam>();

	public WHPrivateChannel privateChannel = null;
	public VideoPlayerMgr myVideoPlayerMgr = new VideoPlayerMgr();
	public Hashtable<String, WHExplorerItem> thumbnailItemHashtable = new Hashtable<String, WHExplorerItem>();
	public WHExplorerItem myPrivateDiskItem = null;
	public WHExplorerItem myDesktopItem = null;
	public WHExplorerItem cachedExplorerItemFromAppListView = null;
	public String cachedFoldResPathFromLocalVDesktop = null;
	public String myLocalPhotoFileName = null;

	/** The folder shown. */
	WHExplorerItem currentItem = null;
	int sortType = 1;
	int sortDirection = 0;
	boolean autoSynchronizeImage, autoSynchronizeMedia, autoSynchronizePPT;
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		explorerAty = this;
		privateChannel = new WHPrivateChannel();
		// a logon to the cloud desktop opens the local desktop on top
		if (WHGlobal.logonType == WHGlobal.LOGON_TYPE_DESKTOP)
			startActivity(new Intent(this, WHLocalVDesktop.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		WHGlobal.currentActiveActivity = this;
	}

	/** Whether the name ends with one of the endings, letter case aside. */
	public static boolean checkEndsWithInStringArray(String name, String[] endings) {
		String lower = name.toLowerCase();
		for (String ending : endings)
			if (lower.endsWith(ending.toLowerCase()))
				return true;
		return false;
	}

	/** The smb:// path with the port after its host, e.g. smb://host:4450/disk/. */
	public String InsertSmbPort(String smbPath, int port) {
		int hostStart = smbPath.indexOf("://") + 3;
		int hostEnd = smbPath.indexOf('/', hostStart);
		if (hostEnd < 0)
			hostEnd = smbPath.length();
		if (smbPath.substring(hostStart, hostEnd).contains(":"))
			return smbPath;
		return smbPath.substring(0, hostEnd) + ":" + port + smbPath.substring(hostEnd);
	}

	/** The image items of the folder shown. */
	public ArrayList<WHExplorerItem> getImageItemsList() {
		ArrayList<WHExplorerItem> images = new ArrayList<WHExplorerItem>();
		if (currentItem != null) {
			String[] endings = getResources().getStringArray(com.melvavan.android.R.array.fileEndingImage);
			for (WHExplorerItem child : currentItem.childArray)
				if (checkEndsWithInStringArray(child.title, endings))
					images.add(child);
		}
		return images;
	}

	public int getSortType() {
		return sortType;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void SetAutoSynchronizeImageFlg(boolean on) {
		autoSynchronizeImage = on;
	}

	public void SetAutoSynchronizeMediaFlg(boolean on) {
		autoSynchronizeMedia = on;
	}

	public void SetAutoSynchronizePPTFlg(boolean on) {
		autoSynchronizePPT = on;
	}

	/** The folder item of the folder shown whose title is given, or null. */
	public WHExplorerItem FoundFoldItem(String title) {
		return currentItem == null ? null : currentItem.FoundFoldItemByItemName(title);
	}

	/** Shows a message of the server by its code. */
	public void ShowSysMessage(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WHExplorerAty.this, "(" + code + ")", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The thumbnail item of an image item (the image's "_Thumbnailjpg" sibling), or null. */
	public WHExplorerItem getThumbnailItem(WHExplorerItem item) {
		return thumbnailItemHashtable.get(item.title + WHGlobal.thumbnailTag);
	}

	/** The thumbnails of the folder's image items, in the order of the items. */
	public ArrayList<WHExplorerItem> getThumbnailArrayList() {
		ArrayList<WHExplorerItem> thumbnails = new ArrayList<WHExplorerItem>();
		for (WHExplorerItem image : getImageItemsList()) {
			WHExplorerItem t = getThumbnailItem(image);
			if (t != null)
				thumbnails.add(t);
		}
		return thumbnails;
	}

	/** For each thumbnail, its image item. */
	public Hashtable<WHExplorerItem, WHExplorerItem> getExplorerItemByThumbnailItem() {
		Hashtable<WHExplorerItem, WHExplorerItem> byThumbnail = new Hashtable<WHExplorerItem, WHExplorerItem>();
		for (WHExplorerItem image : getImageItemsList()) {
			WHExplorerItem t = getThumbnailItem(image);
			if (t != null)
				byThumbnail.put(t, image);
		}
		return byThumbnail;
	}

	/** The folder of the media played. */
	public WHExplorerItem GetVideoResParentItem() {
		return currentItem;
	}

	/** The folder where the lyrics of the songs are looked for. */
	public WHExplorerItem GetSongsLyricResParentItem() {
		return currentItem;
	}

	/** Opens a folder in the explorer. */
	public void openItem(WHExplorerItem item, boolean fromViewer, boolean remote) {
		if (item != null && item.GetResType() != WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE)
			currentItem = item;
	}

	/** Shows the parent of the folder shown. */
	public void myGoBack() {
		if (currentItem != null && currentItem.myParent != null)
			currentItem = currentItem.myParent;
	}

	public void thumbnailRefresh() {
	}

	public void refreshThumbnailIcon(WHExplorerItem item) {
	}

	/** A path of the private disk as a path on the server's disk. */
	public String PrivateDiskPathToPhsycialPath(String path) {
		return path;
	}

	/** Keeps the storage description the server sent at logon. */
	public void ParseAndBuildVirtualRes(String storageXML) {
		this.storageXML = storageXML;
	}

	String storageXML;

	/** Keeps the virtual desktop's storage. */
	public void EnableOpenLocalVirtualDesktop(String ip, String internetIp, String user, String password, int privilege) {
		WHExplorerItem item = new WHExplorerItem();
		item.SetResType(WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_DESKTOP);
		item.resLanIPInfo = ip;
		item.resInternetPath = internetIp;
		item.account = user;
		item.password = password;
		item.privilege = privilege;
		myDesktopItem = item;
	}

	/** Keeps the folders the server virtualises on this client. */
	public void FoldLocalVirtualizationInfoNotify(ArrayList<WHExplorerItem> items) {
		foldLocalVirtualizationItems = items;
	}

	ArrayList<WHExplorerItem> foldLocalVirtualizationItems = new ArrayList<WHExplorerItem>();

	int storageTotalSize, storageUsedSize, lastProdEdition;

	public void queryStorageDeviceInfoResponseNotify(int requestID, int totalSize, int usedSize) {
		storageTotalSize = totalSize;
		storageUsedSize = usedSize;
	}

	public void queryCurrentDeviceInfoResponseNotify(String deviceXML) {
	}

	public void queryCurrentPlayingPageInfoResponseNotify(int requestID, int pageIndex, String resPath) {
	}

	public void queryCurrentPlayingVideoInfoResponseNotify(int requestID, int pageIndex, String resPath) {
	}

	public void synchronizeCurrentPlayingPPTInfoResponseNotify(int requestID, int pageIndex, String resPath) {
	}

	public void ShowCopyResProgress(int requestID, int rtCode, int param1, int param2) {
	}

	public void keepAliveResponseNotify(int requestID, int prodEdition) {
		lastProdEdition = prodEdition;
	}

	/** Records a voice note into the cache folder. */
	public void ExeAudioRecordTimerTask() {
		java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), winfoxExplorerCacheFold);
		folder.mkdirs();
		WHAuidoRecordMgr.stopRecording();
		WHAuidoRecordMgr.startNewRecordTask(new java.io.File(folder, System.currentTimeMillis() + ".amr").getPath());
	}

	/** Takes a photo with the camera screen. */
	public void ExeTakePhotoTimerTask() {
		startActivity(new android.content.Intent(this, WHCameraActivity.class));
	}

	public void CloseAllPopMenu() {
	}

	public void ClearLastCrashedUri() {
	}

	public void RestoreFromLastCrashedUri() {
	}

	public void RemoveToolbar() {
		WHApplication myApp = (WHApplication) getApplication();
		getWindowManager().removeView(myApp.thinToolbar);
		getWindowManager().removeView(myApp.mainToolbar);
	}

	public void RemoveRemoteDesktopCanvas() {
		WHApplication myApp = (WHApplication) getApplication();
		getWindowManager().removeView(myApp.remoteDesktopCanvasMgr.remoteDesktopCanvas);
	}

	public void MyFinish() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (explorerAty == this)
			explorerAty = null;
		super.onDestroy();
	}
}

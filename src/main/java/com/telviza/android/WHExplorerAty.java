package com.telviza.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.SortParam;
import com.telviza.android.docimageviewer.DocImageViewerAty;
import com.telviza.android.imagebrowser.ImgBrowserAty;
import com.telviza.android.photoaibum.PhotoAlbumActivity;
import com.telviza.android.videoplayer.VideoPlayerAty;
import com.telviza.android.videoplayer.VideoPlayerMgr;
import com.telviza.android.videoplayer.VideoRemoteControlAty;
import com.telviza.messenger.android.FriendListActivity;
import com.telviza.smb.WHExplorerItem;
import com.telviza.softhub.SHChannel;
import com.telviza.softhub.WHPrivateChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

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
	/** The thumbnails of each folder listed, by folder. */
	final Hashtable<WHExplorerItem, Hashtable<String, WHExplorerItem>> folderThumbnails = new Hashtable<WHExplorerItem, Hashtable<String, WHExplorerItem>>();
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

	/** The top of the explorer: the server's disks. */
	final WHExplorerItem rootItem = new WHExplorerItem();
	/** The folders shown before and after the one shown, for back and next. */
	final ArrayList<WHExplorerItem> backItems = new ArrayList<WHExplorerItem>(), nextItems = new ArrayList<WHExplorerItem>();
	ListView listView;
	final ExplorerListAdapter listAdapter = new ExplorerListAdapter();
	/** The rows shown: the folder's items as last listed and sorted (listing happens off the main thread). */
	final ArrayList<WHExplorerItem> shownItems = new ArrayList<WHExplorerItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		explorerAty = this;
		privateChannel = new WHPrivateChannel();
		setContentView(R.layout.explorer);
		rootItem.title = "";
		rootItem.resPath = "";
		rootItem.childLoaded = true;
		currentItem = rootItem;
		// the client's own keys, kept apart from "WHApplication", which the settings screens clear when they save
		SharedPreferences settings = getSharedPreferences("WHClient", MODE_PRIVATE);
		sortType = settings.getInt("explorerSortType", 1);
		sortDirection = settings.getInt("explorerSortDirection", 0);
		listView = (ListView) findViewById(R.id.explorerListView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WHExplorerItem item = shownItems.get(position);
				if (multiSelect && item.smbItem != null) {
					item.setSelectedFlg(!item.isSelected());
					listAdapter.notifyDataSetChanged();
				} else
					open(item);
			}
		});
		findViewById(R.id.resPrevButtonImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myGoBack();
			}
		});
		findViewById(R.id.resNextButtonImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myGoNext();
			}
		});
		findViewById(R.id.sortListBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu(v, null, R.string.sorttypeTitle, R.string.sorttypeSize, R.string.sorttypeDate, R.string.sorttypeType);
			}
		});
		findViewById(R.id.functionBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu(v, null, R.string.functionRefreshList, R.string.functionMultiSelect, R.string.functionClearCache,
						R.string.functionResourceSetting, R.string.gotoFriendListBtn, R.string.functionLogoff);
			}
		});
		findViewById(R.id.remoteActionBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu(v, null, R.string.functionRemoteControl, R.string.functionRemoteControlVideo,
						R.string.functionSynchronizeRemoteImage, R.string.functionRemoteControlPPTDoc,
						R.string.functionRemoteControlPaste, R.string.functionRemoteControlShutdown);
			}
		});
		// where documents open: on this device (2), on the server (1), or both (3)
		final ImageButton openType = (ImageButton) findViewById(R.id.resSwitchOpenType);
		showOpenType(openType);
		openType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WHGlobal.openDocumentType = WHGlobal.openDocumentType == 2 ? 1 : WHGlobal.openDocumentType == 1 ? 3 : 2;
				showOpenType(openType);
				Toast.makeText(WHExplorerAty.this, WHGlobal.openDocumentType == 2 ? R.string.docLocalOpenMode
						: WHGlobal.openDocumentType == 1 ? R.string.docRemoteOpenMode : R.string.docLocalAndRemoteOpenMode,
						Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.addResBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu(v, null, R.string.resMenuCreateFold, R.string.resMenuUploadLocalFile, R.string.resMenuAddImageFromCamera,
						R.string.resMenuAddImageFromLib, R.string.resMenuAddVideoFromCamera, R.string.resMenuAddAudioFromRecorder,
						R.string.resMenuStartAutoPhotoing, R.string.resMenuStartAutoRecording);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				WHExplorerItem item = shownItems.get(position);
				if (item.smbItem == null) // the disks themselves
					return false;
				if (item.GetResType() != WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE) {
					popMenu(listView, item, R.string.contextMenuOpen, R.string.contextMenuRename, R.string.contextMenuDelete,
							R.string.contextMenuCopyResRemotely, R.string.contextMenuPasteResRemotely,
							R.string.contextMenuCreateFolderThumbnail);
					return true;
				}
				popMenu(listView, item, R.string.contextMenuOpen, R.string.contextMenuRename, R.string.contextMenuDelete,
						R.string.contextMenuOpenMethod, R.string.contextMenuTextIssue, R.string.contextMenuVoiceIssue, R.string.contextMenuMark,
						R.string.contextMenuDownloadTo,
						R.string.contextMenuCopyResRemotely, R.string.contextMenuPasteResRemotely,
						R.string.contextMenuCreateThumbnail, R.string.contextMenuConvertDocToImaget);
				return true;
			}
		});
		for (int id : new int[] { R.id.seletCheckSetBtn, R.id.deleteBtn, R.id.copyBtn, R.id.pasteBtn, R.id.downloadBtn })
			findViewById(id).setOnClickListener(multiSelectListener);
		refreshList();
		handler.postDelayed(keepAlive, KEEP_ALIVE_MS);
		// the disk of a logon to the disk: its share and account come with the server's device information
		if (WHGlobal.logonType == WHGlobal.LOGON_TYPE_STORAGE)
			privateChannel.QueryCurrentDeviceInfo(0);
		// a logon to the cloud desktop opens the local desktop on top
		if (WHGlobal.logonType == WHGlobal.LOGON_TYPE_DESKTOP)
			startActivity(new Intent(this, WHLocalVDesktop.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		WHGlobal.currentActiveActivity = this;
		// at the cloud desktop, the canvas and toolbars that the screen before took off its window come to this one
		WHApplication app = WHApplication.myApplication;
		if (app.remoteDesktopCanvasMgr.remoteDesktopCanvas != null && app.mainToolbar.getParent() == null) {
			app.PutRemoteDesktopCanvas(getWindowManager());
			app.PutToolbar(getWindowManager());
		}
		// what the app list or the local desktop hands over: a folder item, or the path of a desktop item
		if (cachedExplorerItemFromAppListView != null)
			openItem(cachedExplorerItemFromAppListView, false, false);
		if (cachedFoldResPathFromLocalVDesktop != null)
			openResPath(cachedFoldResPathFromLocalVDesktop, false, new ItemTaker() {
				@Override
				public void take(WHExplorerItem item) {
					if (item.GetResType() == WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE)
						OpenDocument(item);
				}
			});
		cachedExplorerItemFromAppListView = null;
		cachedFoldResPathFromLocalVDesktop = null;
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
			String[] endings = getResources().getStringArray(R.array.fileEndingImage);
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

	/** Shows a message of the server by its code; once a thumbnail (3) or a document's pages (203) are made, the folder is listed again. */
	public void ShowSysMessage(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// the texts of the codes that have one: no image, video or document shown on the server
				int text = code == 1 ? R.string.noneImageBrower : code == 5 ? R.string.noneVideoPlayer : code == 301 ? R.string.noPPTPlayer : 0;
				Toast.makeText(WHExplorerAty.this, text != 0 ? getString(text) : "(" + code + ")", Toast.LENGTH_SHORT).show();
				if (code == 3 || code == 203)
					relist();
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

	/** Opens a folder in the explorer, listing it from the disk the first time. */
	public void openItem(WHExplorerItem item, boolean fromViewer, boolean remote) {
		if (item == null)
			return;
		if (item.GetResType() == WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE) {
			OpenDocument(item); // a voice note the image browser plays
			return;
		}
		if (currentItem != null && currentItem != item) {
			backItems.add(currentItem);
			nextItems.clear();
		}
		showItem(item);
	}

	/** Shows the folder shown before. */
	public void myGoBack() {
		if (!backItems.isEmpty()) {
			nextItems.add(currentItem);
			showItem(backItems.remove(backItems.size() - 1));
		}
	}

	/** Shows the folder that back left. */
	public void myGoNext() {
		if (!nextItems.isEmpty()) {
			backItems.add(currentItem);
			showItem(nextItems.remove(nextItems.size() - 1));
		}
	}

	void showItem(final WHExplorerItem item) {
		if (multiSelect)
			switchMultiSelect(false);
		currentItem = item;
		if (item.childLoaded) {
			refreshList();
			return;
		}
		shownItems.clear(); // until it is listed
		listAdapter.notifyDataSetChanged();
		listThen(item, new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});
	}

	/** Lists the folder on a thread, then runs then on the main thread (after showing the error, if any). */
	void listThen(final WHExplorerItem folder, final Runnable then) {
		new Thread() {
			@Override
			public void run() {
				final String error = listFolder(folder);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (error != null)
							Toast.makeText(WHExplorerAty.this, error, Toast.LENGTH_LONG).show();
						then.run();
					}
				});
			}
		}.start();
	}

	void showOpenType(ImageButton button) {
		button.setImageResource(WHGlobal.openDocumentType == 2 ? R.drawable.openfilelocal
				: WHGlobal.openDocumentType == 1 ? R.drawable.openfileremote : R.drawable.openfilelocalandremote);
	}

	static final long KEEP_ALIVE_MS = 30000;

	/** Tells the server now and then that this client is still there. */
	final Runnable keepAlive = new Runnable() {
		@Override
		public void run() {
			privateChannel.KeepAliveRequest(++requestID);
			if (WHGlobal.keepAliveUdpPort != 0)
				new WHKeepAliveMgr().keepAlive();
			handler.postDelayed(this, KEEP_ALIVE_MS);
		}
	};

	/** Reads the folder's files from its disk (SMB); returns the error, or null. */
	String listFolder(WHExplorerItem folder) {
		WHExplorerItem root = folder.GetResRootItem();
		try {
			SmbFile[] files = new SmbFile(InsertSmbPort(folder.smbPath, root.smbPort),
					new NtlmPasswordAuthentication(root.domainName, root.account, root.password)).listFiles();
			ArrayList<WHExplorerItem> children = new ArrayList<WHExplorerItem>();
			Hashtable<String, WHExplorerItem> thumbnails = new Hashtable<String, WHExplorerItem>();
			Hashtable<String, SmbFile> attachments = new Hashtable<String, SmbFile>();
			Hashtable<String, WHExplorerItem> voices = new Hashtable<String, WHExplorerItem>();
			for (SmbFile f : files) {
				if (f.getName().endsWith(ATTACHMENT_TAG)) {
					attachments.put(f.getName().substring(0, f.getName().length() - ATTACHMENT_TAG.length()), f);
					continue;
				}
				WHExplorerItem child = new WHExplorerItem();
				boolean fold = f.isDirectory();
				child.title = fold ? f.getName().substring(0, f.getName().length() - 1) : f.getName();
				child.smbPath = f.getPath();
				child.smbItem = f;
				child.resPath = folder.resPath + "\\" + child.title;
				child.SetResType(fold ? WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD
						: WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE);
				child.size = fold ? 0 : f.length();
				child.lastModifiedDate = new Date(f.lastModified());
				child.dateStr = DateFormat.format("yyyy-MM-dd kk:mm", child.lastModifiedDate).toString();
				child.sizeStr = fold ? "" : Formatter.formatFileSize(this, child.size);
				if (child.title.endsWith(WHGlobal.thumbnailTag))
					thumbnails.put(child.title, child);
				else if (child.title.contains(VOICE_TAG))
					voices.put(child.title, child);
				else
					children.add(child);
			}
			for (WHExplorerItem child : children) {
				if (attachments.containsKey(child.title))
					readAttachment(child, attachments.get(child.title));
				for (ResAttachmentIssueItem note : child.attachmentPropertyItem.issueItemsArray)
					if (note.issueType == ResAttachmentIssueItem.ISSUE_TYPE_VOICE) {
						note.voiceIssueItem = voices.get(note.content);
						note.voiceIssueOwnerItem = child;
						child.voiceIssueItemsArray.add(note);
					}
			}
			// the children change on the main thread, which shows, sorts and selects them
			final CountDownLatch added = new CountDownLatch(1);
			handler.post(new Runnable() {
				@Override
				public void run() {
					folder.RemoveAllChild();
					for (WHExplorerItem child : children)
						folder.AddChild(child);
					added.countDown();
				}
			});
			try {
				added.await();
			} catch (InterruptedException e) {
				return e.getMessage();
			}
			folderThumbnails.put(folder, thumbnails);
			folder.childLoaded = true;
			return null;
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	/** A resource's notes and mark, kept on the disk beside it in "name_Attachmentxml". */
	static final String ATTACHMENT_TAG = "_Attachmentxml";

	/** Reads <a mark="level"><i t="type" u="logon name" n="user" id="id" time="time">content</i>...</a>. */
	void readAttachment(WHExplorerItem item, SmbFile file) throws IOException {
		try (InputStream in = new SmbFileInputStream(file)) {
			XmlPullParser parser = android.util.Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("a")) {
					item.markLevel = Integer.parseInt(parser.getAttributeValue(null, "mark"));
				} else if (parser.getName().equals("i")) {
					ResAttachmentIssueItem note = new ResAttachmentIssueItem();
					note.issueType = Integer.parseInt(parser.getAttributeValue(null, "t"));
					note.userLogonName = parser.getAttributeValue(null, "u");
					note.userName = parser.getAttributeValue(null, "n");
					note.id = parser.getAttributeValue(null, "id");
					note.lastUpdateTime = parser.getAttributeValue(null, "time");
					note.content = parser.nextText();
					item.attachmentPropertyItem.issueItemsArray.add(note);
				}
			}
		} catch (XmlPullParserException | NumberFormatException e) {
			// not an attachment this client can read: the item shows without notes
		}
	}

	/** Writes the resource's notes and mark beside it. */
	void writeAttachment(WHExplorerItem item) throws IOException {
		XmlSerializer xml = android.util.Xml.newSerializer();
		java.io.StringWriter text = new java.io.StringWriter();
		xml.setOutput(text);
		xml.startDocument("UTF-8", null);
		xml.startTag(null, "a").attribute(null, "mark", String.valueOf(item.markLevel));
		for (ResAttachmentIssueItem note : item.attachmentPropertyItem.issueItemsArray)
			xml.startTag(null, "i").attribute(null, "t", String.valueOf(note.issueType)).attribute(null, "u", note.userLogonName)
					.attribute(null, "n", note.userName).attribute(null, "id", note.id)
					.attribute(null, "time", note.lastUpdateTime).text(note.content).endTag(null, "i");
		xml.endTag(null, "a");
		xml.endDocument();
		try (OutputStream out = new SmbFileOutputStream(folderFile(item.myParent, item.title + ATTACHMENT_TAG))) {
			out.write(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** A voice note is a recording beside the resource, "name_Voicenote" and its time ".amr". */
	static final String VOICE_TAG = "_Voicenote";
	Dialog voiceDialog;

	/** Records a voice note of a resource. */
	void voiceNoteDialog(final WHExplorerItem item) {
		final File voice = new File(cacheFolder(), "voicenote.amr");
		recordDialog(voice, new Runnable() {
			@Override
			public void run() {
				final ResAttachmentIssueItem note = new ResAttachmentIssueItem();
				note.issueType = ResAttachmentIssueItem.ISSUE_TYPE_VOICE;
				note.userLogonName = WHGlobal.userLogonName;
				note.userName = WHGlobal.userName;
				note.content = item.title + VOICE_TAG + System.currentTimeMillis() + ".amr";
				changeDisk(new DiskChange() {
					@Override
					public void run() throws IOException {
						upload(voice, item.myParent, note.content);
						item.attachmentPropertyItem.addIssueItem(note);
						writeAttachment(item);
					}
				});
			}
		});
	}

	/** Records with the app's recorder (voice_issue_dialog): the first tap records into the file, the second sends it. */
	void recordDialog(final File voice, final Runnable send) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.voice_issue_dialog);
		voice.getParentFile().mkdirs();
		final TextView state = (TextView) dialog.findViewById(R.id.voiceIssueVolumeView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				WHAuidoRecordMgr.stopRecording();
			}
		});
		dialog.findViewById(R.id.voiceRecordOrSendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.getText().length() == 0) {
					voice.delete();
					WHAuidoRecordMgr.startNewRecordTask(voice.getPath());
					state.setText(R.string.SoundRecorderStartRecording);
					return;
				}
				WHAuidoRecordMgr.stopRecording();
				dialog.dismiss();
				send.run();
			}
		});
		dialog.findViewById(R.id.voiceIssueStopOrCancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WHAuidoRecordMgr.stopRecording();
				dialog.dismiss();
			}
		});
		voiceDialog = dialog;
		dialog.show();
	}

	static final int REQUEST_NOTE_TEMPLATE = 5;
	Dialog noteDialog;

	/** The text note of a resource (description_edit_dialog), which may come from a note template. */
	void noteDialog(final WHExplorerItem item) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.description_edit_dialog);
		final EditText text = (EditText) dialog.findViewById(R.id.textEditDescription);
		ResAttachmentIssueItem mine = item.attachmentPropertyItem.getMyLastIssue(WHGlobal.userLogonName,
				ResAttachmentIssueItem.ISSUE_TYPE_TEXT);
		text.setText(mine == null ? "" : mine.content);
		dialog.findViewById(R.id.editDescriptionOKButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResAttachmentIssueItem note = new ResAttachmentIssueItem();
				note.userLogonName = WHGlobal.userLogonName;
				note.userName = WHGlobal.userName;
				note.content = text.getText().toString();
				item.attachmentPropertyItem.addIssueItem(note);
				dialog.dismiss();
				changeDisk(new DiskChange() {
					@Override
					public void run() throws IOException {
						writeAttachment(item);
					}
				});
			}
		});
		dialog.findViewById(R.id.editDescriptionCancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.pickFromTempAndHistoryBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(WHExplorerAty.this, WHIssueTemplateAty.class).putExtra("action", 0), REQUEST_NOTE_TEMPLATE);
			}
		});
		noteDialog = dialog;
		dialog.show();
	}

	/** Shows the folder's items, sorted, and the way to it in the history bar. */
	void refreshList() {
		if (folderThumbnails.containsKey(currentItem))
			thumbnailItemHashtable = folderThumbnails.get(currentItem);
		MySort(sortType, sortDirection);
		findViewById(R.id.resPrevButtonImage).setEnabled(!backItems.isEmpty());
		findViewById(R.id.resNextButtonImage).setEnabled(!nextItems.isEmpty());
		LinearLayout bar = (LinearLayout) findViewById(R.id.explorerResItemHistoryLayout);
		bar.removeAllViews();
		ArrayList<WHExplorerItem> way = new ArrayList<WHExplorerItem>();
		for (WHExplorerItem i = currentItem; i != null; i = i.myParent)
			way.add(0, i);
		for (final WHExplorerItem i : way) {
			View v;
			if (i == rootItem) {
				ImageView home = new ImageView(this);
				home.setImageResource(R.drawable.exnavigatehome);
				v = home;
			} else {
				TextView text = new TextView(this);
				text.setText(i.title + " >");
				text.setPadding(8, 0, 8, 0);
				v = text;
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openItem(i, false, false);
				}
			});
			bar.addView(v);
		}
	}

	/** Lists the folder shown again from its disk (the top is the explorer's own). */
	void relist() {
		currentItem.childLoaded = currentItem == rootItem;
		showItem(currentItem);
	}

	/** Sorts the folder shown: 1 name, 2 type, 3 size, 4 date; direction 1 the other way round. */
	void MySort(final int type, final int direction) {
		sortType = type;
		sortDirection = direction;
		final Collator collator = Collator.getInstance();
		Collections.sort(currentItem.childArray, new Comparator<WHExplorerItem>() {
			@Override
			public int compare(WHExplorerItem a, WHExplorerItem b) {
				boolean aFold = a.GetResType() != WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE;
				if (aFold != (b.GetResType() != WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE))
					return aFold ? -1 : 1; // folders first
				int result = 0;
				if (type == 2)
					result = WHExplorerItem.getFileExtName(a.title).compareToIgnoreCase(WHExplorerItem.getFileExtName(b.title));
				else if (type == 3)
					result = Long.compare(a.size, b.size);
				else if (type == 4 && a.lastModifiedDate != null && b.lastModifiedDate != null)
					result = a.lastModifiedDate.compareTo(b.lastModifiedDate);
				if (result == 0)
					result = collator.compare(a.title, b.title);
				return direction == 1 ? -result : result;
			}
		});
		shownItems.clear();
		shownItems.addAll(currentItem.childArray);
		listAdapter.notifyDataSetChanged();
	}

	/** A menu of the screen, its entries given by their strings; the entry picked goes to menuPicked. */
	void popMenu(View anchor, final WHExplorerItem item, final int... entries) {
		String[] titles = new String[entries.length];
		for (int i = 0; i < entries.length; i++)
			titles[i] = getString(entries[i]);
		popList(anchor, titles, new Picked() {
			@Override
			public void picked(int position) {
				menuPicked(entries[position], item);
			}
		});
	}

	interface Picked {
		void picked(int position);
	}

	/** A list of choices in a pop-up; the one picked goes to picked. */
	void popList(View anchor, String[] titles, final Picked picked) {
		View v = getLayoutInflater().inflate(R.layout.popmenu, null);
		ListView list = (ListView) v.findViewById(R.id.popmenu_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.popmenu_list_item, R.id.popMenuItemTitle, titles));
		final PopupWindow pop = new PopupWindow(v, (int) getResources().getDimension(R.dimen.contextPop_x),
				(int) getResources().getDimension(R.dimen.contextPop_y), true);
		menuPopupWindow = pop;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View view, int position, long id) {
				pop.dismiss();
				picked.picked(position);
			}
		});
		pop.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, 0, anchor.getHeight());
	}

	PopupWindow menuPopupWindow;
	/** The items copied, and their folder, for paste. */
	final ArrayList<WHExplorerItem> copiedItems = new ArrayList<WHExplorerItem>();
	WHExplorerItem copiedFromItem;
	int requestID;

	void menuPicked(int entry, final WHExplorerItem item) {
		switch (entry) {
		case R.string.sorttypeTitle:
		case R.string.sorttypeSize:
		case R.string.sorttypeDate:
		case R.string.sorttypeType: {
			// picking the order in use again turns it round
			int type = entry == R.string.sorttypeTitle ? 1 : entry == R.string.sorttypeType ? 2 : entry == R.string.sorttypeSize ? 3 : 4;
			MySort(type, type == sortType ? 1 - sortDirection : 0);
			getSharedPreferences("WHClient", MODE_PRIVATE).edit().putInt("explorerSortType", sortType)
					.putInt("explorerSortDirection", sortDirection).commit();
			break;
		}
		case R.string.functionRefreshList:
			relist();
			break;
		case R.string.functionClearCache: {
			File[] cached = cacheFolder().listFiles();
			if (cached != null)
				for (File f : cached) {
					File[] inner = f.listFiles(); // the thumbnail cache's
					if (inner != null)
						for (File t : inner)
							t.delete();
					f.delete();
				}
			break;
		}
		case R.string.functionRemoteControl:
			startActivity(new Intent(this, WHRemoteControlAty.class));
			break;
		case R.string.functionRemoteControlVideo:
			privateChannel.SynchronizeCurrentPlayingVideoInfo(++requestID);
			break;
		case R.string.functionSynchronizeRemoteImage:
			privateChannel.QueryCurrentPlayingPageInfo(++requestID);
			break;
		case R.string.functionRemoteControlPPTDoc:
			privateChannel.SynchronizeCurrentPlayingPPTInfo(++requestID);
			break;
		case R.string.functionRemoteControlShutdown:
			// shut down or restart the server (system commands 1 and 3)
			Utils.showShutdownPrompt(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0 || which == 1)
						privateChannel.RemoteControlSystemCommand(which == 0 ? 1 : 3, 0);
				}
			});
			break;
		case R.string.functionResourceSetting:
			startActivity(new Intent(this, WHResSettingsAty.class));
			break;
		case R.string.resMenuCreateFold:
			nameDialog("", new NameTaker() {
				@Override
				public void take(final String name) {
					changeDisk(new DiskChange() {
						@Override
						public void run() throws IOException {
							folderFile(currentItem, name + "/").mkdir();
						}
					});
				}
			});
			break;
		case R.string.resMenuUploadLocalFile:
			startActivityForResult(new Intent(this, WHLocalFileBrowserAty.class).putExtra("action", 2)
					.putExtra("title", getString(R.string.resMenuUploadLocalFile)), REQUEST_UPLOAD);
			break;
		case R.string.resMenuAddImageFromCamera:
			startActivityForResult(new Intent(this, WHCameraActivity.class), REQUEST_CAMERA);
			break;
		case R.string.resMenuStartAutoPhotoing:
			// every WHGlobal.autoTakePhotoPeriod seconds; picked again, it stops
			autoPhotoing = !autoPhotoing;
			if (autoPhotoing)
				WHTimerTaskManager.StartTakePhotoTimer();
			else
				WHTimerTaskManager.StopTakePhotoTimer();
			break;
		case R.string.resMenuStartAutoRecording:
			// a new recording every WHGlobal.autoAudioRecordPeriod seconds; picked again, it stops
			autoRecording = !autoRecording;
			if (autoRecording)
				WHTimerTaskManager.StartAudioRecordTimer();
			else {
				WHTimerTaskManager.StopAudioRecordTimer();
				WHAuidoRecordMgr.stopRecording();
				uploadRecording();
			}
			break;
		case R.string.resMenuAddImageFromLib:
			if (WHGlobal.useSystemPhotoLibView) // the system's photo picker
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			else
				startActivityForResult(new Intent(this, PhotoAlbumActivity.class), REQUEST_ALBUM);
			break;
		case R.string.resMenuAddVideoFromCamera:
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
					WHGlobal.videoQuality), REQUEST_VIDEO);
			break;
		case R.string.resMenuAddAudioFromRecorder:
			if (WHGlobal.useSystemAudioRecorder) {
				startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_AUDIO);
				break;
			}
			final File sound = new File(cacheFolder(), System.currentTimeMillis() + ".amr");
			recordDialog(sound, new Runnable() {
				@Override
				public void run() {
					onActivityResult(REQUEST_UPLOAD, RESULT_OK, new Intent().putExtra("selectedPath", sound.getPath()));
				}
			});
			break;
		case R.string.contextMenuDownloadTo:
			downloadItems.clear();
			downloadItems.add(item);
			startActivityForResult(new Intent(this, WHLocalFileBrowserAty.class).putExtra("action", 1)
					.putExtra("title", getString(R.string.contextMenuDownloadTo)), REQUEST_DOWNLOAD_TO);
			break;
		case R.string.functionMultiSelect:
			switchMultiSelect(!multiSelect);
			break;
		case R.string.gotoFriendListBtn:
			startActivity(new Intent(this, FriendListActivity.class));
			break;
		case R.string.functionLogoff:
			// back to the logon screen; from the cloud desktop, its session is logged off first
			if (WHGlobal.logonType == WHGlobal.LOGON_TYPE_DESKTOP)
				WHApplication.myApplication.remoteDesktopCanvasMgr.softhubChannel.nativeRemoteLogoff(0);
			startActivity(new Intent(this, TelvizaAty.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.string.contextMenuOpen:
			open(item);
			break;
		case R.string.contextMenuRename:
			nameDialog(item.title, new NameTaker() {
				@Override
				public void take(final String name) {
					changeDisk(new DiskChange() {
						@Override
						public void run() throws IOException {
							boolean fold = item.GetResType() != WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE;
							item.smbItem.renameTo(folderFile(currentItem, name + (fold ? "/" : "")));
						}
					});
				}
			});
			break;
		case R.string.contextMenuDelete:
			changeDisk(new DiskChange() {
				@Override
				public void run() throws IOException {
					item.smbItem.delete();
				}
			});
			break;
		case R.string.contextMenuCopyResRemotely:
			copiedItems.clear();
			copiedItems.add(item);
			copiedFromItem = currentItem;
			break;
		case R.string.functionRemoteControlPaste:
		case R.string.contextMenuPasteResRemotely: {
			// the server copies them on its disk, and tells how far it is (ShowCopyResProgress)
			StringBuilder folders = new StringBuilder(), files = new StringBuilder();
			for (WHExplorerItem copied : copiedItems)
				(copied.GetResType() == WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE ? files : folders)
						.append(copied.title).append('|');
			// into the folder long-pressed, else into the one shown
			WHExplorerItem into = item != null && item.GetResType() != WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE ? item : currentItem;
			if (into != currentItem)
				into.childLoaded = false; // listed again when it is opened
			if (copiedFromItem != null)
				privateChannel.CopyResRequest(++requestID, copiedFromItem.resPath, into.resPath, folders.toString(),
						files.toString());
			break;
		}
		case R.string.contextMenuOpenMethod: {
			// the server's programs for the file's type (the open-method tables it sent), to open it there
			final ArrayList<Integer> programs = new ArrayList<Integer>();
			ArrayList<Integer> known = WHApplication.myApplication.openMethodDic
					.get(WHExplorerItem.getFileExtName(item.title).toLowerCase());
			if (known != null)
				programs.addAll(known);
			String[] names = new String[programs.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = WHAppListAty.appListAty == null ? String.valueOf(programs.get(i))
						: WHAppListAty.appListAty.GetProgramNameByID(programs.get(i));
			popList(listView, names, new Picked() {
				@Override
				public void picked(int position) {
					WHSMBMgr.RemoteOpenDocument(item.resPath, programs.get(position));
				}
			});
			break;
		}
		case R.string.contextMenuTextIssue:
			noteDialog(item);
			break;
		case R.string.contextMenuVoiceIssue:
			voiceNoteDialog(item);
			break;
		case R.string.contextMenuMark:
			popMenu(listView, item, R.string.markMenuLevelOne, R.string.markMenuLevelTwo, R.string.markMenuLevelThree,
					R.string.markMenuLevelFour, R.string.markMenuDelete);
			break;
		case R.string.markMenuLevelOne:
		case R.string.markMenuLevelTwo:
		case R.string.markMenuLevelThree:
		case R.string.markMenuLevelFour:
		case R.string.markMenuDelete:
			item.markLevel = entry == R.string.markMenuLevelOne ? 1 : entry == R.string.markMenuLevelTwo ? 2
					: entry == R.string.markMenuLevelThree ? 3 : entry == R.string.markMenuLevelFour ? 4 : -1;
			changeDisk(new DiskChange() {
				@Override
				public void run() throws IOException {
					writeAttachment(item);
				}
			});
			break;
		case R.string.contextMenuCreateThumbnail:
			privateChannel.CreateThumbnailRequest(++requestID, item.resPath, true);
			break;
		case R.string.contextMenuCreateFolderThumbnail:
			privateChannel.CreateThumbnailRequest(++requestID, item.resPath, false);
			break;
		case R.string.contextMenuConvertDocToImaget:
			privateChannel.ConvertDocToImageRequest(++requestID, item.resPath);
			break;
		default:
			break;
		}
	}

	boolean multiSelect, autoPhotoing, autoRecording;

	/** The multi-select mode: check boxes in the rows, and the bar that acts on the items checked. */
	void switchMultiSelect(boolean on) {
		multiSelect = on;
		for (WHExplorerItem item : currentItem.childArray)
			item.setSelectedFlg(false);
		findViewById(R.id.multiselToolBarLayoutID).setVisibility(on ? View.VISIBLE : View.GONE);
		((CheckBox) findViewById(R.id.seletCheckSetBtn)).setChecked(false);
		listAdapter.notifyDataSetChanged();
	}

	ArrayList<WHExplorerItem> selectedItems() {
		ArrayList<WHExplorerItem> items = new ArrayList<WHExplorerItem>();
		for (WHExplorerItem item : currentItem.childArray)
			if (item.isSelected())
				items.add(item);
		return items;
	}

	/** The multi-select bar's buttons. */
	final View.OnClickListener multiSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ArrayList<WHExplorerItem> items = selectedItems();
			int id = v.getId();
			if (id == R.id.seletCheckSetBtn) {
				for (WHExplorerItem item : currentItem.childArray)
					item.setSelectedFlg(((CheckBox) v).isChecked());
				listAdapter.notifyDataSetChanged();
			} else if (id == R.id.deleteBtn) {
				changeDisk(new DiskChange() {
					@Override
					public void run() throws IOException {
						for (WHExplorerItem item : items)
							item.smbItem.delete();
					}
				});
			} else if (id == R.id.copyBtn) {
				copiedItems.clear();
				copiedItems.addAll(items);
				copiedFromItem = currentItem;
			} else if (id == R.id.pasteBtn) {
				menuPicked(R.string.functionRemoteControlPaste, null);
			} else if (id == R.id.downloadBtn) {
				downloadItems.clear();
				downloadItems.addAll(items);
				startActivityForResult(new Intent(WHExplorerAty.this, WHLocalFileBrowserAty.class).putExtra("action", 1)
						.putExtra("title", getString(R.string.contextMenuDownloadTo)), REQUEST_DOWNLOAD_TO);
			}
		}
	};

	/** The SMB file of a name in a folder of the disk. */
	SmbFile folderFile(WHExplorerItem folder, String name) throws IOException {
		WHExplorerItem root = folder.GetResRootItem();
		return new SmbFile(InsertSmbPort(folder.smbPath, root.smbPort) + name,
				new NtlmPasswordAuthentication(root.domainName, root.account, root.password));
	}

	interface DiskChange {
		void run() throws IOException;
	}

	interface NameTaker {
		void take(String name);
	}

	/** Changes the disk off the main thread, then lists the folder shown again. */
	void changeDisk(final DiskChange change) {
		final WHExplorerItem folder = currentItem;
		new Thread() {
			@Override
			public void run() {
				try {
					change.run();
				} catch (IOException e) {
					Utils.showToastOnUiThread(WHExplorerAty.this, e.getMessage(), Toast.LENGTH_LONG);
				}
				folder.childLoaded = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (currentItem == folder)
							showItem(folder);
					}
				});
			}
		}.start();
	}

	Dialog nameDialog;
	static final int REQUEST_FILE_NAME_TEMPLATE = 1, REQUEST_UPLOAD = 2, REQUEST_CAMERA = 3, REQUEST_DOWNLOAD_TO = 4;
	/** Photos from the album or the system's picker, a video from the system's camera, a sound from its recorder. */
	static final int REQUEST_ALBUM = 6, REQUEST_VIDEO = 7, REQUEST_AUDIO = 8;
	final ArrayList<WHExplorerItem> downloadItems = new ArrayList<WHExplorerItem>();

	/** Asks for a name (file_name_edit_dialog), which may come from a file-name template. */
	void nameDialog(String name, final NameTaker taker) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.file_name_edit_dialog);
		final EditText text = (EditText) dialog.findViewById(R.id.textFileName);
		text.setText(name);
		dialog.findViewById(R.id.fileNameOKButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = text.getText().toString().trim();
				dialog.dismiss();
				if (!name.isEmpty())
					taker.take(name);
			}
		});
		dialog.findViewById(R.id.fileNameCancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.fileNameFromTemplateBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(WHExplorerAty.this, WHFileNameTemplateAty.class), REQUEST_FILE_NAME_TEMPLATE);
			}
		});
		nameDialog = dialog;
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_NOTE_TEMPLATE && noteDialog != null)
			((EditText) noteDialog.findViewById(R.id.textEditDescription)).setText(data.getStringExtra("selectedIssue"));
		else if (requestCode == REQUEST_FILE_NAME_TEMPLATE && nameDialog != null)
			((EditText) nameDialog.findViewById(R.id.textFileName)).setText(data.getStringExtra("selectedFileName"));
		else if (requestCode == REQUEST_UPLOAD || requestCode == REQUEST_CAMERA || requestCode >= REQUEST_ALBUM) {
			// the files picked, or the photo, video or sound taken, go to the folder shown
			final ArrayList<String> paths = new ArrayList<String>();
			if (requestCode == REQUEST_CAMERA)
				paths.add(myLocalPhotoFileName);
			else if (data != null && data.getStringArrayListExtra("selectedPaths") != null)
				paths.addAll(data.getStringArrayListExtra("selectedPaths"));
			else if (data != null && data.getStringExtra("selectedPath") != null)
				paths.add(data.getStringExtra("selectedPath"));
			else if (data != null && data.getData() != null)
				paths.add(data.getData().toString()); // what the system's picker, camera or recorder made
			else if (requestCode == REQUEST_AUDIO)
				paths.add(newestFile(new File(WHGlobal.audioRecorderRoot)));
			final boolean images = requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM;
			final WHExplorerItem folder = currentItem;
			changeDisk(new DiskChange() {
				@Override
				public void run() throws IOException {
					for (String path : paths) {
						Uri uri = Uri.parse(path);
						File file = uri.getScheme() != null ? cachedCopy(uri) : new File(path);
						if (images && WHGlobal.uploadImageCompressType == WHGlobal.UPLOAD_IMAGE_COMPRESS_TYPE_COMPRESS)
							file = smaller(file);
						upload(file, folder, file.getName());
					}
				}
			});
		} else if (requestCode == REQUEST_DOWNLOAD_TO) {
			final ArrayList<WHExplorerItem> items = new ArrayList<WHExplorerItem>(downloadItems);
			final File folder = new File(data.getStringExtra("selectedPath"));
			new Thread() {
				@Override
				public void run() {
					for (WHExplorerItem item : items) {
						File to = new File(folder, item.title);
						try (InputStream in = new SmbFileInputStream(item.smbItem); OutputStream out = new FileOutputStream(to)) {
							copy(in, out);
						} catch (IOException e) {
							to.delete();
							Utils.showToastOnUiThread(WHExplorerAty.this, item.title + ": " + e.getMessage(), Toast.LENGTH_LONG);
						}
					}
				}
			}.start();
		}
	}

	/** The explorer's cache folder on the device's storage. */
	static File cacheFolder() {
		return new File(Environment.getExternalStorageDirectory(), winfoxExplorerCacheFold);
	}

	/** The path of the newest file in the folder, or "" when it has none. */
	static String newestFile(File folder) {
		File newest = null;
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified()))
					newest = f;
		return newest == null ? "" : newest.getPath();
	}

	/** What a content or file address holds, copied to the cache folder under its name. */
	File cachedCopy(Uri uri) throws IOException {
		String name = uri.getLastPathSegment();
		android.database.Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null)
				name = cursor.getString(0);
			cursor.close();
		}
		File file = new File(cacheFolder(), new File(name).getName());
		file.getParentFile().mkdirs();
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			copy(in, out);
		}
		return file;
	}

	/** The image made to fit uploadImageSizeWidth x uploadImageSizeHeight, a JPEG at imageCompressQuality in the cache folder. */
	static File smaller(File image) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
		if (bitmap == null)
			return image;
		float scale = Math.min(1, Math.min((float) WHGlobal.uploadImageSizeWidth / bitmap.getWidth(),
				(float) WHGlobal.uploadImageSizeHeight / bitmap.getHeight()));
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		File small = new File(new File(cacheFolder(), "smaller"), image.getName().replaceFirst("\\.[^.]*$", "") + ".jpg");
		small.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(small)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, WHGlobal.imageCompressQuality, out);
		}
		return small;
	}

	/** Copies a file of this device into a folder of the disk, under the name given. */
	void upload(File file, WHExplorerItem folder, String name) throws IOException {
		try (InputStream in = new FileInputStream(file); OutputStream out = new SmbFileOutputStream(folderFile(folder, name))) {
			copy(in, out);
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[16 * 1024];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
	}

	/** A file opens by its type, a folder in the explorer. */
	void open(WHExplorerItem item) {
		if (item.GetResType() == WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE)
			OpenDocument(item);
		else
			openItem(item, false, false);
	}

	/** Opens a file of the disk by its type: in a viewer of this app, on the server, or in an app of this device. */
	public void OpenDocument(WHExplorerItem item) {
		String title = item.title;
		if (checkEndsWithInStringArray(title, getResources().getStringArray(R.array.fileEndingImage))) {
			startActivity(new Intent(this, ImgBrowserAty.class).putExtra("imageItemPosition", getImageItemsList().indexOf(item)));
		} else if (checkEndsWithInStringArray(title, getResources().getStringArray(R.array.fileEndingVideo))) {
			if ((WHGlobal.openDocumentType & 1) == 1) {
				WHSMBMgr.RemoteOpenDocument(item.resPath, 0);
				startActivity(new Intent(this, VideoRemoteControlAty.class).putExtra("videoResPath", item.resPath));
			} else
				startActivity(new Intent(this, VideoPlayerAty.class).putExtra("videoResPath", item.resPath));
		} else if (checkEndsWithInStringArray(title, getResources().getStringArray(R.array.fileEndingAudio))) {
			download(item);
		} else {
			// a document: the pages the server made of it ("name_ext_aiddemo" beside it), else on the server
			WHExplorerItem pages = currentItem.FindChildItemByName(pagesOf(title), true);
			if (pages != null) {
				final WHExplorerItem folder = pages;
				// the viewer starts once the pages are listed
				listThen(folder, new Runnable() {
					@Override
					public void run() {
						openItem(folder, false, false);
						if (folder.childLoaded)
							startActivity(new Intent(WHExplorerAty.this, DocImageViewerAty.class).putExtra("imageItemPosition", 0));
					}
				});
			} else if ((WHGlobal.openDocumentType & 1) == 1
					|| !checkEndsWithInStringArray(title, getResources().getStringArray(R.array.fileEndingText)))
				WHSMBMgr.RemoteOpenDocument(item.resPath, 0);
			else
				download(item);
		}
	}

	/** Copies the file to the cache folder, then opens it: a sound in the sound player, a text in an app for it. */
	void download(final WHExplorerItem item) {
		new Thread() {
			@Override
			public void run() {
				final File file = new File(cacheFolder(), item.GetCacheFileName());
				file.getParentFile().mkdirs();
				try (InputStream in = new SmbFileInputStream(item.smbItem); OutputStream out = new FileOutputStream(file)) {
					copy(in, out);
				} catch (IOException e) {
					Utils.showToastOnUiThread(WHExplorerAty.this, e.getMessage(), Toast.LENGTH_LONG);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (checkEndsWithInStringArray(item.title, getResources().getStringArray(R.array.fileEndingAudio)))
							startActivity(new Intent(WHExplorerAty.this, WHSoundPlayerAty.class)
									.putExtra("srcPath", file.getPath()).putExtra("title", item.title));
						else
							startActivity(WFOpenFiles.getTextFileIntent(file));
					}
				});
			}
		}.start();
	}

	/** The rows of the folder shown. */
	class ExplorerListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shownItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shownItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.explorerlistitem, parent, false);
			WHExplorerItem item = shownItems.get(position);
			boolean file = item.GetResType() == WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE;
			((ImageView) view.findViewById(R.id.resIconImg)).setImageResource(file ? item.GetIconResID() : R.drawable.resfold);
			((TextView) view.findViewById(R.id.resTextTitle)).setText(item.title);
			((TextView) view.findViewById(R.id.resTextMarkLevel)).setText(item.markLevel > 0 ? "★" + item.markLevel : "");
			((TextView) view.findViewById(R.id.resTextTag)).setText(item.GetTextIssueStr());
			LinearLayout voiceNotes = (LinearLayout) view.findViewById(R.id.descriptionLayout);
			voiceNotes.removeAllViews();
			for (final ResAttachmentIssueItem note : item.voiceIssueItemsArray)
				if (note.voiceIssueItem != null) {
					View row = getLayoutInflater().inflate(R.layout.explorerissues, voiceNotes, false);
					((TextView) row.findViewById(R.id.voiceTimeTextView)).setText(note.userLogonName + " " + note.lastUpdateTime);
					WHIssueImageView play = (WHIssueImageView) row.findViewById(R.id.resPlayVoiceIssueIconImg);
					play.ii = note;
					play.setImageResource(R.drawable.soundplayer);
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OpenDocument(note.voiceIssueItem);
						}
					});
					voiceNotes.addView(row);
				}
			WHMyCheckBox check = (WHMyCheckBox) view.findViewById(R.id.resCheckBox);
			check.setMyDataItem(item);
			check.setVisibility(multiSelect && item.smbItem != null ? View.VISIBLE : View.GONE);
			check.setChecked(item.isSelected());
			((TextView) view.findViewById(R.id.resTextDate)).setText(item.dateStr);
			((TextView) view.findViewById(R.id.resTextSize)).setText(item.sizeStr);
			// an image's thumbnail: the server's "_Thumbnailjpg" beside it, fetched once by ThumbnailMgr
			ImageView thumbnail = (ImageView) view.findViewById(R.id.resThumbnailImg);
			thumbnail.setImageDrawable(null);
			WHExplorerItem thumbnailItem = file ? getThumbnailItem(item) : null;
			if (thumbnailItem != null) {
				File cached = new File(cacheFolder(), "thumbnailCache/" + item.GetCacheFileName() + "_Thumbnailjpg");
				if (cached.exists())
					thumbnail.setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
				else if (!item.thumbnailLoaded) {
					item.thumbnailLoaded = true;
					ThumbnailMgr.myThumbnailMgr.putTask(ThumbnailMgr.TASK_FROM_EXLPOER_LIST_VIEW, thumbnailItem, item, 0);
				}
			}
			((DiskSizeBar) view.findViewById(R.id.resSizeBar)).setParam(parent.getWidth() / 2,
					DensityUtil.dip2px(40), item.device_total_size, item.device_total_unused_size);
			return view;
		}
	}

	public void thumbnailRefresh() {
	}

	public void refreshThumbnailIcon(WHExplorerItem item) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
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

	/**
	 * The user's storage on the server (a share such as \\\\host[:port]\\share\\): My Desktop at a logon to the
	 * cloud desktop, the private disk at a logon to the disk. It shows at the top of the explorer.
	 */
	public void EnableOpenLocalVirtualDesktop(String ip, String internetIp, String user, String password, int privilege) {
		WHExplorerItem item = new WHExplorerItem();
		boolean desktop = WHGlobal.logonType == WHGlobal.LOGON_TYPE_DESKTOP;
		item.title = getString(desktop ? R.string.myDesktop : R.string.myCloudDisk);
		item.resInternetPath = internetIp;
		item.account = user;
		item.password = password == null || password.isEmpty() ? WHGlobal.password : password; // else the one typed at logon
		item.privilege = privilege;
		if (desktop) {
			rootItem.childArray.remove(myDesktopItem);
			myDesktopItem = item;
		} else {
			rootItem.childArray.remove(myPrivateDiskItem);
			myPrivateDiskItem = item;
		}
		addStorage(item, ip, desktop ? WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_DESKTOP
				: WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_PRIVATE_DISK);
	}

	/**
	 * Puts a storage of the server (a share such as \\\\host[:port]\\share\\folder\\) at the top of the explorer. Its
	 * path on the server's disk is what follows the share ("\\folder", or "" for the share itself).
	 */
	void addStorage(WHExplorerItem item, String unc, int type) {
		item.SetResType(type);
		item.resLanIPInfo = unc;
		item.smbPath = "smb:" + unc.replace('\\', '/');
		if (!item.smbPath.endsWith("/"))
			item.smbPath += "/";
		String[] parts = unc.replaceFirst("^\\\\+", "").split("\\\\");
		String host = parts[0];
		if (host.contains(":"))
			item.smbPort = Integer.parseInt(host.substring(host.indexOf(':') + 1));
		item.resPath = "";
		for (int i = 2; i < parts.length; i++)
			item.resPath += "\\" + parts[i];
		rootItem.AddChild(item);
		storageRequests.put(++requestID, item);
		privateChannel.PrivateChannelQueryStorageDeviceInfo(requestID, item.resPath);
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});
	}

	/** The folders the server virtualises on this client: each shows at the top of the explorer. */
	public void FoldLocalVirtualizationInfoNotify(ArrayList<WHExplorerItem> items) {
		rootItem.childArray.removeAll(foldLocalVirtualizationItems);
		foldLocalVirtualizationItems = items;
		for (WHExplorerItem item : items)
			addStorage(item, item.resPath, WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PRIVATE_ITEM);
	}

	ArrayList<WHExplorerItem> foldLocalVirtualizationItems = new ArrayList<WHExplorerItem>();

	int storageTotalSize, storageUsedSize, lastProdEdition;
	/** The storage each size request asked about, by its request. */
	final Hashtable<Integer, WHExplorerItem> storageRequests = new Hashtable<Integer, WHExplorerItem>();

	/** The disk's size and what is used of it (MB), shown in the disk's row. */
	public void queryStorageDeviceInfoResponseNotify(int requestID, int totalSize, int usedSize) {
		storageTotalSize = totalSize;
		storageUsedSize = usedSize;
		WHExplorerItem disk = storageRequests.remove(requestID);
		if (disk != null) {
			disk.device_total_size = totalSize;
			disk.device_total_unused_size = totalSize - usedSize;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/** The server's device information: the share and account of the user's disk. */
	public void queryCurrentDeviceInfoResponseNotify(String deviceXML) {
		SHChannel.EnablePrivateDiskStorage(deviceXML.replace("\0", ""));
	}

	/** The server's image viewer shows this image: the image browser opens at it, in its folder. */
	public void queryCurrentPlayingPageInfoResponseNotify(int requestID, int pageIndex, String resPath) {
		openResPath(resPath, false, new ItemTaker() {
			@Override
			public void take(WHExplorerItem item) {
				startActivity(new Intent(WHExplorerAty.this, ImgBrowserAty.class)
						.putExtra("imageItemPosition", getImageItemsList().indexOf(item)).putExtra("notOpenRemoteDocflg", true));
			}
		});
	}

	/** The server's player plays this video: its remote control opens. */
	public void queryCurrentPlayingVideoInfoResponseNotify(int requestID, int pageIndex, String resPath) {
		openResPath(resPath, false, new ItemTaker() {
			@Override
			public void take(WHExplorerItem item) {
				startActivity(new Intent(WHExplorerAty.this, VideoRemoteControlAty.class).putExtra("videoResPath", item.resPath));
			}
		});
	}

	/** The folder of a document's pages as the server names it: "q3.final.doc" gives "q3.final_doc_aiddemo". */
	static String pagesOf(String document) {
		int dot = document.lastIndexOf('.');
		return (dot < 0 ? document : document.substring(0, dot) + "_" + document.substring(dot + 1)) + "_aiddemo";
	}

	/** The server plays this document (page counted from 1): its pages ("name_ext_aiddemo") open at that page. */
	public void synchronizeCurrentPlayingPPTInfoResponseNotify(int requestID, final int pageIndex, String resPath) {
		openResPath(pagesOf(resPath), true, new ItemTaker() {
			@Override
			public void take(WHExplorerItem item) {
				startActivity(new Intent(WHExplorerAty.this, DocImageViewerAty.class)
						.putExtra("imageItemPosition", Math.max(0, pageIndex - 1)).putExtra("fromSynchronizePPTResponseFlg", true));
			}
		});
	}

	interface ItemTaker {
		void take(WHExplorerItem item);
	}

	/**
	 * Finds the item of a path of the disk (\\folder\\...\\name), listing the folders on the way; shows the folder
	 * it is in (or, for a folder asked to be opened, the folder itself) and hands it on.
	 */
	void openResPath(String path, final boolean openFolder, final ItemTaker taker) {
		// a path given as a share (\\\\host\\share\\...) is one of a storage's
		for (WHExplorerItem storage : rootItem.childArray)
			if (storage.resLanIPInfo != null && path.toLowerCase().startsWith(storage.resLanIPInfo.toLowerCase()))
				path = storage.resPath + "\\" + path.substring(storage.resLanIPInfo.length()).replaceFirst("^\\\\+", "");
		final String resPath = path;
		// from the storage whose path begins the path, the longest such
		WHExplorerItem base = null;
		for (WHExplorerItem storage : rootItem.childArray)
			if (resPath.toLowerCase().startsWith(storage.resPath.toLowerCase() + "\\")
					&& (base == null || storage.resPath.length() > base.resPath.length()))
				base = storage;
		if (base == null)
			return;
		final WHExplorerItem disk = base;
		new Thread() {
			@Override
			public void run() {
				WHExplorerItem folder = disk;
				String[] names = resPath.substring(disk.resPath.length()).replaceFirst("^\\\\+", "").split("\\\\");
				WHExplorerItem found = null;
				for (int i = 0; i < names.length && folder != null; i++) {
					if (!folder.childLoaded && listFolder(folder) != null)
						return;
					boolean last = i == names.length - 1;
					found = folder.FindChildItemByName(names[i], !last || openFolder);
					if (found == null && last)
						found = folder.FindChildItemByName(names[i], !openFolder);
					if (!last)
						folder = found;
				}
				final WHExplorerItem item = found;
				if (item == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean file = item.GetResType() == WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE;
						openItem(file ? item.myParent : item, false, true);
						taker.take(item);
					}
				});
			}
		}.start();
	}

	/** The server's copy: 1 begun, 4 one more of all done, 2 finished; then the folder is listed again. */
	public void ShowCopyResProgress(int requestID, final int rtCode, final int param1, final int param2) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setTitle(param1 + "/" + param2);
				if (rtCode == 2) { // done: back to the screen's own title
					setTitle(R.string.app_name);
					relist();
				}
			}
		});
	}

	public void keepAliveResponseNotify(int requestID, int prodEdition) {
		lastProdEdition = prodEdition;
	}

	/** Records a voice note into the cache folder. */
	public void ExeAudioRecordTimerTask() {
		java.io.File folder = cacheFolder();
		folder.mkdirs();
		WHAuidoRecordMgr.stopRecording();
		uploadRecording();
		recording = new java.io.File(folder, System.currentTimeMillis() + ".amr").getPath();
		WHAuidoRecordMgr.startNewRecordTask(recording);
	}

	/** The recording being made by the automatic recording. */
	String recording;

	/** A recording that is finished goes to the folder shown. */
	void uploadRecording() {
		if (recording != null && new File(recording).length() > 0) {
			final Intent done = new Intent().putExtra("selectedPath", recording);
			handler.post(new Runnable() {
				@Override
				public void run() {
					onActivityResult(REQUEST_UPLOAD, RESULT_OK, done);
				}
			});
		}
		recording = null;
	}

	/** Takes a photo with the camera screen; it goes to the folder shown. */
	public void ExeTakePhotoTimerTask() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(new Intent(WHExplorerAty.this, WHCameraActivity.class), REQUEST_CAMERA);
			}
		});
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
		handler.removeCallbacks(keepAlive);
		WHTimerTaskManager.StopTakePhotoTimer();
		WHTimerTaskManager.StopAudioRecordTimer();
		if (explorerAty == this)
			explorerAty = null;
		super.onDestroy();
	}
}

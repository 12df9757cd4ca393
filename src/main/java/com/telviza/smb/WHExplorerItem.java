/*
 * Models one node in a tree of remote resources (catalogue roots, SMB folders and files) shown by
 * an explorer screen. Each node links up through myParent and down through childArray, and
 * AddChild keeps both links set. Lookup methods walk down the tree by resPath or title, or up to
 * the nearest catalogue root, and CreatChildItemsByResPath builds missing folder nodes from a path
 * suffix. The other methods derive display and storage data from resPath, title and smbItem: a
 * type label, an icon, cache file names in external storage keyed by an MD5 of resPath, text
 * issues from the attachment properties, and a video URL.
 */
package com.telviza.smb;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.android.ResAttachmentIssueItem;
import com.telviza.android.ResAttachmentPropertyItem;
import com.telviza.android.Utils;
import com.telviza.android.WHExplorerAty;
import com.telviza.android.WHGlobal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import jcifs.smb.SmbFile;

/**
 * A node's parent and child links agree only when children are added through AddChild, because
 * SetParent alone does not touch the parent's childArray.
 */
public class WHExplorerItem {
	/**
	 * These values are distinct powers of two, so several can be combined into one int.
	 */
	public final static int EXPLORER_OPEN_METHOD_REMOTE = 1 ; 
	public final static int EXPLORER_OPEN_METHOD_LOCAL_DOWNLOAD = 2 ; 
	public final static int EXPLORER_OPEN_METHOD_LOCAL_ONLINE = 4 ; 
	
	public final static int EXPLORER_RES_TYPE_TOP_ROOT = 0x0 ; 
	/**
	 * Entity types start at 0x10000, and catalogue types start at 0x10010 plus an offset;
	 * GetResRootItem treats the four catalogue values as tree roots.
	 */
	public final static int EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD = 0x10000  ; 
	public final static int EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE = 0x10000+1  ; 
	
	public final static  int EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PUBLIC_ITEM = 0x10000+0x10  ; //公共资源目录
	
	public final static  int EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PRIVATE_ITEM = 0x10000+0x10+1  ; //个人资源目录
	public final static  int EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_DESKTOP = 0x10000+0x10+2  ; //我的桌面
	public final static  int EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_PRIVATE_DISK = 0x10000+0x10+3  ; // 桌面虚拟磁盘
	
	public final static int FOLD_LOCAL_VIRTUALIZATION_AUTHENTICATION_TYPE_AD = 0 ; //AD
	public final static int FOLD_LOCAL_VIRTUALIZATION_AUTHENTICATION_TYPE_ASSIGN_ACCOUNT = 1 ; //本地指定用户名和密码
	
	/**
	 * Each privilege is a distinct bit, so several can be held in privilege at once and tested
	 * with a bitwise AND.
	 */
	public final static int  RES_PRIVILEGE_READ = 1 ; 
	public final static int  RES_PRIVILEGE_UPDATE = 2 ;
	public final static int  RES_PRIVILEGE_DOWNLOAD = 4 ; 
	public final static int  RES_PRIVILEGE_UPLOAD = 8 ;
	public final static int  RES_PRIVILEGE_PASTE_TO_VDISK = 0x10 ; 
	public final static int  RES_PRIVILEGE_PASTE_FROM_VDISK = 0x20 ; 
	public final static int SHORTCUT_OPEN_RESPONSE_OK = 0 ; 
	public final static int SHORTCUT_OPEN_RESPONSE_ERROR_TYPE_NOT_SUPPORTED = 1 ; 
	public final static int SHORTCUT_RES_TYPE_FILE = 0x0 ; 
	public final static int SHORTCUT_RES_TYPE_FOLD = 0x1 ; 
	
	/**
	 * Shared by all instances: each construction takes the current value for itemID and then
	 * increments it, so IDs differ for items created in one run.
	 */
	public static int ITEM_ID_BASE = 0 ;
	public boolean childLoaded = false ; 

	public String title ;
	/**
	 * For folders built by CreatChildItemsByResPath, smbPath uses '/' and ends with '/'. resPath
	 * uses whichever separator was found in the source path.
	 */
	public String smbPath ; 
	public String resPath ; 
	public String resInternetPath ; 

	public String deviceDesc ;
	public String account ;
	public String password ;
	
	public int privilege = 0 ; 
	
	public int resType  ;
	public int isUserVirtualDiskRoot = 0 ; // 是否为用户虚拟磁盘根目录
	public int isUserAccountRoot = 0 ; // 是否为用户账户根目录

	private boolean selectedFlg = false ; 
	public  int device_total_size = 0 ; 	
	public  int device_total_unused_size = 0 ; 
	public  WHExplorerItem myResRootItem = null ;	
	public ArrayList<ResAttachmentIssueItem> voiceIssueItemsArray = new ArrayList<ResAttachmentIssueItem>() ;
	public ResAttachmentPropertyItem attachmentPropertyItem = new ResAttachmentPropertyItem() ; 
	public ImageView thumbnailIcon = null ;	
	public boolean thumbnailLoaded = false; 
	public TextView markLevekTextView ;
	
	public int markLevel = -1 ; 
	public String domainName = "" ;
	public String resLanIPInfo ; 
	public String sizeStr ;
	public String dateStr ; 
	public Date lastModifiedDate ; 
	public Date lastCreateDate ;
	public int authType ; 
	public long size = 0  ;
	/**
	 * The standard SMB-over-TCP port.
	 */
	public int smbPort  = 445 ; 
	public WHExplorerItem myParent = null ; 
	public SmbFile smbItem = null ;
	public ArrayList<WHExplorerItem> childArray = new ArrayList<WHExplorerItem>() ;
	public int itemID = ITEM_ID_BASE++;
	public int iconResID = -1; 	
	public LinearLayout descriptionLayout ;
	
	public ImageView naviageBarBreakImge ;
	public TextView naviageBarText ;	 
	
	public void SetResType(int type){
		resType = type; 
	}
	public int GetResType(){
		return resType;
	}
	public void AddChild(WHExplorerItem child){
		child.SetParent(this);
		childArray.add(child);
	}
	public int GetChildCount(){
		return childArray.size();
	}
	
	/**
	 * An index outside 0..size-1 returns null instead of throwing; index+1>size is the same test
	 * as index>=size.
	 */
	public WHExplorerItem GetChild(int index){
		if(index<0 || index+1>childArray.size()){
			return null;
		}
		return childArray.get(index);
	}
	/**
	 * index counts levels upward, and 1 reads myParent directly. Larger values call GetParent(1)
	 * repeatedly and stop at null when the chain ends, so GetParent(2) on a file two levels below
	 * the root returns the root. Zero or a negative index leaves rt null.
	 */
	public WHExplorerItem GetParent(int index){
		WHExplorerItem rt = null ;
		if(index==1){
			rt = myParent ; //提高效率
		}else{
			// walk up one level at a time, starting from this item
			if(index>0){
				rt = this ;
			}
			for (int i = 0; i < index; i++) {
				rt = rt.GetParent(1);
				if(rt==null){
					break;
				}
			}
		}
		return rt;
	}
	public void SetParent(WHExplorerItem parent){		
		myParent = parent;
	}	
	public void RemoveAllChild(){
		childArray.clear();
	}

	/**
	 * Returns the text after the last dot, but only when that dot lies after the last separator.
	 * Backslash is searched first, and '/' only when there is no backslash. For example,
	 * "dir/a.txt" gives "txt", while "v1.2/readme" gives "" because the dot at 2 is before the
	 * slash at 4.
	 */
	public  static String getFileExtName(String fileName){
		String rt = "";			
		int pos =  fileName.lastIndexOf(".");
		int minLeftPos = fileName.lastIndexOf("\\");
		if(minLeftPos<0){
			minLeftPos =  fileName.lastIndexOf("/");
		}
		if(pos>=0 && pos>minLeftPos){
			rt = fileName.substring(pos+1, fileName.length());
		}
		return rt ;
	}
	
	/**
	 * The switch sets labels for folder and file. For files that label is then replaced by the
	 * shortcut label or by the bare extension from getFileExtName. Catalogue items and all other
	 * types get "".
	 */
	public String GetResTypeStr(){
		String rt = "" ; 
		switch (resType) {
		case EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD:
			rt = "文件夹";
			break;
		case EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE:
			rt = "文件";
			break;
		case EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PUBLIC_ITEM:
			rt = "";
			break;
		case EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PRIVATE_ITEM:
			rt = "";
			break;
		default:
			break;
		}
		if(resType==EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE){
			//检查是否为桌面快捷方式
			 String tailTag = ".shl" ; 
			 // indexOf finds the first occurrence, so the test passes only when that occurrence
			 // ends the path and is not at position 0. For example, "x.shl" gives pos 1, which
			 // equals 5-4.
			 int pos= resPath.indexOf(tailTag);
			 if(pos>0 && pos==resPath.length()-tailTag.length()){
				 rt = "快捷方式"; 
			 }else{
				 tailTag = ".lnk" ; 
				 pos= resPath.indexOf(tailTag);
				 if(pos>0 && pos==resPath.length()-tailTag.length()){
					 rt = "快捷方式"; 
				 }else{
					rt =  getFileExtName(resPath) ;
				 }
			 }				
		}
		
		return rt ;  
	}

	/**
	 * True only for file items whose resPath ends in ".lnk", using the same end test as
	 * GetResTypeStr; IsMyAppShortcut does the same for ".shl".
	 */
	public boolean IsSystemShortcut(){
		if(resType==EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE){
			 String tailTag = ".lnk" ; 
			 int pos= resPath.indexOf(tailTag);
			 if(pos>0 && pos==resPath.length()-tailTag.length()){
				 return true ; 
			 }
		}
		return false ; 
	}
	public boolean IsMyAppShortcut(){
		if(resType==EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE){
			 String tailTag = ".shl" ; 
			 int pos= resPath.indexOf(tailTag);
			 if(pos>0 && pos==resPath.length()-tailTag.length()){
				 return true ; 
			 }
		}
		return false ; 
	}
	/**
	 * Linear search over direct children only; a deeper item with that ID is not found here.
	 */
	public WHExplorerItem GetChildByID(int itemID){
		WHExplorerItem rt = null ;
		for (int i = 0; i < childArray.size(); i++) {
			WHExplorerItem tempItem = childArray.get(i);
			if(tempItem.itemID==itemID){
				rt = tempItem ; 
				break;
			}			
		}
		return rt ; 
	}
	
	/**
	 * Starts with this item itself and climbs until it reaches a node of one of the four catalogue
	 * types. It returns null when no such node is on the chain.
	 */
	public WHExplorerItem GetResRootItem(){
		WHExplorerItem cur = this  ; 
		while(cur!=null) {
			if(cur.resType==EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PUBLIC_ITEM ||  
					cur.resType==EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_DESKTOP ||
					cur.resType==EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_MY_PRIVATE_DISK ||
					cur.resType==EXPLORER_RES_TYPE_REMOTE_RES_CATALOGUE_PRIVATE_ITEM) {
				break ;
			}
			cur = cur.GetParent(1);
		}		
		return cur ;
	}
	/**
	 * Depth-first and pre-order: each child is compared case-insensitively before its own subtree
	 * is searched, and the start node itself is never compared. Every child's resPath must be
	 * non-null.
	 */
	public WHExplorerItem FoundItemByResPath(WHExplorerItem parent,String myResPath){
		WHExplorerItem rt = null ; 
		for (int i = 0; i < parent.GetChildCount(); i++) {
			WHExplorerItem child = parent.GetChild(i);
			if(child.resPath.equalsIgnoreCase(myResPath)){
				rt = child ; 
				break;
			}
			WHExplorerItem midItem = FoundItemByResPath( child,  myResPath); 
			if(midItem!=null){
				rt= midItem ; 
				break;
			}
		}		
		return rt ;
	}
	/**
	 * Checks direct children only, skips non-folders, and compares titles without regard to case.
	 */
	public WHExplorerItem FoundFoldItemByItemName(String myName){
		WHExplorerItem rt = null ; 
		for (int i = 0; i < childArray.size(); i++) {
			WHExplorerItem child = childArray.get(i);
			if(child.GetResType()==EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD && child.title.equalsIgnoreCase(myName)){
				rt = child ; 
				break;
			}
		}
		return rt ;
	}
	/**
	 * Unlike FoundFoldItemByItemName, the title must match exactly, including case, and the type
	 * must be file or folder according to isFold.
	 */
	public WHExplorerItem FindChildItemByName(String name,boolean isFold){
		WHExplorerItem rt = null ;
		int targetResType = EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE;
		if(isFold){
			targetResType = EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD;
		}
		for (int i = 0; i < childArray.size(); i++) {
			WHExplorerItem itemTemp = childArray.get(i);
			if(itemTemp.resType==targetResType&&itemTemp.title.compareTo(name)==0){
				rt = itemTemp ;
				break;
			}
		}
		return rt;
	}
	
	/**
	 * Checks direct children only and returns the first child whose resPath is a character prefix
	 * of myResPath. For example, a child "\\srv\docs" matches "\\srv\docs\a.txt".
	 */
	public WHExplorerItem FindResRootItemByResPath(WHExplorerItem parent,String myResPath){
		WHExplorerItem rt = null ; 
		for (int i = 0; i < parent.GetChildCount(); i++) {
			WHExplorerItem child = parent.GetChild(i);
			int tagPos = myResPath.indexOf(child.resPath);
			if(tagPos==0){
				rt = child ; 
				break;
			}
		}		
		return rt ;
	}
	
	public WHExplorerItem  FindResRootItemByResPath(String myResPath){
		return FindResRootItemByResPath(this,myResPath) ; 
	}
	public WHExplorerItem FoundItemByResPath(String myResPath){
		return FoundItemByResPath(this,myResPath) ;
	}
	/**
	 * A child whose resPath is a prefix is returned at once without descending into it; otherwise
	 * its subtree is searched. The result is the first prefix match reached in child order, which
	 * is the shallowest one on its branch.
	 */
	WHExplorerItem GetMyParentItemByResPath(WHExplorerItem parent,String myResPath){
		WHExplorerItem rt = null ; 
		for (int i = 0; i < parent.GetChildCount(); i++) {
			WHExplorerItem child = parent.GetChild(i);
			int tagPos = myResPath.indexOf(child.resPath);
			if(tagPos==0){
				rt = child ; 
				break;
			}else{
				WHExplorerItem midItem = GetMyParentItemByResPath( child,  myResPath); 
				if(midItem!=null){
					rt= midItem ; 
					break;
				}
			}
		}		
		return rt ;
	}
	public WHExplorerItem GetMyParentItemByResPath(String myResPath){	
		WHExplorerItem rt = GetMyParentItemByResPath(this,myResPath) ; 
		return rt ; 
	}
	/**
	 * Always creates a new folder node; a second call with the same title adds a second child
	 * rather than reusing the first. smbPath is extended only when the parent has one.
	 */
	public WHExplorerItem CreatChildItemsByResPath(WHExplorerItem parent,String myResTitle,String slash){
		
		WHExplorerItem child = new WHExplorerItem();
		child.title = myResTitle ; 
		child.resPath = parent.resPath+slash+myResTitle ; 
		if(parent.smbPath!=null){						
			child.smbPath = parent.smbPath + child.title+"/" ;
		}
		child.iconResID = R.drawable.resfold ; 
		child.resType = WHExplorerItem.EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FOLD ; 
		parent.AddChild(child);
		return child ;
	}
	/**
	 * this.resPath must be a prefix of myResPath, otherwise null is returned. The remainder is
	 * split on '\' if it holds one, else on '/', and one folder node is chained per token. For
	 * example, resPath "\\srv\share" and "\\srv\share\a\b" create a and then b under it, and
	 * return b with resPath "\\srv\share\a\b". StringTokenizer drops empty tokens, so leading or
	 * doubled separators add no unnamed nodes. An empty remainder returns null.
	 */
	public WHExplorerItem CreatChildItemsByResPath(String myResPath){		
		WHExplorerItem lastChild = null  ; 
		int tagPos = myResPath.indexOf(resPath);
		
		if(tagPos==0){
			String shortResPath = myResPath.substring(resPath.length()) ;
			ArrayList<String> itemTitleArray = new ArrayList<String>() ;
			
			String slash ; 
			StringTokenizer st ;
			if(shortResPath.indexOf("\\")>=0){
				slash = "\\" ; 				
				st = new StringTokenizer(shortResPath,"\\");
			}else{
				slash = "/" ; 					
				st = new StringTokenizer(shortResPath,"/");
			}		
			while(st.hasMoreTokens()){
				String title = st.nextToken() ;
				itemTitleArray.add(title);
			}
			
			if(itemTitleArray.isEmpty()==false){
				lastChild = this  ; 
				for (int i = 0; i < itemTitleArray.size(); i++) {
					lastChild = CreatChildItemsByResPath(lastChild,itemTitleArray.get(i),slash);					
				}				
			}			
		}
		return lastChild ;
	}
	/**
	 * Matches on the lower-cased title suffix, and the first matching branch wins. A suffix listed
	 * in both the audio and video groups therefore gets the audio icon. Anything unmatched,
	 * folders included, gets the generic file icon.
	 */
	public int GetIconResID(){
		int defaultResID = R.drawable.resfile  ; 
		String lowerTitle = title.toLowerCase() ; 
		if(lowerTitle.endsWith(".jpg")||
				lowerTitle.endsWith(".jpeg")||
				lowerTitle.endsWith(".gif")||
				lowerTitle.endsWith(".bmp")||
				lowerTitle.endsWith(".tif")||
				lowerTitle.endsWith(".png") ){
			defaultResID  = R.drawable.photo ; 
		}else if(lowerTitle.endsWith(".amr")||
				lowerTitle.endsWith(".mp3")||
				lowerTitle.endsWith(".wav")||
				lowerTitle.endsWith(".ogg")||
				lowerTitle.endsWith(".midi")||
				lowerTitle.endsWith(".wma")||
				lowerTitle.endsWith(".ra")||
				lowerTitle.endsWith(".rm")||
				lowerTitle.endsWith(".rmx")||
				lowerTitle.endsWith(".cda")||
				lowerTitle.endsWith(".ape")||
				lowerTitle.endsWith(".flac")||
				lowerTitle.endsWith(".caf")||
				lowerTitle.endsWith(".aac")){
			defaultResID  = R.drawable.volume  ; 
		}else if(lowerTitle.endsWith(".pdf")){
			defaultResID  = R.drawable.pdf  ; 
		}else if(lowerTitle.endsWith(".txt")){
			defaultResID  = R.drawable.txt  ; 
		}else if(lowerTitle.endsWith(".dwg")){
			defaultResID  = R.drawable.autocad  ;
		}else if(lowerTitle.endsWith(".doc")||lowerTitle.endsWith(".docx")){
			defaultResID  = R.drawable.word  ; 
		}else if(lowerTitle.endsWith(".xls")||lowerTitle.endsWith(".xlsx")){
			defaultResID  = R.drawable.excel  ; 
		}else if(lowerTitle.endsWith(".ppt")||lowerTitle.endsWith(".pptx")){
			defaultResID  = R.drawable.ppt  ; 
		}else if(lowerTitle.endsWith(".swf")){
			defaultResID  = R.drawable.swf  ; 
		}else if(lowerTitle.endsWith(".mp4")||
				lowerTitle.endsWith(".3gp")||
				lowerTitle.endsWith(".avi")||
				lowerTitle.endsWith(".rmvb")||
				lowerTitle.endsWith(".flv")||
				lowerTitle.endsWith(".mov")||
				lowerTitle.endsWith(".mkv")||
				lowerTitle.endsWith(".wma")||
				lowerTitle.endsWith(".rm")||
				lowerTitle.endsWith(".dmv")||
				lowerTitle.endsWith(".amv")||
				lowerTitle.endsWith(".vob")||
				lowerTitle.endsWith(".wmv")||
				lowerTitle.endsWith(".mpg")||
				lowerTitle.endsWith(".mpeg4")||
				lowerTitle.endsWith(".mpeg4")||
				lowerTitle.endsWith(".mpeg2")||
				lowerTitle.endsWith(".mpeg1")	){
			defaultResID  = R.drawable.video  ; 	
		}
		return defaultResID;
	}	
	/**
	 * The title is appended after the hash so the cached file keeps its extension. The result
	 * equals the child's own GetCacheFileName when the child's resPath was built with a backslash
	 * separator.
	 */
	public String GetChildCacheFileName(String childTitle)
	{
		String cacheFileName = Utils.md5(resPath +"\\"+childTitle)+childTitle;				
		return cacheFileName ; 
	}
	public String GetCacheFileName(){
		String cacheFileName = Utils.md5(resPath)+title;				
		return cacheFileName ; 
	}
	/**
	 * Uses GetCachedFilePath, so this is true if either the timestamped copy or the plain cache
	 * file exists.
	 */
	public boolean CachedFileExisted(){
	     File myThumbnailFile = new File(GetCachedFilePath()); 
	     return myThumbnailFile.exists() ; 
	}
	/**
	 * Prefers a copy stamped with the remote last-modified time and falls back to the plain cache
	 * path when that copy is absent. smbItem must be set. For example, title "a.pdf" with
	 * lastModified 1700 gives "<cache>/<md5>a.pdf_cache_1700.pdf".
	 */
	public String GetCachedFilePath(){
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String cacheFilePath  = sdCardPath+"/"+WHExplorerAty.winfoxExplorerCacheFold ; 
		String cachedFilePath = cacheFilePath+"/"+GetCacheFileName();
		
		//检查是否最近修改过
	    long smbFileLastmodiedTimeLong = smbItem.getLastModified();
		
		String fileName = title ;
		int dotPos = fileName.lastIndexOf('.') ; 
		String fileExtName = "" ; 
		// The extension keeps its dot; a title without a dot adds no extension.
		if(dotPos>=0){
			fileExtName = fileName.substring(dotPos) ; 
		}
		String newTimeStampFileName = cachedFilePath + "_cache_"+Long.toString(smbFileLastmodiedTimeLong)+fileExtName ; 	
		  java.io.File temFile = new File(newTimeStampFileName);	
		  if(temFile.exists()==false){
			  newTimeStampFileName = cachedFilePath ; 
		  }
		
		return newTimeStampFileName ; 
	}
	
	
	/**
	 * Text issues are the entries with issueType 1; GetTextIssueStr collects the same entries.
	 */
	public boolean HaveTextIssue(){
		boolean rt = false ; 
		for (int i = 0; i < attachmentPropertyItem.issueItemsArray.size(); i++) {
			ResAttachmentIssueItem ii = attachmentPropertyItem.issueItemsArray.get(i);
			if(ii.issueType==1){
				rt = true ; 
				break;
			}
		}
		return rt ;
	}
	
	public String GetTextIssueStr(){
		String issueStr = "" ; 
		for (int i = 0; i < attachmentPropertyItem.issueItemsArray.size(); i++) {
			ResAttachmentIssueItem ii = attachmentPropertyItem.issueItemsArray.get(i);
			if(ii.issueType==1){
				String issueStrItem =ii.content ; 
				// The first item is taken as-is so the result does not start with a separator;
				// later items are joined with CRLF and the whole string is then trimmed.
				if(issueStr.isEmpty()==true){
					issueStr = issueStrItem ;
				}else{
					issueStr = issueStr + "\r\n" + issueStrItem ;
				}
			}
		}
		issueStr = issueStr.trim() ;
		return issueStr ; 
	}
	/**
	 * The marker must appear after position 0, and a null resPath gives false.
	 */
	public boolean IsDeviceRes(){
		return resPath!=null&&resPath.indexOf("myReservedDev")>0;
	}
	
	/**
	 * Every type other than a file, catalogue items included, gets the "_FOLD" suffix.
	 */
	public String GetPersonalizationKey(){
		String currentItemKeyword = GetShortResPath();
		if(resType==EXPLORER_RES_TYPE_REMOTE_RES_ENTITY_FILE){
			currentItemKeyword = currentItemKeyword+"_FILE" ; 				
		}else{
			currentItemKeyword = currentItemKeyword+"_FOLD" ; 
		}
		return currentItemKeyword ; 
	}
	/**
	 * Only UNC-style paths starting with two backslashes change. The leading "\\" is removed, then
	 * the host segment, then the share segment, keeping the backslash that follows the share. For
	 * example, "\\srv\share\docs\a.txt" becomes "\docs\a.txt". "\\srv" becomes "srv", because no
	 * further backslash is found.
	 */
	public String GetShortResPath(){
		String currentItemKeyword = resPath ; 
		int tagPos = currentItemKeyword.indexOf("\\\\");
		if(tagPos==0){
			currentItemKeyword = currentItemKeyword.substring(tagPos+2, currentItemKeyword.length()) ;
			tagPos = currentItemKeyword.indexOf("\\");
			if(tagPos>0){
				currentItemKeyword = currentItemKeyword.substring(tagPos+1, currentItemKeyword.length()) ;
			}
			tagPos = currentItemKeyword.indexOf("\\");
			if(tagPos>0){
				currentItemKeyword = currentItemKeyword.substring(tagPos, currentItemKeyword.length()) ;
			}
		}	
		return currentItemKeyword ; 
	}
	/**
	 * Spaces become '*' before any other step. The "\\host\" prefix is removed but the share is
	 * kept, and separators become '/'. The whole path is then URL-encoded, so "\\srv\share\my
	 * clip.mp4" becomes "share%2Fmy*clip.mp4". If encoding throws, the unencoded path is used.
	 */
	public String getVideoWebPath(){
		String myResPath = resPath.replace(" ","*");
		int tagPos = myResPath.indexOf("\\\\");
		if(tagPos==0){
			myResPath = myResPath.substring(tagPos+2, myResPath.length()) ;
			tagPos = myResPath.indexOf("\\");
			if(tagPos>0){
				myResPath = myResPath.substring(tagPos+1, myResPath.length()) ;
			}
		}	
		myResPath =myResPath.replace("\\","/") ;
		try {
			myResPath = URLEncoder.encode(myResPath,"utf-8") ;
		} catch (UnsupportedEncodingException e) {
		}
		
		String webUrl = "http://"+WHGlobal.serverIPStr +":"+ Integer.toString(WHGlobal.webPort) +"/ybvideoserver/"+myResPath;		
		return webUrl ; 				
	}
	public boolean isSelected() {
		return selectedFlg;
	}
	public void setSelectedFlg(boolean selectedFlg) {
		this.selectedFlg = selectedFlg;
	}

}

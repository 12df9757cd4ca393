/*
 * Lets the user pick a file name built from a template: the list holds two built-in date and
 * date-plus-time templates, followed by templates parsed from an XML file on the user's SMB share,
 * and a tap returns the expanded name to the caller through setResult. A long press opens a small
 * popup to delete or edit an item, and the add button opens the same edit dialog for a new item.
 * Each change runs on a SubmitFileNameTemplateThread, which reloads from the server, merges the
 * change, writes the whole file back and only then patches the static myFileNameArray. Loads and
 * submits run off the main thread and post list refreshes through the handler.
 */
package com.telviza.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.telviza.smb.WHExplorerItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class WHFileNameTemplateAty extends Activity implements 	OnItemClickListener, OnItemLongClickListener  {
	/**
	 * Flipped by changContextPopState and reset to false by the popup's dismiss listener, so the
	 * next long press opens the popup again after any dismissal.
	 */
	boolean isOpenPop_Context = false;
	private PopupWindow myContextPopupWindow = null;
	private ListView myContextPopList = null;
	MyListViewAdapter  myListAdapter = null;
	Button cancelPickBtn = null;
	Button addTemplateBtn = null;
	Button refreshFileNameTemplateBtn = null;
	/**
	 * Checked after each chunk of the server read; when true the read loop stops early and
	 * whatever bytes were read so far are still decoded.
	 */
	boolean stopFlg=false;
	
	ListView  myListView = null ;
	/**
	 * Created when the activity object is built, so it is bound to the main thread's looper and
	 * its posted runnables run on the UI thread.
	 */
	public  Handler handler=new Handler();
	
	private static final int FILE_NAME_TYPE_TEMPLATE = 0;
	private static final int FILE_NAME_TYPE_HISTORY = 1;
	/**
	 * Separator types only change how the adapter draws a row and where a newly added template is
	 * inserted.
	 */
	private static final int FILE_NAME_TYPE_SEPLATOR_TEMPLATE = 2;
	private static final int FILE_NAME_TYPE_SEPLATOR_HISTORY = 3;
	/*
	 * 待提交的新增/修改模板与待删除模板。
	 * 只有在确认向服务器提交成功后，才更新myFileNameArray中的数据。
	 * */
	FileNameTemplatItem fileNameTemplateToBeSubmitToAdd = null;
	/**
	 * Read by SubmitFileNameTemplateThread when it starts and set back to null when it finishes;
	 * each add, edit or delete action clears both before setting its own.
	 */
	FileNameTemplatItem fileNameTemplateToBeSubmitToDelete = null;
	
	private static final int FILE_NAME_TYPE_BUILDIN = 4;//内置模板，这样的模板不从网盘拉取。直接由本地内置
	/**
	 * Static, so the list outlives this activity and is shared by the loading thread, the submit
	 * thread and the UI; the adapter always gets a copy of it.
	 */
	private static ArrayList<FileNameTemplatItem>  myFileNameArray=new ArrayList<FileNameTemplatItem>();
	
	public static void ClearFileNameArray(){
		myFileNameArray.clear();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        Intent it = getIntent();
        String title = it.getStringExtra("title");
    	// Falls back to a default prompt when the caller passes no title extra.
    	if (title == null) 
    		title = "请选择文件名称";
    	setTitle(title);	

		//屏幕方向跟随传感器
    	setRequestedOrientation(4);
		setContentView(R.layout.filenametemplate);
		
		cancelPickBtn = (Button) findViewById(R.id.cancelPickFileNameTemplateBtn);
		cancelPickBtn.setOnClickListener(new View.OnClickListener() 
     	{
			public void onClick(View v) 
			{
				finish();
			}
		});
		addTemplateBtn = (Button) findViewById(R.id.addFileNameTemplateBtn);
		addTemplateBtn.setOnClickListener(new View.OnClickListener() 
     	{
			public void onClick(View v) 
			{
				addFileNameTemplate();
			}
		});
		refreshFileNameTemplateBtn= (Button) findViewById(R.id.refreshFileNameTemplateBtn);
		refreshFileNameTemplateBtn.setOnClickListener(new View.OnClickListener() 
     	{
			public void onClick(View v) 
			{
				loadDataInBackground();
			}
		});
		
		myListView = (ListView) findViewById(R.id.fileNameTemplateListView);
		myListView.setBackgroundColor(0xffcccccc);
		myListView.setOnItemClickListener(this); 
	    myListView.setOnItemLongClickListener(this); 
		myListView.setCacheColorHint(0);
		myListView.setAlwaysDrawnWithCacheEnabled(true);

		// The global flag is set only by a successful server load, so after a failure each new
		// opening retries the load, while after a success the cached static list is shown
		// directly.
		if(!WHGlobal.fileNameTemplateLoaded)
			loadDataInBackground();			
		else
			refreshListView();
	}
	
	
	/**
	 * Returns false only when the template file could not be read; a missing or empty file still
	 * counts as loaded.
	 */
	boolean  loadTemplate(){
		//加载文件名称模板数据
		boolean rt = LoadFileNameTemplateFromServer();
		WHGlobal.fileNameTemplateLoaded = rt;
		return rt;
	}
	
	void  loadHistory(){
		//加载文件名称历史记录数据
	}
    /** Loads on a thread of its own, as the file is read over the network. */
    void loadDataInBackground(){
    	new Thread(new Runnable(){
    		public void run(){
    			loadData();
    		}
    	}).start();
    }

    /**
     * Runs off the main thread. The loading thread and the submit thread take the activity's lock
     * in turn, as both clear and refill the same static list.
     */
    synchronized boolean loadData(){
    	// The two built-in items are always re-added first, so after this method they sit at
    	// positions 0 and 1 and server templates follow them in file order.
    	myFileNameArray.clear();
    	FileNameTemplatItem fti = new FileNameTemplatItem();
    	fti.showDate = true;
    	fti.type = FILE_NAME_TYPE_BUILDIN;
    	myFileNameArray.add(fti);

    	FileNameTemplatItem fti1 = new FileNameTemplatItem();
    	fti1.type = FILE_NAME_TYPE_BUILDIN;
    	fti1.showDate = true;
    	fti1.showTime = true;
    	myFileNameArray.add(fti1);
    	
		boolean rt = loadTemplate();
		// Refreshed even when the server load failed, so the built-in items are still shown.
		refreshListView();	
		return rt;
	}
    
    
    
    //添加文件名模板
    void addFileNameTemplate(){
    	// Clears any pending delete left from a cancelled prompt so this add cannot also remove a
    	// template.
    	fileNameTemplateToBeSubmitToAdd =null;
    	fileNameTemplateToBeSubmitToDelete = null;
		FileNameTemplatItem myFnti = new FileNameTemplatItem();

		Date now = new Date();  
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	    // The id is a 14-digit local timestamp to the second; UpdateFileNameTemplateAction matches
	    // ids case-insensitively, so an id already on the server makes the submit a replace
	    // instead of an add.
	    String typeNameStr = formatter.format(now);
		myFnti.id = typeNameStr;
		myFnti.type = FILE_NAME_TYPE_TEMPLATE;
    	FileNameTempEditDlg  dlg =new FileNameTempEditDlg(this, myFnti,"文件名称模板");
    	dlg.setDisplay();
    }
    
    
    private int lastTouchPointX;
    private int lastTouchPointY;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { //获取触摸事件
        // Keeps the raw screen coordinates of the last non-move event, such as the press that
        // starts a long click; contextPopAwindow uses them as the popup's anchor.
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            lastTouchPointX = (int) event.getRawX(); //获取触摸事件触摸位置的原始X坐标
            lastTouchPointY = (int) event.getRawY();
        }
        boolean rt = super.dispatchTouchEvent(event);
        return rt;
    }	
    
    private static final int BUFFER_SIZE = 1024;
	public static final String fileNameTemplateResveredTag = "trunhooFileNameTemplate.dat";
	/**
	 * Index into myFileNameArray chosen by the last long press; -1 means none, and edit and delete
	 * do nothing until it is set.
	 */
	private int listPosition = -1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's getItem returns null, so the tapped item is looked up in myFileNameArray
		// by position; the size check skips positions past its end.
		if(myFileNameArray.size()>=position+1){
			FileNameTemplatItem item  = myFileNameArray.get(position);
			SingleSelectReturn(item.MyToRealValueStr());
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		listPosition = position;
		changContextPopState(view);
    	// Returning true consumes the long press so the ordinary item click does not also fire and
    	// return a name.
    	return true;
	}
	
	private static final int MENU_ID_CONTEXT_DELETE = 30;
	private static final int MENU_ID_CONTEXT_EDIT = 31;
	public ArrayList<PopMenuItemData> CreateContextMenuData(){
		
		ArrayList<PopMenuItemData> myItems=new  ArrayList<PopMenuItemData>();
		myItems.add(new PopMenuItemData(MENU_ID_CONTEXT_DELETE," 删除  "));
		myItems.add(new PopMenuItemData(MENU_ID_CONTEXT_EDIT," 编辑  "));
		
		return  myItems;
	}
	OnItemClickListener listClickListener =new  OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    	PopMenuItemData itemData = (PopMenuItemData) parent.getItemAtPosition(position); //选中的菜单项数据
	    	// Dismissing here also runs the dismiss listener, which resets isOpenPop_Context.
	    	if (myContextPopupWindow != null)		    		myContextPopupWindow.dismiss();
    		switch(itemData.itemID){
    		case MENU_ID_CONTEXT_DELETE:
    			doDeleteCmd();
    			break;
    		case MENU_ID_CONTEXT_EDIT:	
    			doEditCmd();
    			break;
    		}
	    }
	};
	private void  contextPopAwindow(View parent){
		// The popup and its menu list are built once and reused on later long presses.
		if(myContextPopupWindow == null){
			//构建主界面
			View myView = LayoutInflater.from(this).inflate(R.layout.popmenu, null);  //将指定资源ID的XMl文件生成View
			myContextPopList= (ListView) myView.findViewById(R.id.popmenu_list);
			ArrayList<PopMenuItemData> contextPopMenuItems = CreateContextMenuData();
			MyListItemAdapter functionAdapter = new MyListItemAdapter( this, contextPopMenuItems);
			myContextPopList.setAdapter(functionAdapter); 
			myContextPopList.setItemsCanFocus(false);
			myContextPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选模式
			//click单击响应
			myContextPopList.setOnItemClickListener(listClickListener);
			//计算整个系列弹窗合适高度
			
			final int POP_VIEW_WIDTH=200;		
			int POP_VIEW_HEIGHT=50;		
			//动态设置轻触发弹窗合适大小
			int itemCount = contextPopMenuItems.size();
			@SuppressWarnings("unused")
			DensityUtil dens=new DensityUtil(this);	
			// Height is 50 dip per menu item converted to pixels, then clamped to at least 100 px
			// and at most 280 dip; with two items at a density of 2 this gives 100 dip = 200 px,
			// inside the 560 px limit.
			POP_VIEW_HEIGHT = DensityUtil.dip2px(itemCount*POP_VIEW_HEIGHT);
			if(POP_VIEW_HEIGHT < 100) POP_VIEW_HEIGHT = 100;
			int maxHeight = DensityUtil.dip2px(280);
			if(POP_VIEW_HEIGHT > maxHeight) POP_VIEW_HEIGHT =maxHeight;

			// Width is a fixed 200 pixels and is not scaled by density.
			myContextPopupWindow = new PopupWindow(myView, POP_VIEW_WIDTH, POP_VIEW_HEIGHT);
		}

		// These settings and the dismiss listener are applied on every show, so they hold for the
		// cached popup too.
		Drawable bkColor =getResources().getDrawable(android.R.color.transparent);
		myContextPopupWindow.setBackgroundDrawable(bkColor);
		myContextPopupWindow.setFocusable(true);	
		myContextPopupWindow.setOutsideTouchable(false);

		myContextPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {   
			//这个接口用来响应取消事件
			public void onDismiss() {
				isOpenPop_Context = false;
			}
		});
		myContextPopupWindow.update();
		int[] location = new int[2];
		location[0] = lastTouchPointX;         //弹出的左上起点为当前触摸的轻触显示位置
		location[1] = lastTouchPointY;         //弹出的左上起点为当前触摸的轻触显示位置
		// Subtracting the popup height puts its bottom edge at the touch point; a touch at y = 900
		// with a 200 px popup gives a top edge at y = 700.
		myContextPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - myContextPopupWindow.getHeight());   //触摸点为弹出窗口的底部
	}
	public void changContextPopState(View v){
		// Toggle state: a long press while the popup is marked open closes it instead of reopening
		// it.
		isOpenPop_Context = !isOpenPop_Context;
		if(isOpenPop_Context ){
			contextPopAwindow(v);
		}else{
			if(myContextPopupWindow !=null) myContextPopupWindow.dismiss();
		}
	}
	
	
	
	
	
	void SingleSelectReturn(String fileName){
		// The launching intent is reused to carry the result back under the key
		// "selectedFileName".
		Intent intent = getIntent();
		intent.putExtra( "selectedFileName",fileName );
	    setResult( RESULT_OK, intent );
	    finish();
	}
	
	
	
	
	//从网盘读取文件名模板数据。读取失败返回null，模板文件不存在返回空串。
	String GetFileNameTemplateFromServer(){
		String InForStr=null;
		String domainName = "WORKGROUP";
		String account = "";
		String password= "";
		int portNumber= 445;
		// Without a private disk item no read is tried and null is returned, which the caller
		// treats as a failed load.
		if (WHExplorerAty.explorerAty.myPrivateDiskItem != null) {
			WHExplorerItem myRootItem= WHExplorerAty.explorerAty.myPrivateDiskItem.GetResRootItem();
			domainName = myRootItem.domainName;
			account = myRootItem.account;
			password= myRootItem.password;
			portNumber= myRootItem.smbPort;

			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domainName, account, password);
			String fileNamePath = null;
			fileNamePath= WHExplorerAty.explorerAty.myPrivateDiskItem.smbPath;
			// The path is the disk's SMB path with the root item's port inserted, followed by the
			// fixed template file name.
			fileNamePath = WHExplorerAty.explorerAty.InsertSmbPort(fileNamePath,portNumber);
			fileNamePath = fileNamePath +fileNameTemplateResveredTag ;
			SmbFile file = null;
			try {
				file = new SmbFile(fileNamePath, auth);
			} catch (MalformedURLException e1) {
				return InForStr;
			}
			ByteArrayOutputStream outStream=new ByteArrayOutputStream();
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new SmbFileInputStream(file));
			} catch (UnknownHostException e) {
				return InForStr;
			} catch (MalformedURLException e) {
				return InForStr;
			} 
			catch (SmbException e) 
			{
				int errCode = e.getNtStatus();
				//找不到模板文件(0xC0000034)，说明服务器没有设置过模板数据
				if(errCode == -1073741772)
				{
					return "";
				}
				
				else
				{
					return null;
				}
			}
			// A length of zero or less is treated like a missing file, so no templates are added
			// and the load still counts as a success.
			int totalSize = file.getContentLength();
			if(totalSize <=0)
				return "";


			byte[] totbalBuffer= new byte[totalSize];
			int offset = 0;
			try {				
				for (;;) {
					// Reads at most BUFFER_SIZE bytes per call; for 2500 bytes the calls return
					// 1024, 1024 and 452, after which the requested length is 0, read returns 0
					// and the loop ends.
					int count = in.read(totbalBuffer,offset, Math.min(totalSize-offset,BUFFER_SIZE));
					if (count <= 0) {
						break;
					}
					offset= offset+ count;
					if(stopFlg){
						break;
					}
				}
				in.close();
				try {
					// If the decode throws, the empty string remains and the caller sees no
					// templates.
					InForStr = "";
					InForStr = new String(totbalBuffer,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}

			} catch (IOException e) {
				e.getMessage();
				// A read error gives null, so the caller reports the load as failed.
				InForStr = null;
			}
		}
		return InForStr;
	}
	public boolean LoadFileNameTemplateFromServer () 	 {
		// A null result from the server read means a failed load and returns false before anything
		// is parsed; an empty result adds no templates and returns true.
		boolean rt = true;
		
		String xmlStr = null;
		xmlStr = GetFileNameTemplateFromServer();
		if(xmlStr == null)
		{
			//如果xmlStr为null，则返回false，表示网络访问出问题，防止后面的逻辑清空模板列表。
			rt = false;
			return rt;
		}
		if(xmlStr.isEmpty()){
			return rt;
		}

		// getBytes uses the platform default charset, which is UTF-8 on Android and matches the
		// encoding given to the parser below.
		byte[] pBuffer=xmlStr.trim().getBytes();
		XmlPullParser parser = Xml.newPullParser();
		FileNameTemplatItem curItem=null;
		ByteArrayInputStream is = new ByteArrayInputStream(pBuffer);
		try {
			parser.setInput(is, "UTF-8"); //为Pull解析器设置要解析的XML数据 
			int eventType=parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				String nodeName=parser.getName();
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					// Each i element opens a new template item that is appended at once; the fmts
					// and id elements that follow fill in the most recently opened item.
					if ("i".equals(nodeName)) 
					{
						curItem= new FileNameTemplatItem();
						curItem.type = FILE_NAME_TYPE_TEMPLATE;
						myFileNameArray.add(curItem);
					}
					
					else if ("fmts".equals(nodeName)) {
						// nextText reads the element's text, such as "pre=A|sd=1|st=0|suf=B",
						// which MyFromStr splits into fields.
						curItem.MyFromStr(parser.nextText());
					}
					
					else if ("id".equals(nodeName)) {
						curItem.id= parser.nextText();
					}
					break;
				}
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} 
		catch (XmlPullParserException e)           
		{             
			// A parse error stops parsing but keeps the items already appended, and the method
			// still returns true.
			Log.v("xml exception", e.getMessage());
		} 
		catch (IOException e)
		{             
			Log.v("xml exception", e.getMessage());
		}  
		return rt;
	}
	
	/**
	 * Serializes items as root, then per item an i element holding an id element and a fmts
	 * element with the MyToStr text; on a serializer error the result is null.
	 */
	public String BuildFileNameTemplateXML(ArrayList<FileNameTemplatItem> tempFileNameArray)
	{
		String str = null;
		StringWriter sw = new  StringWriter ();
		try 
		{
			XmlPullParserFactory xmlf = XmlPullParserFactory.newInstance();
			XmlSerializer xmls = xmlf.newSerializer();
			xmls.setOutput(sw);  
			xmls.startDocument("utf-8", null);
			xmls.startTag("", "root");
			for(int i=0; i<tempFileNameArray.size(); i++)
			{
				FileNameTemplatItem item = tempFileNameArray.get(i);
				xmls.startTag("", "i");
				
				xmls.startTag("", "id");
				xmls.text(item.id);
				xmls.endTag("", "id");
				
				xmls.startTag("", "fmts");
				xmls.text(item.MyToStr());
				xmls.endTag("", "fmts");
				
				
				xmls.endTag("", "i");
			}
			xmls.endTag("", "root");
			xmls.endDocument();
			xmls.flush();
			str = sw.toString();
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return str;
	}
	

	
	//把模板数据写入网盘上的模板文件
	boolean DoSubmitFileNameTemplateAction(ArrayList<FileNameTemplatItem> tempFileNameArray)
	{
		boolean rt = false;
		
		@SuppressWarnings("unused")
		String domainName = "WORKGROUP";
		@SuppressWarnings("unused")
		String account = "";
		@SuppressWarnings("unused")
		String password= "";
		@SuppressWarnings("unused")
		int portNumber= 445;

		// Credentials and port come from the private disk's root item, the same source used when
		// reading the file.
		WHExplorerItem myRootItem= WHExplorerAty.explorerAty.myPrivateDiskItem.GetResRootItem();
		domainName = myRootItem.domainName;
		account = myRootItem.account;
		password= myRootItem.password;
		portNumber= myRootItem.smbPort;

		String errorMsg;
		try {
			NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domainName, account, password);
			String fileNamePath = null;
			fileNamePath= WHExplorerAty.explorerAty.myPrivateDiskItem.smbPath;
			fileNamePath = WHExplorerAty.explorerAty.InsertSmbPort(fileNamePath,portNumber);
			fileNamePath = fileNamePath +fileNameTemplateResveredTag ;

			SmbFile file = new SmbFile(fileNamePath, auth);
			//构造输出流向服务器提交模板数据
			SmbFileOutputStream fileHandle_upload= new SmbFileOutputStream(file, false);
			String personalizationXml = BuildFileNameTemplateXML(tempFileNameArray);
			// Encoded with the default charset, UTF-8 on Android, matching the declared document
			// encoding.
			byte[]   descBuffer=personalizationXml.getBytes();
 			fileHandle_upload.write(descBuffer, 0, descBuffer.length);
 			fileHandle_upload.close();		
 			rt = true;
		} 
		catch (MalformedURLException e) { 
			errorMsg = "模板修改失败！ Msg=" + e.getMessage();
			// The toast is posted to the UI thread because this runs on the submit thread; any
			// other exception returns false with no message.
			Utils.showToastOnUiThread(this, errorMsg, Toast.LENGTH_SHORT);
		}
		catch (IOException e) { 
			errorMsg = "模板修改失败！ Msg=" + e.getMessage();
			Utils.showToastOnUiThread(this, errorMsg, Toast.LENGTH_SHORT);
		}
		catch(Exception e)
		{		
		}
		return rt;
	}
	
	
	//修改完模板后，向网络服务器提交模板数据，添加新的或者更新旧的
	synchronized void  UpdateFileNameTemplateAction(FileNameTemplatItem fileNameTemplateToBeSubmitToAdd,  FileNameTemplatItem fileNameTemplateToBeSubmitToDelete)
	{
		boolean  rt = loadData();
		if(rt)
		{
			ArrayList<FileNameTemplatItem>  tempFileNameArray = new ArrayList<FileNameTemplatItem>();
			boolean newFlag = true;
			int deleteObjIndex = -1;
			int existedIndex = -1;
			//已有模板在tempFileNameArray中的位置
			int existedTempIndex = -1;
			int i;
			// Builds the list to upload from template items only, so built-ins are never written;
			// the item to delete is left out. With [builtin, builtin, a, b], an edit of b gives
			// existedIndex 3 and existedTempIndex 1, while a delete of a gives deleteObjIndex 2
			// and an upload list of [b].
			for(i=0; i<myFileNameArray.size(); i++)
			{
				if(myFileNameArray.get(i).type == FILE_NAME_TYPE_TEMPLATE)
				{
					if(fileNameTemplateToBeSubmitToAdd != null && myFileNameArray.get(i).id.equalsIgnoreCase(fileNameTemplateToBeSubmitToAdd.id))
					{
						existedIndex = i;
						existedTempIndex = tempFileNameArray.size();
						newFlag = false;
					}
					if(fileNameTemplateToBeSubmitToDelete != null && myFileNameArray.get(i).id.equalsIgnoreCase(fileNameTemplateToBeSubmitToDelete.id))
					{
						deleteObjIndex = i;
					}
					else
					{
						tempFileNameArray.add(myFileNameArray.get(i));
					}
				}
			}

			// The edited item replaces the server copy at the same slot, so file order is kept.
			if(existedIndex >= 0)
			{
				tempFileNameArray.remove(existedTempIndex);
				tempFileNameArray.add(existedTempIndex, fileNameTemplateToBeSubmitToAdd);
			}
			else
			{
				if(newFlag && fileNameTemplateToBeSubmitToAdd != null)
				{
					// A new template is appended at the end of the uploaded file.
					tempFileNameArray.add(fileNameTemplateToBeSubmitToAdd);
				}
			}
			//向服务器提交模板数据
			rt = DoSubmitFileNameTemplateAction(tempFileNameArray);
			//如果模板数据提交成功的话。才更新myFileNameArray中的数据，
			if(rt)
			{
				//如果删除掉一个文件模板的话，则从myFileNameArray数组中删除掉
				if(fileNameTemplateToBeSubmitToDelete != null)
				{
					if(deleteObjIndex >= 0)
					{
						myFileNameArray.remove(deleteObjIndex);
					}
				}
				if(newFlag && fileNameTemplateToBeSubmitToAdd != null)
				{
					boolean foundPos = false;
					for(i=0; i<myFileNameArray.size(); i++)
					{
						// Inserts before the first item that is neither a template nor a template
						// separator; in a list built by loadData the built-in at index 0 already
						// matches, so the new template goes to the top of the screen list while it
						// sits last in the file.
						if(myFileNameArray.get(i).type != FILE_NAME_TYPE_SEPLATOR_TEMPLATE && myFileNameArray.get(i).type != FILE_NAME_TYPE_TEMPLATE)
						{
							foundPos = true;
							myFileNameArray.add(i, fileNameTemplateToBeSubmitToAdd);
							break;
						}
					}
					if(foundPos == false)
					{
						myFileNameArray.add(fileNameTemplateToBeSubmitToAdd);
					}
				}
				//更新myFileNameArray中的数据
				if(existedIndex>=0)
				{
					myFileNameArray.remove(existedIndex);
					myFileNameArray.add(existedIndex, fileNameTemplateToBeSubmitToAdd);
				}
				//刷新模板列表框
				this.refreshListView();
			}
		}
	}
	
	/**
	 * The adapter gets a copy so later clears and refills by background threads do not change the
	 * data the ListView is drawing.
	 */
	private Runnable myRefreshListView = new  Runnable(){ 
		@Override
		
		public void run() { 
			myListAdapter = new  MyListViewAdapter(WHFileNameTemplateAty.this, new ArrayList<FileNameTemplatItem>(myFileNameArray));
			
			myListView.setAdapter(myListAdapter);
		}
	};
	void refreshListView(){
		// Posted to the handler because this is called from the loading and submit threads.
		handler.post(myRefreshListView);
	}
	
	void doEditCmd(){
    	if(listPosition >= 0){
    		fileNameTemplateToBeSubmitToAdd =null;
			fileNameTemplateToBeSubmitToDelete = null;
	    	// The list item itself is handed to the dialog, so pressing OK changes it in place
	    	// before the submit runs.
	    	FileNameTemplatItem item  = myFileNameArray.get(listPosition);
	    	if(item.type == FILE_NAME_TYPE_BUILDIN)
	    	{
	    		Toast.makeText(this, "系统内置模板，不能编辑!", Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	        	FileNameTempEditDlg  dlg =new FileNameTempEditDlg(this,item, "评论模板");
	        	dlg.setDisplay();
			}
    	}
	}
	
	void doDeleteCmd(){
    	if(listPosition >= 0){
	    	FileNameTemplatItem item  = myFileNameArray.get(listPosition);
	    	// Only template items reach the delete prompt; built-in items get a toast instead.
	    	if(item.type == FILE_NAME_TYPE_TEMPLATE)
	    	{
	    		deleteTemplate();
	    	}
	    	else if(item.type == FILE_NAME_TYPE_HISTORY)
	    	{
	    	}
	    	else if(item.type == FILE_NAME_TYPE_BUILDIN)
	    	{
	    		Toast.makeText(this, "系统内置模板，不能删除!", Toast.LENGTH_SHORT).show();
	    	}
		}
	}
	
	//删除文件名模板
	void  deleteTemplate(){
		fileNameTemplateToBeSubmitToAdd =null;
		fileNameTemplateToBeSubmitToDelete = null;
    	if(listPosition >= 0){
    		FileNameTemplatItem item  = myFileNameArray.get(listPosition);
    		// The pending delete is set before the prompt; answering No leaves it set until the
    		// next add, edit or delete clears it.
    		fileNameTemplateToBeSubmitToDelete = item;
    		String titleStr = "提示";
    		String messge = "确定要删除吗？";
    		Utils.showYesNoPrompt(this, titleStr, messge, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SubmitFileNameTemplateThread sdt = new SubmitFileNameTemplateThread();
					sdt.start();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

		}
	}
	
	
	/*
	 * 文件名模板实体
	 * 前缀字串、是否拼接日期、是否拼接时刻、后缀字串。
	 * 保存格式: pre=前缀|sd=1|st=1|suf=后缀
	 * */
	
	//文件名模板编辑界面
	public class FileNameTempEditDlg extends Dialog implements View.OnClickListener
	{
		Button  cancelBtn = null;
		Button  okBtn = null;
		EditText preFileNameTextEdit = null;
		CheckBox checkboxFileNameTemplateDate = null;
		CheckBox checkboxFileNameTemplateTime = null;
		EditText  sufFileNameTextEdit = null;
		Window window = null;
		FileNameTemplatItem  fti;
		String caption = "";
		public FileNameTempEditDlg(Context context, FileNameTemplatItem myFti, String myCaption) {
			super(context);
			fti = myFti;
			caption = myCaption;	
		}
		
		public void setDisplay() {
			this.setContentView(R.layout.filename_template_edit_dialog); //设置显示布局
			setProperty();
			this.setTitle(caption);  //设置标题
			getInstance();//获得各个控件的对象
			setListener(); //为两按钮添加监听
			this.show();
		}

		public void setProperty() {
			window = this.getWindow();  //得到当前Window对象
			WindowManager.LayoutParams wl = window.getAttributes(); //获得
			DensityUtil dens=new DensityUtil(WHFileNameTemplateAty.this);	
			@SuppressWarnings("deprecation")
			WindowManager windowManager = WHFileNameTemplateAty.this.getWindowManager();
		    Display display = windowManager.getDefaultDisplay();
		    int width = display.getWidth();
			// The dialog width is capped at 400 dip; at a density of 2 a 1080 px screen gives 800
			// px, while a 720 px screen keeps its full 720 px.
			if(width > dens.dip2px(400)) 
			{
				wl.width = dens.dip2px(400);
			}
			else
			{
				wl.width = width;
			}
			window.setAttributes(wl);
		}

		public void getInstance() {
			okBtn = (Button) findViewById(R.id.editFileNameTempOKButton);
			cancelBtn = (Button) findViewById(R.id.editFileNameTemplateCancelBtn);
			preFileNameTextEdit = (EditText) findViewById(R.id.preFileNameTextEdit);
			checkboxFileNameTemplateDate = (CheckBox) findViewById(R.id.checkboxFileNameTemplateDate);
			checkboxFileNameTemplateTime = (CheckBox) findViewById(R.id.checkboxFileNameTemplateTime);
			sufFileNameTextEdit = (EditText) findViewById(R.id.sufFileNameTextEdit);
			if(fti.showDate) checkboxFileNameTemplateDate.setChecked(true);
			if(fti.showTime) checkboxFileNameTemplateTime.setChecked(true);
			preFileNameTextEdit.setText(fti.preStr);
			sufFileNameTextEdit.setText(fti.sufStr);
		}
		void setListener(){
			cancelBtn.setOnClickListener(this);
			okBtn.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.editFileNameTemplateCancelBtn: //取消
				{
					dismiss();
					break;
				}
				case R.id.editFileNameTempOKButton:
				{
					fti.preStr = preFileNameTextEdit.getText().toString();
					fti.preStr = fti.preStr.trim(); 
					fti.showDate = checkboxFileNameTemplateDate.isChecked();
					fti.showTime = checkboxFileNameTemplateTime.isChecked();
					fti.sufStr = sufFileNameTextEdit.getText().toString();
					dismiss();
					
					// No pending delete is set here, since the add and edit actions cleared it
					// before opening the dialog.
					fileNameTemplateToBeSubmitToAdd =fti;
					SubmitFileNameTemplateThread sdt = new SubmitFileNameTemplateThread();
					sdt.start();
					break;
				}
			}
		}

	}
	
	public class FileNameTemplatItem
	{
		public int   type;
		public String  preStr;
		public boolean showDate;
		public boolean showTime;
		public String  sufStr;
		public String id;
		public FileNameTemplatItem(){
			preStr = "";
			sufStr="";
			id = "";
		}
		public String MyToStr(){
			
			String showDateStr, showTimeStr;
			if(showDate) showDateStr = "1";
			else  showDateStr = "0";

			if(showTime) showTimeStr = "1";
			else  showTimeStr = "0";

			String toStr = String.format("pre=%s|sd=%s|st=%s|suf=%s", preStr, showDateStr, showTimeStr, sufStr );
			return toStr;
		}
		

		
		/**
		 * Both parts use the same Date, so date and time agree; a prefix "R", both flags set and a
		 * suffix "X" give "R" plus the yyyy年MM月dd日 date, the HH时mm分ss秒 time, and "X". Null prefix
		 * or suffix is skipped.
		 */
		public String MyToRealValueStr(){
			Date dt = new Date();
			String realValueStr = "";
			if(preStr != null)
			{
				realValueStr = preStr;
			}
			if(showDate)
			{
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");  
				realValueStr += myFmt.format(dt);
			}
			if(showTime)
			{
				SimpleDateFormat myFmt = new SimpleDateFormat("HH时mm分ss秒");  
				realValueStr += myFmt.format(dt);
			}
			
			if(sufStr != null)
			{
				realValueStr += sufStr;
			}
			return realValueStr;
		}
		
		
		/**
		 * Joins the non-empty parts with "+"; a prefix "A", the date flag and a suffix "B" show as
		 * "A+当前日期+B", and the built-in date-only item shows just "当前日期".
		 */
		public String MyToDisplayStr(){
			String displayStr = "";
			if(preStr != null && preStr.isEmpty() == false)
			{
				displayStr = preStr;
			}
			if(showDate)
			{
				if(displayStr.isEmpty() == false)
					displayStr+= "+";
				displayStr += "当前日期";
			}
			if(showTime)
			{
				if(displayStr.isEmpty() == false)
					displayStr+= "+";
				displayStr += "当前时间";
			}
			
			if(sufStr != null && sufStr.isEmpty() == false)
			{
				if(displayStr.isEmpty() == false)
					displayStr+= "+";
				displayStr += sufStr;
			}
			return displayStr;
		}
		
		
		public void MyFromStr(String itemStr){
			//格式: pre=前缀|sd=1|st=1|suf=后缀
			Hashtable<String, String> ht=new Hashtable<String, String>();
			// Pairs are split on "|" and then on "=", with key and value trimmed; a key without a
			// value, as in "suf=", maps to the empty string, and a missing pre or suf key leaves
			// that field null.
			StringTokenizer templateParamsSt= new StringTokenizer(itemStr, "|");
			while(templateParamsSt.hasMoreTokens()){
				String templatePairStr= templateParamsSt.nextToken();
				StringTokenizer templateItemSt = new StringTokenizer(templatePairStr,"=");
				String paramKey= templateItemSt.nextToken();
				paramKey = paramKey.trim(); 
				if(templateItemSt.hasMoreTokens()){	
					String paramValue = templateItemSt.nextToken();
					paramValue = paramValue.trim(); 
					ht.put(paramKey, paramValue);
				}
				else
				{
					ht.put(paramKey, "");
				}
			}
			preStr = ht.get("pre");
			// Any value other than "0" turns the flag on, so "sd=1" and "sd=yes" both mean true.
			if(ht.get("sd").compareToIgnoreCase("0") == 0)
				showDate = false;
			else
				showDate = true;			
			if(ht.get("st").compareToIgnoreCase("0") == 0)
				showTime = false;
			else
				showTime = true;
			
			sufStr=ht.get("suf");
		}
	}
	
	private class MyListViewAdapter extends BaseAdapter{                       //声明一个私有类并继承BaseAdapter
		private Context context;
		private ArrayList<FileNameTemplatItem>  fileNameTemplateArray;
		public MyListViewAdapter( Context c, ArrayList<FileNameTemplatItem> fileNameTemplates){
			context = c;
			fileNameTemplateArray = fileNameTemplates;
		}
		@Override
		public int getCount()
		{
			return fileNameTemplateArray.size();
		}
		@Override
		public Object  getItem(int  position){
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View  getView(final int position, View convertView, ViewGroup parent){
			// A new row view is inflated on every call; separator rows are grey and centered, all
			// other rows are vertically centered whatever their position.
			FileNameTemplatItem fileNameTemplateItem  = fileNameTemplateArray.get(position);
			

			View view = LayoutInflater.from(context).inflate(R.layout.filenamelistitem, null);  
			LinearLayout browerListItemlayout = (LinearLayout) view.findViewById(R.id.fileNameListItemlayout);
			TextView issuseTxtView = (TextView) view.findViewById(R.id.fileNameContent);
			if(fileNameTemplateItem.type ==FILE_NAME_TYPE_SEPLATOR_TEMPLATE){
				browerListItemlayout.setBackgroundColor(0xffE1E1E1);
				issuseTxtView.setGravity(Gravity.CENTER);
				
			}
			else if(fileNameTemplateItem.type==FILE_NAME_TYPE_SEPLATOR_HISTORY){
				issuseTxtView.setGravity(Gravity.CENTER);
				browerListItemlayout.setBackgroundColor(0xffE1E1E1);
			}
			else if( (position % 2) == 0)
			{
				issuseTxtView.setGravity(Gravity.CENTER_VERTICAL);
			}
			else
			{
				issuseTxtView.setGravity(Gravity.CENTER_VERTICAL);
			}
			
			issuseTxtView.setText(fileNameTemplateItem.MyToDisplayStr());
			return  view;
		}
	}
	
	/**
	 * One popup menu entry: the command id that listClickListener switches on and the text shown
	 * in the row.
	 */
	class PopMenuItemData {
		PopMenuItemData(int myID, String myTitle){
			itemID = myID;
			itemTitle = myTitle;
		}
		public int  itemID;
		public String  itemTitle;
	}
	private class MyListItemAdapter extends BaseAdapter{                       //声明一个私有类并继承BaseAdapter
		private Context context;
		private ArrayList<PopMenuItemData>  menuItemArray;
		public MyListItemAdapter( Context c, ArrayList<PopMenuItemData>  itemArray){
			context = c;
			menuItemArray = itemArray;
		}
		@Override
		public int getCount()
		{
			return menuItemArray.size();
		}
		@Override
		public Object  getItem(int  position){
			// Returns the entry itself so listClickListener can read its id through
			// getItemAtPosition.
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData;
		}
		
		@Override
		public long getItemId(int position) {
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData.itemID;
		}
		@Override
		public View  getView(final int position, View convertView, ViewGroup parent){
			PopMenuItemData itemData = menuItemArray.get(position);
			View view = LayoutInflater.from(context).inflate(R.layout.popmenu_list_item, null);
			TextView  itemTitle =  (TextView) view.findViewById(R.id.popMenuItemTitle);
			itemTitle.setText(itemData.itemTitle);
			return  view;
		}
	}
	
	
	//文件名模板提交网络线程
	private class SubmitFileNameTemplateThread extends Thread{      
        public void run(){
        	try
        	{
        		// Reads the pending fields when it starts and clears them, along with the
        		// long-pressed position, after the update returns, whether the upload succeeded or
        		// not.
        		UpdateFileNameTemplateAction(fileNameTemplateToBeSubmitToAdd, fileNameTemplateToBeSubmitToDelete);
        		fileNameTemplateToBeSubmitToAdd = null;
        		fileNameTemplateToBeSubmitToDelete = null;
        		listPosition = -1;
        	}
        	catch(Exception e){
        		//捕获异常 防止崩溃
        		Utils.showToastOnUiThread(WHFileNameTemplateAty.this, "提交过程出现异常!", Toast.LENGTH_SHORT);
        	}
        }
	}
}

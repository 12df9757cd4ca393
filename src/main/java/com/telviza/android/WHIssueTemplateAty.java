/*
 * Shows a list of comment templates stored as one XML file on an SMB share, and lets the user pick
 * one to return to the calling activity or add, edit and delete entries. Entries live in the
 * static myIssueArray, which survives across instances of this activity. loadData fetches and
 * parses the file on a worker thread. Edits are staged in issueTemplateToBeSubmitToAdd or
 * issueTemplateToBeSubmitToDelete, and SubmitIssueThread passes them to
 * UpdateIssuesTemplateAction, which reloads the file, merges the change and writes the whole file
 * back. Both loading and updating lock on the activity, and the list is redrawn through a Handler
 * post.
 */
package com.telviza.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class WHIssueTemplateAty extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener 
{
  /**
   * Largest chunk, in bytes, asked of the stream on each read in GetIssuesTemplateFromServer.
   */
  private static final int BUFFER_SIZE = 1024;
  
  /**
   * Values of IssueTemplatItem.issueType. Only the two entry types can be picked in onItemClick or
   * deleted. The two separator types get a grey, centred row in MyListViewAdapter. Parsing only
   * creates TEMPLATE entries.
   */
  private static final int  ISSUE_TYPE_TEMPLATE = 0;
  private static final int  ISSUE_TYPE_HISTORY  = 1;
  private static final int  ISSUE_TYPE_SEPLATOR_TEMPLATE  = 2;
  private static final int  ISSUE_TYPE_SEPLATOR_HISTORY   = 3;
 
  /**
   * Item IDs that listClickListener switches on. The function popup's items use the 1–4 range and
   * the row popup's items use 30 and 31.
   */
  private static final int  MENU_ID_FUNCTION_ADD_TEMPLATE    = 1;
  private static final int  MENU_ID_FUNCTION_CLEAR_HISTORY   = 2;
  private static final int  MENU_ID_FUNCTION_SHOW_TEMPLATE   = 3;
  private static final int  MENU_ID_FUNCTION_SHOW_HISTORY    = 4;
  
  private static final int  MENU_ID_CONTEXT_DELETE           = 30;
  private static final int  MENU_ID_CONTEXT_EDIT             = 31;
  
  /**
   * File name that is appended to the private disk's SMB path, both when the template file is read
   * and when it is written.
   */
  public static final  String  issueTemplateResveredTag = "trunhooIssueTemplate.dat";
  
  
  //项目列表
  private static ArrayList<IssueTemplatItem> myIssueArray = new ArrayList<IssueTemplatItem>();
   
  /**
   * Empties the static entry list that every instance of this activity shares. The list keeps its
   * contents after the activity finishes, so this lets code outside this class drop them.
   */
  public static void ClearIssueArray()
  {
	  myIssueArray.clear();
  }
  /**
   * Raw screen coordinates of the last non-move touch. contextPopAwindow uses them to place the
   * row menu.
   */
  private  int lastTouchPointX,  lastTouchPointY;
  
  /**
   * Pending change, read by SubmitIssueThread when it runs. The edit dialog's OK button sets the
   * add item and deleteTemplate sets the delete item. Both are reset to null after each submit.
   */
  IssueTemplatItem issueTemplateToBeSubmitToAdd = null;
  IssueTemplatItem issueTemplateToBeSubmitToDelete = null;
  
  /**
   * Index into myIssueArray of the row that was last long-pressed. The value -1 means no row is
   * selected, and the edit and delete commands then do nothing.
   */
  private int listPosition = -1;
 
  Button cancelPickBtn = null;
  Button addIssueTemplateBtn = null;
  Button issueTemplateFunctionBtn = null;
  Button issueTemplateRefreshBtn = null;
 
  MyListViewAdapter myListAdapter = null;
 
  /**
   * Toggle state for each popup. The popup's OnDismissListener sets it back to false, so the next
   * toggle opens the popup again.
   */
  boolean isOpenPop_Function = false;
  boolean isOpenPop_Context = false;
  
  
  ListView myListView = null;
  
  /**
   * When set, GetIssuesTemplateFromServer stops its read loop early.
   */
  boolean stopFlg = false;      //是否停止长时间上传下载的标志
  private PopupWindow myFunctionPopupWindow = null;
  private PopupWindow myContextPopupWindow = null;
  
  private ListView myFunctionPopList = null;
  private ListView myContextPopList = null;
 
  /**
   * Created when the activity is constructed, so it posts to that thread's looper. refreshListView
   * relies on this to update the ListView from worker threads.
   */
  public Handler handler = new Handler();
  
  //弹出菜单选项事件监听
  OnItemClickListener listClickListener = new OnItemClickListener() 
  {
	   @Override
	   public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	   {
		   // The cast works because MyListItemAdapter.getItem returns the PopMenuItemData for each
		   // row. Both popups are dismissed before the command runs, and their dismiss listeners
		   // clear the open flags.
		   PopMenuItemData  itemData = (PopMenuItemData) parent.getItemAtPosition(position);
		   if(myContextPopupWindow != null)
		   {
		      myContextPopupWindow.dismiss();
		   }
		   if(myFunctionPopupWindow != null)
		   {
		      myFunctionPopupWindow.dismiss();
		   }
		   switch(itemData.itemID)
		   {
		      case MENU_ID_FUNCTION_ADD_TEMPLATE:
		    	   addIssueTemplate();
		    	   break;
		      case MENU_ID_FUNCTION_CLEAR_HISTORY:
		    	   doClearHistoryCmd();
		    	   break;
		      case MENU_ID_FUNCTION_SHOW_TEMPLATE:
		    	   loadTemplate();
		    	   break;
		      case MENU_ID_FUNCTION_SHOW_HISTORY:
		    	   loadHistory();
		    	   break;
		      case MENU_ID_CONTEXT_DELETE:
		    	   doDeleteCmd();
		    	   break;
		      case MENU_ID_CONTEXT_EDIT:
		    	   doEditCmd();
		    	   break;
    	   }
		}
  };
	   
  /**
   * 刷新列表
   */
  private Runnable myRefreshListView = new Runnable(){
	  // Builds a new adapter over a copy of myIssueArray, so worker threads that later clear or
	  // refill the shared list do not change what the ListView is showing. It runs only through
	  // refreshListView's Handler post.
	  public void run() 
  	  {
          myListAdapter = new MyListViewAdapter(WHIssueTemplateAty.this,new ArrayList<IssueTemplatItem>(myIssueArray)); 
  		  //将ListView与子元素关联
          myListView.setAdapter(myListAdapter);
  	  }
  };
  
  public void onCreate(Bundle savedInstanceState) 
  {  
	   super.onCreate(savedInstanceState);
	   
	   // The caller may pass a "title" extra. Without it, a built-in default title is used.
	   String title = getIntent().getStringExtra("title");
	   if(title==null)
	   {
		   title = "请选择评论条目";
	   }
	   setTitle(title);
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	   
	   //加载显示文件列表的视图  
       setContentView(R.layout.issuestemplate);
	      
	   cancelPickBtn = (Button) findViewById(R.id.cancelPickTemplateBtn);
       cancelPickBtn.setOnClickListener(new OnClickListener() 
       {
         @Override
    	 public void onClick(View v) 
    	 {
    	    finish();
    	 }
       });
       addIssueTemplateBtn = (Button) findViewById(R.id.addTemplateFunctionBtn);
       addIssueTemplateBtn.setOnClickListener(new OnClickListener() 
       {
          @Override
    	  public void onClick(View v) 
    	  {
    	     addIssueTemplate();
    	  }
       });
       issueTemplateRefreshBtn = (Button) findViewById(R.id.refreshIssueTemplateBtn);
       issueTemplateRefreshBtn.setOnClickListener(new OnClickListener() 
       {
         @Override
    	 public void onClick(View v) 
    	 {
    	    loadData();
    	 }
       });
       myListView = (ListView)findViewById(R.id.issuesTemplateListView);
       myListView.setBackgroundColor(Color.LTGRAY);
          
       myListView.setOnItemClickListener(this);
       myListView.setOnItemLongClickListener(this);
          
       myListView.setCacheColorHint(Color.TRANSPARENT);
       myListView.setAlwaysDrawnWithCacheEnabled(true);
   
       // The flag is set by loadTemplate. After one successful load, a new instance reuses the
       // static myIssueArray instead of fetching the file again.
       if(WHGlobal.issueTemplateLoaded == false)
       {
          loadData();
       }
       else
       {
    	  refreshListView();
       }
  }

  /**
   * 创建菜单列表
   * @return  菜单列表
   */
  public ArrayList<PopMenuItemData> CreateFunctionMenuData()
  {
    // Only the add and clear-history commands appear in the function popup.
    ArrayList<PopMenuItemData>  myItems = new ArrayList<PopMenuItemData>();
    myItems.add(new PopMenuItemData(MENU_ID_FUNCTION_ADD_TEMPLATE,  " 添加模板  "));
    myItems.add(new PopMenuItemData(MENU_ID_FUNCTION_CLEAR_HISTORY, " 清除历史  "));
    return myItems;
  }
  
  /**
   * 创建菜单列表
   * @return  菜单列表
   */
  public ArrayList<PopMenuItemData> CreateContextMenuData()
  {
    ArrayList<PopMenuItemData>  myItems = new ArrayList<PopMenuItemData>();
    myItems.add(new PopMenuItemData(MENU_ID_CONTEXT_DELETE, " 删除  "));
    myItems.add(new PopMenuItemData(MENU_ID_CONTEXT_EDIT,   " 编辑  "));
    return myItems;
  }
 
  /**
   * 打开弹出菜单
   * @param parent  点击按钮
   */
  private void functionPopAwindow(View  parent)   
  {  
	  // The popup and its list are built once and reused on later calls. Only the background,
	  // focus, dismiss listener and position are applied again each time.
	  if(myFunctionPopupWindow == null)
	  {  
	        LayoutInflater  lay = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        View v = lay.inflate(R.layout.popmenu, null);
	        myFunctionPopList = (ListView)v.findViewById(R.id.popmenu_list);
	        //获取默认菜单数据
	        ArrayList<PopMenuItemData> functionPopMenuItems = CreateFunctionMenuData();
	        MyListItemAdapter functionAdapter = new MyListItemAdapter(WHIssueTemplateAty.this,functionPopMenuItems); 
	        myFunctionPopList.setAdapter(functionAdapter);  
	        myFunctionPopList.setItemsCanFocus(false);
	        myFunctionPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
	        myFunctionPopList.setOnItemClickListener(listClickListener);

	        // Width is a fixed 200. Height is dip2px(items × 45), clamped between 100 and
	        // dip2px(280). With two items, dip2px(90) is used, or 100 if that comes out smaller.
	        int x = 200;
	        int itemCount = functionPopMenuItems.size();
	        new DensityUtil(this);
	        int y = DensityUtil.dip2px(itemCount * 45);
	        if(y < 100)
	        {
	           y = 100;
	        }
	        int max = DensityUtil.dip2px(280);
	        if(y > max)
	        {
	           y = max;
	        }
		    myFunctionPopupWindow = new PopupWindow(v,x, y);
	    }
        
        @SuppressWarnings("deprecation")
        Drawable bkColor = getResources().getDrawable(android.R.color.transparent);
        myFunctionPopupWindow.setBackgroundDrawable(bkColor);
        //设置焦点
        myFunctionPopupWindow.setFocusable(true);
        //设置外部不可触屏
        myFunctionPopupWindow.setOutsideTouchable(false);
        //关闭时复位菜单状态
        myFunctionPopupWindow.setOnDismissListener(new  OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
               isOpenPop_Function = false;
             }
        });

        myFunctionPopupWindow.update();

        // With BOTTOM|LEFT gravity the y offset counts up from the window's bottom edge, so the
        // menu sits one button-height above the bottom, at the button's left position.
        int offsetY = parent.getHeight();//获取parent高度
        int offsetX = parent.getLeft();
        myFunctionPopupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.LEFT, offsetX, offsetY);  
  } 
  
  /**
   * 打开弹出菜单
   * @param parent  点击按钮
   */
  private void contextPopAwindow(View  parent)   
  {  
	  // Same construction as functionPopAwindow, but with row commands and 50 per item. Two items
	  // give dip2px(100) before the clamp to between 100 and dip2px(280).
	  if(myContextPopupWindow == null)
	  {  
	        LayoutInflater  lay = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        View v = lay.inflate(R.layout.popmenu, null);
	        myContextPopList = (ListView)v.findViewById(R.id.popmenu_list);
	        //获取默认菜单数据
	        ArrayList<PopMenuItemData> contextPopMenuItems = CreateContextMenuData();
	        MyListItemAdapter functionAdapter = new MyListItemAdapter(WHIssueTemplateAty.this,contextPopMenuItems); 
	        myContextPopList.setAdapter(functionAdapter);  
	        myContextPopList.setItemsCanFocus(false);
	        myContextPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
	        myContextPopList.setOnItemClickListener(listClickListener);

	        int x = 200;
	        int itemCount = contextPopMenuItems.size();
	        new DensityUtil(this);
	        int y = DensityUtil.dip2px(itemCount * 50);
	        if(y < 100)
	        {
	           y = 100;
	        }
	        int max = DensityUtil.dip2px(280);
	        if(y > max)
	        {
	           y = max;
	        }
		    myContextPopupWindow = new PopupWindow(v,x, y);
	    }
        
        @SuppressWarnings("deprecation")
        Drawable bkColor = getResources().getDrawable(android.R.color.transparent);
        myContextPopupWindow.setBackgroundDrawable(bkColor);
        //设置焦点
        myContextPopupWindow.setFocusable(true);
        //设置外部不可触屏
        myContextPopupWindow.setOutsideTouchable(false);
        //关闭时复位菜单状态
        myContextPopupWindow.setOnDismissListener(new  OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
               isOpenPop_Context = false;
            }
        });
        
        myContextPopupWindow.update();
        // The popup's height is subtracted from the last touch y, so the menu's bottom edge lands
        // at the finger. For example, a touch at y=900 with a 200-high popup puts its top at
        // y=700.
        int[] location = new int[]{lastTouchPointX, lastTouchPointY};
        //在最后触摸点上方显示菜单
        myContextPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-myContextPopupWindow.getHeight());
  }
  
  /**
   * 控制菜单状态
   */
  public void changFunctionPopState(View v) 
  {
      // Flips the flag first. If the flag was already true, this call only dismisses the popup,
      // and the dismiss listener leaves the flag false.
      isOpenPop_Function= !isOpenPop_Function;
      if(isOpenPop_Function)
      { 
          functionPopAwindow(v);
      }
      else
      {
          //按钮复位
          if(myFunctionPopupWindow != null)
          {
             myFunctionPopupWindow.dismiss();
          }
      }
  }
  
  /**
   * 控制菜单状态
   */
  public void changContextPopState(View v) 
  {
      // Called on each long-press. If the row popup is still flagged open, the long-press closes
      // it instead of opening it.
      isOpenPop_Context= !isOpenPop_Context;
      if(isOpenPop_Context)
      { 
          contextPopAwindow(v);
      }
      else
      {
          //按钮复位
          if(myContextPopupWindow != null)
          {
             myContextPopupWindow.dismiss();
          }
      }
  }
  
  /**
   * Runs before any child view sees the event, so the coordinates are already updated when
   * onItemLongClick opens the row popup. Move events are skipped so a drag does not move the
   * anchor.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) 
  {
	//记录最后触摸点, 用于定位上下文菜单
	if(ev.getAction() != MotionEvent.ACTION_MOVE)  
    {  
       lastTouchPointX = (int) ev.getRawX();  
       lastTouchPointY = (int) ev.getRawY();
    }
    boolean rt = super.dispatchTouchEvent(ev); 
    return rt;
  }
  
  /**
   * 表项短按事件
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  {
	  // The position indexes myIssueArray directly, because MyListViewAdapter.getItem returns
	  // null. The check makes sure the position is in range. Separator rows are ignored, and a
	  // result is returned only when the caller started this activity with action extra 0.
	  if(myIssueArray.size()>= (position+1))
	  {
	      IssueTemplatItem item =  myIssueArray.get(position);
	      if(item.issueType ==ISSUE_TYPE_TEMPLATE || item.issueType==ISSUE_TYPE_HISTORY)
	      {
	         int action = getIntent().getIntExtra("action", -1);
	         if (action == 0)
	         {
	        	   SingleSelectReturn(item.content);
	         }
	      }
      }
  }
  
  /**
   * 表项长按事件
   */
  @Override 
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
	  // Returning true consumes the long-press, so onItemClick does not also fire for the same
	  // touch.
	  listPosition = position;
	  changContextPopState(view);
	  return true;
  }
  
  /**
   * Reuses the launching Intent as the result data. The caller reads the chosen text from the
   * "selectedIssue" extra.
   */
  void  SingleSelectReturn(String issuesContect)
  {
     Intent intent = getIntent();//携带你需要返回的数据  
     intent.putExtra("selectedIssue", issuesContect);
     setResult(RESULT_OK, intent);  
     finish();
  }
  
  /**
   * 读取服务器评论模板文件
   * @return: 服务器评论模板文件内容（XML格式）
   */
  String GetIssuesTemplateFromServer()
  {
     // Returns null when the file cannot be reached or read, and an empty string when the file is
     // empty or hits the one SMB status handled below. Otherwise it returns the whole file decoded
     // as UTF-8. If no private disk is set, it returns null before any network work.
     String  result = null;
     if(WHExplorerAty.explorerAty.myPrivateDiskItem == null)
     {
        return result;
     }
     WHExplorerItem myRootItem = WHExplorerAty.explorerAty.myPrivateDiskItem.GetResRootItem();
     // 获取登录验证
	 NtlmPasswordAuthentication authentication = new NtlmPasswordAuthentication(myRootItem.domainName,myRootItem.account, 
				                    myRootItem.password);
	 String pathWithPort =  WHExplorerAty.explorerAty.myPrivateDiskItem.smbPath;
	 // The URL is the private disk's SMB path with the root item's port inserted, followed by the
	 // template file name. DoSubmitIssuesTemplateAction builds the same URL.
	 pathWithPort = WHExplorerAty.explorerAty.InsertSmbPort(pathWithPort, myRootItem.smbPort);
	 pathWithPort += WHIssueTemplateAty.issueTemplateResveredTag;
	 SmbFile file = null;
	 try 
	 {
	         file = new  SmbFile(pathWithPort, authentication);
	 }
	 catch (MalformedURLException e) 
	 {
		     return result;
	 }
	 ByteArrayOutputStream   outputStream = new ByteArrayOutputStream();
	 BufferedInputStream     in = null;
	 byte[] buff =  null;
	 
	 try
	 {
	       in = new BufferedInputStream(new SmbFileInputStream(file));
	 } 
	 catch (UnknownHostException | MalformedURLException e)
	 {
		   return result;
	 }
	 catch (SmbException e) 
	 {
		   //文件不存在时按空模板处理
		   int errorCode = e.getNtStatus();
           // Only this one NT status gives an empty result. Any other SMB error returns null, and
           // the load counts as failed.
           if(errorCode == -1073741772)
           {
        	  result = "";
           }
           return result;
	 }
 
	 int  totalSize = file.getContentLength();
	 if (totalSize<= 0) 
     {
        return "";
     }
     // The buffer is sized to the reported content length, and the loop fills it in chunks of at
     // most BUFFER_SIZE. For example, 2500 bytes are read as 1024, 1024 and 452, after which the
     // requested length is 0 and the loop ends.
     buff = new byte[totalSize];
	 int offset = 0;
	 try 
	 {
		   //read content
           while ((true)) 
           {
                int count = in.read(buff,offset,Math.min((totalSize -offset),BUFFER_SIZE));
                if (count == -1 || count <= 0) 
                {
                    break;
                }
                offset += count;
           
                if(stopFlg)
                {
                	break;
                }
           }
 
           in.close();
           // An unsupported encoding still yields an empty string rather than null, so the caller
           // treats it as an empty template file.
           result = "";
           try 
           {
                result = new String(buff, "UTF-8");
                
           } 
           catch (UnsupportedEncodingException e) 
           {
           }
     } 
	 catch (IOException e) 
     {
            e.getMessage();
            // A read failure gives null, so the caller reports the load as failed.
            result = null;
     } 
     finally
     {
            try 
            {
                 in.close();
            } 
            catch (IOException e) 
            {
            }
     }
     return result;
  }

  /**
   * Appends the parsed entries to myIssueArray without clearing it. Returns false when the
   * file could not be fetched or parsed. A parse error keeps the entries read so far and returns false.
   */
  public boolean LoadIssueTemplateFromServer()
  {
	  // Each start tag "i" creates an entry and appends it at once. The "cnt" and "id" tags that
	  // follow fill in that latest entry through nextText. Loading an empty string returns true
	  // with no entries added.
	  boolean loaded = false;
	  String xmlStr = GetIssuesTemplateFromServer();
	  if(xmlStr == null)
	  {
		  return loaded;
	  }
      if(xmlStr.isEmpty() == true)
      {
         loaded = true;
		 return loaded;
      }
	  // Leading whitespace is trimmed before parsing, since the parser expects the XML declaration
	  // at the very start.
	  byte[]  pBuffer  = xmlStr.trim().getBytes();
	  
	  XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例
	  ByteArrayInputStream is = new ByteArrayInputStream(pBuffer);
	  IssueTemplatItem  curItem = null;
	  
	  try 
	  {
           parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式

           int eventType = parser.getEventType();
   
           while (eventType != XmlPullParser.END_DOCUMENT) 
           {
                   String nodeName = parser.getName();
   
                   switch (eventType) 
                   {
                   case XmlPullParser.START_DOCUMENT:
                           break;
                   case XmlPullParser.START_TAG:

                           if ("i".equals(nodeName))
                           {
                        	   curItem  =  new IssueTemplatItem();
                        	   curItem.issueType = ISSUE_TYPE_TEMPLATE;
                        	   myIssueArray.add(curItem);
                           } 
                           else if ("cnt".equals(nodeName))
                           {
                        	   curItem.content = parser.nextText();
                           }
                           else if ("id".equals(nodeName))
                           {
                        	   curItem.id = parser.nextText();
                           }
                           
                           break;
                   case XmlPullParser.END_TAG:
                           if ("i".equals(nodeName))
                           {
                           }
                           break;
                   default:
                           break;
                   }
                   eventType = parser.next();
           }
	  } 
	  catch (XmlPullParserException e) 
	  {
           Log.v("xml exception", e.getMessage());
           return loaded;
	  } 
	  catch (IOException e) 
	  {
           Log.v("xml exception", e.getMessage());
           return loaded;
	  }
      loaded = true;
      return loaded;
  }
	
  /**
   * 评论内容提交处理
   * 将评论表项提交到评论模板文件, 注意：这里是引用取数据,所以这部分数据在后面的过程中不能被改写
   */
  synchronized void UpdateIssuesTemplateAction(IssueTemplatItem issueTemplateToBeSubmitToAdd, IssueTemplatItem issueTemplateToBeSubmitToDelete)
  {
	  // Locks the activity, the same lock loadData uses, so a reload cannot run while the list is
	  // being rebuilt. The file is loaded again first, so the change is merged into what the
	  // server holds now. If that load fails, nothing is written and the list stays empty.
	  myIssueArray.clear();
	  if(loadTemplate() == false)
	  {
		 return;
	  }
	  ArrayList<IssueTemplatItem> 	tempIssueArray = new ArrayList<IssueTemplatItem>();
	  boolean newFlag = true;
	  int  deleteObjIndex = -1;
	  int  existedIndex = -1;
	  // Copies every template entry except the one being deleted. For example, with ids A, B, C
	  // and B deleted, the copy is [A, C] and deleteObjIndex is 1. An add whose id matches,
	  // ignoring case, marks an edit of that entry.
	  for(int i=0; i<myIssueArray.size(); i++)
	  {
		  if(myIssueArray.get(i).issueType == ISSUE_TYPE_TEMPLATE)
		  {
			  if(issueTemplateToBeSubmitToAdd!= null)
			  {
			     if(myIssueArray.get(i).id.equalsIgnoreCase(issueTemplateToBeSubmitToAdd.id))
			     {
				     existedIndex = i;
				     newFlag = false;
			      }
		      }
			  if(issueTemplateToBeSubmitToDelete!= null)
		      {
				 if(myIssueArray.get(i).id.equalsIgnoreCase(issueTemplateToBeSubmitToDelete.id))
				 {
					 deleteObjIndex = i;
				 }
				 else
				 {
					 tempIssueArray.add(myIssueArray.get(i));
				 }
			  }
			 else
		     {
				tempIssueArray.add(myIssueArray.get(i));
			 }
		  }
	   }
	   // For an edit of B in [A, B, C], index 1 is replaced, giving [A, B', C]. A new id is
	   // appended instead, giving [A, B, C, D].
	   if(existedIndex >= 0)
	   {
		  //如果原来表项存在,则更新原来的表项
		  tempIssueArray.remove(existedIndex);
		  tempIssueArray.add(existedIndex, issueTemplateToBeSubmitToAdd);
	   }
	   else if(newFlag)
	   {
		  //如果创建的是一个新表项,添加到列表尾
		  if(issueTemplateToBeSubmitToAdd != null)
		  {
		     tempIssueArray.add(issueTemplateToBeSubmitToAdd);
		  }
	   }
	   //保存用户表项列表XML
	   boolean rt = DoSubmitIssuesTemplateAction(tempIssueArray);
	   // The on-screen list is changed only after the file write succeeds. The same removal,
	   // insertion or replacement is applied to myIssueArray as to the copy that was written.
	   if(rt == true)
	   {
		   if(issueTemplateToBeSubmitToDelete!= null)
		   {
			   if(deleteObjIndex >= 0)
			   {
			       myIssueArray.remove(deleteObjIndex);
			   }
		   }
		   if(newFlag == true)
		   {
			   if(issueTemplateToBeSubmitToAdd != null)
			   {
				  //如果创建的是一个新表项,添加到模板表项之后
				  boolean foundPos = false;
				  // A new entry goes before the first row that is neither a template nor the
				  // template separator, which keeps it inside the template section. When every row
				  // is a template, as after a plain load, it is appended at the end.
				  for(int i=0; i<myIssueArray.size(); i++)
				  {
					  if((myIssueArray.get(i).issueType != ISSUE_TYPE_SEPLATOR_TEMPLATE) && (myIssueArray.get(i).issueType != ISSUE_TYPE_TEMPLATE))
					  {
						  foundPos = true;
						  myIssueArray.add(i, issueTemplateToBeSubmitToAdd);
						  break;
					  }
				  }
				  if(foundPos == false)
				  {
		             myIssueArray.add(issueTemplateToBeSubmitToAdd);
				  }
			   }
		   }
		   if(existedIndex >= 0)
		   {
			   myIssueArray.remove(existedIndex);
			   myIssueArray.add(existedIndex, issueTemplateToBeSubmitToAdd);
		   }
		   refreshListView();
	   }
  }
  
  /**
   * Writes <root> with one <i> per entry, each holding <id> and <cnt> in that order. These are the
   * tag names LoadIssueTemplateFromServer reads back. It returns null if the serializer fails.
   */
  public String BuildIssuesTemplateXML(ArrayList<IssueTemplatItem> tempIssueArray)
  {
	   StringWriter sw = new StringWriter();
	   try 
	   {
	        XmlPullParserFactory  xmlf = XmlPullParserFactory.newInstance();
	        XmlSerializer xmls = xmlf.newSerializer();
	        xmls.setOutput(sw);
	        xmls.startDocument("utf-8", null);
	        xmls.startTag("", "root");
		   
	        for(int i=0; i<tempIssueArray.size(); i++)
			{
				 IssueTemplatItem  item = tempIssueArray.get(i);
				 xmls. startTag("", "i");
				 xmls.startTag("", "id");
				 xmls.text(item.id);
		         xmls.endTag("", "id");
			        
				 xmls.startTag("", "cnt");
				 xmls.text(item.content);
		         xmls.endTag("", "cnt");
			       
			     xmls.endTag("", "i");
			}
		    xmls.endTag("", "root");
		    xmls.endDocument();
		    xmls.flush();
		    return  sw.toString();
	  }
	  catch (XmlPullParserException  | IOException  e) 
	  {
	  }
	  return null;
  }
  /**
   * 提交评论内容到远程服务器
   */
  boolean DoSubmitIssuesTemplateAction(ArrayList<IssueTemplatItem> tempIssueArray)
  {
	   // The second SmbFileOutputStream argument, false, means the file is overwritten, not
	   // appended to, so the list passed in becomes the file's whole content. The result is true
	   // only when the write and the close both complete.
	   boolean  rt = false;
	   
	   WHExplorerItem myRootItem = WHExplorerAty.explorerAty.myPrivateDiskItem.GetResRootItem();
	   try 
	   {
	         //获取目录登录验证
	          NtlmPasswordAuthentication authentication = new NtlmPasswordAuthentication(myRootItem.domainName,
	            		                    myRootItem.account, myRootItem.password);
	          String pathWithPort = WHExplorerAty.explorerAty.myPrivateDiskItem.smbPath;
	          pathWithPort = WHExplorerAty.explorerAty.InsertSmbPort(pathWithPort, myRootItem.smbPort);
	          pathWithPort += WHIssueTemplateAty.issueTemplateResveredTag;
	          SmbFile file = new SmbFile(pathWithPort, authentication);
	          SmbFileOutputStream fileHandle_upload =  new  SmbFileOutputStream(file, false); 
	          try
	          {
	              String personalizationXml = BuildIssuesTemplateXML(tempIssueArray);
                  byte[] descBuffer = personalizationXml.getBytes();
                  fileHandle_upload.write(descBuffer, 0, descBuffer.length);
	          }
	          finally
	          {
                  //关闭输出流
                  fileHandle_upload.close();
	          }
              rt = true;
	      }
	      //路径格式异常
	      catch (MalformedURLException e) 
	      {
	    	     String errorMsg = "标签修改失败！ Msg=" + e.getMessage();
			     showToastOnUiThread(errorMsg);
	      }
	      //IO异常
	      catch (IOException e) 
	      {
	    	     String errorMsg = "标签修改失败！ Msg=" + e.getMessage();
			     showToastOnUiThread(errorMsg);
	      }
          catch (Exception  e)
          {
          }
	      return  rt;
  }
  
  /**
   * 在界面线程中显示提示
   */
  void showToastOnUiThread(final String msg)
  {
      // Called from worker threads, so it goes through the helper that shows the toast on the UI
      // thread.
      Utils.showToastOnUiThread(this, msg, Toast.LENGTH_SHORT);
  }
  
  /**
   * 刷新列表显示
   */
  void refreshListView()
  {
      // The list may be changed from loadData's thread or SubmitIssueThread, and the ListView must
      // only be touched on the handler's thread. So the rebuild is posted rather than run here.
      handler.post(myRefreshListView);
  }
  
  /**
   * 清除历史发言
   */
  void clearIssueHistory()
  {
	  
  }
  
  
  /**
   * 显示添加评论模板对话框
   */
  void addIssueTemplate()
  {
	  // Clears both pending fields so a delete that was left over from a cancelled prompt is not
	  // submitted along with this add.
	  issueTemplateToBeSubmitToAdd = null;
	  issueTemplateToBeSubmitToDelete = null;
	  IssueTemplatItem myIti = new IssueTemplatItem();
	  Date now = new Date();  
      // The new entry's id is the current time as 14 digits, year through seconds. Two adds within
      // the same second get the same id, and UpdateIssuesTemplateAction then treats the second one
      // as an edit of the first.
      SimpleDateFormat formatter =  new SimpleDateFormat("yyyyMMddHHmmss");   
      myIti.id = formatter.format(now);
      myIti.issueType = ISSUE_TYPE_TEMPLATE;
      
      IssueEditDlg  dlg = new IssueEditDlg(this, myIti, "评论模板");
      dlg.setDisplay();
  }
  
  /**
   * 重新加载整个列表数据
   */
  void loadData()
  {
	  // Network access is not allowed on the main thread, so the fetch runs on a new thread. The
	  // clear and reload happen under the activity lock, and the refresh is posted after the lock
	  // is released.
	  new Thread(new Runnable()
	  {
	    @Override
	    public void run()
	    {
	      synchronized (WHIssueTemplateAty.this)
	      {
	        myIssueArray.clear();
	        loadTemplate();
	      }
	      refreshListView();
	    }
	  }).start();
  }
  
  /**
   * Saves the outcome in the global loaded flag, so a failed load makes the next onCreate fetch
   * again.
   */
  boolean  loadTemplate()
  {
	  boolean rt = LoadIssueTemplateFromServer();
	  WHGlobal.issueTemplateLoaded = rt;
	  return rt;
  }
  
  void loadHistory()
  {
	  
  }
  
  /**
   * 执行清除历史评论内容
   */
  void doClearHistoryCmd()
  {
	  
  }
  
  /**
   * 执行编辑评论命令
   */
  void doEditCmd()
  {
	  // Passes the live list object to the dialog. On OK, the dialog writes the new text into it
	  // and submits it as the add item. Its id then matches the stored entry, so the update
	  // replaces the entry instead of appending.
	  if(listPosition < 0)
	  {
		  return;
	  }
	  issueTemplateToBeSubmitToAdd = null;
	  issueTemplateToBeSubmitToDelete = null;
	  IssueTemplatItem  item = myIssueArray.get(listPosition);
	  IssueEditDlg  dlg = new IssueEditDlg(this, item, "评论模板");
      dlg.setDisplay();
  }
  
  /**
   * 执行删除评论命令
   */
  void doDeleteCmd()
  {
	  // Only template and history rows have a delete action. Separator rows fall through, and
	  // nothing happens.
	  if(listPosition < 0)
	  {
		  return;
	  }
	  IssueTemplatItem  item = myIssueArray.get(listPosition);
	  if(item.issueType == ISSUE_TYPE_TEMPLATE)
	  {
		  deleteTemplate();
	  }
	  else if(item.issueType == ISSUE_TYPE_HISTORY)
	  {
		  deleteHistory();
	  }
  }
  
  void deleteHistory()
  {
	  
  }
  
  /**
   * 删除评论表项
   */
  void deleteTemplate()
  {
	  // The delete item stays pending until the user confirms. Choosing No leaves it set, but the
	  // next add or edit clears it before staging its own change.
	  issueTemplateToBeSubmitToAdd = null;
	  issueTemplateToBeSubmitToDelete = null;
	  if(listPosition < 0)
	  {
		  return;
	  }
	  IssueTemplatItem  item = myIssueArray.get(listPosition);
	  issueTemplateToBeSubmitToDelete = item;
	  //显示询问对话框
      String messge = "确定要删除吗？";
      Utils.showYesNoPrompt(this, "提示", messge,new DialogInterface.OnClickListener() 
      {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
           //提交删除Issue列表项
           SubmitIssueThread sdt =  new SubmitIssueThread();
           sdt.start();
        }
      },new DialogInterface.OnClickListener() 
      {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
            return;
        }
      });
  }
  




  /**
   * 提交评论内容线程
   *
   */
  private  class  SubmitIssueThread extends Thread
  {
	  /**
	   * Reads the activity's pending fields when the thread runs, not when it was created. It then
	   * resets them and listPosition so a later submit cannot reuse them. Any exception becomes a
	   * toast instead of ending the thread silently.
	   */
	  @Override
	  public void run() 
	  {
         try 
         {	 
        	 //远程上传模板XML文件
        	 UpdateIssuesTemplateAction(issueTemplateToBeSubmitToAdd, issueTemplateToBeSubmitToDelete);
        	 issueTemplateToBeSubmitToAdd = null;
        	 issueTemplateToBeSubmitToDelete = null;
        	 listPosition = -1;
         }
         catch (Exception e) 
         {
  		     showToastOnUiThread("提交过程出现异常!");
  	     }
      }
  }
  
  /**
   * 编辑评论模板对话框
   *
   */
  public class IssueEditDlg extends Dialog implements  View.OnClickListener
  {
	      /**
	       * Edit dialog for one entry. On OK it writes the trimmed text into the entry it was
	       * given and starts a submit.
	       */
	      Button cancelBtn = null;  //取消按钮
	      Button okBtn = null;      //提交按钮  
	      EditText issueEdit = null;
	      Window window = null; // 得到对话框  
	      IssueTemplatItem iti = null;
	        
	      String caption = "";
	        
          /**
           * Keeps a reference to the entry itself, so the text from OK is written directly into
           * the caller's object.
           */
          public IssueEditDlg(Context context,IssueTemplatItem myIti, String myCaption)
          {
               super(context);
               iti = myIti;
               caption = myCaption;
          }
	        
          /**
           * The layout must be set before getInstance looks up its views, and show comes last,
           * after the listeners are attached.
           */
          public void setDisplay()
          {
              setContentView(R.layout.issue_template_edit_dialog);  
              //设置窗口属性  
              setProperty();
	          setTitle(caption);
              //获取对话框实例
              getInstance();
              //放置监听  
              setListener();
              show();
          }
	    
          /**
           * Caps the dialog width at dip2px(350). On a narrower display, the full display width is
           * used instead.
           */
          public void setProperty()
          {
              // 得到对话框  
              window = this.getWindow();  
              // 设置窗口的参数  
              android.view.WindowManager.LayoutParams wl = window.getAttributes();  
              // 设置布局的宽度  
              new DensityUtil(WHIssueTemplateAty.this);
              WindowManager windowManager = getWindowManager();
              Display display = windowManager.getDefaultDisplay();
              int width = 0;
              width = display.getWidth();
              if(width > DensityUtil.dip2px(350))
              {
                  wl.width =  DensityUtil.dip2px(350);
              }
              else
              {
            	  wl.width = width;
              }
              window.setAttributes(wl); 
          }
	    
          /**
           * Puts the entry's current text in the editor. A new entry starts with an empty string.
           */
          public void getInstance()
          {
	         okBtn = (Button) findViewById(R.id.editIssueTempOKButton);
	         cancelBtn =(Button) findViewById(R.id.editIssueTemplateCancelBtn);
	         issueEdit = (EditText) findViewById(R.id.textEditIssue);
	         issueEdit.setText(iti.content);
          }
	        
          void setListener() 
          {  
	          cancelBtn.setOnClickListener(this);
	          okBtn.setOnClickListener(this);
          }
	        
          @Override 
	      public void onClick(View  view)
          {
               switch (view.getId())
               {  
                   // 点击“取消按钮”关闭对话框  
                   case R.id.editIssueTemplateCancelBtn:
            	      this.dismiss();
            	      break;
                   case R.id.editIssueTempOKButton:
                	   // Trimmed text is stored even if it is empty. The submit then writes an
                	   // entry with empty content.
                	   iti.content = issueEdit.getText().toString();
                	   iti.content = iti.content.trim();
		               this.dismiss();
		               issueTemplateToBeSubmitToAdd = iti;
		               SubmitIssueThread sdt =  new SubmitIssueThread();
		               sdt.start();
            	       break;
                   default:  
                       break;
               }  
	      }
  }
  
  
  /**
   * 列表项数据类结构
   *
   */
  public class IssueTemplatItem  
  {
	  /**
	   * Fields default to a template entry with empty content and an empty id. The parser sets id
	   * and content from the file, and addIssueTemplate sets a timestamp id.
	   */
	  public int  issueType = ISSUE_TYPE_TEMPLATE;
	  public String  content = "";
	  public String  id = "";
	  
      public IssueTemplatItem()
      {
    	  
      }
  }
  
  /**
   * 菜单项数据类结构
   *
   */
  class PopMenuItemData  
  {
	  /**
	   * Pairs the command ID that listClickListener switches on with the title shown in the popup
	   * row.
	   */
	  public int   itemID = 0;
	  public String itemTitle = "";
	  
      PopMenuItemData(int myID, String myTitle)
      {
    	 itemID = myID;
    	 itemTitle = myTitle;
      }
  }
  
  
    
  /**
   * 自定义的listItem单项数据适配器
   *
   */
  private class MyListViewAdapter extends BaseAdapter 
  {
        /**
         * Holds a snapshot of the list, made by myRefreshListView, rather than myIssueArray
         * itself.
         */
        private Context context;
        private ArrayList<IssueTemplatItem> issueArray; 
        
        //持有一个Context属性以及一个评论表项数组的引用
        public MyListViewAdapter(Context c, ArrayList<IssueTemplatItem> issues)
        {  
            context = c;  
            issueArray = issues; 
        }
	  
        @Override
        public int getCount() 
        {  
 	       return issueArray.size();
        }
        
        /**
         * Returns null, which is why onItemClick and the row commands index myIssueArray by
         * position instead of asking the adapter.
         */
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
  
  	    /**
  	     * A new row view is inflated on every call, and convertView is not reused. Separator rows
  	     * get a grey background and centred text, while entry rows are vertically centred only.
  	     */
  	    @Override  
  	    public View getView(int position, View convertView, ViewGroup parent)
  	    {  
  	    	IssueTemplatItem  issueItem = issueArray.get(position);
  	    	
	        View view = LayoutInflater.from(context).inflate(R.layout.issueslistitem, null);  
	        LinearLayout   browerListItemlayout = (LinearLayout)view.findViewById(R.id.issuesListItemlayout);
	        TextView issuseTxtView = (TextView)view.findViewById(R.id.issueContent);
	        
	        if((issueItem.issueType == ISSUE_TYPE_SEPLATOR_TEMPLATE))
	        {
	            //display the column title
	        	 browerListItemlayout.setBackgroundColor(0xFFE1E1E1);
	        	 
		         issuseTxtView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
	        }
	        else if((issueItem.issueType == ISSUE_TYPE_SEPLATOR_HISTORY))
	        {
	            issuseTxtView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
	            browerListItemlayout.setBackgroundColor(0xFFE1E1E1);
	        }
	        else
	        {
	          if(position%2==0)
	  	      {
	 	  	      issuseTxtView.setGravity(Gravity.CENTER_VERTICAL);
	  	      }
	 	      else
	 	      {
	 	  	      issuseTxtView.setGravity(Gravity.CENTER_VERTICAL);
	 	      }
	        }
	        issuseTxtView.setText(issueItem.content);
	        return view;
  	    } 
  }  
  
  /**
   * 自定义的菜单项数据适配器
   *
   */
  private class MyListItemAdapter extends BaseAdapter 
  {
        /**
         * Backs both popup lists. The list it holds is built by CreateFunctionMenuData or
         * CreateContextMenuData.
         */
        private Context   context;
        private ArrayList<PopMenuItemData>  menuItemArray;
        
        //持有一个Context属性以及一个菜单项数组的引用
        public MyListItemAdapter(Context c, ArrayList<PopMenuItemData> itemArray)
        {  
            context = c;  
            menuItemArray = itemArray;
        }
 	  
        @Override
    	public int getCount()
        {  
  	       return menuItemArray.size();
  	    }
        
        //返回菜单项数据
        @Override 
  	    public Object getItem(int position) 
        {  
            // listClickListener casts this return value to PopMenuItemData to find the command.
            PopMenuItemData  itemData = menuItemArray.get(position);
  	        return itemData;  
  	    }
	  
  	    /**
  	     * Uses the menu command ID as the row id.
  	     */
  	    @Override  
  	    public long getItemId(int position) 
        {  
            PopMenuItemData  itemData = menuItemArray.get(position);
  	        return  itemData.itemID;  
  	    }
  
  	    @Override  
  	    public View getView(int position, View convertView, ViewGroup parent) 
  	    {  
	        PopMenuItemData  itemData = menuItemArray.get(position);
  		    LayoutInflater li = LayoutInflater.from(context);
	        View view = li.inflate(R.layout.popmenu_list_item, null);  
	 
	        TextView itemTitle = (TextView) view.findViewById(R.id.popMenuItemTitle);  
	        itemTitle.setText(itemData.itemTitle);
	        return view;
  	    } 
  }  
}

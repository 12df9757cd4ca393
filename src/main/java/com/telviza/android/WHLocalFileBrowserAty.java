/*
 * Lets the user browse local storage volumes as a tree of WHExplorerItem nodes, open files in
 * other apps, create, rename, delete, copy and paste files, and optionally hand chosen paths back
 * to the caller. The "action" intent extra chooses the mode: 1 returns a folder, 2 returns one or
 * more files, and any other value is plain browsing. A synthetic root node holds one child per
 * volume found through StorageList. Each folder's children are read from disk on demand into its
 * childArray, which the list adapter shows directly, so sorts and deletions there appear after the
 * adapter is notified. Navigation state lives in currentParentItem, lastItem and a breadcrumb list
 * whose views sit in the history layout. The last folder is saved when a selection is returned and
 * restored on the next start.
 */
package com.telviza.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.smb.WHExplorerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class WHLocalFileBrowserAty extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
	/**
	 * Menu ids for all three popups; listClickListener dispatches on them alone, so every id here
	 * and in the sort group must stay distinct across popups.
	 */
	private final static int MENU_ID_OPEN = 1;
	private final static int MENU_ID_COPY = 5;
	private final static int MENU_ID_NEW_FOLDER = 2;
	private final static int MENU_ID_DELETE = 3;
	private final static int MENU_ID_RENAME = 4;
	private final static int MENU_ID_PASTE = 6;
	private final static int MENU_ID_SELECT_ME = 7;
	private final static int MENU_ID_MULTI_SELECT = 8;
	
	/**
	 * Multi-select toolbar widgets; they are assigned only when switchMultiSelToolbar inflates the
	 * toolbar and are rebound on each inflation.
	 */
	CheckBox seletCheckSet = null;
	Button multiDeleteBtn = null;
	Button multiPasteBtn = null;
	Button multiCopyBtn = null;
	Button multiCutBtn = null;
	
	/**
	 * True while row checkboxes are shown; getView, the Back key and switchMultiSelToolbar all
	 * branch on it.
	 */
	boolean multiSelectFlg = false;
	
	/**
	 * Passed to LocalFileNameEditDlg to decide whether its OK button calls NewFoldAction or
	 * DoRenameAction.
	 */
	private final static int FILE_NAME_EDIT_ACTION_NEW_FOLD = 1;
	private final static int FILE_NAME_EDIT_ACTION_RENAME_FILE = 2;

	
	private final static int MENU_ID_SORT_BY_TITLE = 60;
	private final static int MENU_ID_SORT_BY_TYPE = 61;
	private final static int MENU_ID_SORT_BY_DATE = 62;
	private final static int MENU_ID_SORT_BY_SIZE = 63;
	
	/**
	 * Direction flag per sort column, indexed by the SORT_ITEM_* value minus one, so the six
	 * entries cover keys 1 to 6; MySort flips the entry on each call, and the sort menu passes the
	 * current entry as the direction.
	 */
	boolean[]	COL_SORT_VALUES = new boolean[6];
	
	
    /**
     * Sort keys read by the comparator built in MySort.
     */
    final int SORT_ITEM_NAME = 1;
    final int SORT_ITEM_TYPE = 2;
    final int SORT_ITEM_SIZE = 3;
    final int SORT_ITEM_DATE = 4;
    final int SORT_ITEM_DESC = 5;
    final int SORT_ITEM_TAG = 6;
    
    /**
     * Index in currentParentItem.childArray of the row last long-pressed; -1 means none, the
     * Do*Cmd methods check for at least 0, and DoRenameAction resets it.
     */
    private int listPosition = -1;
	
    /**
     * Folder path that LoadHistoryInfo falls back to when no path has been saved yet.
     */
    private String deviceRootPath = "/mnt";
    
	/**
	 * Mirror the back and forward images; those images stay clickable while showing their disabled
	 * drawables, so the click listeners check these flags before acting.
	 */
	boolean enableBackFlg = false;
	boolean enableNextFlg = false;
    /**
     * false sorts ascending; true makes every comparator branch negate its result.
     */
    final boolean SORT_DIRECTION_ASCE = false;
    final boolean SORT_DIRECTION_DESC = true;
    

	/**
	 * rootItem is the synthetic node above the volumes, currentParentItem is the folder on screen,
	 * and lastItem is the folder GoNext reopens.
	 */
	WHExplorerItem	rootItem = null;
	WHExplorerItem	currentParentItem = null;
	WHExplorerItem	lastItem = null;
	
	WHExplorerItem  myDesktopItem = null;
	WHExplorerItem  myPrivateDiskItem = null;
	
	Button		sortBtn = null;
	Button		returnBtn = null;
	Button		myFileBtn = null;
	Button      selectOkBtn = null;
	
	MyListViewAdapter myListAdapter = null;
	MyListItemAdapter addResAdapter = null;
	
	ImageView	openTypeImageView = null;
	
	ImageView resPrevButtonImage = null;
	ImageView resNextButtonImage = null;
	
	boolean	firstResume = true;




    LinearLayout explorerResItemHistoryLayout = null;
    LinearLayout explorerResListHeaderBarLayout = null;
    LinearLayout explorerResNaviagetBarLayout = null;
    LinearLayout explorerResListStatusBarLayout = null;

    /**
     * Breadcrumb of the folders from root to the current one; buildSysItems puts rootItem at index
     * 0, and the trimming methods below never remove that first entry.
     */
    ArrayList<WHExplorerItem>		resNavigateItemList = new ArrayList<WHExplorerItem>();
    /**
     * Backing list for the add-resource popup, filled once when that popup is first built.
     */
    ArrayList<PopMenuItemData>		addResPopMenuItems = new ArrayList<PopMenuItemData>();

    MouseGestureDetectorListener    mouseGestureDetectorListener = null;
    GestureDetector                 myGestureDetector = null;

    ListView						myListView = null;
    

    /**
     * Bound to the main thread because the activity is created there; list refreshes and failure
     * toasts are posted through it, including from the paste worker thread.
     */
    public Handler		handler = new Handler();
    /**
     * Track whether each popup is showing so a button tap toggles it; each popup's dismiss
     * listener sets its flag back to false.
     */
    private boolean isOpenPop_Sort = false;
    private boolean isOpenPop_AddRes = false;
    private boolean isOpenPop_Context = false;
    
    /**
     * Each popup is built on first use and then reused with the same view and size.
     */
    private PopupWindow	mySortPopupWindow = null;
    private PopupWindow	myContextPopupWindow = null;
    private PopupWindow	myAddResPopupWindow = null;
	   
    private ListView mySortPopList = null;
    private ListView myContextPopList = null;
    private ListView myAddResPopList = null;
	    
	/**
	 * Shared list behind the context popup's adapter; contextPopAwindow adds and removes the
	 * select entry in it in place before each showing.
	 */
	ArrayList<PopMenuItemData> contextPopMenuItems = new ArrayList<PopMenuItemData>();
	

    private WindowManager windowManager;

	/**
	 * Raw screen coordinates of the last non-move touch, used to place the context popup at the
	 * finger.
	 */
	private int lastTouchPointX,lastTouchPointY;
	String	longClickItemPath;
	/**
	 * Key and direction stored by MySort for its comparator to read while sorting.
	 */
	boolean currentSortDirection;
	int currentSortItem;
	
	
	
    /**
     * Moves up one level: drops the last breadcrumb, keeps the current folder in lastItem so
     * GoNext can return to it, and lists the parent from disk only if it was never loaded. When
     * GetParent(1) returns null nothing changes, and reaching rootItem greys out the back button.
     */
    void GoBack()
    {
    		WHExplorerItem	parentItem = currentParentItem.GetParent(1);
    		if(parentItem != null)
    		{
    			RemoveResNavigateItem();
    			lastItem = currentParentItem;
    			currentParentItem = parentItem;
    			if(! currentParentItem.childLoaded)
    			{
    				openItem(currentParentItem);
    			}
    			else
    			{
        			refreshListView();
    			}
    			
    			
    			naviageBar_enableForwardBtn(true);
    			if(currentParentItem == rootItem)
    			{
    				naviageBar_enableBackBtn(false);
    				statusBar_ShowRefreshBtn(false);
    			}
    		}
    }
    
    /**
     * Removes the last breadcrumb's separator and text views and clears the item's references to
     * them, but never removes the first entry, so the root crumb always stays.
     */
    void RemoveResNavigateItem()
    {
    	if(resNavigateItemList.size() > 1)
    	{
    		WHExplorerItem item = resNavigateItemList.get(resNavigateItemList.size() - 1);
    		this.explorerResItemHistoryLayout.removeView(item.naviageBarText);
    		this.explorerResItemHistoryLayout.removeView(item.naviageBarBreakImge);
    		item.naviageBarText = null;
    		item.naviageBarBreakImge = null;
    		
    		
    		resNavigateItemList.remove(resNavigateItemList.size()- 1);
    		
    	}
    }

    
    /**
     * Reopens the folder just left by GoBack; openItem then clears lastItem and disables forward,
     * so only one step forward is possible.
     */
    void GoNext()
    {
    	if(enableNextFlg && lastItem!=null)
    	{
    		openItem(lastItem);
    	}

    }

   
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // A title passed by the caller replaces the default prompt title.
        String myTitle = getIntent().getStringExtra("title");
        if(myTitle == null)
          myTitle = "请选择本地资源";
        
  		setTitle(myTitle);
  		
        // The screen follows the device sensor, so the activity may rotate and be recreated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.localfilebrowser);
        
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        mouseGestureDetectorListener = new MouseGestureDetectorListener();
        myGestureDetector = new GestureDetector(mouseGestureDetectorListener);
        
        resPrevButtonImage = (ImageView)this.findViewById(R.id.browserPrevButtonImage);
        resNextButtonImage = (ImageView)this.findViewById(R.id.browserNextButtonImage);
        
        // Back and forward images act only while their flags are set, since the disabled state is
        // shown only by swapping the drawable.
        resPrevButtonImage.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(enableBackFlg)
					GoBack();
			}
        	
        });
        
        resNextButtonImage.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(enableNextFlg)
					GoNext();
			}
        	
        });
        
        // The list shows currentParentItem's children; taps open or select, and long presses open
        // the context popup.
        myListView = (ListView)findViewById(R.id.browserListView);
        
        myListView.setBackgroundColor(Color.LTGRAY);
        myListView.setOnItemClickListener(this); 
        myListView.setOnItemLongClickListener(this);
        myListView.setCacheColorHint(Color.TRANSPARENT);
        myListView.setAlwaysDrawnWithCacheEnabled(true);

        explorerResListStatusBarLayout = (LinearLayout) findViewById(R.id.browserResListStatusBarLayout);
    	// DensityUtil is constructed with this activity before its static dip2px is used here; the
    	// same construction is repeated before later dip2px calls.
    	new DensityUtil(this);

    	explorerResItemHistoryLayout = (LinearLayout)findViewById(R.id.browserResItemHistoryLayout);
    	
    	explorerResNaviagetBarLayout = (LinearLayout)findViewById(R.id.browserResNaviagetBarLayout);
    	explorerResNaviagetBarLayout.setBackgroundColor(Color.LTGRAY);
    	

        returnBtn = (Button)findViewById(R.id.localReturnBtn);
        returnBtn.setOnClickListener( new View.OnClickListener() 
    	{
        	public void onClick(View view)
        	{
        		finish();
        	}
    	});
        
        // Opens the new-folder, paste and multi-select popup, but not at the root, which has no
        // path of its own to write into.
        myFileBtn = (Button)findViewById(R.id.myFileBtn);
        myFileBtn.setOnClickListener( new View.OnClickListener() 
    	{
        	public void onClick(View view)
        	{
        		if(currentParentItem == rootItem)
        		{
        			Toast.makeText(WHLocalFileBrowserAty.this, "顶层目录不支持该操作!", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
	        		changAddResPopState(view);
        		}
        	}
    	});
        
        // Returns the current selection according to the action extra; setButtonStatus hides this
        // button when action is 0 or less.
        selectOkBtn = (Button)findViewById(R.id.selectOkBtn);
        selectOkBtn.setOnClickListener( new View.OnClickListener() 
        	{
            	public void onClick(View view)
            	{
            		OKCmd();
            	}
        	}  );
        
        // Toggles the sort popup, which sits above this button.
        sortBtn = (Button)findViewById(R.id.sortFileBtn);
        sortBtn.setOnClickListener( new View.OnClickListener() 
    	{
        	public void onClick(View view)
        	{
        		changSortPopState(view);
        	}
    	});
    

        // buildSysItems must come first because it creates rootItem and the root breadcrumb that
        // LoadHistoryInfo navigates from; for action 2 the activity then starts in multi-select
        // mode, unless the restored folder is the root, where only the refusal toast appears.
        buildSysItems();
      
        // Lets the activity appear over a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        LoadHistoryInfo();
        
        setButtonStatus();
        
        if(this.getIntent().getIntExtra("action", -1) == 2)
        {
        	switchMultiSelToolbar();
        }
    }
    
    
    
    /**
     * Builds the root's children: one folder-type node per volume path, titled storage plus its
     * index, with total and available size in MiB from StatFs. For example, 1,000,000 blocks of
     * 4096 bytes give 4,096,000,000 / 1024 / 1024 = 3906 MiB. The product is taken in long before
     * the int cast. A volume is skipped when StatFs throws or when its total or available size is
     * 0, so a full volume is not listed either.
     */
    void	 buildSysItems()
    {    
    		StorageList		sl = new StorageList(this);
    		String[] arrPaths = sl.getVolumePaths();
    		
      		rootItem = new WHExplorerItem();
    		currentParentItem = rootItem;
    		
    		rootItem.title = "根目录";
    		rootItem.childLoaded = true;
    		

    		if(arrPaths != null)
    		for(int i=0;i<arrPaths.length;i++)
    		{
	    		WHExplorerItem item = new WHExplorerItem();
	    		// Uses the same type value LoadLocalRes gives directories, so openItem treats a
	    		// volume as a folder and lists it from disk.
	    		item.SetResType(65536);
	    		item.title = String.format("%s%d", "storage",i);
	    		item.iconResID = R.drawable.sdcard;
	    		item.resPath = arrPaths[i];
	    		item.childLoaded = false;
	    		item.attachmentPropertyItem.addSysIssue(getString(R.string.myLocalStorageDesc));
	    		
	    		StatFs sf;
	    		try {
	    			sf = new StatFs(arrPaths[i]);
	    		} catch (IllegalArgumentException e) {
	    			continue; // a volume that is not mounted, such as an empty card slot, is not listed
	    		}
	            long nTotalBlocks = sf.getBlockCount();  
	            long nBlocSize = sf.getBlockSize();  
	            
	            long nAvailaBlock = sf.getAvailableBlocks();  
	            long nFreeBlocks = sf.getFreeBlocks();  
	            
	            long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;  
	            
	            item.device_total_unused_size = (int)(nAvailaBlock * nBlocSize / 1024 / 1024);
	            item.device_total_size = (int)nSDTotalSize;
				            
				  // Only volumes reporting more than 0 MiB both in total and available become root
				  // children.
				  if(item.device_total_unused_size > 0 && item.device_total_size > 0)
	    		      rootItem.AddChild(item);
	    	}
    	
    	// currentParentItem is still rootItem here; type 0 differs from the file type, so openItem
    	// treats the root as a folder.
    	currentParentItem.SetResType(0);
    	// The root becomes breadcrumb entry 0, which the removal methods keep.
    	this.AddResNavigateItem(rootItem);
		
    }
    
    
	/**
	 * Back leaves multi-select mode first, then finishes at the root, otherwise goes up one
	 * folder; Back is always consumed, and other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean rt = true;

		if(keyCode == KeyEvent.KEYCODE_BACK )
        {
			if(multiSelectFlg)
			{
				switchMultiSelToolbar();
			}
			else if(currentParentItem == rootItem)
            {
            	finish();
            }
            else
            	GoBack();
        }
		else if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			rt = super.onKeyDown(keyCode, event);
		}
		else
			rt = super.onKeyDown(keyCode, event);
		
		return rt;
	}

    /**
     * Records key and direction for the comparator, flips that column's flag, sorts the current
     * folder's childArray in place and notifies the adapter, so myListAdapter must already exist.
     * For example, the name flag starts false: the first menu tap sorts ascending and sets it to
     * true, and the next tap sorts descending. Each list refresh also calls this with the date
     * key, which flips the date flag too.
     */
    void MySort(int sortItem,boolean sortDirection)
    {
    	
    	currentSortItem = sortItem;
    	currentSortDirection = sortDirection;
    	
    	COL_SORT_VALUES[sortItem - 1] = ! COL_SORT_VALUES[sortItem - 1];
    	
        Comparator<WHExplorerItem> comparator = new Comparator<WHExplorerItem>()
    	{
            public int compare(WHExplorerItem s1, WHExplorerItem s2)
            {
            	int rt = 0;
                if(currentSortItem == SORT_ITEM_NAME)
                {
                	// Compares titles with a Collator for the Chinese locale, so ordering follows
                	// locale collation rules rather than raw char codes.
                	rt = Collator.getInstance(Locale.CHINESE).compare(s1.title,s2.title);
                	if(currentSortDirection)
                	{
                		rt = -rt;
                	}
                }
                else if(currentSortItem  == SORT_ITEM_DESC)
                {
                	rt = 0;
                	if(currentSortDirection)
                	{
                		rt = -rt;
                	}
                }
                else if(currentSortItem  == SORT_ITEM_TAG)
                {
                	// Higher markLevel comes first when ascending, the reverse of the other keys.
                	if(s1.markLevel > s2.markLevel)
                		rt = -1;
                	else  if(s1.markLevel < s2.markLevel)
                		rt = 1;
                	else 
                		rt = 0;

                	if(currentSortDirection)
                	{
                		rt = -rt;
                	}
                }
                else if(currentSortItem  == SORT_ITEM_TYPE)
                {
                	// Orders by the text GetResTypeStr returns, compared by char code.
                	rt = s1.GetResTypeStr().compareTo(s2.GetResTypeStr());
                	if(currentSortDirection)
                	{
                		rt = -rt;
                	}
                }
                else if(currentSortItem  == SORT_ITEM_SIZE)
                {
                	// Smaller size first when ascending; items that never had size set compare by
                	// its default value.
                	if(s1.size > s2.size)
                		rt = 1;
                	else  if(s1.size < s2.size)
                		rt = -1;
                	else 
                		rt = 0;
                	
                	if(currentSortDirection)
                	{
                		rt = -rt;
                	}
                }
                else if(currentSortItem  == SORT_ITEM_DATE)
                {
                	// Pairs where either date is missing compare equal and keep their relative
                	// order; otherwise older sorts first when ascending, newer first when the
                	// direction is true.
                	if(s1.lastModifiedDate != null && s2.lastModifiedDate != null)
                	{
	                	if(s1.lastModifiedDate.after(s2.lastModifiedDate))
	                		rt = 1;
	                	else  if(s1.lastModifiedDate.before(s2.lastModifiedDate))
	                		rt = -1;
	                	else 
	                		rt = 0;
	                	
	                	if(currentSortDirection)
	                	{
	                		rt = -rt;
	                	}
                	}
                }
                
                return rt;
            }
    	};
    	
    	Collections.sort(currentParentItem.childArray, comparator);
    	myListAdapter.notifyDataSetChanged();
    	
    	if(currentParentItem == rootItem && sortItem == SORT_ITEM_DATE)
    	{
    	}
    }
    
    
    

	
    /**
     * Posts the rebuild instead of running it, so it happens after the current event finishes;
     * several calls in one event each post their own rebuild.
     */
    void	refreshListView()
   	 {
   	 
   	 	handler.post(myRefreshListView);
   	 }
    
      
    /**
     * Posting lets the paste worker thread ask for a disk reload that then runs on the main
     * thread.
     */
    void	reloadListView()
     {
     	 handler.post(myReloadListView);
     }
     
  void  naviageBar_appendExplorerItem(WHExplorerItem item)
  {
    	AddResNavigateItem(item);
  }

  /**
   * Stores the flag the forward click listener checks and swaps in the matching enabled or
   * disabled arrow.
   */
  void  naviageBar_enableForwardBtn(boolean flg)
  {
  	enableNextFlg = flg;
  	if(flg)
  	{
  		resNextButtonImage.setImageResource(R.drawable.exnavigatenext);
  	}
  	else
  	{
  		resNextButtonImage.setImageResource(R.drawable.exnavigatenextdisable);
  	}

  }
  

  
  /**
   * Appends the leading separator shown before the first crumb and returns it so the crumb's owner
   * can remove it later.
   */
  ImageView   AddFirstBreakItem()
  {
  		ImageView iv = new ImageView(this);
  		iv.setImageResource(R.drawable.exnavigatebreak);

  		explorerResItemHistoryLayout.addView(iv);
  		return iv;
  }
  
  /**
   * Appends the arrow placed between crumbs and returns it for later removal.
   */
  ImageView   AddItemBreakItem()
  {
	  	ImageView iv = new ImageView(this);
  		iv.setImageResource(R.drawable.exnavigaterightarrow);

  		explorerResItemHistoryLayout.addView(iv);
  		return iv;
  }
  
  /**
   * Adds a separator and a text crumb for the item unless it is already in the breadcrumb, and
   * stores both views on the item so the removal methods can find them. The crumb's click listener
   * checks the last entry when it fires and does nothing if the tapped crumb is already the last.
   */
  void	AddResNavigateItem(WHExplorerItem item)
  {
  	
      if(resNavigateItemList.contains(item) == false)
      {
          ImageView iv;
          if(resNavigateItemList.isEmpty())
          {
        	  iv = AddFirstBreakItem();
          }
          else
          {
        	  iv = AddItemBreakItem();
          }

      	  resNavigateItemList.add(item);
      	  
      	  TextView tv= new TextView(this);
      	tv.setBackgroundColor(Color.TRANSPARENT);
      	tv.setTextSize(16);
      	tv.setText(item.title);
      	tv.setTextColor(Color.parseColor("#444444"));
      	
      	
      	item.naviageBarText= tv;
      	item.naviageBarBreakImge = iv;

      	explorerResItemHistoryLayout.addView(tv);
  	  	
      	tv.setOnClickListener( new View.OnClickListener()
  	  	{
  	  		public void onClick(View view)
  	  		{
  	  			TextView tv = (TextView)view;
  	  			
  	  			WHExplorerItem item = resNavigateItemList.get(resNavigateItemList.size() - 1);
  	  			if(item.naviageBarText != tv)
  	  			{
  	  				GoToNavigateItem(tv);
  	  			}
  	  		}
  	  	});   
      }

  }

  /**
   * Delegates to the tree under rootItem to find the loaded node that should contain resPath.
   */
  WHExplorerItem  GetMyParentItemByResPath(String resPath)
  {
  	WHExplorerItem rt = null;
  	
  	rt = this.rootItem.GetMyParentItemByResPath(resPath);
  	
  	return rt;
  }
  
  /**
   * Finds the already loaded node whose path is resPath, or null.
   */
  WHExplorerItem	GetMyItemByResPath(String resPath)
  {
  	WHExplorerItem rt = null;
  	
  	rt = rootItem.FoundItemByResPath(resPath);
  	
  	return rt;
  }
  
  /**
   * Has the given ancestor build child nodes down to resPath and returns the node it yields.
   */
  WHExplorerItem	CreatChildItemsByResPath(WHExplorerItem myParentItem,String resPath)
  {
  	WHExplorerItem rt = null;
  	
  	rt = myParentItem.CreatChildItemsByResPath(resPath);
  	
  	return rt;
  }
  
  /**
   * Resolves a saved path to a tree node. If the node is not loaded yet, the nearest loaded
   * ancestor builds it; if that also fails, the root is opened instead. At startup only the
   * volumes are loaded, so restoring a deep folder goes through the ancestor branch.
   */
  void	GoToNavigateItem(String resPath)
  {
  	WHExplorerItem myItem = GetMyItemByResPath(resPath);
  	
  	if(myItem == null)
  	{
  		WHExplorerItem myParentItem = GetMyParentItemByResPath(resPath);
  		if(myParentItem != null)
  		{
  			myItem = CreatChildItemsByResPath(myParentItem,resPath);
  		}
  	}
  	if (myItem == null)
  	{
  		openItem(rootItem); 
  	}
  	else
  	{
  		GoToNavigateItem(myItem);
  	}
  	
  }
  
  /**
   * Removes every crumb except the root one, last first, clearing each item's view references.
   */
  void	RemoveAllResNavigateItem()
  {
  	while(resNavigateItemList.size() > 1)
  	{
  		WHExplorerItem item = resNavigateItemList.get(resNavigateItemList.size() - 1);
  		explorerResItemHistoryLayout.removeView(item.naviageBarText);
  		explorerResItemHistoryLayout.removeView(item.naviageBarBreakImge);
  		item.naviageBarText = null;
  		item.naviageBarBreakImge = null;
  		
  		
  		resNavigateItemList.remove(resNavigateItemList.size()- 1);
  		
  	}
  }
  
  /**
   * Rebuilds the breadcrumb for a node that descends from rootItem, then opens it. Ancestors are
   * collected innermost first and stop before rootItem, then added outermost first. For example,
   * for b with parent a under volume V, the collected list is [a, V], crumbs are added as V then
   * a, and openItem adds b itself.
   */
  void	GoToNavigateItem(WHExplorerItem myItem)
  {
	  ArrayList<WHExplorerItem>	 myParentArray = new ArrayList<WHExplorerItem>(); 
	  WHExplorerItem tempItem = myItem;
	  WHExplorerItem parent;
	  
	  while(true)
	  {
	  	 parent = tempItem.GetParent(1);
	  	  	 
	  	 if(parent == rootItem)
	  	 {
			 break;
		 }
		 else
		 {
			 myParentArray.add(parent);
		 }
		   
		 tempItem = parent;
     }

  	RemoveAllResNavigateItem();
	for(int i=0; i<myParentArray.size(); i++)
	{
		AddResNavigateItem(myParentArray.get(myParentArray.size() - i - 1));
	}
	
  	openItem(myItem);

  }
  
  /**
   * Jumps back to a tapped crumb by popping crumbs from the end until it is found, then shows that
   * folder, loading it only if it was never loaded. lastItem is cleared and forward disabled, so a
   * jump leaves no forward history.
   */
  void	GoToNavigateItem(TextView tv)
  {
  	naviageBar_enableForwardBtn(false);
  	
  	while(resNavigateItemList.size() != 0)
  	{
  		WHExplorerItem item = resNavigateItemList.get(resNavigateItemList.size() - 1);
  		if(item.naviageBarText != tv)
  		{
  			explorerResItemHistoryLayout.removeView(item.naviageBarText);
  			explorerResItemHistoryLayout.removeView(item.naviageBarBreakImge);
  			item.naviageBarText = null;
  			item.naviageBarBreakImge = null;
  			
  			
  			resNavigateItemList.remove(resNavigateItemList.size()- 1);
  			
  		}
  		else
  		{
  			this.lastItem = null;
  			this.currentParentItem = item;
  			
  			if(! currentParentItem.childLoaded)
  			{
  				currentParentItem.RemoveAllChild();
  				LoadLocalRes();
  			}
  			else
  			{
  				
      			refreshListView();
  			}
  			
  			
  			
  			if(currentParentItem == rootItem)
  			{
  				naviageBar_enableBackBtn(false);
  				statusBar_ShowRefreshBtn(false);
  			}
  			
  			break;
  		}
  	}

  }						

/**
 * Stores the flag the back click listener checks and swaps in the matching arrow.
 */
void  naviageBar_enableBackBtn(boolean flg)
{
	enableBackFlg = flg;
	if(flg)
	{
		resPrevButtonImage.setImageResource(R.drawable.exnavigateback);
	}
	else
	{
		resPrevButtonImage.setImageResource(R.drawable.exnavigatebackdisable);
	}

}

void     statusBar_ShowRefreshBtn(boolean flg)
{

	
}




/**
 * Lists currentParentItem.resPath and adds one child per entry, so callers empty the children
 * first or entries would be doubled. childLoaded is set only when listFiles returns an array, so
 * an unreadable or missing folder is listed again on the next visit. The view is refreshed in both
 * cases.
 */
void  LoadLocalRes()
{

	
	File myFile = new File(currentParentItem.resPath);
	File[] myFiles = myFile.listFiles();
	
	if(myFiles != null)
	{
		currentParentItem.childLoaded = true;
		
	    WHExplorerItem eItem;
	    
	    for(int i=0;i<myFiles.length; i++)
	    			{
						File	fileItem = myFiles[i];
						
	                    eItem = new WHExplorerItem();
	                    currentParentItem.AddChild(eItem);
	                    eItem.resPath = fileItem.getAbsolutePath();
	                    
	                    eItem.title = fileItem.getName();
	                    // Files get type 65537 with byte size and size text; directories get 65536
	                    // and empty size text; entries that are neither keep the node's defaults.
	                    if(fileItem.isFile())
	                    {
	                    	eItem.iconResID = R.drawable.resfile;
	                    	eItem.resType = 65537;
	                    	eItem.size = fileItem.length();
	                    	eItem.sizeStr = Utils.convertBytesSizeToStr(fileItem.length());
	                    }
	                    else	
	                    	if(fileItem.isDirectory())
	                    {  
							eItem.sizeStr = "";
	                    		eItem.iconResID = R.drawable.resfold;
	                    		eItem.resType = 65536;
	                    }
	                    
	                	// Dates are formatted as yyyy-MM-dd HH:mm:ss in the device's default
	                	// locale and time zone.
	                	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	           		eItem.lastModifiedDate = new Date(fileItem.lastModified());
	                	String lastModifiedTimeStr = formatter.format(eItem.lastModifiedDate);
	                	eItem.dateStr = lastModifiedTimeStr;
               }
	    
	   refreshListView();
	}
	else
	{
		refreshListView();
	}
}

/**
 * Opens a file with the first intent builder whose extension list in resources matches its name,
 * so list order decides overlaps. With no match, or no app for that intent, it falls back to a
 * generic view intent with any MIME type, and shows a toast if nothing handles that either.
 * Directories and missing paths do nothing.
 */
void  MyOpenDocument(String myFilePath)
{
	File myFile = new File(myFilePath);
	
	if(myFile != null && myFile.isFile())
	{
		String fileName = myFile.toString();
  	  
		Intent intent = null;
		if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage)))
		{
			intent = WFOpenFiles.getImageFileIntent(myFile);
		} 
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWebText)))
		{
			intent = WFOpenFiles.getHtmlFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage)))
		{
			intent = WFOpenFiles.getApkFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio)))
		{
			intent = WFOpenFiles.getAudioFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo)))
		{
			intent = WFOpenFiles.getVideoFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText)))
		{
			intent = WFOpenFiles.getTextFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPdf)))
		{
			intent = WFOpenFiles.getPdfFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWord)))
		{
			intent = WFOpenFiles.getWordFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingExcel)))
		{
			intent = WFOpenFiles.getExcelFileIntent(myFile);
		}
		else if(WHExplorerAty.checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPPT)))
		{
			intent = WFOpenFiles.getPPTFileIntent(myFile);
		}

		if(intent != null)
		{
			try
			{
				WHLocalFileBrowserAty.this.startActivity(intent);
      		return ;
			}
			catch(ActivityNotFoundException e)
			{
				
			}
		}
		
		  try
		  {
			  Intent i = new Intent();
					
			  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  i.setAction("android.intent.action.VIEW");
			  i.setDataAndType(Uri.fromFile(myFile), "*/*");
			  startActivity(i);
			}
		  catch(ActivityNotFoundException e)
			{
			  Toast.makeText(this, "没有可打开该文件的应用!", Toast.LENGTH_SHORT).show();
			}
	}
}
    
   
/**
 * Items of the file type are opened in another app; anything else becomes the current folder, gets
 * a crumb, and is listed from disk, except the root, whose fixed volume children are redisplayed.
 * lastItem is cleared and forward disabled, so opening a folder ends forward history, while back
 * is enabled.
 */
void	openItem(WHExplorerItem item)
{
	 if(item.resType == 65537)
		 {
		    MyOpenDocument(item.resPath);
		 }
	 else
	 {
	     lastItem = currentParentItem;
		 currentParentItem = item;
	     naviageBar_appendExplorerItem(currentParentItem);
		 if(currentParentItem != rootItem)
		 {
	    		currentParentItem.RemoveAllChild();
	    		LoadLocalRes();
		 }
		 else
	     {
			 refreshListView();
			 
		 }
    		lastItem = null;
			this.naviageBar_enableForwardBtn(false);
			this.naviageBar_enableBackBtn(true);
			statusBar_ShowRefreshBtn(true);
	 }
}

/**
 * The bounds check guards against a tap on a row whose item has left childArray; in action 2 a
 * tapped file is returned at once, while folders still open.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,long id)
{
		
	if(currentParentItem.childArray.size() >= (position+1))
	{
		WHExplorerItem item = currentParentItem.childArray.get(position);
		if(this.getIntent().getIntExtra("action", -1) == 2)
		{
			if(item.resType== 65537)
			{
				SingleSelectReturn(item.resPath);
			}
			else
				openItem(item);
		}
		else
		{
			openItem(item);
		}
	}

}

/**
 * Keeps the row index for the context commands and returns true so the long press does not also
 * count as a normal click.
 */
@Override
public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
{
	listPosition = position;
	changContextPopState(view);
	return true;
}



/**
 * Saves the current folder, puts the path in the "selectedPath" extra of the launching intent,
 * returns it with RESULT_OK and finishes.
 */
void SingleSelectReturn(String filePath)
{
	SaveHistoryInfo();
	
	Intent intent = getIntent();
	intent.putExtra("selectedPath", filePath);
	setResult(RESULT_OK, intent);
	finish();	
}

/**
 * Shows the sort popup if it was hidden, otherwise dismisses it; dismissal by other means resets
 * the flag through the dismiss listener.
 */
public void changSortPopState(View v)
{
	isOpenPop_Sort = !isOpenPop_Sort;
	
	if(isOpenPop_Sort)
	 {
		 sortPopAwindow(v);
	 }
	 else 
	 {
		 if(mySortPopupWindow != null)
			 mySortPopupWindow.dismiss();
	 }
}

/**
 * Menu order is name, date, size, type; listClickListener maps each id to its sort key and flag.
 */
public  ArrayList<PopMenuItemData> CreateSortMenuData()
{
	ArrayList<PopMenuItemData> myItems = new ArrayList<PopMenuItemData>();
	
	myItems.add(new PopMenuItemData( MENU_ID_SORT_BY_TITLE, "  名  称  " ));
	myItems.add(new PopMenuItemData( MENU_ID_SORT_BY_DATE, "  时  间  " ));
	myItems.add(new PopMenuItemData( MENU_ID_SORT_BY_SIZE, "  大  小  " ));
	myItems.add(new PopMenuItemData( MENU_ID_SORT_BY_TYPE, "  类  型  " ));
	
	return myItems;
}


/**
 * Builds the sort popup once, 100dp wide with a height from resources, and reapplies background,
 * focus and dismiss listener on every showing. With BOTTOM|LEFT gravity the offsets count from the
 * window's bottom-left corner, so the popup starts at the button's left edge, raised by the
 * button's height.
 */
private void sortPopAwindow(View	parent)   
{    
    if (mySortPopupWindow == null) 
    {    
        View v = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)) 
                .inflate(R.layout.popmenu, null);   
         
       mySortPopList = (ListView) v.findViewById(R.id.popmenu_list);
       
		MyListItemAdapter adapter = new MyListItemAdapter(this,CreateSortMenuData());
  		mySortPopList.setAdapter(adapter);
  		
  		mySortPopList.setItemsCanFocus(false);
  		mySortPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
  		

  		mySortPopList.setOnItemClickListener(listClickListener);
	
		
	  	int x = DensityUtil.dip2px(100);
	  	int y = (int) getResources().getDimension(R.dimen.browserSortPop_y);
		
		mySortPopupWindow = new PopupWindow(v,x,y);
    }      
    Drawable bkColor = getResources().getDrawable(android.R.color.transparent);

    mySortPopupWindow.setBackgroundDrawable(bkColor);    
    mySortPopupWindow.setFocusable(true);     
    mySortPopupWindow.setOutsideTouchable(false);  
    
    mySortPopupWindow.setOnDismissListener(new OnDismissListener() {

        @Override
        public void onDismiss() {
        	isOpenPop_Sort = false;

        }

    });
    
    mySortPopupWindow.update();

    int offsetY = parent.getHeight();
    int offsetX = parent.getLeft();  
    
    mySortPopupWindow.showAtLocation(parent,  Gravity.BOTTOM | Gravity.LEFT,  offsetX, offsetY); 
} 
    




	/**
	 * Creates one folder in the current folder; mkdir fails when the name already exists or the
	 * parent is missing. On success the node is added directly instead of listing the folder
	 * again.
	 */
	void NewFoldAction(String newFoldName)
	{
		String foldPath = currentParentItem.resPath + "/" + newFoldName;
		File	 rootFolder = new File(foldPath);
		
		if(!rootFolder.mkdir())
		{
		 	Toast.makeText(this, "文件夹创建失败 !",Toast.LENGTH_SHORT).show();
		}
		else
		{
			WHExplorerItem item = new WHExplorerItem();
			 
			item.title = newFoldName;
			item.resPath = foldPath;
			item.resType = 65536;
			item.sizeStr = "";
			item.iconResID = R.drawable.resfold;
			
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			item.lastModifiedDate = new Date(rootFolder.lastModified());
		    String lastModifiedTimeStr = formatter.format(item.lastModifiedDate);
		    item.dateStr = lastModifiedTimeStr;
		    
			currentParentItem.AddChild(item);
			refreshListView();
		}
	}
	 
	/**
	 * Renames the row long-pressed earlier, so listPosition must still point at it; it is reset
	 * first. The new name stays in the same parent folder, and on success the node's title and
	 * path are updated in place.
	 */
	void DoRenameAction(String newFileName)
	{
		WHExplorerItem item = currentParentItem.childArray.get(listPosition);
		listPosition = -1;
	  	File file = new File(item.resPath);
        String destFileName = file.getParent() + "/" + newFileName;
       
        File destFile = new File(destFileName);
        if(file.renameTo(destFile)) 
        {
        	item.title = newFileName;
        	item.resPath = destFileName;
        	refreshListView();
        } 
        else 
        {
        	Toast.makeText(this, item.title + "名称修改失败！", Toast.LENGTH_SHORT).show();
        }
	}
	 
	
	 /**
	  * Opens the name dialog empty, in new-folder mode.
	  */
	 void DoNewFoldCmd()
	 {
		 LocalFileNameEditDlg dlg = new LocalFileNameEditDlg(this,FILE_NAME_EDIT_ACTION_NEW_FOLD,"","新建文件夹");
		 
		 dlg.setDisplay();
	}
	 
	
    
    /**
     * Appends the four base entries to the shared list; it runs only when the context popup is
     * first built, so the entries are not repeated.
     */
    public ArrayList<PopMenuItemData> CreateListContextData()
  {

    contextPopMenuItems.add(new PopMenuItemData( MENU_ID_OPEN, "打开"));
    contextPopMenuItems.add(new PopMenuItemData( MENU_ID_DELETE, "删除" ));
    contextPopMenuItems.add(new PopMenuItemData( MENU_ID_RENAME, "重命名"  ));
    contextPopMenuItems.add(new PopMenuItemData( MENU_ID_COPY, "复制"  ));
  	
    return contextPopMenuItems;
  }
    
    /**
     * The select entry currently in the context menu, kept so the next showing can remove it first
     * and at most one is ever present.
     */
    PopMenuItemData selectMeMenuItem = null;
    
    /**
     * Before each showing, removes the previous select entry and, in action 1 for a folder or
     * action 2 for a file, inserts a new one at the top naming that item. The popup's height is
     * fixed at first build from the entry count times 55dp: 5 entries give 275dp and 4 give 220dp,
     * and later entry changes do not resize it.
     */
    private void contextPopAwindow(View parent) 
    {    
    	contextPopMenuItems.remove(selectMeMenuItem);
    	int action = this.getIntent().getIntExtra("action", -1);
    	
    	if(action == 2 || action == 1)
    	{
    	    	WHExplorerItem item = currentParentItem.childArray.get(listPosition);
    		if((action == 1 && item.resType == 65536) || (action == 2 && item.resType == 65537))
    		{
            	selectMeMenuItem = new PopMenuItemData( MENU_ID_SELECT_ME,
            		  action == 2?("选取该文件：\r\n【"+item.title + "】") : ("选取该目录：【"+item.title + "】" ));
		  		  contextPopMenuItems.add(0,selectMeMenuItem); 			
    		}
    	}
    	
        if (myContextPopupWindow == null) {
            View v = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.popmenu, null);
            
            myContextPopList = (ListView) v.findViewById(R.id.popmenu_list);
            
            myContextListAdapter = new MyListItemAdapter(this, CreateListContextData());        
            
            myContextPopList.setAdapter(myContextListAdapter);
    		myContextPopList.setItemsCanFocus(false);
    		myContextPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    		
    		myContextPopList.setOnItemClickListener(listClickListener);
            
        	int x= (int) getResources().getDimension(R.dimen.contextPop_x);
        	int contextPopTopY = (int) getResources().getDimension(R.dimen.contextPop_y);
        	
        	new DensityUtil(this);
            int y = DensityUtil.dip2px(contextPopMenuItems.size() * 55) ;
           
            myContextPopupWindow = new PopupWindow(v,x,y);
        }
        else 
        {
        	myContextListAdapter.notifyDataSetChanged();
        }
        
        Drawable bkColor = getResources().getDrawable(android.R.color.transparent);

        myContextPopupWindow.setBackgroundDrawable(bkColor);      
        myContextPopupWindow.setFocusable(true);      
        myContextPopupWindow.setOutsideTouchable(false); 
        
        myContextPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            	isOpenPop_Context = false;

            }

        });
        
        myContextPopupWindow.update();

        int[] location = new int[2];
        
        location[0] = lastTouchPointX;
        location[1] = lastTouchPointY;

        // NO_GRAVITY offsets are from the screen's top-left, so subtracting the height puts the
        // popup's bottom at the touch point; a touch at y 900 with a 550-pixel popup places its
        // top at 350.
        myContextPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
                location[1] - myContextPopupWindow.getHeight());
        
    } 
    
    public void changContextPopState(View v)
    {
    	isOpenPop_Context = !isOpenPop_Context;
    	
    	if(isOpenPop_Context)
    	 {
    		 contextPopAwindow(v);
    	 }
    	 else 
    	 {
    		 if(myContextPopupWindow != null)
    			 myContextPopupWindow.dismiss();
    	 }
    }
    
    /**
     * Records raw coordinates of every non-move event before normal dispatch, so a long press sees
     * the point where the finger went down.
     */
    @Override
    public boolean  dispatchTouchEvent(MotionEvent ev)
    {
    	if(ev.getAction() != MotionEvent.ACTION_MOVE)
    	{
			lastTouchPointX = (int)ev.getRawX();
			lastTouchPointY = (int)ev.getRawY();
		}
	        
    	boolean rt = super.dispatchTouchEvent(ev);
	        
		return rt;
    }
    
    
	/**
	 * Deletes the long-pressed item, recursively through Utils.deleteDir for folders; only on
	 * success is the row removed from the model and the list refreshed, otherwise a toast names
	 * the item.
	 */
	void DoDeleteAction()
    {
    	if(listPosition >= 0)
    	{
    		WHExplorerItem item = currentParentItem.childArray.get(listPosition);
    		
    		boolean delOK = false;
    		File file = new File(item.resPath);
            if(file.isDirectory())
            {
            	delOK = Utils.deleteDir(item.resPath);
            }
            else
            {
            	delOK = file.delete();
            }
            
            if(! delOK)
            {
            	Toast.makeText(this, item.title + "删除失败！", Toast.LENGTH_SHORT).show();
            }
            else
            {
            	currentParentItem.childArray.remove(listPosition);
            	refreshListView();
            }
    	}
    }
    
    /**
     * Opens the long-pressed row the same way a normal tap would outside the selection modes.
     */
    void DoOpenCmd()
    {
    	if(listPosition >= 0)
    	{
    		WHExplorerItem item = currentParentItem.childArray.get(listPosition);
    		openItem(item);
    	}

    }
	 
    
	 /**
	  * Asks for confirmation first; only the yes button deletes, and the no button does nothing.
	  */
	 void DoDeleteCmd()
	 {
	 	if(listPosition >= 0)
	 	{
	 		WHExplorerItem item = currentParentItem.childArray.get(listPosition);
	 		String messge = "确定要删除【" + item.title + "】吗？";
	 		  
	 	    Utils.showYesNoPrompt(this, "提示", messge, new DialogInterface.OnClickListener() {  
	 	        public void onClick(DialogInterface dialog, int id) {  
	 	        	DoDeleteAction();
	 	        }  
	 	    }, new DialogInterface.OnClickListener() {  
	 	        public void onClick(DialogInterface dialog, int id) {  
	 	        	
	 	        }  
	 	   });  
	 	}
	 }
	 
	 /**
	  * Opens the name dialog filled with the current title, in rename mode.
	  */
	 void DoRenameCmd()
	 {
	 	if(listPosition >= 0)
	 	{
	 		WHExplorerItem item = currentParentItem.childArray.get(listPosition);
	 		LocalFileNameEditDlg dlg = new LocalFileNameEditDlg(this,FILE_NAME_EDIT_ACTION_RENAME_FILE,item.title,"重命名");
		 
	 		dlg.setDisplay();
	 	}

	 }
	 
	 
	 /**
	  * Dialog for entering a folder name or a new file name; as an inner class it calls the
	  * activity's action methods directly. setDisplay must run before use because it sets the
	  * layout, finds the views and attaches listeners.
	  */
	 public class LocalFileNameEditDlg extends Dialog implements View.OnClickListener{
		     int  actionType = -1;
		     Button  cancelBtn = null;
		     Button  okBtn = null;
		     Window window = null;
		     EditText fileNameEdit;

		     String fileName;
		     String caption;
		    public LocalFileNameEditDlg(Context context,int myActionType,String myFileName,String myCaption) 
		    {
		         super(context);
		        actionType = myActionType;
		        fileName = myFileName;
		        caption = myCaption;
		     }

		    /**
		     * The layout must be set before getInstance, whose lookups would otherwise return
		     * null.
		     */
		    public void setDisplay()
		    {
		        setContentView(R.layout.file_name_edit_dialog);
		        setProperty();
		        
		        this.setTitle(caption);
		       
		        getInstance();
		        setListener();

		        show();
		    }
		   
		  
		   
		    /**
		     * Caps the dialog width at 350dp or the screen width, whichever is smaller; at a
		     * density where 350dp is 1050 pixels, a 1080-pixel screen gets 1050 and a 720-pixel
		     * screen gets 720.
		     */
		    public void setProperty()
		    {
		        window               = getWindow();
		        WindowManager.LayoutParams wl
		                             = window.getAttributes();
		        
		        new DensityUtil(WHLocalFileBrowserAty.this);
		        
		        WindowManager windowManager = WHLocalFileBrowserAty.this.getWindowManager();
		        Display display = windowManager.getDefaultDisplay();
		        
		        int width = display.getWidth();
		         
		        if(width > DensityUtil.dip2px(350))
		        	wl.width = DensityUtil.dip2px(350);
		        else
		        	wl.width = width;
		        
		        
		        window.setAttributes(wl);
		   }
		   
		    public void getInstance()
		    {
		    	
		    	okBtn = (Button)findViewById(R.id.fileNameOKButton);
		        cancelBtn = (Button)findViewById(R.id.fileNameCancelBtn);
		        fileNameEdit = (EditText) findViewById(R.id.textFileName);
		        
		        fileNameEdit.setText(fileName);
		        
		    }

		   

		  

		    void setListener()
		    {
		    	cancelBtn.setOnClickListener(this);
		        okBtn.setOnClickListener(this);

		    }

		    /**
		     * OK trims the text and keeps the dialog open with a toast if nothing is left;
		     * otherwise it dismisses and runs the action chosen at construction. Cancel only
		     * dismisses.
		     */
		    public void onClick(View view)
		    {
		        switch(view.getId())
		        {

		            case R.id.fileNameCancelBtn:
		            {
		                dismiss();
		              
		            }break;
		            case R.id.fileNameOKButton:
		            {
		            	fileName = fileNameEdit.getText().toString();
		            	
		            	fileName = fileName.trim();
		            	
		            	if(fileName.isEmpty())
		            	{
		                	Toast.makeText(WHLocalFileBrowserAty.this, "名称不能为空 !",Toast.LENGTH_SHORT).show();
		            	}
		            	else
		            	{
		                	dismiss();
		            	
		                	switch(actionType)
		            		{
		            			case FILE_NAME_EDIT_ACTION_NEW_FOLD:
		            			{
		            				NewFoldAction(fileName);
		            			}break;
		            			case FILE_NAME_EDIT_ACTION_RENAME_FILE:
		            			{
		            				DoRenameAction(fileName);
		            			}break;
		            		}
		            	}
		              
		            }break;
		        }

		    }

		   
		 }
	
	/**
	 * Appends the three entries to the shared list; it runs only when the popup is first built.
	 */
	public  ArrayList<PopMenuItemData> CreateAddResMenuData()
	{
       addResPopMenuItems.add(new PopMenuItemData( MENU_ID_NEW_FOLDER, "创建文件夹"  ));
       addResPopMenuItems.add(new PopMenuItemData( MENU_ID_PASTE, "粘贴"  ));
       addResPopMenuItems.add(new PopMenuItemData( MENU_ID_MULTI_SELECT, "文件多选"  ));
		
		return addResPopMenuItems;

	}
	
	/**
	 * Builds the add-resource popup once, 130dp wide and itemCount times 50dp high, bounded below
	 * by 110 pixels and above by 280dp. At density 1, 3 entries give 150, while 2 entries would
	 * give 100 and be raised to 110. Placement matches the sort popup: above the tapped button,
	 * from its left edge.
	 */
	private void addResPopAwindow(View parent)
	{
	    if (myAddResPopupWindow == null)
	    {
	        View v = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
	                .inflate(R.layout.popmenu, null);
	        
	        myAddResPopList = (ListView) v.findViewById(R.id.popmenu_list);
	        
	        addResAdapter = new MyListItemAdapter(this, CreateAddResMenuData());
	        myAddResPopList.setAdapter(addResAdapter);
	        
	        myAddResPopList.setItemsCanFocus(false);
	        myAddResPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	        
	        myAddResPopList.setOnItemClickListener(listClickListener);
	        
	        int itemCount = addResPopMenuItems.size();
	        int x = DensityUtil.dip2px(130);
	        DensityUtil.dip2px(itemCount * 50);
	        
	        new DensityUtil(this);
	        int y = DensityUtil.dip2px(itemCount * 50);
	        // keep the popup height within fixed bounds
	        if(y < 110)
	        	y = 110;
	        
	        int max = DensityUtil.dip2px(280);
	        if(y > max)
	        	y = max;
	        
	        myAddResPopupWindow = new PopupWindow(v,x,y);
	    }
	    Drawable bkColor = getResources().getDrawable(android.R.color.transparent);

	    myAddResPopupWindow.setBackgroundDrawable(bkColor);
	    myAddResPopupWindow.setFocusable(true);
	    myAddResPopupWindow.setOutsideTouchable(false);
	    
	    myAddResPopupWindow.setOnDismissListener(new OnDismissListener() {

	        @Override
	        public void onDismiss() {
	        	isOpenPop_AddRes = false;

	        }

	    });
	    
	    myAddResPopupWindow.update();

	    int offsetY = parent.getHeight();
	    int offsetX = parent.getLeft();
	    
	    myAddResPopupWindow.showAtLocation(parent,  Gravity.BOTTOM | Gravity.LEFT,  offsetX, offsetY);
	}
	
	/**
	 * Shows the add-resource popup if hidden, otherwise dismisses it.
	 */
	public void changAddResPopState(View v)
	{
		isOpenPop_AddRes = !isOpenPop_AddRes;
		
		if(isOpenPop_AddRes)
		 {
			 addResPopAwindow(v);
		 }
		 else 
		 {
			 if(myAddResPopupWindow != null)
				 myAddResPopupWindow.dismiss();
		 }
	}
	
	/**
	 * Shared by all three popups: it closes every popup before acting, so dialogs and lists are
	 * not left under a popup, then runs the command for the tapped entry's id. Sort entries pass
	 * the column's current flag as the direction.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			PopMenuItemData itemData = (PopMenuItemData) parent.getItemAtPosition(position);
			
			if(mySortPopupWindow != null)
				mySortPopupWindow.dismiss();
			if(myContextPopupWindow != null)
				myContextPopupWindow.dismiss();
			if(myAddResPopupWindow != null)
				myAddResPopupWindow.dismiss();
			
			switch(itemData.itemID)
			{
				case MENU_ID_OPEN:
					DoOpenCmd();
					break;
				case MENU_ID_NEW_FOLDER:
					DoNewFoldCmd();
					break;
				case MENU_ID_DELETE:
					DoDeleteCmd();
					break;
				case MENU_ID_RENAME:
					DoRenameCmd();
					break;
				case MENU_ID_COPY:
					DoCopyCmd();
					break;
				case MENU_ID_PASTE:
					DoPasteCmd();
					break;
				case MENU_ID_SELECT_ME:
					DoSelectMeCmd();
					break;
				case MENU_ID_MULTI_SELECT:
					switchMultiSelToolbar();
					break;
				case MENU_ID_SORT_BY_TITLE:
					MySort(SORT_ITEM_NAME, COL_SORT_VALUES[0]);
					break;
				case MENU_ID_SORT_BY_TYPE:
					MySort(SORT_ITEM_TYPE, COL_SORT_VALUES[1]);
					break;
				case MENU_ID_SORT_BY_DATE:
					MySort(SORT_ITEM_DATE, COL_SORT_VALUES[3]);
					break;
				case MENU_ID_SORT_BY_SIZE:
					MySort(SORT_ITEM_SIZE, COL_SORT_VALUES[2]);
					break;
				default:
					break;
			}
		}
	};
	
	 /**
	  * Adapter of the context popup, kept so later showings can notify it after the select entry
	  * changes.
	  */
	 MyListItemAdapter myContextListAdapter = null;
	 
	 /**
	  * A popup entry: the id listClickListener dispatches on and the label shown.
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
	
	
	 /**
	  * Menu adapter that inflates a new row each time, ignoring convertView, and reports the menu
	  * id as the row id.
	  */
	 private class MyListItemAdapter extends BaseAdapter
	 {
	       // 定义Context
	       private Context          context;                   
	       private ArrayList<PopMenuItemData> menuItemArray;
	
	       // 构造函数
	       public MyListItemAdapter(Context c,ArrayList<PopMenuItemData> itemArray)
	       {
	    	   context = c;
	    	   menuItemArray = itemArray;
	       }
	       
		@Override
		public int getCount()
		{
			return menuItemArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData;
		}
		
		@Override
		public long getItemId(int position)
		{
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData.itemID;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PopMenuItemData itemData = menuItemArray.get(position);
			View  imageAndText = LayoutInflater.from(context).inflate(R.layout.popmenu_list_item, null);
			
            /*文字*/
			
            TextView itemTitle = (TextView) imageAndText.findViewById(R.id.popMenuItemTitle);
            itemTitle.setText(itemData.itemTitle);
			
            return imageAndText;
		}
		
		
	 }
	 
	 /**
	  * Row adapter over the same list object as currentParentItem.childArray, so in-place sorts
	  * and removals show after a notify. getItem returns null, which is why the click handlers
	  * read childArray directly.
	  */
	 private class MyListViewAdapter extends BaseAdapter
	 {
	       // 定义Context
	       private Context          context;                   
	       private ArrayList<WHExplorerItem> appArray;
	
	       // 构造函数
	       public MyListViewAdapter(Context c,ArrayList<WHExplorerItem> apps)
	       {
	    	   context = c;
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
		
		/**
		 * Rows are recycled through a ViewHolder in the tag, so every field that varies is set
		 * again on each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			WHExplorerItem whItem = null;
			ViewHolder holder = null;
		    
		    if(convertView == null)
		    {  
		        holder = new ViewHolder();  
		        convertView =  LayoutInflater.from(context).inflate(R.layout.browserlistitem, null);
		        convertView.setTag(holder); 
		        
		        holder.diskSizeBar = (DiskSizeBar)convertView.findViewById(R.id.resSizeBar);
		        
		        holder.resTitle = (TextView)convertView.findViewById(R.id.resBrowserTextTitle);
		        holder.resTitle.getPaint().setFakeBoldText(true);
		        holder.resTitle.setTextSize(15);
		        
		        holder.resTitle.setBackgroundColor(Color.TRANSPARENT);
		        
		        holder.resIcon = (ImageView)convertView.findViewById(R.id.resBrowserIconImg);
		        holder.resDate = (TextView)convertView.findViewById(R.id.resBrowserTextDate);
		        holder.resSize = (TextView)convertView.findViewById(R.id.resBrowserTextSize);
	        
		        holder.explorerTitleLayout = (LinearLayout) convertView.findViewById(R.id.browserTitleLayout);
		        
		        holder.resCheckBox = (WHMyCheckBox)convertView.findViewById(R.id.localResCheckBox);
		        // Attached once per row view; it writes to whichever item was last bound with
		        // setMyDataItem, so a recycled row updates its current item.
		        holder.resCheckBox.setOnClickListener(new View.OnClickListener()
     		   {
     			  public void onClick(View view)
     			  {
     				   
     				  WHMyCheckBox myCheckBox = (WHMyCheckBox)view;
     				  
     				  if(myCheckBox.isChecked()) 
     				  {
     						if(myCheckBox.getMyDataItem() != null)
     							myCheckBox.getMyDataItem().setSelectedFlg(true);
     				  }
     				  else
     				  {
     						if(myCheckBox.getMyDataItem() != null)
     						   			myCheckBox.getMyDataItem().setSelectedFlg(false);
     				  }

     			  }
     		   });  
		        
		    } 
		    else 
		    {  
		        holder = (ViewHolder)convertView.getTag();  
		    } 
		    
            whItem = appArray.get(position);
            
            // Inside a folder the bar is given a zero width; at the root each volume with a known
            // size gets a 150 by 20dp bar fed its total and available MiB.
            if(currentParentItem != rootItem)
	    	{
	    		holder.diskSizeBar.setParam(0,1,1,1);
	    	}
	    	else
	    	{
				if(whItem.device_total_size > 0)
				{
					new  DensityUtil(WHLocalFileBrowserAty.this);
					
	    			holder.diskSizeBar.setParam(DensityUtil.dip2px(150),DensityUtil.dip2px(20),whItem.device_total_size,whItem.device_total_unused_size);
				}
				else
				{
	    			holder.diskSizeBar.setParam(0,1,1,1);
				}

	    	}
            
            // In multi-select mode the checkbox is put back into the title layout if an earlier
            // bind removed it, bound to this item and set from its selection flag. Otherwise it is
            // removed and unbound, so a stray click changes nothing.
            if(multiSelectFlg)
    		{
            	if(holder.explorerTitleLayout.findViewById(R.id.localResCheckBox) == null)
    			{
    	            holder.explorerTitleLayout.addView(holder.resCheckBox);
    			}
         	    
    			holder.resCheckBox.setMyDataItem(whItem);
    			holder.resCheckBox.setVisibility(View.VISIBLE);
            	
    			if(whItem.isSelected())
    			{
    				holder.resCheckBox.setChecked(true);
    			}
    			else
    			{
    				holder.resCheckBox.setChecked(false);
    			}
    		}
    		else
    		{
	            holder.explorerTitleLayout.removeView(holder.resCheckBox);
	    		holder.resCheckBox.setMyDataItem(null);
	    		holder.resCheckBox.setVisibility(View.INVISIBLE);
    		}
    	
            
            if(whItem.iconResID> 0)
          	   holder.resIcon.setImageResource(whItem.iconResID);
          
            
            holder.resTitle.setText(whItem.title);
            
            holder.resSize.setText(whItem.sizeStr);
            holder.resSize.setTextSize(14);
            holder.resSize.setBackgroundColor(Color.TRANSPARENT);
            
            holder.resDate.setText(whItem.dateStr);
           
            holder.resDate.setTextSize(14);
            holder.resDate.setBackgroundColor(Color.TRANSPARENT);
            
            LinearLayout layout;
            
            if(whItem.GetParent(1) == rootItem)
            {
            	layout= (LinearLayout)convertView.findViewById(R.id.browserPropertyLayout);
    
            }

             
            // Alternates two greys by row parity; it is set on every bind because recycled rows
            // change position.
            if(position%2 == 0)
            	convertView.setBackgroundColor(0xFFE1E1E1);
          	else
          		convertView.setBackgroundColor(0xFFF1F1F1);
			
            return convertView;
		}
		
		
		
	}
	 
	 /**
	  * Caches a row's child views so recycled rows skip the lookups.
	  */
	 static class ViewHolder 
	 {  
		DiskSizeBar diskSizeBar;
	 	TextView resTitle;
	    ImageView resIcon;
	    TextView  resDate;
	    TextView  resSize;
	    LinearLayout explorerTitleLayout; 
	    WHMyCheckBox resCheckBox;
			
	 }  
	 
    /**
     * Builds a fresh adapter over the current folder's children, sorts them by date with direction
     * true, so newest first, then attaches the adapter.
     */
    private Runnable myRefreshListView = new Runnable()
        {
            public void run()
            {
                myListAdapter = new  MyListViewAdapter(WHLocalFileBrowserAty.this,currentParentItem.childArray);
                
                MySort(SORT_ITEM_DATE,true); 
                myListView.setAdapter(myListAdapter);
            }

        }; 
     
        /**
         * Empties the current folder's children and reads them from disk again; LoadLocalRes posts
         * a refresh of its own, so the list is rebuilt once more on the next turn.
         */
        private Runnable myReloadListView = new Runnable()
        {
            public void run()
            {
            	currentParentItem.RemoveAllChild();
          		LoadLocalRes();
          		
          		myListAdapter = new  MyListViewAdapter(WHLocalFileBrowserAty.this,currentParentItem.childArray);
                MySort(SORT_ITEM_DATE,true); 
                
                myListView.setAdapter(myListAdapter);
            }

        }; 
        
        
    	/**
    	 * Starts a paste with a stop flag of false, so every copied item is processed.
    	 */
    	public void  DoPasteCmd(){
			Boolean pasteStopFlg = false;
			this.pastethread(pasteStopFlg);
    	}    	
    	
    	/**
    	 * Copies the clipboard items and the target path on the calling thread before the worker
    	 * starts, so later navigation cannot change what is pasted or where. The worker copies
    	 * folders recursively and files by name into the target, then posts a reload of the
    	 * current folder. A folder whose destination equals its own path is skipped: pasting a
    	 * folder docs from a folder a into a itself gives a/docs again.
    	 */
    	public void pastethread(final Boolean pasteStopFlg){
    		final ArrayList<WHExplorerItem> itemArray = new ArrayList<WHExplorerItem>(WHApplication.myApplication.clipboardMgr
    				.getCopiedItems());
    		final String targetPath = currentParentItem.resPath;
    		new Thread(new Runnable() {
    			public void run() {
    		for (int i = 0; i < itemArray.size(); i++) {
    			if (pasteStopFlg)
    				break;
    			WHExplorerItem item = itemArray.get(i);
    			if (item.GetResType() == 65536) {
    				String folderPath = targetPath + "/" + new File(item.resPath).getName();
    				if (!folderPath.equals(item.resPath))
    					WHLocalFileBrowserAty.this.copyFolder(item.resPath, folderPath,
    						pasteStopFlg);
    			} else if (item.GetResType() == 65537) {
    				WHLocalFileBrowserAty.this.copyFile(item.resPath, targetPath,
    						pasteStopFlg);
    			}
    		}
    		reloadListView();
    			}
    		}).start();
    	}
    	
    	/**
    	 * Puts the long-pressed item on the application-wide clipboard that paste reads from.
    	 */
    	public void  DoCopyCmd()
    	{
    		if(listPosition >= 0)
    		{
    			WHExplorerItem item = currentParentItem.childArray.get(listPosition);
		        WHApplication.myApplication.clipboardMgr.copyItemsToClipboard(item);
    		}
    	}
        
    	 /**
    	  * Checks again that the long-pressed item's type fits the mode, a folder for action 1 and
    	  * a file for action 2, before returning it; otherwise a toast asks for the right kind.
    	  */
    	 public void  DoSelectMeCmd()
    	 {
    		 int action = this.getIntent().getIntExtra("action", -1) ;
    		 
    		 if(action == 1)
    		 {
    			 WHExplorerItem item = currentParentItem.childArray.get(listPosition);
    			 if(item.resType == 65536)
    	            	SingleSelectReturn(item.resPath);
    			 else
    				 Toast.makeText(WHLocalFileBrowserAty.this, "请选取文件夹 !",Toast.LENGTH_SHORT).show();
    		 }
    		 else if(action == 2)
    		 {
    			 WHExplorerItem item = currentParentItem.childArray.get(listPosition);
    			 if(item.resType== 65537)
    	            	SingleSelectReturn(item.resPath);
    			 else
    				 Toast.makeText(WHLocalFileBrowserAty.this, "请选取文件 !",Toast.LENGTH_SHORT).show();
    		 }

    	 }
    	 
    	/**
    	 * Restores the folder saved by the last returned selection, or deviceRootPath when none is
    	 * saved; if that path no longer exists, the root is opened.
    	 */
    	void LoadHistoryInfo()
    	{
    		SharedPreferences sp = WHApplication.myApplication.getSharedPreferences("LocalBrowserSettings", Activity.MODE_PRIVATE);
    		
    		String lastItemPath = sp.getString("lastItemPath", deviceRootPath);
    	   
    		File lastFold = new File(lastItemPath+"/");
    		if(lastFold.exists())
    		{
    			this.GoToNavigateItem(lastItemPath);
    		}
    		else
    		{
    	        openItem(rootItem);
    		}
    	}
    	
    	/**
    	 * Clears every key in this preferences file, then stores the current folder synchronously
    	 * with commit; it runs only when a selection is returned, so plain browsing does not
    	 * change the saved folder.
    	 */
    	void SaveHistoryInfo()
    	{
    		SharedPreferences sp = WHApplication.myApplication.getSharedPreferences("LocalBrowserSettings", Activity.MODE_PRIVATE);
    		SharedPreferences.Editor editor = sp.edit();
    		editor.clear();
    		editor.putString("lastItemPath", currentParentItem.resPath);
    		
    		editor.commit();
    	}
    	
    	/**
    	 * Returns the paths of the selected items in the current folder only, in list order, as
    	 * the "selectedPaths" string list extra with RESULT_OK.
    	 */
    	void MultiSelectReturn()
    	{
    		SaveHistoryInfo();
    		
    		Intent intent = getIntent();
    		ArrayList<String> selectedFilePathArray = new ArrayList<String>();
    		
    		for(int i=0; i<currentParentItem.childArray.size();i++)
        	{
    			WHExplorerItem item = currentParentItem.childArray.get(i);
    			if(item.isSelected())
    				selectedFilePathArray.add(item.resPath);
        	}
    		
    		intent.putExtra("selectedPaths", selectedFilePathArray);
    		setResult(RESULT_OK, intent);
    		finish();
    	}
    	
    	/**
    	 * Action 1 returns the folder on screen and action 2 the ticked items; for any other value
    	 * nothing happens.
    	 */
    	public void OKCmd()
    	{
    		int action = this.getIntent().getIntExtra("action", -1) ;
    		
    		if(action == 1)
    		{
       			 SingleSelectReturn(currentParentItem.resPath);
    		}
    		else if(action == 2)
    		{
    			MultiSelectReturn();
    		}
    	}
    	
    	/**
    	 * Hides the OK button when no selecting action was requested.
    	 */
    	void setButtonStatus()
    	{
    		int action = this.getIntent().getIntExtra("action", -1) ;
    		
    		if(action <= 0)
    		{
    			selectOkBtn.setVisibility(View.INVISIBLE);
    		}
    	}
    	
		 /**
		  * Clears the selection flag of every child of the current folder.
		  */
		 void resetItemSelectFlg()
    	{
    		for(int i=0; i<currentParentItem.childArray.size();i++)
        	{
    			currentParentItem.childArray.get(i).setSelectedFlg(false);
        	}
    	}
		 
		 /**
		  * Toggles multi-select mode, refusing to turn it on at the root but always allowing it to
		  * turn off; turning off clears all selection flags. Whether the toolbar is currently in
		  * the status bar decides whether it is removed or inflated, and a new toolbar goes just
		  * before the bar's last child with its buttons wired again.
		  */
		 void switchMultiSelToolbar()
		 {
			 if(currentParentItem == rootItem && multiSelectFlg == false)
	            {
	            	Toast.makeText(this, "顶层目录不支持该操作!",Toast.LENGTH_SHORT).show();
	            }
	            else
	            {
	     			multiSelectFlg = ! multiSelectFlg;
	     			if(multiSelectFlg == false)
	     			{
	     				resetItemSelectFlg();
	     			}
	     			
	     			if(myListAdapter != null)
	     				myListAdapter.notifyDataSetChanged();
	     			
	     			View multiSelToolbar = explorerResListStatusBarLayout.findViewById(R.id.multiselToolBarLayoutID);
	     			if(multiSelToolbar != null)
	     			{
	     				explorerResListStatusBarLayout.removeView(multiSelToolbar);
	     			}
	     			else
	     			{
	     				LinearLayout.LayoutParams mylp;
	     				mylp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	     				
	     				 View multisel_tool_bar = getLayoutInflater().inflate(R.layout.local_multisel_tool_bar, null);
	     	    		multisel_tool_bar.setLayoutParams(mylp);
	     	    		
	     	    		explorerResListStatusBarLayout.addView(multisel_tool_bar, explorerResListStatusBarLayout.getChildCount() - 1);
	     	    		
	     	    		multiDeleteBtn = (Button)multisel_tool_bar.findViewById(R.id.deleteBtn);
	     	    		
	     	    		seletCheckSet = (CheckBox)multisel_tool_bar.findViewById(R.id.seletCheckSetBtn);
	     	    		seletCheckSet.setSelected(false);
	     	    		seletCheckSet.setOnClickListener(new View.OnClickListener()
	     	  		   {
	     	  			  public void onClick(View view)
	     	  			  {
	     	  				  MultiSelectAll();
	     	  			  }
	     	  		   }); 
	     	    		
	     	    		multiDeleteBtn.setOnClickListener(new View.OnClickListener()
	     	      		   {
	     	      			  public void onClick(View view)
	     	      			  {
	     	      				  DoMultiDelete();
	     	      			  }
	     	      		   });  
	     	    		
	     	    		multiPasteBtn = (Button)multisel_tool_bar.findViewById(R.id.pasteBtn);
	     	    		// Pastes into the current folder unless it is the root or the clipboard is
	     	    		// empty, each of which shows a toast instead.
	     	    		multiPasteBtn.setOnClickListener(new View.OnClickListener()
	     	      		   {
	     	      			  public void onClick(View view)
	     	      			  {
	     	      				  if(currentParentItem == rootItem)
	     	      		            {
	     	      		            	Toast.makeText(WHLocalFileBrowserAty.this, "顶层目录不支持该操作!",Toast.LENGTH_SHORT).show();
	     	      		            }
	     	      		            else
	     	      		            { 
	     	      		                if(WHApplication.myApplication.clipboardMgr.isEmpty())
	     	      		                {
	     	      		                	Toast.makeText(WHLocalFileBrowserAty.this, "没有可粘贴的本地文件!",Toast.LENGTH_SHORT).show();
	     	      		                }
	     	      		                else
	     	      		                {
	     	      		                	 DoPasteCmd();
	     	      		                }
	     	      		            }
	     	      			  }
	     	      		   });
	     	    		
	     	    		multiCopyBtn = (Button)multisel_tool_bar.findViewById(R.id.copyBtn);
	     	    		// Replaces the clipboard contents with the ticked items of the current
	     	    		// folder.
	     	    		multiCopyBtn.setOnClickListener(new View.OnClickListener()
	     	      		   {
	     	      			  public void onClick(View view)
	     	      			  {
	     	      				  
	     	      				WHApplication.myApplication.clipboardMgr.emptyClipboard();
	     	      				for(int i=0; i<currentParentItem.childArray.size(); i++)
	     	     		    	{
	     	     		    		WHExplorerItem item = currentParentItem.childArray.get(i);
	     	     		    		if(item.isSelected())
	     	     		    		{
	     	     		    			WHApplication.myApplication.clipboardMgr.appendItemsToClipboard(item);
	     	     		    		}

	     	     		    	}
	     	      			  }
	     	      		   }); 
	     			}
	     			
	            }
		 }
		 
		 
		/**
		 * Asks for confirmation first; only the yes button runs the deletion.
		 */
		void DoMultiDelete()
		{
			String messge = "确定要删除吗？";
	 		  
		     Utils.showYesNoPrompt(this, "提示", messge, new DialogInterface.OnClickListener() {  
		         public void onClick(DialogInterface dialog, int id) {  
		        	 DoMultiDeleteAction();
		         }  
		     }, new DialogInterface.OnClickListener() {  
		         public void onClick(DialogInterface dialog, int id) {  
		       
		         }  
		    });  
		}
		
		/**
		 * Deletes ticked items in list order and stops at the first failure, naming it in a toast.
		 * Rows are removed from the model only after the loop, so indexes do not shift while
		 * iterating. For example, with A, B and C ticked and B failing, only A is deleted and
		 * removed, and C is left untouched.
		 */
		void DoMultiDeleteAction()
		{
		       ArrayList<WHExplorerItem>	deletedItemArray = new ArrayList<WHExplorerItem>();
		       
		       boolean delOK = true;
		       String errorItemTitle = "";
		       
		       for(int i=0; i<currentParentItem.childArray.size();i++)
		     	{
		  	    		WHExplorerItem  item = currentParentItem.childArray.get(i);
		  	    		if(item.isSelected())
		  	    		{
		  	 	    		File file = new File(item.resPath);
		       		 	    if(file.isDirectory())
		       		 	    {
		       		 	    	delOK = Utils.deleteDir(item.resPath);
		       		 	    }
		       		 	    else
		       		 	    {
		       		 	    	delOK = file.delete();
		       		 	    }
      	    		
		              if(! delOK)
		              {
			                errorItemTitle = item.title;
			                break;
		              }
		              else
		                deletedItemArray.add(item);
		  	    	}
		       	}
		
		       if(! delOK)
		       {
		       	Toast.makeText(this, errorItemTitle + "删除失败！", Toast.LENGTH_SHORT).show();;
		       }
		       
		       for(int i=0;i<deletedItemArray.size();i++)
		       	      currentParentItem.childArray.remove(deletedItemArray.get(i));
		       
		       if(deletedItemArray.size() > 0)
		       {
		       	refreshListView();
		       }
		       
		       deletedItemArray.clear();
		}
		
		/**
		 * Copies the select-all checkbox state onto every item of the current folder, then rebinds
		 * the rows.
		 */
		void MultiSelectAll()
		{
			boolean checkAll = false;
			if(seletCheckSet.isChecked())
				checkAll = true; 
			
        	for(int i=0; i<currentParentItem.childArray.size();i++)
        	{
    			WHExplorerItem item = currentParentItem.childArray.get(i);
    			if(checkAll)
    				item.setSelectedFlg(true);
    			else
    				item.setSelectedFlg(false);
        	}
        	
        	myListAdapter.notifyDataSetChanged();
		}

	 /**
		    * 复制单个文件
		    * @param oldPath String  原文件路径
		    * @param newPath String  复制到的目标目录
		    */
	   public void copyFile(String oldPath, String newPath,Boolean pasteStopFlg) { 
			   // Counts the bytes copied so far, printing the running total after each chunk.
			   InputStream inStream = null;
			   FileOutputStream fs = null;
			   try { 
			    int bytesum = 0; 
			    int byteread = 0; 
			    File oldfile=new File(oldPath);
			    if (oldfile.exists() && !new File(newPath, oldfile.getName()).getAbsolutePath().equals(oldfile.getAbsolutePath())) { //文件存在时 
			     inStream = new FileInputStream(oldPath); //读入原文件 
			     // The file is copied into the directory newPath under its own name.
			     // FileOutputStream replaces an existing file of that name. A missing source,
			     // or one that already lies in newPath, copies nothing.
			     String newFilePath = newPath+"/"+oldfile.getName();
			     fs = new FileOutputStream(newFilePath); 
			     byte[] buffer = new byte[1444]; 
			     // read returns -1 at end of file, and each chunk writes only the bytes actually
			     // read.
			     while ( (byteread = inStream.read(buffer)) != -1) { 
			      bytesum += byteread; //字节数 文件大小 
			      System.out.println(bytesum); 
			      fs.write(buffer, 0, byteread); 
			      if (pasteStopFlg) {
						break;
					}
			     } 
			     inStream.close(); 
			     fs.close();
			    } 
			   } 
			   catch (Exception e) { 
			    System.out.println("复制单个文件操作出错"); 
			    e.printStackTrace(); 
			    showCopyFailed();

			   } 
			   finally {
			    // The finally block closes both streams again even after a normal close; a second
			    // close of these file streams has no effect.
			    try { if (inStream != null) inStream.close(); } catch (Exception e) { }
			    try { if (fs != null) fs.close(); } catch (Exception e) { }
			   }
			   if (pasteStopFlg) {
					try {
				         File newfile=new File(newPath);
				         newfile.delete();
				        } catch (Exception e) {
				       }
					}
	   } 
	 
	  /**
		    * 复制整个文件夹内容
		    * @param oldPath String  原文件夹路径
		    * @param newPath String  复制后路径
		    */
	  public void copyFolder(String oldPath, String newPath,Boolean pasteStopFlg) { 

			   // Creates the destination folder and any missing parents, then copies each file of
			   // the source in 5 KiB chunks and recurses into subfolders; existing files of the
			   // same name are overwritten. If the source cannot be listed, list() returns null
			   // and the resulting exception is caught and reported by a toast.
			   try { 
			    (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹 
			    File a=new File(oldPath); 
			    String[] file=a.list(); 
			    File temp=null; 
			    for (int i = 0; i < file.length; i++) { 
			    	if (pasteStopFlg) {
						break;
					}
			     // Avoids a doubled separator: a source of /a/ or /a with entry x both give /a/x.
			     if(oldPath.endsWith(File.separator)){ 
			      temp=new File(oldPath+file[i]); 
			     } 
			     else{ 
			      temp=new File(oldPath+File.separator+file[i]); 
			     } 

			     if(temp.isFile()){ 
			      FileInputStream input = new FileInputStream(temp); 
			      FileOutputStream output = null;
			      try {
			      output = new FileOutputStream(newPath + "/" + 
			       (temp.getName()).toString()); 
			      byte[] b = new byte[1024 * 5]; 
			      int len; 
			      while ( (len = input.read(b)) != -1) { 
			       output.write(b, 0, len); 

			       if (pasteStopFlg) {
						break;
					}
			      } 
			      output.flush(); 
			      output.close(); 
			      input.close(); 
			      } finally {
			       try { if (output != null) output.close(); }
			       finally { input.close(); }
			      }
			      if (pasteStopFlg) {
						File newFile=new File(newPath + "/" + (temp.getName()).toString());
						newFile.delete();
					}
			     } 
			     if(temp.isDirectory()&&!pasteStopFlg){//如果是子文件夹 
			      copyFolder(oldPath+"/"+file[i],newPath+"/"+file[i],pasteStopFlg); 
			     } 
			    } 
			   } 
			   catch (Exception e) { 
			    System.out.println("复制整个文件夹内容操作出错"); 
			    e.printStackTrace(); 
			    showCopyFailed();

			   } 
			   
	  }
	/**
	 * Posts the toast to the handler because the copy methods run on the paste worker thread, and
	 * a Toast needs a thread with a message loop.
	 */
	private void showCopyFailed()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(WHLocalFileBrowserAty.this, "复制失败!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Looks up StorageManager's getVolumePaths through reflection because it is not part of the
	 * public SDK; if the lookup fails the method stays null.
	 */
	public class StorageList 
	{      
		private Activity mActivity;      
		private StorageManager mStorageManager;      
		private Method mMethodGetPaths;      
		public StorageList(Activity activity) 
		{          
			mActivity = activity;          
			if (mActivity != null) 
			{              
				mStorageManager = (StorageManager) mActivity              
											.getSystemService(Activity.STORAGE_SERVICE);              
				
			try 
			{                  
				mMethodGetPaths = mStorageManager.getClass()                                  
									.getMethod("getVolumePaths");              
			} 
			catch (NoSuchMethodException e) 
			{                  
				e.printStackTrace();              
			}          
			}      
		}        
		
		/**
		 * Returns the volume paths, or null when the method was not found or the call throws;
		 * buildSysItems then adds no volumes to the root.
		 */
		public String[] getVolumePaths() 
		{          
			String[] paths = null;          
			try 
			{              
				if (mMethodGetPaths != null)
				paths =(String[])mMethodGetPaths.invoke(mStorageManager);          
			} 
			catch (IllegalArgumentException e) 
			{              
				e.printStackTrace();          
			}
			catch (IllegalAccessException e) 
			{             
				e.printStackTrace();         
			} 
			catch (InvocationTargetException e) 
			{              
				e.printStackTrace();          
			}           
			return paths;     
		}        
	}
}

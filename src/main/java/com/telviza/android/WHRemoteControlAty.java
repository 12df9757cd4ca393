/*
 * Turns taps and touches on this screen into keyboard and mouse commands for a remote host, all
 * sent through a private channel borrowed from the explorer activity when the screen is created.
 * Taps on key images go through onClick, which maps each view id to a key code for sendKeyEvent.
 * Touches in the band between the left-arrow row and the exit button are handled in
 * dispatchTouchEvent as relative pointer moves, wheel scrolls, taps and delayed left-button drags.
 * The virtual mouse button is split into left, wheel and right zones by clickedButtonIndex, which
 * reads the touch point that dispatchTouchEvent records, so that point must be updated first. A
 * popup menu anchored above the last touch sends cursor-style and window commands.
 */
package com.telviza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.softhub.WHPrivateChannel;

import java.util.ArrayList;

public class WHRemoteControlAty extends Activity implements View.OnClickListener{
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static WHRemoteControlAty myRemoteControlAty = null;
	/**
	 * Non-null only while the cursor menu is showing; onDismiss resets it, and the item click
	 * handler checks it before dismissing.
	 */
	PopupWindow myCursorPopupWindow = null;
	/**
	 * Multiplies the whole-pixel vertical finger movement to give the wheel amount; a 3 px move up
	 * gives -(-3*120) = 360.
	 */
	private int WHEEL_DELTA = 120;
	/**
	 * Ids for the popup items; the item click switch and the adapter's icon choice both key on
	 * these values.
	 */
	final int MENU_ID_DEFAULT_CUROSR = 0;
	final int MENU_ID_RED_CUROSR = 1;
	final int MENU_ID_BLACK_SCREEN = 2;
	final int MENU_ID_ARRANGE_WINDOWS = 3;
	final int MENU_ID_OPEN_ISSUE_WINDOWS = 4;
	
	/**
	 * Same values that clickedButtonIndex returns for the left, right and middle zones.
	 */
	final int VIRTUAL_MOUSE_BUTTON_LEFT = 1;
	final int VIRTUAL_MOUSE_BUTTON_RIGHT = 2;
	final int VIRTUAL_MOUSE_BUTTON_WHELL = 0;
	
	ImageView f2Key;
	ImageView f3Key;
	ImageView f4Key;
	ImageView f5Key;
	ImageView pgupKey;
	ImageView pgdnKey;
	ImageView escKey;
	ImageView arrowleftKey;
	ImageView arrowrightKey;
	ImageView arrowupKey;
	ImageView arrowdownKey;
	ImageView homeKey;
	ImageView endKey;
	InputImageView keyboardBtn;
	ImageButton virtualmouseButton;
	ImageView exitBtn;  //确定退出远程控制界面
	ImageView enterBtn; //确认主机按键"Enter"
	ImageView closeBtn; //关闭窗口按键
	ImageView cursorBtn; //点击设置鼠标样式
	/**
	 * Stays true while the menu key is held, so auto-repeated onKeyDown calls send only one down
	 * event, and onKeyUp sends the matching up only after a down.
	 */
	boolean menuKeyDown = false;
	/**
	 * Raw screen position at ACTION_DOWN; moves and the final up are measured from it to tell a
	 * tap from a drag.
	 */
	float downX = 0;
	float downY = 0;
	/**
	 * Position of the previous move, used to send relative deltas rather than absolute positions.
	 */
	float lastMoveX = 0;
	float lastMoveY = 0;
	/**
	 * Tap tolerance in pixels; onCreate replaces it with 10 dp converted for the screen density.
	 */
	int maxClickAreaLen = 10;
	long downTtimeMillis = 0;
	
	/**
	 * Set when a finger lands on the left zone; the press is held back until the touch outlasts
	 * 200 ms or leaves the tap tolerance, so a short tap never sends a held press.
	 */
	boolean leftMouseDownDealy = false;
	boolean needLeftMouseUpEvent = false;  //已发送左键按下事件，抬起时需要补发左键弹起事件
	
	LinearLayout mouseAreaLayout = null;
	
	/**
	 * Raw screen point of the last non-move touch; it picks the mouse-button zone and anchors the
	 * popup menu.
	 */
	private int lastTouchPointX;
	private int lastTouchPointY;
	
	WHPrivateChannel privateChannel = null;
	
	DensityUtil du = null;
	/**
	 * Registers this screen in the WHGlobal fields, takes the channel from
	 * WHExplorerAty.explorerAty, which must already be set, then binds every key image to onClick.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myRemoteControlAty = WHRemoteControlAty.this;
		WHGlobal.currentActiveActivity = this;
		WHGlobal.lastActiveClass = WHRemoteControlAty.class;
		du = new DensityUtil(this);
		
		maxClickAreaLen = DensityUtil.dip2px(10.0f);
		privateChannel = WHExplorerAty.explorerAty.privateChannel;
		setContentView(R.layout.remote_control);
		
		mouseAreaLayout = (LinearLayout)findViewById(R.id.mouseAreaLayout);
		
		f2Key = (ImageView)findViewById(R.id.keyf2);
		f3Key = (ImageView)findViewById(R.id.keyf3);
		f4Key = (ImageView)findViewById(R.id.keyf4);
		f5Key = (ImageView)findViewById(R.id.keyf5);
		pgupKey = (ImageView)findViewById(R.id.keypgup);
		pgdnKey = (ImageView)findViewById(R.id.keypgdn);
		escKey = (ImageView)findViewById(R.id.keyesc);
		arrowleftKey = (ImageView)findViewById(R.id.keyleftarrow);
		arrowrightKey = (ImageView)findViewById(R.id.keyrightarrow);
		arrowupKey = (ImageView)findViewById(R.id.keyuparrow);
		arrowdownKey = (ImageView)findViewById(R.id.keydownarrow);
		homeKey = (ImageView)findViewById(R.id.keyhome);
		endKey = (ImageView)findViewById(R.id.keyend);
		keyboardBtn = (InputImageView)findViewById(R.id.keyboard);
		virtualmouseButton = (ImageButton)findViewById(R.id.virtualmouseButton);
		exitBtn = (ImageView)findViewById(R.id.exit_remote_control);
		enterBtn = (ImageView)findViewById(R.id.keyEnter);
		closeBtn = (ImageView)findViewById(R.id.closeWindowImage);
		cursorBtn = (ImageView)findViewById(R.id.cursorSettingImage);
		
		f2Key.setOnClickListener(this);
		f3Key.setOnClickListener(this);
		f4Key.setOnClickListener(this);
		f5Key.setOnClickListener(this);
		pgupKey.setOnClickListener(this);
		pgdnKey.setOnClickListener(this);
		escKey.setOnClickListener(this);
		arrowleftKey.setOnClickListener(this);
		arrowrightKey.setOnClickListener(this);
		arrowupKey.setOnClickListener(this);
		arrowdownKey.setOnClickListener(this);
		homeKey.setOnClickListener(this);
		endKey.setOnClickListener(this);
		keyboardBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		enterBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		cursorBtn.setOnClickListener(this);
		
		virtualmouseButton.setOnClickListener(this);
	}
	
	/**
	 * The menu key acts as a held mouse button: a release is sent only if onKeyDown sent the
	 * press, and the event always continues to the default handling.
	 */
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)  {
		if(keyCode == KeyEvent.KEYCODE_MENU)  {
			if(menuKeyDown){
				privateChannel.sendMouseEvent(1, 2, 0,0, 0, 0, 0, 0);
			}
			menuKeyDown = false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_MENU){
			if(!menuKeyDown){
				privateChannel.sendMouseEvent(1, 1, 0,0, 0, 0, 0, 0);
			}
			menuKeyDown = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every key image sends its own code with the same second argument 4; views not listed here do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
	   {
		   case R.id.keyf2:
			   privateChannel.sendKeyEvent(0X71, 4);
			   break;
		   case R.id.keyf3:
			   privateChannel.sendKeyEvent(0X72, 4);
			   break;
		   case R.id.keyuparrow:
			   privateChannel.sendKeyEvent(38, 4);
			   break;
		   case R.id.keyf4:
			   privateChannel.sendKeyEvent(0X73, 4);
			   break;
		   case R.id.keypgup:  //上一页
			   privateChannel.sendKeyEvent(33, 4);
			   break;
		   case R.id.keyhome:
			 //移到光标内容首部
			   privateChannel.sendKeyEvent(36, 4);
			   break;
		   case R.id.keyleftarrow:
			   privateChannel.sendKeyEvent(37, 4);
			   break;
		   case R.id.keyrightarrow:
			   privateChannel.sendKeyEvent(39, 4);
			   break;
		   case R.id.keydownarrow:
			   privateChannel.sendKeyEvent(40, 4);
			   break;
		   case R.id.keyf5:
			   privateChannel.sendKeyEvent(0X74, 4);
			   break;
		   case R.id.keypgdn:  //下一页
			   privateChannel.sendKeyEvent(34, 4);
			   break;
		   case R.id.keyend:
			 //移动到光标内容移尾
			   privateChannel.sendKeyEvent(35, 4);
			   break;
		   case R.id.virtualmouseButton:
			   clickMouseButton();
			   break;
		   case R.id.exit_remote_control:
			   finish();
			   break;
		   case R.id.keyesc:
			   privateChannel.sendKeyEvent(0X1B, 4);
			   break;
		   case R.id.keyEnter:
			   privateChannel.sendKeyEvent(13, 4);
			   break;
		   case R.id.keyboard:
			   OpenKeyboard();
			   break;
		   case R.id.closeWindowImage:
			   privateChannel.sendWindowMessage(1, 0, 0);
			   break;
		   case R.id.cursorSettingImage:
			   showCursorSelectMenu(cursorBtn);
			   break;
	   }
	}
	
	/**
	 * Only the x coordinate counts. For example, with the button at x=100, 300 px wide, and a 60
	 * px wheel (30 dp at density 2): x < 100+(300-60)/2 = 220 gives left, x > 100+(300+60)/2 = 280
	 * gives right, and 220..280 gives 0, the wheel.
	 */
	int clickedButtonIndex(){
		int whellWidth = DensityUtil.dip2px(30.0f);
		int[] buttonLocation = new int[2];
		virtualmouseButton.getLocationOnScreen(buttonLocation);
		int buttonStatusViewPointX = buttonLocation[0]; 
		int buttonStatusViewPointY = buttonLocation[1];
		int buttonW = virtualmouseButton.getWidth();
		
		if(lastTouchPointX < (buttonLocation[0] + (buttonW-whellWidth) / 2)){  //点击左键区域
			return 1;
		}
		
        if(lastTouchPointX > (buttonLocation[0] + (buttonW+whellWidth)/2)){  //点击右键区域
        	return 2;
        }
        
        return 0;
	}
	
	/**
	 * Runs on a click of the virtual mouse button; a click in the wheel zone sends nothing.
	 */
	void clickMouseButton(){
		int buttonIndex = clickedButtonIndex();
		if(buttonIndex == 1){//点击左键区域
			privateChannel.sendMouseEvent(1, 8, 0, 0, 0, 0,0, 0);
		}
        else if(buttonIndex == 2){  //点击右键区域
        	privateChannel.sendMouseEvent(2, 8, 0, 0, 0, 0,0, 0);
        }
	}
	
	/**
	 * Builds a new list on each call, and its order is the order the popup shows; item ids come
	 * from the MENU_ID constants.
	 */
	public ArrayList<PopMenuItemData> CreateCursorMenuData()
	{
		ArrayList<PopMenuItemData> cursorPopMenuItems = new ArrayList<PopMenuItemData>();
		PopMenuItemData item0 = new PopMenuItemData(MENU_ID_DEFAULT_CUROSR, "默认箭头");
		cursorPopMenuItems.add(item0);
		PopMenuItemData item1 = new PopMenuItemData(MENU_ID_RED_CUROSR, "红色圆圈");
		cursorPopMenuItems.add(item1);
		
		PopMenuItemData item2 = new PopMenuItemData(MENU_ID_BLACK_SCREEN, "PPT黑屏");
		cursorPopMenuItems.add(item2);
		PopMenuItemData item3 = new PopMenuItemData(MENU_ID_ARRANGE_WINDOWS, "排列窗口");
		cursorPopMenuItems.add(item3);
		
		PopMenuItemData item4 = new PopMenuItemData(MENU_ID_OPEN_ISSUE_WINDOWS, "开关评论");
		cursorPopMenuItems.add(item4);
		
		return cursorPopMenuItems;
	}
	/**
	 * The popup height is 50 dp per item, capped at 280 dp; five items give 250 dp, under the cap.
	 * It is drawn with its bottom edge at the last touch point, so a touch at y=800 with a 500 px
	 * popup puts its top at 300.
	 */
	void showCursorSelectMenu(View view)
	{
        LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = lay.inflate(R.layout.iconpopmenu, null);
	    ListView contextPopList = (ListView)v.findViewById(R.id.icon_popmenu_list);

	    ArrayList<PopMenuItemData> accountContextPopMenuItems = CreateCursorMenuData();
	    MyListItemAdapter adapter = new MyListItemAdapter(this, accountContextPopMenuItems);		
	    contextPopList.setAdapter(adapter);

	    contextPopList.setItemsCanFocus(false);
	    contextPopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    contextPopList.setOnItemClickListener(listClickListener);    

	    int width = (int)getResources().getDimension(R.dimen.contextPop_x);
	    int height = (int)getResources().getDimension(R.dimen.contextPop_y);
	    int itemCount = accountContextPopMenuItems.size();

	    new DensityUtil(this);
		int pxHeight = DensityUtil.dip2px(itemCount*50); //50 is dip(density independent pixels)
	    int maxHeight = DensityUtil.dip2px(280);  //280dip
	    if(pxHeight > maxHeight){
	    	pxHeight = maxHeight;
	    }
	    myCursorPopupWindow = new PopupWindow(v, width, pxHeight);
	    Drawable bkColor = getResources().getDrawable(android.R.color.transparent);
	    myCursorPopupWindow.setBackgroundDrawable(bkColor);
		// Being focusable lets the list receive taps and the back key while it is shown.
		myCursorPopupWindow.setFocusable(true);
	    myCursorPopupWindow.setOutsideTouchable(false);
	    myCursorPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
	    	@Override
	    	public void onDismiss()  
	    	{
	    		myCursorPopupWindow = null;
	    	} 
	    });
	    myCursorPopupWindow.update();
	    int[] location = new int[2];
	    location[0] = lastTouchPointX;
	    location[1] = lastTouchPointY;
	    // 菜单显示在最后触摸点的上方
	    myCursorPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]-myCursorPopupWindow.getHeight());
	}
	
    /**
     * Pairs a menu id with its display title; the list adapter and the click handler read both
     * fields directly.
     */
    class PopMenuItemData
    {
    	public int itemID;
    	public String itemTitle;
    	PopMenuItemData(int myID, String myTitle){
    		itemID = myID;
    		itemTitle = myTitle;
    	}
    }
    /**
     * Dismisses the popup before acting, then dispatches on the item id rather than the list
     * position.
     */
    AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) 
		{
			PopMenuItemData itemData = (PopMenuItemData)parent.getItemAtPosition(position);
			if(myCursorPopupWindow != null)
			{
				myCursorPopupWindow.dismiss();
			}
			switch(itemData.itemID)
			{
				case MENU_ID_RED_CUROSR:
					privateChannel.setCursor(1);
					break;
				case MENU_ID_DEFAULT_CUROSR:
					privateChannel.setCursor(0);
					break;
				case MENU_ID_BLACK_SCREEN:
					privateChannel.PPT_BlackScreen();
					break;
				case MENU_ID_ARRANGE_WINDOWS:
					privateChannel.ArrangeWindows();
					break;
				case MENU_ID_OPEN_ISSUE_WINDOWS:
					privateChannel.OpenIssueWindow(0, 2, "");
					break;
			}
		}
	};
    /**
     * getItemId returns the menu id, not the position, and getView inflates a new row on every
     * call. Only the two cursor items get an icon; the other rows keep whatever the row layout
     * shows.
     */
    private class MyListItemAdapter extends BaseAdapter {
		private ArrayList<PopMenuItemData> menuItemArray;
		private Context context;
		public MyListItemAdapter(Context c, ArrayList<PopMenuItemData> itemArray) {
			this.context = c;
			this.menuItemArray = itemArray;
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
			PopMenuItemData itemData = menuItemArray.get(position);
			return itemData.itemID;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopMenuItemData itemData = menuItemArray.get(position);
			View view = LayoutInflater.from(context).inflate(R.layout.icon_popmenu_list_item, null);
			TextView itemTitle = (TextView)view.findViewById(R.id.popMenuItemTitle);
			itemTitle.setText(itemData.itemTitle);
			ImageView iv = (ImageView)view.findViewById(R.id.popMenuItemIcon);
			if(itemData.itemID == MENU_ID_RED_CUROSR){
				iv.setImageResource(R.drawable.redcursor);
			}
			else if(itemData.itemID == MENU_ID_DEFAULT_CUROSR){
				iv.setImageResource(R.drawable.defaultcursor);
			}
			return view;
		}
	}
	
	/**
	 * Compares the event's getX/getY with the view's on-screen rectangle; points on the edges
	 * count as inside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev){     
	    int[] location = new int[2];        
		view.getLocationOnScreen(location);        

		int x = location[0];        
		int y = location[1]; 
		
	    if(ev.getX() < x || ev.getX() > (x + view.getWidth()) 
	    		|| ev.getY() < y || ev.getY() > (y + view.getHeight())){                
	        return false;        
	    } 
	    
	    return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Move events are skipped, so the stored point stays at the last down or up, the one
		// clickedButtonIndex and the popup rely on.
		if(event.getAction() != MotionEvent.ACTION_MOVE){
			lastTouchPointX = (int)event.getRawX();
			lastTouchPointY = (int)event.getRawY();
		}
		
		// The touchpad band runs from the bottom of the left-arrow key down to 10 px above the
		// exit button; with the exit button at y=1500 and the arrow key's top at 200 and height
		// 80, y from 280 to 1490 is treated as touchpad.
		int[] location = new int[2];
		exitBtn.getLocationOnScreen(location);
		location[1] -= 10;
		
		int [] location2 = new int[2];
		arrowleftKey.getLocationOnScreen(location2);
		location2[1] += arrowleftKey.getHeight();
		
		boolean rt = false;
		// Touches outside the band get only normal view dispatch, and an
		// ArrayIndexOutOfBoundsException thrown there is swallowed, returning false.
		if(event.getY() > location[1] ||  event.getY() < location2[1]){
			try {
				rt = super.dispatchTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			return rt;
		}
		
		int action = event.getAction() ;
		if(action == MotionEvent.ACTION_DOWN){
			downTtimeMillis = SystemClock.uptimeMillis();
			downX = event.getRawX();
			downY = event.getRawY();
			
			lastMoveX = downX;
			lastMoveY = downY;
		}
		
		// Set on an up over the left zone so the tap rule at ACTION_UP does not also send a
		// press/release pair.
		boolean onMouseLeftButton = false;
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP){
			if(action == MotionEvent.ACTION_UP){
				leftMouseDownDealy = false;
			}
			if(inRangeOfView(virtualmouseButton, event) || (event.getY() > location[1] ||  event.getY() < location2[1])){
				int buttonIndex = clickedButtonIndex();
				if(action == MotionEvent.ACTION_DOWN){
					if(buttonIndex == 1){ //左键
						// Only marks the press as pending and shows the pressed image; no mouse
						// event is sent yet.
						leftMouseDownDealy = true;
						virtualmouseButton.setImageResource(R.drawable.mouse_leftclick);
					}
					else if(buttonIndex == 2){  //右键
						virtualmouseButton.setImageResource(R.drawable.mouse_rightclick);
					}
				}
				if(action == MotionEvent.ACTION_UP){
					if(buttonIndex == 1){ //左键
						onMouseLeftButton = true;
					}
					virtualmouseButton.setImageResource(R.drawable.mouse_normal);
				}
				// Down and up over the wheel or right zone go only to normal dispatch, which lets
				// onClick handle them; the ACTION_UP reset below does not run for them.
				if(buttonIndex != 1){  //不是左键
					try {
						rt = super.dispatchTouchEvent(event);
					} catch (ArrayIndexOutOfBoundsException e) {
					}
					return rt;
				}
			}
		}
		switch(event.getAction())	{
			case MotionEvent.ACTION_MOVE:{
				// A move over the wheel zone scrolls instead of moving the pointer and returns
				// without normal dispatch. A finger going from y=500 to 497 gives exData 360 and
				// the wheel-down image.
				if(inRangeOfView(virtualmouseButton, event)){
					int buttonIndex = clickedButtonIndex();
					if(buttonIndex == 0){
						int exData = -((int)(event.getRawY()-lastMoveY)*WHEEL_DELTA);
						if(exData > 0){
							virtualmouseButton.setImageResource(R.drawable.mouse_whelldown);
						}
						else{
							virtualmouseButton.setImageResource(R.drawable.mouse_whellup);
						}
						privateChannel.sendMouseEvent(4, 4, 0, 0, 0, 0,exData, 0);
						lastMoveX = event.getRawX();
						lastMoveY = event.getRawY();
						return true;
					}
				}
				// For example, with a 20 px tolerance, a finger that moves 25 px or is held past
				// 200 ms turns the pending left press into a real one and marks that a release is
				// owed.
				if((SystemClock.uptimeMillis() - downTtimeMillis > 200 
					|| Math.abs(event.getRawX()-downX) > maxClickAreaLen
					|| Math.abs(event.getRawY()-downY) > maxClickAreaLen)){
					if(leftMouseDownDealy){
						leftMouseDownDealy = false;
						privateChannel.sendMouseEvent(1, 1, 0, 0, 0, 0, 0, 0);
						needLeftMouseUpEvent = true;
					}
				}
				// Every other move in the band sends the change since the previous move, truncated
				// to whole pixels.
				privateChannel.sendMouseEvent(1, 4, (int)(event.getRawX()-lastMoveX), (int)(event.getRawY()-lastMoveY), 0, 0, 0, 0);
				lastMoveX = event.getRawX();
				lastMoveY = event.getRawY();
				break;
			}
			case MotionEvent.ACTION_UP:{
				long upTimeMllis = SystemClock.uptimeMillis();
				// A release is sent if a press went out during the drag. Otherwise an up within
				// 200 ms and inside the tolerance, say at 150 ms and 4 px, sends a press and a
				// release as one click, unless the touch ended on the left zone.
				if(needLeftMouseUpEvent){
					privateChannel.sendMouseEvent(1, 2, 0, 0, 0, 0, 0, 0);
				}
				else if(upTimeMllis - downTtimeMillis < 200 
						&& Math.abs(event.getRawX()-downX) <= maxClickAreaLen
						&& Math.abs(event.getRawY()-downY) <= maxClickAreaLen
						&& !onMouseLeftButton)
				{
					privateChannel.sendMouseEvent(1, 1, 0, 0, 0, 0, 0, 0);
					privateChannel.sendMouseEvent(1, 2, 0, 0, 0, 0, 0, 0);
				}
				// Clears the per-gesture state so the next touch begins with no pending press.
				needLeftMouseUpEvent = false;
				leftMouseDownDealy = false;
				virtualmouseButton.setImageResource(R.drawable.mouse_normal);
				break;
			}
		}
		// Touchpad events still reach the views, so listeners such as the mouse button's onClick
		// also see them.
		try {
			rt = super.dispatchTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return rt;
	}
	/**
	 * Points the WHGlobal fields back at this screen each time it returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WHGlobal.currentActiveActivity = this;
		WHGlobal.lastActiveClass = WHRemoteControlAty.class;
	};
	
	/**
	 * Only re-registers the globals; the new intent itself is not read or stored.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		WHGlobal.lastActiveClass = WHRemoteControlAty.class;
		WHGlobal.currentActiveActivity = this;
	}
	/**
	 * Public wrapper around finish, reachable through myRemoteControlAty.
	 */
	public void MyFinish()
	{
		finish();
	}
	/**
	 * Gives the exit button focus and then toggles the soft keyboard, so a second tap hides a
	 * keyboard the first one showed; nothing happens when the input method manager reports
	 * inactive.
	 */
	public void OpenKeyboard()
	{
		exitBtn.setFocusable(true); 
		exitBtn.setFocusableInTouchMode(true);   
		exitBtn.requestFocus();  
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive())
		{
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Forwards the text and backspace count to the channel unchanged.
	 */
	public void PrivateChannelSendComposition(String composition, int backspace)
	{
		privateChannel.PrivateChannelSendComposition(composition, backspace);
	}
	/**
	 * Forwards the code and action as given, without the fixed 4 that onClick uses.
	 */
	public void PrivateChannelSendKeyEvent(int keyCode, int action)
	{
		privateChannel.sendKeyEvent(keyCode, action);
	}
}

/*
 * Shows one chat screen, either with a single friend or with a group represented by a virtual
 * user, and sends text messages that may contain emoticon codes. onCreate picks the peer from the
 * intent extras, loads stored history into peerUser.messageArray and marks each item as mine (1)
 * or the peer's (2). The list adapter renders that array, using owner type 0 for system notices.
 * Only one message is in flight at a time: sendMessage clears readyToSend and records the id in
 * myLastMsgSendInfo. MessageSendResponseNofity stores the message on acknowledgement, and
 * messageSendTimeoutNotify resends or posts a failure notice; both open the gate again.
 */
package com.telviza.messenger.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavan.android.R;
import com.telviza.android.RoundAngleImageView;
import com.telviza.messenger.IMFriend;
import com.telviza.messenger.IMMessageItem;
import com.telviza.messenger.database.MessengerDBAccess;
import com.telviza.messenger.database.MessengerSQLiteOpenHelper;
import com.telviza.messenger.net.MessageClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is also the item click and long-click listener for its own message list.
 */
public class FriendMessageActivity  extends Activity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	

	MyListViewAdapter myListAdapter=null;
    ListView myListView;
    Button sendMessageBtn=null;
    IMFriend peerUser=null;
    /**
     * Built in onCreate from the global login info; it is the sender of every outgoing message.
     */
    IMFriend me=null;
    /**
     * The single outgoing message awaiting acknowledgement; it is resent as-is on timeout and set
     * to null once it has been stored after acknowledgement.
     */
    IMMessageItem immiToBeSend=null;
    /**
     * Send gate: false from the moment a message is handed to myMessageClient until an
     * acknowledgement, or a timeout that does not resend, sets it true again; sendMessage refuses
     * with a toast while it is false.
     */
    boolean readyToSend;
    MessageClient myMessageClient=null;
	//选择要发送图片的按钮
	ImageView facesSelectImageView;
	EditText messageEditor;
	TextView userNameTextView;
	Button gotoUserMessageListBtn;
	/**
	 * Resend limit: a message goes out once and is resent at most this many times, so there are up
	 * to four sends in all, fewer if the 15-second window closes first.
	 */
	static final int MAX_RESEND_COUNT=3;
	//全局handler
	public Handler handler = new Handler();
	String longClickItemPath;
	LastMsgSendInfo myLastMsgSendInfo=new LastMsgSendInfo();
	/**
	 * Retry bookkeeping for the pending message; reset() zeroes all three fields after an
	 * acknowledgement, before each new send and when giving up.
	 */
	class LastMsgSendInfo
	{
		public int messageID;
		public int retryCount;
		/**
		 * Time of the latest send or resend in milliseconds, which is where the 15-second retry
		 * window is measured from.
		 */
		public long sendTime;
		public LastMsgSendInfo()
		{
			messageID=0;
			retryCount=0;
			sendTime=0;
		}
		public void reset()
		{
			messageID=0;
			retryCount=0;
			sendTime=0;
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        readyToSend=true;
        // Registers this screen so callbacks routed through MessengerGlobal reach it; onResume
        // repeats this after onPause clears it.
        MessengerGlobal.currentFriendMessageActivity=this;
        myMessageClient=new MessageClient();
        setContentView(R.layout.friend_message_list);
        myListView = (ListView) findViewById(R.id.messageListView);

        myListView.setBackgroundColor(0xFFCCCCCC);
        myListView.setOnItemClickListener(this);
        myListView.setOnItemLongClickListener(this);
        
        // A zero (transparent) cache color hint keeps the grey list background from being replaced
        // by a solid color while scrolling.
        myListView.setCacheColorHint(0);
        myListView.setAlwaysDrawnWithCacheEnabled(true);
        myListView.setDivider(null);
        messageEditor=(EditText) findViewById(R.id.messageEditor);

        
        facesSelectImageView=(ImageView) findViewById(R.id.faceSelectBtn);
        facesSelectImageView.setOnClickListener(new View.OnClickListener()
        {   
			@Override
			public void onClick(View v) 
			{
				createExpressionDialog();
			}
        });
        
        sendMessageBtn=(Button) findViewById(R.id.sendMessageBtn);
        sendMessageBtn.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View arg0)
			{
				sendMessage();
			}
        	
        });
        
    	userNameTextView=(TextView) findViewById(R.id.userNameTextView);
    	gotoUserMessageListBtn=(Button) findViewById(R.id.gotoUserMessageListBtn);
    	gotoUserMessageListBtn.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(FriendMessageActivity.this, FriendMessageListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		        startActivity(intent);
			}
        	
        });
    	// A userName extra selects a one-to-one chat. Without it the screen is a group chat whose
    	// peer is the group's virtual user, fetched with groupID passed as both arguments. A
    	// missing int extra defaults to 0.
    	int userID = getIntent().getIntExtra("userID", 0);
    	String userName = getIntent().getStringExtra("userName");
    	
    	if(userName!=null)
    	{
    	    int groupID=getIntent().getIntExtra("groupID", 0);
	    	peerUser=MessengerGlobal.GetUser(groupID, userID);
    	}
    	else
    	{
    	    int groupID=getIntent().getIntExtra("groupID", 0);
	    	peerUser=MessengerGlobal.GetGroupVirtualUser(groupID,groupID);
    	}
    	if(peerUser.isGroupVirtualUser())
    	userNameTextView.setText(peerUser.userName+"(群)");
    	else
    	userNameTextView.setText(peerUser.userName);
    	userNameTextView.setTextColor(Color.rgb(0, 0, 0));
    	userNameTextView.setTextSize(20);
    	
    	// groupID is copied from the peer, so the ownership test below requires a stored sender to
    	// match both my userID and the peer's group.
    	me=new IMFriend();
    	me.iconID=MessengerGlobal.headIconID;
    	me.userName=MessengerGlobal.userName;
    	me.groupID=peerUser.groupID;
    	//peerUser为群的时候，这个字段没有意义
    	me.userID=MessengerGlobal.userID;
    	
    	
    	gotoUserMessageListBtn.setTextColor(Color.rgb(0, 121, 255));
    	gotoUserMessageListBtn.setTextSize(20);
    	// Shows the total unread count, e.g. 3 unread messages give "消息(3)"; refreshMsgCount later
    	// rewrites the same text.
    	gotoUserMessageListBtn.setText(String.format("%s(%d)", "消息", MessengerGlobal.GetTotalUnreadMsgCount()));
    	Date currentDate=new Date(System.currentTimeMillis());
    	MessengerSQLiteOpenHelper database = new MessengerSQLiteOpenHelper(this);    		
    	// Reads the stored conversation for this pair from the database, passing the group flag so
    	// group history is selected, along with the current date and 100.
    	ArrayList<IMMessageItem> messageList = MessengerDBAccess.queryUserMessageList(database, 
    			MessengerGlobal.userID,
    			peerUser.groupID,
    			peerUser.userID, 
    			me.groupID,
    			me.userID,
    			peerUser.isGroupVirtualUser(), 
    			currentDate, 100);
    	
        // Cleared first so that reopening the chat does not append the history a second time.
        peerUser.messageArray.clear();
        
        
    	for(int i=0;i<messageList.size();i++)
    	{
    		IMMessageItem imi=messageList.get(i);
    		// Mine when both sender ids match me; the item is then re-pointed to the shared me and
    		// peerUser objects so the adapter uses their names and icons.
    		if(imi.fromUser.userID==me.userID&&imi.fromUser.groupID==me.groupID)
    		{
				imi.messageOwnerType=1;
				imi.fromUser=me;
				imi.toUser=peerUser;
    		}
    		else
    		{
    			imi.messageOwnerType=2;
				// The peer's sender is looked up again in MessengerGlobal; in a group this yields
				// each member's own name and icon.
				imi.fromUser=MessengerGlobal.GetUser(imi.fromUser.groupID,imi.fromUser.userID);
				imi.toUser=peerUser;
    		}
    		// Items whose sender lookup gives null are left out of the displayed array.
    		if(imi.fromUser!=null)
    		peerUser.messageArray.add(messageList.get(i));
    	}
        refreshListView();
        
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        MessengerGlobal.currentFriendMessageActivity=this;
    }
    @Override
    public void onPause() 
    {
        super.onPause();
        // While paused, callbacks routed through MessengerGlobal don't reach this screen; onResume routes them here again.
        MessengerGlobal.currentFriendMessageActivity=null;
    }

    /**
     * Called when the server acknowledges a send. It re-enables sending, stamps the pending
     * message with the server's date and stores it. Only immiToBeSend is stored, and only when
     * messageID matches it; code is not consulted.
     */
    public void MessageSendResponseNofity(int messageID,int code,Date serverMsgDate)
    {
        // Set before the id check, so any acknowledgement opens the send gate, even one for a
        // different message.
        readyToSend=true;
    	if(immiToBeSend!=null&&immiToBeSend.messageID==messageID)
    	{

    		// The server's date replaces the local send time before the message is written to the
    		// database.
    		immiToBeSend.messageDate=serverMsgDate;
			MessengerSQLiteOpenHelper databaseHelper=new MessengerSQLiteOpenHelper(FriendMessageActivity.this);
    		MessengerDBAccess
    		.insertMessage(MessengerGlobal.userID,immiToBeSend,databaseHelper);	
    		// Clearing the pending item and resetting the retry info ends tracking of this
    		// message; the posted refresh then redraws the list.
    		immiToBeSend=null;
    		myLastMsgSendInfo.reset();
    		refreshListView();
	    	
    	}
    }
	private void sendMessage()
	{
		if(readyToSend==false)
		{
			Toast.makeText(FriendMessageActivity.this, "消息发送中，请稍候在发送.", Toast.LENGTH_SHORT).show();
			return ;
		}
		// Only zero-length text is rejected; text made only of spaces is sent.
		if(messageEditor.getText().toString().length()==0)
		{
			Toast.makeText(FriendMessageActivity.this, "不能发送空消息", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The gate is closed before the network call, so a second tap during the send gets the
			// toast instead.
			readyToSend=false;
			immiToBeSend=new IMMessageItem();
			immiToBeSend.messageOwnerType=1;
			immiToBeSend.messageContent=messageEditor.getText().toString();
			immiToBeSend.messageType=0;
			immiToBeSend.messageDate=new Date(System.currentTimeMillis());
			immiToBeSend.groupMessage=peerUser.isGroupVirtualUser();
			immiToBeSend.fromUser=me;
			immiToBeSend.toUser=peerUser;
			//将要发送的消息指针送入发送线程
			myLastMsgSendInfo.reset();
			// The id is recorded so that messageSendTimeoutNotify can tell whether a timeout
			// refers to this message.
			myLastMsgSendInfo.messageID=immiToBeSend.messageID;
			myLastMsgSendInfo.sendTime=myLastMsgSendInfo.sendTime=System.currentTimeMillis();
			// The message is added locally before any reply, so it appears at once as my own
			// (owner type 1) with the local time.
			peerUser.appendMessage(immiToBeSend);
			myMessageClient.sendMessageToServer(peerUser.isGroupVirtualUser(),immiToBeSend,me.groupID,peerUser.groupID,peerUser.userID);
			// Clearing the editor also drops any emoticon spans; the sent content already holds
			// their text codes.
			messageEditor.setText(null);
		}
	};
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,final int position, long id) 
	{
		// Returning true marks long clicks as consumed.
		return true;
	}
	
	

	void loadMessageList()
	{
		refreshListView();
	}
	//刷新消息列表
	void refreshListView()
	{
		// Posting to handler runs the rebuild on the handler's thread; a Handler created without a
		// looper argument during construction is bound to the constructing thread's looper.
		handler.post(myRefreshListView);
	}
	/**
	 * Updates the peer's last-unread time, then builds a new adapter over the same
	 * peerUser.messageArray and sets it on the list.
	 */
	private Runnable myRefreshListView=new Runnable()
	{

		@Override
		public void run() 
		{
			peerUser.refreshLastUnreadTime();
			myListAdapter=new MyListViewAdapter( FriendMessageActivity.this,peerUser.messageArray);
	        myListView.setAdapter(myListAdapter);
		}
		
	};
	
	//表情的集合
    private int[] imageIds = new int[107];
	/**
	 * The emoticon dialog currently shown; the grid's click listener dismisses it after a pick.
	 */
	private Dialog builder;
	//以下是创建表情组
    private void createExpressionDialog(){
         builder = new Dialog(this);
         GridView gridView = createGridView();
         builder.setContentView(gridView);
         builder.setTitle("默认表情");
         builder.show();
         gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
              @Override
              public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                        long arg3) {
             // Grid positions run 0 to 34, so the modulo leaves them unchanged and picks that
             // cell's resource id.
             Drawable drawable = getResources().getDrawable(imageIds[arg2%imageIds.length]);
             drawable.setBounds(0, 0, 45, 45); 
             ImageSpan imageSpan = new ImageSpan(drawable); 
             
             String str;
             // Zero-padding makes every code six characters long, e.g. 7 gives "#@f007", 42 gives
             // "#@f042" and 106 gives "#@f106". That is why the span covers 0 to 6, showing the
             // icon while the text keeps the code.
             if(arg2<10) 
                  str="#@f00"+arg2; 
             else if(arg2<100) 
                  str="#@f0"+arg2; 
             else 
                  str="#@f"+arg2; 
            
            SpannableString spannableString = new SpannableString(str); 
            spannableString.setSpan(imageSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
            // The code is appended at the end of the existing text; getText().toString() later
            // sends the code, not the image.
            messageEditor.append(spannableString ); 
                   builder.dismiss();
              }
         });
    }
    private GridView createGridView(){
         //准备要添加的数据条目
         
         
         GridView view = new GridView(this);
         List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
         // Fills only slots 0 to 34 by reading the R.drawable field named f000 to f034 through
         // reflection and parsing its value as an int.
         for(int i=0;i<35;i++){
               try {
       	       //通过反射按名称取得表情图片的资源id
        	   if(i<10)
             	  imageIds[i]=Integer.parseInt(R.drawable.class.getDeclaredField("f00"+i).get
             	 		(null).toString()); 
        	   else if(i<100)
        		  imageIds[i]=Integer.parseInt(R.drawable.class.getDeclaredField("f0"+i).get
             	 		(null).toString());          
        	   else
        		  imageIds[i]=Integer.parseInt(R.drawable.class.getDeclaredField("f"+i).get
             	 		(null).toString());
        	  
          }catch (NumberFormatException e) {
       	         // A failed lookup only prints the trace; the slot keeps its previous value (0 at
       	         // first) and the cell is still added.
       	         e.printStackTrace();
       	  }catch (SecurityException e) { 
       	         e.printStackTrace(); 
       	  }catch (IllegalArgumentException e) { 
       	         e.printStackTrace(); 
       	  } catch (NoSuchFieldException e) { 
       	         e.printStackTrace(); 
       	  } catch (IllegalAccessException e) { 
       	         e.printStackTrace(); 
       	  } 
               Map<String, Object> item = new HashMap<String, Object>();
               item.put("image", imageIds[i]);
               items.add(item);
         }
         //准备用于定义列表项的组件的键和id
         String[] keys = new String[]{"image"};
         int[] ids = new int[]{R.id.image};
         /*初始化SimpleAdapter对象，并设置简单适配器的数据列表、
          *自定义列表项布局、定义列表项包含的key值、定义列表项包含的组件id*/
         SimpleAdapter simpleAdapter = new SimpleAdapter(this, items, R.layout.team_layout_single_expression_cell, keys, ids);
         view.setAdapter(simpleAdapter);
         // With 6 columns, the 35 cells form five full rows and a final row of five.
         view.setNumColumns(6);
         view.setBackgroundColor(Color.rgb(214, 211, 214));
         view.setHorizontalSpacing(1);
         view.setVerticalSpacing(1);
         view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
         view.setGravity(Gravity.CENTER);
         return view;
    }
	public void messageSendTimeoutNotify(int messageID)
	{
		// The gate opens first; only the resend branch below closes it again.
		readyToSend=true;
		IMMessageItem messageItem=null;
		// Finds the timed-out message by id in the displayed list; if no entry matches, nothing
		// else happens.
		for(int i=0;i<peerUser.messageArray.size();i++)
		{
			if(peerUser.messageArray.get(i).getMessageID()==messageID)
			{
				messageItem=peerUser.messageArray.get(i);
				break;
			}
		}
		if(messageItem!=null)
		{
			// Only the tracked pending message is resent; a timeout for any other id just leaves
			// the gate open.
			if(myLastMsgSendInfo.messageID==messageID)
			{
				// Example: sent at 0 s, timeout at 5 s: retryCount becomes 1 and sendTime becomes
				// 5 s. A timeout arriving 20 s after the latest send gives up even when retries
				// remain.
				if(myLastMsgSendInfo.retryCount<MAX_RESEND_COUNT&&System.currentTimeMillis()-myLastMsgSendInfo.sendTime<15*1000)
				{
					readyToSend=false;
					myLastMsgSendInfo.sendTime=System.currentTimeMillis();
					myLastMsgSendInfo.retryCount++;
					// Resends the pending immiToBeSend with the same routing arguments as
					// sendMessage.
					myMessageClient.sendMessageToServer(peerUser.isGroupVirtualUser(),immiToBeSend,me.groupID,peerUser.groupID,peerUser.userID);
				}
				else
				{
					myLastMsgSendInfo.reset();
					// Adds a system row (owner type 0) quoting the failed text, e.g.
					// "系统提示：以下消息发送失败!\r\n【hello】". This row exists only in memory and is not
					// stored in the database.
					IMMessageItem immi=new IMMessageItem();
					immi.messageOwnerType=0;
					immi.messageContent="系统提示：以下消息发送失败!"+"\r\n";
					if(messageItem!=null)
					{
						immi.messageContent+="【"+messageItem.messageContent+"】";
					}
					immi.messageType=0;
					immi.messageDate=new Date(System.currentTimeMillis());
					peerUser.messageArray.add(immi);
					refreshListView();
					readyToSend=true;
				}
			}
		}
	}
	//判断是否因为这个消息列表的消息而刷新
	public boolean messageFromThisFriend(boolean groupMessage,int groupID,int fromUserID)
	{
		// A group message matches when this screen shows that group; a private message needs a
		// non-group peer whose group and user ids both match.
		if(groupMessage)
		{
		    if(peerUser.isGroupVirtualUser()&&peerUser.groupID==groupID)
		    	return true;
		    else
		    	return false;
		}
		else
		{
		    if(!peerUser.isGroupVirtualUser()&&peerUser.groupID==groupID&&peerUser.userID==fromUserID)
		    	return true;
		    else
		    	return false;
		}
	}
	private Runnable myRefreshMsgCount=new Runnable()
	{
		@Override
		public void run() 
		{
	    	gotoUserMessageListBtn.setText(String.format("%s(%d)", "消息", MessengerGlobal.GetTotalUnreadMsgCount()));
		}
	};
	//刷新消息条数
	public void refreshMsgCount()
	{
		// Posted like refreshListView, so callers on any thread have the label updated on the
		// handler's thread.
		handler.post(myRefreshMsgCount);
	}
	/**
	 * Renders one row per message. Each row holds my layout, the friend's layout and the system
	 * layout, and shows only the one that fits the owner type.
	 */
	private class MyListViewAdapter extends BaseAdapter 
	{
		private ArrayList<IMMessageItem> messageList;
		private Context context;
		public MyListViewAdapter(Context c,ArrayList<IMMessageItem> myMessageList)
		{
			context=c;
			messageList=myMessageList;
		}
		@Override
		public int getCount() 
		{
			 // refreshListView always passes peerUser.messageArray, so this list and the one read
			 // in getView are the same list.
			 return messageList.size();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			IMMessageItem imi=peerUser.messageArray.get(position);
	        	ViewHolder viewHolder;
	        	// The first time a row is created, its child views are looked up once and cached
	        	// in a ViewHolder tag; recycled rows reuse that holder.
	        	if(convertView==null)
	        	{
	        		viewHolder=new ViewHolder();
	        		convertView= LayoutInflater.from(context).inflate(R.layout.friend_message_list_item, null);
	        		convertView.setTag(viewHolder);
	        		viewHolder.friendLayout=(LinearLayout) convertView.findViewById(R.id.layoutFriendMessage);
	        		viewHolder.myLayout=(LinearLayout) convertView.findViewById(R.id.layoutMyMessage);
	        		viewHolder.friendHeadImage=(RoundAngleImageView) convertView.findViewById(R.id.friendHeadImage);
	        		viewHolder.friendName=(TextView) convertView.findViewById(R.id.friendName);
	        		viewHolder.friendMessageTime=(TextView) convertView.findViewById(R.id.friendMessageTime);
	        		viewHolder.friendMessage=(TextView) convertView.findViewById(R.id.friendMessage);
	        		viewHolder.friendName.setBackgroundResource(R.drawable.round_text_view);
	        		
	        		viewHolder.myHeadImage=(RoundAngleImageView) convertView.findViewById(R.id.myHeadImage);
	        		viewHolder.myMessageTime=(TextView) convertView.findViewById(R.id.myMessageTime);
	        		viewHolder.myMessage=(TextView) convertView.findViewById(R.id.myMessage);
	        		viewHolder.systemLayout=(LinearLayout) convertView.findViewById(R.id.layoutSystemMessage);
	        		viewHolder.systemMessage=(TextView) convertView.findViewById(R.id.systemMessage);
	        	}
	        	else
	        	{
	        		viewHolder=(ViewHolder) convertView.getTag();
	        	}
	        	// Each branch sets all three layout visibilities, so a recycled row never keeps
	        	// the layout of the message it showed before.
	        	if(imi.messageOwnerType==1) 
	        	{//我
	        		viewHolder.systemLayout.setVisibility(View.GONE);
	        		viewHolder.friendLayout.setVisibility(View.GONE);
	        		viewHolder.myLayout.setVisibility(View.VISIBLE);
	        		SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);         
	        		String    dateStr    =    formatter.format(imi.messageDate);   
	        		viewHolder.myMessageTime.setText(dateStr);
	        		viewHolder.myHeadImage.setImageResource(R.drawable.usericon);
	        		// The default icon is set first and replaced only when toHeadResID gives a
	        		// non-zero id.
	        		int resId=MessengerUtil.toHeadResID(me.iconID);
					if(resId!=0)
					{
						viewHolder.myHeadImage.setImageResource(resId);
					}
	        	}
	        	else if(imi.messageOwnerType==2)
	        	{//朋友
	        		viewHolder.systemLayout.setVisibility(View.GONE);
	        		viewHolder.myLayout.setVisibility(View.GONE);
	        		viewHolder.friendLayout.setVisibility(View.VISIBLE);
					// In a one-to-one chat the peer's name is shown; in a group the name comes
					// from each message's sender.
					if(peerUser.isGroupVirtualUser()==false)
					{
						viewHolder.friendName.setText(peerUser.userName);
					}
					else
					{
		        		viewHolder.friendName.setText(imi.fromUser.userName);
					}
					SimpleDateFormat formatter=new SimpleDateFormat("MM-dd HH:mm");
					String dateStr=formatter.format(imi.messageDate);
					viewHolder.friendMessageTime.setText(dateStr);
					viewHolder.friendHeadImage.setImageResource(R.drawable.usericon);
					// Any exception while resolving the icon is swallowed, and the default icon
					// stays.
					try
					{
						int resId=0;
						if(peerUser.isGroupVirtualUser()==false)
						{
							resId=MessengerUtil.toHeadResID(peerUser.iconID);
						}
						else
						{
							resId=MessengerUtil.toHeadResID(imi.fromUser.iconID);
						}
						if(resId!=0)
						{
							viewHolder.friendHeadImage.setImageResource(resId);
						}
					}catch(Exception ex)
					{
					}

	        	}
	        	else if(imi.messageOwnerType==0) 
	        	{//系统
	        		viewHolder.systemLayout.setVisibility(View.VISIBLE);
	        		viewHolder.myLayout.setVisibility(View.GONE);
	        		viewHolder.friendLayout.setVisibility(View.GONE);
	        		viewHolder.systemMessage.setText(imi.messageContent);
	        	}
	        	if(imi.messageType==0)
	        	{//普通文字消息
	        		
	        		String str=imi.messageContent;
	        		// Matches the codes "#@f000" to "#@f099" and "#@f100" to "#@f107", which
	        		// ExpressionUtil turns into images.
	        		String zhengze = "#@f0[0-9]{2}|#@f10[0-7]";
	        		SpannableString spannableString;
					try {
						spannableString = ExpressionUtil.getExpressionString(context, str, zhengze);
						// Owner type 1 fills myMessage; types 2 and 0 both fill friendMessage,
						// which a system row keeps hidden.
						if(imi.messageOwnerType==1)
							viewHolder.myMessage.setText(spannableString);
						else
					    	viewHolder.friendMessage.setText(spannableString);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
	        		
	        	}
	        	else if(imi.messageType==1)
	        	{//图象消息
	        		if(imi.messageOwnerType==1)
	        		{
	        		
	        		}
	        		else if(imi.messageOwnerType==2)
	        		{
	        		
	        		}
	        	}
	        	else if(imi.messageType==2)
	        	{//声音
	        		if(imi.messageOwnerType==1)
	        		{
	        		
	        		}
	        		else if(imi.messageOwnerType==2)
	        		{
	        		
	        		}
	        	}
	        	return convertView;
		}  
	}
	
	/**
	 * Holds one row's child views so that getView does not call findViewById again for recycled
	 * rows.
	 */
	static class ViewHolder
	{
	    LinearLayout friendLayout;
		LinearLayout myLayout;
		RoundAngleImageView friendHeadImage;
		TextView friendName;
		TextView friendMessage;
		TextView friendMessageTime;
		RoundAngleImageView myHeadImage;
		TextView myName;
		TextView myMessage;
		TextView myMessageTime;
		LinearLayout systemLayout;
		TextView systemMessage;
	}
    
}

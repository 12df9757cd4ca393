/*
 * Shows the contact list and starts the messaging connection if none exists yet. onCreate
 * registers the activity in MessengerGlobal and wires the list and button listeners. With no
 * shared MessageServer, it builds, starts and logs one in with keep-alive. Otherwise it logs in,
 * requests group data, or requests friend lists for sparse groups, depending on what is already
 * loaded. Tapping a contact opens FriendMessageActivity for that person or group. The list is
 * rebuilt by a Handler-posted Runnable that wraps the global groupList in a fresh adapter.
 */
package com.telviza.messenger.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.melvavan.android.R;
import com.telviza.android.WHExplorerAty;
import com.telviza.messenger.IMFriend;
import com.telviza.messenger.IMGroup;
import com.telviza.messenger.net.MessageClient;
import com.telviza.messenger.net.MessageServer;

public class FriendListActivity extends Activity implements AdapterView.OnItemClickListener,  AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener{
	
	String longClickItemPath;

	ExpandableListView myListView;
    ContacterListViewAdapter myListAdapter = null;
    
    ImageButton gotoResExplorerBtn = null;
    ImageButton gotoMessagePanelBtn = null;
    
    public Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.friendlist);
        
        // Stored globally so code outside this activity can reach the instance.
        MessengerGlobal.currentFriendListActivity = this;
        
        myListView = (ExpandableListView)findViewById(R.id.friendListView);
        myListView.setBackgroundColor( Color.LTGRAY);
        myListView.setOnItemClickListener( this);
        myListView.setOnItemLongClickListener( this);
        myListView.setCacheColorHint( 0);
        myListView.setAlwaysDrawnWithCacheEnabled( true);
        myListView.setOnChildClickListener( this);
        
        gotoResExplorerBtn = (ImageButton) findViewById( R.id.gotoResExplorerBtn);
        gotoResExplorerBtn.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
        		Intent askI = new Intent(FriendListActivity.this,  WHExplorerAty.class);
        		askI.addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        		startActivity( askI);
            }
        });
        
        gotoMessagePanelBtn = (ImageButton) findViewById(R.id.gotoMessagePanelBtn);
        gotoMessagePanelBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
        		Intent askI = new Intent(FriendListActivity.this,  FriendMessageListActivity.class);
        		askI.addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        		startActivity( askI);
            }
        });

        // First launch. This branch does not call refreshListView, so myListAdapter stays null and
        // the list empty until refreshListView runs.
        if(MessengerGlobal.messageServer == null)
        {
    		MessengerGlobal.messageServer = new MessageServer();
    		MessengerGlobal.messageServer.ini();
    		MessengerGlobal.messageServer.start();
    		
    		//self login
    		MessageClient mcLoginposer = new MessageClient();
    		mcLoginposer.login(FriendListActivity.this, "1", "1");
    		
    		//start the keep alive 
    		MessengerGlobal.messageServer.StartKeepAlive();
        }
        else
        {
    		// Checks run in order of what is missing: no user session, then no group list, then
    		// groups with at most one member, for which friend details are requested by group ID.
    		if(MessengerGlobal.userID == 0)
    		{//self login
        		MessageClient mcLoginposer = new MessageClient();
        		mcLoginposer.login(FriendListActivity.this, "1", "1");
    		}
    		else if(MessengerGlobal.isUserGroupLoaded() == false){
    			MessengerGlobal.messageServer.GetFriendGroupListDetail(0, 0);
    		}else{
    			for(int i = 0; i < MessengerGlobal.groupList.size(); ++i ){
    				IMGroup groupItem = MessengerGlobal.groupList.get(i);
    				if(groupItem.friendArray.size() <= 1 )
    					MessengerGlobal.messageServer.GetFriendListDetail( 0, groupItem.groupID);
    			}
    		}
        	// Shows whatever groupList holds now; data requested just above appears only when
        	// refreshListView runs again.
        	refreshListView();
        }
    }
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	
	}


	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

		return true;
	}
	
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		IMFriend item = myListAdapter.getChild(groupPosition, childPosition);

		Intent intent = new Intent(this, FriendMessageActivity.class);
		// Group-type entries carry the group's ID in userID, so it is sent as groupID and no
		// userID extra is added.
		if(item.isGroupVirtualUser()) {
			intent.putExtra("groupID", item.userID);
			intent.putExtra("groupName",item.userName);
		}
		else{
			intent.putExtra("groupID", item.groupID);
			intent.putExtra("userID", item.userID);
			intent.putExtra("userName",item.userName);
		}
		intent.addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);

		return true;
	}
	
    public void refreshListView()
    {
    	// Posting lets callers on any thread request a refresh. The Handler was created with the
    	// activity, so the Runnable runs on that thread's looper.
    	handler.post(myRefreshListView);
    }
    
    private Runnable myRefreshListView = new Runnable() {
       public void run() {
	       // Builds a new adapter over the same global list each time instead of notifying the old
	       // one, so every row is rebound.
	       myListAdapter = new ContacterListViewAdapter(FriendListActivity.this, MessengerGlobal.groupList);
	       myListView.setAdapter(myListAdapter);
       }
    };
  
 
}

package com.telviza.messenger.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telviza.messenger.IMFriend;
import com.telviza.messenger.IMGroup;

import java.util.ArrayList;

/** The conversations: each user or group with messages, its last message and how many are unread. */
public class FriendMessageListActivity extends Activity implements AdapterView.OnItemClickListener {
	private final Handler handler = new Handler();
	private final ArrayList<IMFriend> peers = new ArrayList<IMFriend>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		MessengerGlobal.currentFriendMessageListActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setLastMessageInfo(); // each time it comes to the front
	}

	@Override
	protected void onDestroy() {
		if (MessengerGlobal.currentFriendMessageListActivity == this)
			MessengerGlobal.currentFriendMessageListActivity = null;
		super.onDestroy();
	}

	/** Refreshes the list on the main thread. */
	public void setLastMessageInfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				peers.clear();
				adapter.clear();
				synchronized (MessengerGlobal.class) {
					for (IMGroup g : MessengerGlobal.groupList) {
						for (IMFriend f : g.friendArray) {
							if (f.getLastMessage().isEmpty())
								continue;
							peers.add(f);
							adapter.add(f.userName + " (" + f.getUnreadMessageCount() + ") " + f.getlastMesageDateStr()
									+ "\n" + f.getLastMessage());
						}
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IMFriend f = peers.get(position);
		Intent intent = new Intent(this, FriendMessageActivity.class);
		intent.putExtra("groupID", f.groupID);
		if (f.isGroupVirtualUser()) {
			intent.putExtra("groupName", f.userName);
		} else {
			intent.putExtra("userID", f.userID);
			intent.putExtra("userName", f.userName);
		}
		startActivity(intent);
	}
}

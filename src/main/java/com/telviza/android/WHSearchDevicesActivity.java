/*
 * Runs a repeating network scan for devices and lists the replies in a grid until the user picks
 * one or leaves. onCreate builds the views and adapter, then schedules
 * queryDeviceInfoFromServerRunnable, which calls ScanQueryServer every QUERY_TIME ms while stopFlg
 * is false. Replies are handed to scanServerResponseNotify, which drops repeats, appends to
 * deviceItemList and posts a redraw to handler. Tapping an item or destroying the activity sets
 * stopFlg, so the next scheduled tick ends the loop.
 */
package com.telviza.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.softhub.WHPrivateChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Shows devices found by a repeating scan, at most 15, and on tap hands the chosen name and IP to
 * TelvizaAty.gTelvizaAty.
 */
public class WHSearchDevicesActivity extends Activity implements android.widget.AdapterView.OnItemClickListener{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance's teardown leaves a newer one's reference in place.
	 */
	public static WHSearchDevicesActivity myWHSearchDevicesActivity=null;
	public class DeviceItem{
		public String serverName;
		public String serverIP;
	}
	public ArrayList<DeviceItem> deviceItemList;
	WHSearchDevicesView search_device_view;
	Hashtable<String ,DeviceItem> serverMap=new Hashtable<String,DeviceItem>();
	boolean stopFlg=false;
	WHPrivateChannel privateChannel=null;
	GridView deviceGridView=null;
	TextView scanMessageTextView=null;


	GridItemAdapter ia=null;
	public Handler handler=new Handler();
	static final long QUERY_TIME=2000;
	Runnable queryDeviceInfoFromServerRunnable=new Runnable(){
		@Override
		public void run() {
			try{
				if(stopFlg==false){
					privateChannel.ScanQueryServer(0);
					// Re-posts itself every 2000 ms until stopFlg is set, also after
					// ScanQueryServer throws.
					handler.postDelayed(this,QUERY_TIME);
				}
			}catch(Exception e){
				if(stopFlg==false) handler.postDelayed(this,QUERY_TIME);
				
			}
		}};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myWHSearchDevicesActivity=this;
		privateChannel=new WHPrivateChannel();

		setContentView(R.layout.devicesearch);
		search_device_view= (WHSearchDevicesView)findViewById(R.id.search_device_view);
		search_device_view.setWillNotDraw(false);
		search_device_view.setSearching(true);

		deviceGridView= (GridView)findViewById(R.id.devicegridview);
		deviceGridView.setOnItemClickListener(this);
		
		deviceItemList=new ArrayList<DeviceItem>();

		scanMessageTextView=(TextView)findViewById(R.id.scanMessageTextView);
		scanMessageTextView.setText("正在搜索云宝设备，按返回键终止！");
		ia= new GridItemAdapter(this);
		deviceGridView.setAdapter(ia);		
		// The first query goes out QUERY_TIME ms after creation, not at once.
		handler.postDelayed(queryDeviceInfoFromServerRunnable, QUERY_TIME);
	}

	public void scanServerResponseNotify(int requestID,byte[] ip,byte[] serverName){
		String ipStr;
		String serverNameStr = null;
		ipStr = String.format("%d.%d.%d.%d",ip[3]&0xFF,ip[2]&0xFF,ip[1]&0xFF,ip[0]&0xFF);
		try {
			// Names arrive as UTF-16LE. If that charset is unavailable the name stays null, the
			// repeat check is skipped and the key starts with "null".
			serverNameStr=new String(serverName,"UTF-16LE");
			if(serverMap.get(serverNameStr+ipStr)!=null) return;
		} catch (UnsupportedEncodingException e) {
			
		}
		// Caps the list at 15 entries; replies beyond that return before being recorded in
		// serverMap.
		if(deviceItemList.size()>14) return;
		DeviceItem dItem=new DeviceItem();
		serverMap.put(serverNameStr+ipStr,dItem);
		dItem.serverIP=ipStr;
		dItem.serverName=serverNameStr;
		deviceItemList.add(dItem);
		refreshListView();

		return;
	}
    void refreshListView(){
    	// Posts the redraw rather than running it, so view updates happen on the thread the
    	// handler was created on, whatever thread delivered the reply.
    	handler.post(myRefreshListView);
   }
    private Runnable myRefreshListView=new Runnable(){
            @Override
            public void run() {
            	// The status text changes only once a device is listed; until then the searching
            	// message set in onCreate stays.
            	if(deviceItemList.size()>0){
    				String msg=String.format("%s%d%s","发现",deviceItemList.size(),"个设备,点击设备图标登录！");
    				scanMessageTextView.setText(msg); 
            	}
	    		deviceGridView.setAdapter(ia);  
	    		ia.notifyDataSetChanged();
            }
       };
    
	private class GridItemAdapter extends BaseAdapter
	{
		private Context context;
		public GridItemAdapter(Context c)
		{
			this.context = c;
		}
		@Override
		public int getCount() {
			return deviceItemList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(context);
			// Inflates a fresh item view on every call and ignores convertView, so each cell shows
			// the current deviceItemList entry.
			View itemBtnLayout = li.inflate(R.layout.searchdeviceitem, null);
			TextView serverName = (TextView) itemBtnLayout.findViewById(R.id.deviceName);
			TextView serverIP = (TextView) itemBtnLayout.findViewById(R.id.deviceIP);
			DeviceItem dItem=deviceItemList.get(position);
			serverName.setText(dItem.serverName);
			serverName.setTextColor(Color.rgb(255, 255,255));
			serverName.setTextSize(10);
			serverName.getBackground().setAlpha(100);//0~255透明度值	 			
			serverIP.setText(dItem.serverIP);
			serverIP.setTextColor(Color.rgb(255, 255,255));
			serverIP.setTextSize(10);
			serverName.getBackground().setAlpha(100);//0~255透明度值	 			
	
			return itemBtnLayout;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Stops the scan loop before handing off, so no further query is scheduled once a device
		// is chosen.
		stopFlg=true;
		DeviceItem di=deviceItemList.get(position);
		TelvizaAty.gTelvizaAty.setServerInfo(di.serverName,di.serverIP);
		finish();
	}
	@Override
	protected void onDestroy() {
		stopFlg=true;
		if(myWHSearchDevicesActivity==this) myWHSearchDevicesActivity=null;
		super.onDestroy();
	}
}

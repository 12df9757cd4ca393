package com.telviza.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.melvavan.android.WHApplication;
import com.telviza.messenger.android.MessengerGlobal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The logon screen, where the app starts: server, user name and password, the settings, the search for
 * servers, the logon history. Logging on opens the screen of the logon type the settings hold: the explorer,
 * or the cloud desktop (the app list, the explorer and the local desktop, which shows).
 */
public class TelvizaAty extends Activity {
	public static TelvizaAty gTelvizaAty = null;
	static final String HISTORY_PREFS = "SofthubHistory";
	static final String HISTORY_KEY = "SofthubHistoryIndex";
	static final int MAX_HISTORY = 10;

	/** The storage description of the last logon, for the explorer of the cloud desktop. */
	public String storageXMLStr = null;

	EditText textServer;
	EditText textUserName;
	EditText textPassword;
	TextView logonError;
	private View content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gTelvizaAty = this;
		WHGlobal.reset();
		WHGlobal.broadcastAddress = getSharedPreferences("WHClient", MODE_PRIVATE).getString("broadcastAddress",
				"255.255.255.255");
		setContentView(R.layout.main);
		content = findViewById(R.id.addressLayout).getRootView();
		textServer = (EditText) findViewById(R.id.textServer);
		textUserName = (EditText) findViewById(R.id.textUserName);
		textPassword = (EditText) findViewById(R.id.textPassword);
		logonError = (TextView) findViewById(R.id.logonError);

		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		textServer.setText(sp.getString("Logon_Config_server", ""));
		textUserName.setText(sp.getString("Logon_Config_userName", ""));
		textPassword.setText(sp.getString("Logon_Config_password", ""));

		findViewById(R.id.logonButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logon();
			}
		});
		findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(TelvizaAty.this, WHSettingAty.class));
			}
		});
		findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(TelvizaAty.this, WHSearchDevicesActivity.class));
			}
		});
		findViewById(R.id.serverNameLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHistory();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		WHGlobal.currentActiveActivity = this;
		ShowMe(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.winfoxmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.aboutme)
			startActivity(new Intent(this, WHAboutAty.class));
		else if (id == R.id.settings)
			startActivity(new Intent(this, WHSettingAty.class));
		else if (id == R.id.clear)
			saveHistory(new ArrayList<WHLogonHistoryItem>());
		else if (id == R.id.exitme)
			finish();
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Checks the fields, fills WHGlobal from them and the settings, remembers the server and user, and opens the
	 * cloud desktop (logon type 1) or the explorer (0).
	 */
	void logon() {
		String server = textServer.getText().toString().trim();
		String user = textUserName.getText().toString().trim();
		String password = textPassword.getText().toString();
		int empty = server.isEmpty() ? R.string.logonErrorMsgEmptyServerName
				: user.isEmpty() ? R.string.logonErrorMsgEmptyUserName
				: password.isEmpty() ? R.string.logonErrorMsgEmptyPassword : 0;
		if (empty != 0) {
			logonError.setText(empty);
			return;
		}
		logonError.setText("");

		WHGlobal.reset();
		WHGlobal.serverName = server;
		WHGlobal.serverIPStr = server; // the server's web addresses; the desktop session puts its resolved address here
		MessengerGlobal.messageServerName = server;
		WHGlobal.userLogonName = user;
		WHGlobal.userName = user;
		WHGlobal.userLogonNameByteData = user.getBytes(StandardCharsets.UTF_16LE);
		MessengerGlobal.userIDByteData = WHGlobal.userLogonNameByteData;
		WHGlobal.password = password;
		WHGlobal.serverWinDomainName = "";

		SharedPreferences settings = getSharedPreferences("WHApplication", MODE_PRIVATE);
		try {
			WHGlobal.webPort = Integer.parseInt(settings.getString("webPort", "6068"));
		} catch (NumberFormatException e) {
			WHGlobal.webPort = 6068;
		}
		WHGlobal.imeMode = settings.getInt("ServerIME", 0) == 1 ? WHGlobal.IME_MODE_SERVER : WHGlobal.IME_MODE_LOCAL;
		WHGlobal.audioEnable = settings.getBoolean("Audio", false);
		WHGlobal.logonType = settings.getInt("logonType", WHGlobal.DEFAULT_LOGON_TYPE);
		WHGlobal.keepPassword = settings.getBoolean("Logon_Config_savePassword", true);
		// the resource settings, as WHResSettingsAty saved them
		SharedPreferences upload = getSharedPreferences("UploadImageSettings", MODE_PRIVATE);
		WHGlobal.autoTakePhotoPeriod = upload.getInt("autoTakePhotoPeriod", WHGlobal.autoTakePhotoPeriod);
		WHGlobal.autoAudioRecordPeriod = upload.getInt("autoAudioPeriod", WHGlobal.autoAudioRecordPeriod);
		WHGlobal.uploadImageCompressType = upload.getInt("ImageCompressType", WHGlobal.uploadImageCompressType);
		WHGlobal.uploadImageSizeWidth = upload.getInt("ImageCompressWidth", WHGlobal.uploadImageSizeWidth);
		WHGlobal.uploadImageSizeHeight = upload.getInt("ImageCompressHeight", WHGlobal.uploadImageSizeHeight);
		WHGlobal.imageCompressQuality = upload.getInt("ImageCompressQuality", WHGlobal.imageCompressQuality);
		WHGlobal.videoQuality = upload.getInt("videoQuality", WHGlobal.videoQuality);
		WHGlobal.useSystemAudioRecorder = upload.getBoolean("useSystemAudioRecorder", WHGlobal.useSystemAudioRecorder);
		WHGlobal.audioRecorderRoot = upload.getString("audioRecorderRoot", WHGlobal.audioRecorderRoot);
		WHGlobal.showIssueWhenBrowingImage = upload.getBoolean("showIssueWhenBrowingImageCheckValue", WHGlobal.showIssueWhenBrowingImage);
		WHGlobal.useSystemPhotoLibView = upload.getBoolean("useSystemPhotoLibViewCheckValue", WHGlobal.useSystemPhotoLibView);
		WHGlobal.pauseWhenShaking = upload.getBoolean("pauseWhenShaking", WHGlobal.pauseWhenShaking);
		if (upload.contains("openVirtualAppCheck"))
			WHGlobal.imgageUploadCompletedActionType = upload.getBoolean("openVirtualAppCheck", false) ? 2 : 1;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WHGlobal.localDesktopWidth = dm.widthPixels;
		WHGlobal.localDesktopHeight = dm.heightPixels;
		Resolution[] resolutions = Resolution.values();
		int r = settings.getInt("resolution", 0);
		Resolution resolution = r >= 0 && r < resolutions.length ? resolutions[r] : Resolution.RAutoFit;
		if (resolution == Resolution.RAutoFit) {
			WHGlobal.remoteDesktopWidth = dm.widthPixels;
			WHGlobal.remoteDesktopHeight = dm.heightPixels;
		} else {
			String[] size = resolution.nameString().substring(1).split("X");
			WHGlobal.remoteDesktopWidth = Integer.parseInt(size[0]);
			WHGlobal.remoteDesktopHeight = Integer.parseInt(size[1]);
		}

		saveParams();
		WHApplication.myApplication.CreateToolbar();
		WHApplication.myApplication.CreateSmbMgr();
		// the cloud desktop: the app list, which opens the explorer, which opens the local desktop on top
		Class<?> screen = WHGlobal.logonType == WHGlobal.LOGON_TYPE_DESKTOP ? WHAppListAty.class : WHExplorerAty.class;
		startActivity(new Intent(this, screen));
	}

	/** Remembers the server and the user (and the password when it is to be kept), and adds them to the history. */
	public void saveParams() {
		String server = textServer.getText().toString().trim();
		String user = textUserName.getText().toString().trim();
		SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
		ed.putString("Logon_Config_server", server);
		ed.putString("Logon_Config_userName", user);
		ed.putString("Logon_Config_password", WHGlobal.keepPassword ? textPassword.getText().toString() : "");
		ed.commit();

		ArrayList<WHLogonHistoryItem> history = loadHistory();
		for (int i = history.size() - 1; i >= 0; i--)
			if (history.get(i).toString().equalsIgnoreCase(server + "@" + user))
				history.remove(i);
		WHLogonHistoryItem item = new WHLogonHistoryItem();
		item.server = server;
		item.logonName = user;
		history.add(0, item);
		while (history.size() > MAX_HISTORY)
			history.remove(history.size() - 1);
		saveHistory(history);
	}

	/** The history, in the form WHResSettingsAty reads: "server=..|userName=..#...". */
	ArrayList<WHLogonHistoryItem> loadHistory() {
		ArrayList<WHLogonHistoryItem> items = new ArrayList<WHLogonHistoryItem>();
		String index = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).getString(HISTORY_KEY, "");
		for (String entry : index.split("#")) {
			String server = null, user = null;
			for (String field : entry.split("\\|")) {
				String[] kv = field.split("=", 2);
				if (kv.length == 2 && kv[0].equals("server"))
					server = kv[1];
				else if (kv.length == 2 && kv[0].equals("userName"))
					user = kv[1];
			}
			if (server != null && user != null) {
				WHLogonHistoryItem item = new WHLogonHistoryItem();
				item.server = server;
				item.logonName = user;
				items.add(item);
			}
		}
		return items;
	}

	void saveHistory(ArrayList<WHLogonHistoryItem> items) {
		StringBuilder index = new StringBuilder();
		for (WHLogonHistoryItem item : items) {
			if (index.length() > 0)
				index.append('#');
			index.append("server=").append(item.server).append("|userName=").append(item.logonName);
		}
		getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).edit().putString(HISTORY_KEY, index.toString()).commit();
	}

	/** The history to pick from: a tap fills the fields, the delete image drops the entry. */
	void showHistory() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.historyrecords);
		final ArrayList<WHLogonHistoryItem> items = loadHistory();
		final GridView grid = (GridView) dialog.findViewById(R.id.hitoryGridView);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(TelvizaAty.this).inflate(R.layout.historyitem, parent, false);
				final WHLogonHistoryItem item = items.get(position);
				TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
				title.setText(item.toString());
				title.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setUserInfo(item);
						dialog.dismiss();
					}
				});
				MyHistoryItemDeleleteImageView delete = (MyHistoryItemDeleleteImageView) convertView
						.findViewById(R.id.deleteItemImage);
				delete.hitem = item;
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						items.remove(((MyHistoryItemDeleleteImageView) v).hitem);
						saveHistory(items);
						((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
					}
				});
				return convertView;
			}
		});
		dialog.findViewById(R.id.cancelSelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows an error, from any thread. An empty one leaves the error shown: when a session ends on an error, its
	 * connection thread reports the end after it. The next logon clears it.
	 */
	public void SetErrorMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (msg != null && !msg.trim().isEmpty())
					logonError.setText(msg);
			}
		});
	}

	/** Shows or hides the logon form, from any thread. */
	public void ShowMe(final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				content.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	/** A server chosen in the search: its address goes into the server field. */
	public void setServerInfo(final String serverName, final String serverIP) {
		runOnUiThread(new Runnable() {
			public void run() {
				textServer.setText(serverIP);
			}
		});
	}

	/** A server found by name: its address (four bytes, the last first) goes into the server field. */
	public void queryServerIPResponseNotify(int requestID, byte[] ip) {
		setServerInfo(null, String.format("%d.%d.%d.%d", ip[3] & 0xFF, ip[2] & 0xFF, ip[1] & 0xFF, ip[0] & 0xFF));
	}

	/** A history entry chosen: its server and user go into the fields. */
	public void setUserInfo(final WHLogonHistoryItem item) {
		runOnUiThread(new Runnable() {
			public void run() {
				textServer.setText(item.server);
				textUserName.setText(item.logonName);
				textPassword.setText(item.password == null ? "" : item.password);
			}
		});
	}
}

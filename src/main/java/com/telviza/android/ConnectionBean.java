/*
 * Connection record persisted to the CONNECTION_BEAN table. The constructor fills defaults (id 0,
 * port 5003, matrix scaling, touch-zoom input), save inserts or updates depending on the id, and
 * compareTo orders records by nickname, then address, then port.
 */
package com.telviza.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.alnotro.android.dbimpl.NewInstance;

class ConnectionBean extends AbstractConnectionBean implements Comparable<ConnectionBean> {
	ConnectionBean() {
		set_Id(0);
		setAddress("");
		setPassword("");
		setKeepPassword(true);
		setNickname("");
		setPort(5003);
		setHideStatusBar(false);
		setScaleMode(ImageView.ScaleType.MATRIX);
		setInputMode("TOUCH_ZOOM_MODE");
		setRepeaterId("");
		setMetaListId(1);
		setResolution(0);
	}
	
	/**
	 * Follow-pan is fixed on, and the setter below discards its value.
	 */
	public boolean getFollowPan() {
		return true;
	}

	void setFollowPan(boolean value) { }

	boolean isNew() {
		return get_Id() == 0;
	}
	
	void save(SQLiteDatabase db) {
		ContentValues values = Gen_getValues();
		// Dropping _ID lets insert assign the key and keeps update from rewriting it.
		values.remove("_ID");
		if (!getKeepPassword())
			values.put("PASSWORD", "");
		// Id 0 means the record was never saved, and the row id returned by insert becomes the
		// bean's id.
		if (isNew())
			set_Id(db.insert("CONNECTION_BEAN", null, values));
		else
			db.update("CONNECTION_BEAN", values, "_ID = ?", 
					new String[] { Long.toString(get_Id() ) });
	}

	static final NewInstance<ConnectionBean> newInstance = new NewInstance<ConnectionBean>() {

		@Override
		public ConnectionBean get() {
			return new ConnectionBean();
		}
		
	};

	ImageView.ScaleType getScaleMode() {
		// valueOf throws IllegalArgumentException if the stored string is not a ScaleType name.
		return ImageView.ScaleType.valueOf(getScaleModeAsString());
	}
	
	void setScaleMode(ImageView.ScaleType value) {
		setScaleModeAsString(value.toString());
	}

	@Override
	public String toString() {
		return isNew() ? "New" : getNickname()+":"+getAddress()+":"+getPort();
	}

	@Override
	
	public int compareTo(ConnectionBean another) {
		int result=getNickname().compareTo(another.getNickname());
		if (result==0)
		{
			result=getAddress().compareTo(another.getAddress());
			if (result==0)
				result=getPort()-another.getPort();
		}
		return result;
	}
	
}

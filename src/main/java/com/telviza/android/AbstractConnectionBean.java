package com.telviza.android;

import android.content.ContentValues;

/** A saved connection: one row of the table CONNECTION_BEAN, with its columns as ContentValues. */
abstract class AbstractConnectionBean {
	private long m_Id;
	private String mNickname;
	private String mAddress;
	private int mPort;
	private String mPassword;
	private boolean mKeepPassword;
	private String mScaleModeAsString;
	private boolean mHideStatusBar;
	private String mInputMode;
	private String mRepeaterId;
	private int mMetaListId;
	private int mResolution;

	long get_Id() {
		return m_Id;
	}

	void set_Id(long value) {
		m_Id = value;
	}

	String getNickname() {
		return mNickname;
	}

	void setNickname(String value) {
		mNickname = value;
	}

	String getAddress() {
		return mAddress;
	}

	void setAddress(String value) {
		mAddress = value;
	}

	int getPort() {
		return mPort;
	}

	void setPort(int value) {
		mPort = value;
	}

	void setPassword(String value) {
		mPassword = value;
	}

	boolean getKeepPassword() {
		return mKeepPassword;
	}

	void setKeepPassword(boolean value) {
		mKeepPassword = value;
	}

	String getScaleModeAsString() {
		return mScaleModeAsString;
	}

	void setScaleModeAsString(String value) {
		mScaleModeAsString = value;
	}

	void setHideStatusBar(boolean value) {
		mHideStatusBar = value;
	}

	void setInputMode(String value) {
		mInputMode = value;
	}

	void setRepeaterId(String value) {
		mRepeaterId = value;
	}

	void setMetaListId(int value) {
		mMetaListId = value;
	}

	void setResolution(int value) {
		mResolution = value;
	}

	ContentValues Gen_getValues() {
		ContentValues values = new ContentValues();
		values.put("_ID", m_Id);
		values.put("NICKNAME", mNickname);
		values.put("ADDRESS", mAddress);
		values.put("PORT", mPort);
		values.put("PASSWORD", mPassword);
		values.put("KEEPPASSWORD", mKeepPassword);
		values.put("SCALEMODE", mScaleModeAsString);
		values.put("HIDESTATUSBAR", mHideStatusBar);
		values.put("INPUTMODE", mInputMode);
		values.put("REPEATERID", mRepeaterId);
		values.put("METALISTID", mMetaListId);
		values.put("RESOLUTION", mResolution);
		return values;
	}

	/** Takes the columns present in values. */
	void Gen_populate(ContentValues values) {
		if (values.containsKey("_ID"))
			m_Id = values.getAsLong("_ID");
		if (values.containsKey("NICKNAME"))
			mNickname = values.getAsString("NICKNAME");
		if (values.containsKey("ADDRESS"))
			mAddress = values.getAsString("ADDRESS");
		if (values.containsKey("PORT"))
			mPort = values.getAsInteger("PORT");
		if (values.containsKey("PASSWORD"))
			mPassword = values.getAsString("PASSWORD");
		if (values.containsKey("KEEPPASSWORD"))
			mKeepPassword = values.getAsBoolean("KEEPPASSWORD");
		if (values.containsKey("SCALEMODE"))
			mScaleModeAsString = values.getAsString("SCALEMODE");
		if (values.containsKey("HIDESTATUSBAR"))
			mHideStatusBar = values.getAsBoolean("HIDESTATUSBAR");
		if (values.containsKey("INPUTMODE"))
			mInputMode = values.getAsString("INPUTMODE");
		if (values.containsKey("REPEATERID"))
			mRepeaterId = values.getAsString("REPEATERID");
		if (values.containsKey("METALISTID"))
			mMetaListId = values.getAsInteger("METALISTID");
		if (values.containsKey("RESOLUTION"))
			mResolution = values.getAsInteger("RESOLUTION");
	}
}

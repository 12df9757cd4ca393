package com.telviza.android;

/** The row of the table MOST_RECENT: which connection was used last. */
class MostRecentBean implements IMostRecentBean {
	private long id;
	private long connectionId;

	public long get_Id() {
		return id;
	}

	public long getConnectionId() {
		return connectionId;
	}
}

package com.telviza.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved connections (CONNECTION_BEAN), their lists (META_LIST) and the one used last (MOST_RECENT). */
class WHDatabase extends SQLiteOpenHelper {
	static final int DBV = 1;

	WHDatabase(Context context) {
		super(context, "WHDatabase", null, DBV);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CONNECTION_BEAN (_ID INTEGER PRIMARY KEY AUTOINCREMENT, NICKNAME TEXT, ADDRESS TEXT,"
				+ " PORT INTEGER, PASSWORD TEXT, KEEPPASSWORD INTEGER, SCALEMODE TEXT, HIDESTATUSBAR INTEGER,"
				+ " INPUTMODE TEXT, REPEATERID TEXT, METALISTID INTEGER, RESOLUTION INTEGER)");
		db.execSQL("CREATE TABLE META_LIST (_ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT)");
		db.execSQL("CREATE TABLE MOST_RECENT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, CONNECTION_ID INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

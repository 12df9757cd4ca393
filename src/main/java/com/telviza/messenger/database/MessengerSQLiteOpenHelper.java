/*
 * Creates and opens the app's SQLite message database and defines the UserMessageHistoryT table
 * that MessengerDBAccess writes and reads.
 */
package com.telviza.messenger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telviza.messenger.android.MessengerGlobal;

public class MessengerSQLiteOpenHelper extends SQLiteOpenHelper {
	

	private static final String DB_NAME = "trunhoo_messenger.db";
	private static final int version = 1;
	
	/**
	 * The file name is prefixed with MessengerGlobal.messageServerName, so each server name gets
	 * its own database file.
	 */
	public MessengerSQLiteOpenHelper(Context context) {
		 super(context,MessengerGlobal.messageServerName+DB_NAME,null, version);
	}

	public MessengerSQLiteOpenHelper(Context context,String DB_NAME,SQLiteDatabase.CursorFactory cursor, int version) {
		super(context, DB_NAME, cursor, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		// messageDateTime is declared as timestamp but holds the formatted text written by
		// MessengerDBAccess; id integer primary key makes id the rowid.
		db.execSQL("create table if not exists UserMessageHistoryT(id integer primary key,"+
				"accountUserID integer,"+ 
				"serverDBID integer,"+
				"fromUserID integer,"+
				"toUserID integer,"+
				"fromUserGroupID integer,"+
				"toUserGroupID integer,"+
				"groupMessage integer,"+
				"messageDateTime timestamp,"+
				"messageContent varchar"+ 
				")");

	}

	/**
	 * Left empty, so raising version changes no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}

}

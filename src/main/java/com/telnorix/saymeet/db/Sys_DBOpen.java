/*
 * Opens the account-list database whose file name is Contants.userID followed by "sys.db", read
 * when the helper is built, so user id "7" gives "7sys.db". Version 1 creates OWNUSER, and
 * upgrades do nothing.
 */
package com.telnorix.saymeet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnorix.saymeet.Contants;

public class Sys_DBOpen extends SQLiteOpenHelper {
	public static final String SYS_DB = "sys.db";

	public Sys_DBOpen(Context context) {
		super(context, Contants.userID + SYS_DB, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS OWNUSER"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,tab_name TEXT,msg_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

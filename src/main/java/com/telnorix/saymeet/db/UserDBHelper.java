/*
 * Opens the user database, named from Contants.userID plus "user.db", and creates one table named
 * from the given prefix plus "user". Each row is a contact, with its last message, time and unread
 * count. Version 2 sends older files through onUpgrade, which adds msgCount with a default of 0.
 */
package com.telnorix.saymeet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnorix.saymeet.Contants;

public class UserDBHelper extends SQLiteOpenHelper {
	public static final String USER_DBNAME = "user.db";
	public static final String USER_NAME = "user";
	public String name;

	public UserDBHelper(Context context, String name) {
		super(context, Contants.userID + USER_DBNAME, null, 2);
		this.name =name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table "
				+ name + USER_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userID TEXT,name TEXT,gender TEXT,_group TEXT,contant TEXT,"
				+ "icon Text,online Text,lastContent Text,updateTime Text,msgCount int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing rows get msgCount 0 from the default, the value that the increment in UserDao
		// starts from.
		String sql="alter table "+name+USER_NAME+" add column msgCount int default 0";
		db.execSQL(sql);
	}

}

/*
 * Opens one message database per name prefix: a prefix such as "u7" gives the file "u7message.db"
 * and the table "u7message", with one row per chat message. Version 3 sends older files through
 * onUpgrade, which adds the url column.
 */
package com.telnorix.saymeet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageDBOpen extends SQLiteOpenHelper {
	public static final String MESSAGE_DB = "message.db";
	public static final String MESSAGE_NAME = "message";
	public String name;

	public MessageDBOpen(Context context, String name) {
		super(context, name + MESSAGE_DB, null, 3);
		this.name = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("chendi","onCreate");
		db.execSQL("CREATE table IF NOT EXISTS "
				+ name + MESSAGE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msgId TEXT,fid TEXT,sendId TEXT,content TEXT,"
				+ "trans TEXT,isNew Text,time Text,isImage Text,url Text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("chendi","onUpgrade");
		// Runs the same ALTER whatever oldVersion is, giving upgraded files the url column that
		// onCreate puts in new ones and that MessageDao reads and writes.
		String sql="alter table "+name+MESSAGE_NAME+" add column url TEXT NULL";
		db.execSQL(sql);
	}

}

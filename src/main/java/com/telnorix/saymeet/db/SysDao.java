/*
 * Records which accounts have used the app in the OWNUSER table of the Sys_DBOpen database, one
 * row per id with its table and message names. A lookup by id returns the first matching row as an
 * IDTable or null. The no-argument selectTable lists every stored id. updateTable always inserts,
 * so repeating it for one id adds duplicates. Each method closes the database before returning.
 */
package com.telnorix.saymeet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnorix.saymeet.bean.IDTable;

import java.util.ArrayList;
import java.util.List;

public class SysDao {
	private Sys_DBOpen helper;

	public SysDao(Context context) {
		helper = new Sys_DBOpen(context);
	}

	/**
	 * 根据用户ID查询登录用户记录
	 * 
	 * @return
	 */
	public IDTable selectTable(String userID) {
		SQLiteDatabase dbR = helper.getReadableDatabase();
		Cursor c = dbR.rawQuery("select * from OWNUSER where id = ?",
				new String[] { userID + "" });
		// Only the first matching row is read, and any duplicates are ignored. Both branches close
		// the cursor and the database.
		if (c.moveToFirst()) {
			String id = c.getString(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("tab_name"));
			String msg_name = c.getString(c.getColumnIndex("msg_name"));
			IDTable table = new IDTable(id, name, msg_name);
			c.close();
			dbR.close();
			return table;
		} else {
			c.close();
			dbR.close();
			return null;
		}
	}

	public List<String> selectTable() {
		SQLiteDatabase dbR = helper.getReadableDatabase();
		Cursor c = dbR.rawQuery("select * from OWNUSER", null);
		List<String> IdList = new ArrayList<String>();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			IdList.add(id);
		}
		c.close();
		dbR.close();
		return IdList;
	}

	/**
	 * 插入登录用户
	 * 
	 * @param table
	 */
	public void updateTable(IDTable table) {
		SQLiteDatabase dbW = helper.getWritableDatabase();
		dbW.execSQL(
				"insert into OWNUSER (id,tab_name,msg_name) values(?,?,?)",
				new String[] { table.getId(), table.getTab_name(),
						table.getMsg_name() });
		dbW.close();
	}
}

/*
 * Keeps the contact and recent-chat list in the per-account user table and turns its rows into
 * User objects. All methods share one SQLiteDatabase handle: the constructor opens it, and most
 * methods reopen it if closed, run their SQL and close it again. So a method that calls another,
 * as insertUser and updateUser do, has to reopen before its own work. The database file is chosen
 * from Contants.userID when the helper is built, while the table prefix comes from
 * Util.getTableName on every call. Unread counts live in msgCount and are raised or cleared by the
 * update methods.
 */
package com.telnorix.saymeet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息表
 * userID： 用户ID
 * name： 用户昵称
 * gender：性别 0 男性 1 女
 * icon：头像url
 * contant：手机号码
 * online：用户状态 0 离线  1 在线
 * lastContent：上一条消息信息
 * updateTime：上一条消息时间戳
 * msgCount：未读消息数量
 */
public class UserDao {
	private UserDBHelper helper;
	/**
	 * Shared handle that is closed at the end of one method and reopened in the next, so no method
	 * may assume it is still open.
	 */
	private SQLiteDatabase db;
	private Context context;

	public UserDao(Context context) {
		String name = Util.getTableName(context);
		this.context = context;
		helper = new UserDBHelper(context, name);
		// Opened up front so the first call need not reopen it; most methods close it, so later
		// calls reopen it writable.
		db = helper.getReadableDatabase();
	}

	/**
	 * 判断有没有相同的USerID存在
	 * 
	 * @param userID
	 * @return
	 */
	public int selectUser(String userID) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String table_name = Util.getTableName(context);
		Cursor c = null;
		int count = 0;
		c = db.rawQuery("select * from "
				+ table_name + UserDBHelper.USER_NAME
				+ " where userID = ?", new String[] { userID + "" });
		// Returns a row count, not a boolean. 0 means absent, and more than 1 means the id was
		// stored twice, which addUser does not prevent.
		count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	/**
	 *根据检索关键字查找最近用户表
	 *	
	 * 模糊查询name以关键字开头的用户 like
	 * 
	 * @param keyword 关键字
	 * @return
	 */
	public List<User> fastSearch(String keyword){
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<User> userList = new ArrayList<User>();
		String table_name = Util.getTableName(context);
		Cursor c = null;
		// keyword+"%" makes a prefix match. "Al" finds "Alice", and also "alan" because SQLite
		// LIKE ignores ASCII case. An empty keyword matches every non-null name, and % or _ inside
		// the keyword act as wildcards.
		c = db.rawQuery("select * from "
				+ table_name
				+ UserDBHelper.USER_NAME + " where name like ? ", new String[] {keyword+"%"});
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("userID"));
			String name = c.getString(c.getColumnIndex("name"));
			String gender = c.getString(c.getColumnIndex("gender"));
			String icon = c.getString(c.getColumnIndex("icon"));
			String online = c.getString(c.getColumnIndex("online"));
			String lastContent = c.getString(c.getColumnIndex("lastContent"));
			String updateTime = c.getString(c.getColumnIndex("updateTime"));
			int msgCount = c.getInt(c.getColumnIndex("msgCount"));
			User u = new User(id, name, gender, icon, online, lastContent,
					updateTime, msgCount);
			userList.add(u);
		}
		c.close();
		db.close();
		return userList;
	}
	
	/**
	 * 查询ID的索引号
	 */
	public List<Integer> selectID() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<Integer> list = new ArrayList<Integer>();
		String name = Util.getTableName(context);
		// Returns the internal _id values, not userIDs, in whatever order SQLite yields them.
		Cursor c = db.rawQuery("Select _id from "
				+ name + UserDBHelper.USER_NAME, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			list.add(id);
		}
		c.close();
		db.close();
		return list;
	}
	
	/**
	 * 查询所有用户ID
	 */
	public List<Integer> selectUserID() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<Integer> list = new ArrayList<Integer>();
		String name = Util.getTableName(context);
		Cursor c = db.rawQuery("Select userID from "
				+ name + UserDBHelper.USER_NAME, null);
		while (c.moveToNext()) {
			// userID is stored as TEXT and read with getInt, so SQLite converts each value to an
			// integer.
			int id = c.getInt(c.getColumnIndex("userID"));
			list.add(id);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * 查询最近列表所有用户信息
	 * 
	 * @return
	 */
	public List<User> selectLeastUser() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<User> userList = new ArrayList<User>();
		//查询的条件是updateTime最后一条信息更新时间降序排列
		String table_name = Util.getTableName(context);
		// updateTime is TEXT, so newest-first here means string order. Rows whose updateTime is
		// NULL, such as those added by insertUser, come last because SQLite sorts NULL lowest.
		Cursor c = db.rawQuery("select * from "
				+ table_name
				+ UserDBHelper.USER_NAME +" order by updateTime desc", null);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("userID"));
			String name = c.getString(c.getColumnIndex("name"));
			String gender = c.getString(c.getColumnIndex("gender"));
			String icon = c.getString(c.getColumnIndex("icon"));
			String online = c.getString(c.getColumnIndex("online"));
			String lastContent = c.getString(c.getColumnIndex("lastContent"));
			String updateTime = c.getString(c.getColumnIndex("updateTime"));
			int msgCount = c.getInt(c.getColumnIndex("msgCount"));
			User u = new User(id, name, gender, icon, online, lastContent,
					updateTime, msgCount);
			userList.add(u);
		}
		Log.i("liupeng1", "userList.size() == " + userList.size());
		c.close();
		db.close();
		return userList;
	}
	

	public int selectLeastUserCount() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String table_name = Util.getTableName(context);
		// Counts by fetching every row and reading the cursor's count.
		Cursor c = db.rawQuery("select * from "
				+ table_name + UserDBHelper.USER_NAME, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * 查询所有用户信息
	 */
	public List<User> selectInfo() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<User> userList = new ArrayList<User>();
		String table_name = Util.getTableName(context);
		Cursor c = db.rawQuery("Select * from "
				+ table_name + UserDBHelper.USER_NAME, null);
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("userID"));
			String name = c.getString(c.getColumnIndex("name"));
			String gender = c.getString(c.getColumnIndex("gender"));
			String icon = c.getString(c.getColumnIndex("icon"));
			String online = c.getString(c.getColumnIndex("online"));
			String lastContent = c.getString(c.getColumnIndex("lastContent"));
			String updateTime = c.getString(c.getColumnIndex("updateTime"));
			int msgCount = c.getInt(c.getColumnIndex("msgCount"));
			User u = new User(id, name, gender, icon, online, lastContent,
					updateTime, msgCount);
			userList.add(u);
		}
		c.close();
		db.close();
		return userList;
	}

	/**
	 * 清空后重新添加用户信息
	 */
	public void updateUser(List<User> userList) {
		// An empty list leaves the table untouched. Otherwise delAll and addUser run as two steps,
		// each opening and closing the database, so a failure during addUser leaves the table
		// emptied.
		if(userList.size()>0){
			delAll();
			addUser(userList);
		}
	}
	
	/**
	 * 更新最近列表中用户的消息内容
	 * 
	 * note =0 ==> 刷新消息内容 和 时间戳 并且 未读消息清0 
	 * note !=0 ==> 刷新消息内容 和 时间戳 并且 未读消息+1
	 */
	public void updateLeastUser(List<User> userList,int note) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// note picks the unread rule for every user in the list: a row with msgCount 2 becomes 0
		// when note is 0, and 3 for any other note. Ids with no row are skipped by the UPDATE
		// without error.
		if(note == 0){
			for (User user : userList) {
				db.execSQL("update "+name + UserDBHelper.USER_NAME
						+" set lastContent=?, updateTime=?, msgCount=0 where userID=?",
						new Object[] { user.getLastContent(),user.getUpdateTime(),user.getId()});
			}
		}else{
			for (User user : userList) {
				db.execSQL("update "+name + UserDBHelper.USER_NAME
						+" set lastContent=?, updateTime=?, msgCount=msgCount+1 where userID=?",	
						new Object[] { user.getLastContent(),user.getUpdateTime(),user.getId()});
			}
		}
		db.close();

	}
	
    /**
     * 将此用户的未读消息数清0
     * 
     * @param userID
     */
	public void updateUserMsgCount(String userID){
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// Same statement as updateMsgCount.
		db.execSQL("update "+name + UserDBHelper.USER_NAME
				+" set msgCount=0 where userID=?",
				new Object[] { userID});
		db.close();
	}
	
    /**
     * 更新在线状态online 0 离线  1 在线
     * 
     * @param userID
     * @param online
     */
	public void updateOnline(String userID, String online) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// Changes only online; an id with no row changes nothing.
		db.execSQL("update "+name + UserDBHelper.USER_NAME+" set online=? where userID = ?",
				new Object[] { online, userID });
		db.close();
	}
	
	public void deleteLeast(String userID) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// Same statement as deletUser, but takes the id directly instead of a User.
		db.execSQL("delete from " + name + UserDBHelper.USER_NAME + " where userID = ?",
				new Object[] { userID });
		db.close();
	}
	
	/**
	 * 更新用户信息
	 * @param user
	 */
	public void update(User user) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// Only name, icon and online change; gender, last message, time and unread count stay as
		// they are, and no row is added for an unknown id.
		db.execSQL("update "+name + UserDBHelper.USER_NAME+" set name=?,icon=?,online=? where userID = ?",
				new Object[] {user.getName(), user.getIcon(), user.getOnline(), user.getId() });
		db.close();
	}
	
	
	/**
	 * 更新未读消息数 0
	 * @param userID
	 */
	public void updateMsgCount(String userID) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name =Util.getTableName(context);
		db.execSQL("update "+name + UserDBHelper.USER_NAME+" set msgCount=0 where userID = ?",
				new Object[] {userID });
		db.close();
	}
	
	/**
	 * 删除此用户信息
	 * @param user
	 */
	public void deletUser(User user) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		db.execSQL("delete from "+name + UserDBHelper.USER_NAME+" where userID = ?",
				new Object[] { user.getId() });
		db.close();
	}

	/**
	 * 插入新用户 通過新增好友
	 * 
	 * @param user
	 */
	public void insertUser(User user) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		// Matches the stored userID text itself, as selectUser does.
		boolean exists = selectUser(user.getId()) > 0;
		// selectUser closes the database
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		// When the user exists, nothing is written and the handle stays open for the next call. A
		// new row sets only userID, name, icon and online, leaving the other columns NULL.
		if (!exists) {
			String name = Util.getTableName(context);
			db.execSQL(
					"insert into "+name + UserDBHelper.USER_NAME
							+ " (userID,name,icon,online) values(?,?,?,?)",
					new Object[] { user.getId(), user.getName(), user.getIcon(),
							user.getOnline() });
			db.close();
		}
	}

	public void addUser(List<User> userList) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		// The inserts run in one transaction and all take effect together at endTransaction. A
		// userID that already exists is inserted like any other row.
		db.beginTransaction();
		String name = Util.getTableName(context);
		for (User user : userList) {
			db.execSQL(
					"insert into "
							+name + UserDBHelper.USER_NAME
							+ " (userID,name,gender,icon,online,"
							+ "lastContent,updateTime, msgCount) values(?,?,?,?,?,?,?,?)",
					new Object[] { user.getId(), user.getName(),
							user.getGender(), user.getIcon(),
							user.getOnline(), user.getLastContent(),
							user.getUpdateTime(),user.getMsgCount()});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 清空用户表数据
	 */
	public void delAll() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// Removes all rows but keeps the table, which updateUser relies on before adding the list
		// again.
		db.execSQL("delete from "+name + UserDBHelper.USER_NAME);
		db.close();
	}
	
	/**
	 * 删除用户表
	 */
	public void dellTable() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context);
		// After the drop, every other method here fails on the missing table, since onCreate runs
		// only for a new database file.
		db.execSQL("Drop table "+name + UserDBHelper.USER_NAME);
		db.close();
	}
}

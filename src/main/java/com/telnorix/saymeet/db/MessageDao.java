/*
 * Reads and writes chat messages in the per-account message table, turning rows into MessageInfo
 * objects and back. The database file is fixed when the object is built, from Util.getTableName,
 * while each method works out the table name again the same way, so both must give the same prefix
 * for the table to be found. Every method opens the helper's database, runs one parameterized
 * statement or a loop of them, and closes it before returning, so no handle is kept between calls.
 * The local user's id comes from the static Contants.userID.
 */
package com.telnorix.saymeet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.bean.MessageInfo;
import com.telnorix.saymeet.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	public MessageDBOpen open;
	public Context context;
	public MessageDao(Context context){
		String name = Util.getTableName(context);
		this.context = context;
		open = new MessageDBOpen(context, name);
	}

	/**
	 * 根据好友ID查询对话聊天记录信息
	 * 
	 * @param fid
	 */
	public List<MessageInfo> selectMessage(String fid) {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();
		SQLiteDatabase db = open.getReadableDatabase();
		String name = Util.getTableName(context);
		// A conversation is every row where the friend sent to the local user or the local user
		// sent to the friend: with fid "42" and userID "7", rows (sendId 42, fid 7) and (sendId 7,
		// fid 42) both match. time is TEXT, so the ascending order is string order, which matches
		// numeric order only when the strings have equal length.
		Cursor c = db.rawQuery("select * from "
				+ name + MessageDBOpen.MESSAGE_NAME
				+ " where (sendId=? and fid=?) or (fid=? and sendId=?)" +
						" order by time asc",
				new String[] { fid + "", Contants.userID + "",fid + "",Contants.userID+""});
		// Each row becomes one MessageInfo; no matches give an empty list, never null.
		while (c.moveToNext()) {
			String msgId = c.getString(c.getColumnIndex("msgId"));
			String fidss = c.getString(c.getColumnIndex("fid"));
			String sendId = c.getString(c.getColumnIndex("sendId"));
			String content = c.getString(c.getColumnIndex("content"));
			String trans = c.getString(c.getColumnIndex("trans"));
			String isNew = c.getString(c.getColumnIndex("isNew"));
			String time = c.getString(c.getColumnIndex("time"));
			String image = c.getString(c.getColumnIndex("isImage"));
			String url = c.getString(c.getColumnIndex("url"));
			MessageInfo m = new MessageInfo(msgId,fidss, sendId, content, trans, isNew, time, image,url);
			messageList.add(m);
		}
		c.close();
		db.close();
		return messageList;
	}
	
	/**
	 * 查询对话聊天记录isNew未读消息
	 * @param isNewM
	 * @return
	 */
	public List<MessageInfo> selectMessageNew(String isNewM) {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();
		SQLiteDatabase db = open.getReadableDatabase();
		String name = Util.getTableName(context);
		// isNew is compared as text, so the argument has to be written exactly as stored, for
		// example "1" and not "01".
		Cursor c = db.rawQuery("select * from "
				+ name + MessageDBOpen.MESSAGE_NAME
				+ " where isNew=?",
				new String[] { isNewM+""});
		while (c.moveToNext()) {
			String msgId = c.getString(c.getColumnIndex("msgId"));
			String fidss = c.getString(c.getColumnIndex("fid"));
			String sendId = c.getString(c.getColumnIndex("sendId"));
			String content = c.getString(c.getColumnIndex("content"));
			String trans = c.getString(c.getColumnIndex("trans"));
			String isNew = c.getString(c.getColumnIndex("isNew"));
			String time = c.getString(c.getColumnIndex("time"));
			String image = c.getString(c.getColumnIndex("isImage"));
			String url = c.getString(c.getColumnIndex("url"));
			MessageInfo m = new MessageInfo(msgId,fidss, sendId, content, trans, isNew, time, image,url);
			messageList.add(m);
		}
		c.close();
		db.close();
		return messageList;
	}
	
	/**
	 * 修改对话聊天记录为已读 isNew ==> 1 未读，0 已读
	 * 
	 * @param message
	 */
	public void update(MessageInfo message) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context);
		// Every row carrying this msgId is set to "0", the read value. msgId has no unique
		// constraint, so duplicates are all marked, and an unknown id changes nothing.
		db.execSQL("update "+name + MessageDBOpen.MESSAGE_NAME
				+" set isNew=? where msgId = ?",
				new Object[] { "0",message.getMsgId()});
		db.close();
	}

	/**
	 * 修改聊天消息翻译内容
	 * 
	 * @param trans
	 */
	public void updateTrans(String msgId,String trans) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context);
		// Uses the same match rule as update: every row with this msgId gets the new trans text.
		db.execSQL("update "+name + MessageDBOpen.MESSAGE_NAME
				+" set trans=? where msgId = ?",
				new Object[] { trans,msgId});
		db.close();
	}
	
	/**
	 * 添加一组消息
	 * 
	 * @param list
	 */
	public void addMessages(List<MessageInfo> list) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context);
		// Each message is a separate insert with no enclosing transaction, so if one fails, the
		// earlier ones stay stored. An empty list only opens and closes the database.
		for(MessageInfo m : list){
			db.execSQL(
					"insert into "+name+""+MessageDBOpen.MESSAGE_NAME
					+" (msgId,fid,sendId,content,trans,isNew,time, isImage, url)"
					+ " values(?,?,?,?,?,?,?,?,?)",
					new Object[] {m.getMsgId(),m.getFid(), m.getSendId(), m.getContent(), m.getTrans(),
							m.getIsNew(), m.getTime(), m.getIsImage(),m.getUrl()});
			
		}
		db.close();
	}
	
	/**
	 * 添加一条新的消息
	 * 
	 * @param message
	 */
	public void addMessage(MessageInfo message) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context);
		// AUTOINCREMENT fills in _id. Inserting a msgId that is already present adds a second row
		// rather than replacing the first.
		db.execSQL(
				"insert into "+name+""+MessageDBOpen.MESSAGE_NAME
				+" (msgId,fid,sendId,content,trans,isNew,time, isImage, url)"
				+ " values(?,?,?,?,?,?,?,?,?)",
				new Object[] {
						message.getMsgId(),
						message.getFid(),
						message.getSendId(),
						message.getContent(),
						message.getTrans(),
						message.getIsNew(), message.getTime(),
						message.getIsImage(),message.getUrl() });
		db.close();
	}

	/**
	 * 删除某一对话聊天记录
	 * 
	 * @param fid
	 */
	public void delFidMessage(String fid) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context);
		// Removes both directions of the conversation, as selectMessage finds them.
		db.execSQL("delete from "
				+ name + MessageDBOpen.MESSAGE_NAME
				+" where (sendId=? and fid=?) or (fid=? and sendId=?)",
				new Object[] { fid + "", Contants.userID + "",fid + "",Contants.userID+""});
		db.close();
	}

	/**
	 * 清空消息表数据
	 */
	public void delMessage() {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context);
		// Deletes every row of the table but keeps the table itself.
		db.execSQL("delete from "
				+ name + MessageDBOpen.MESSAGE_NAME);
		db.close();
	}
}

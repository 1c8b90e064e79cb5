/*
 * Polls the message server every five seconds and stores what comes back. Each run first schedules
 * the next run on the handler, then posts a request carrying the stored mark. On status 1 it saves
 * the new mark, the user's role and level, and each message. It adds or updates one contact row
 * per message and records who is online, then sends 741 to the handler. The run, and the response
 * callback that Volley delivers on the main thread, share the static list and the fields of
 * Contants.
 */
package com.telnorix.saymeet.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.bean.MessageInfo;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.MessageDao;
import com.telnorix.saymeet.db.UserDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoopMsg implements Runnable
{

	private Handler mhandler;
	public RequestQueue queue;
	public Class<MainActivity> desActivity;
	public Activity srcActivity;
	public Map<String, String> map = new HashMap<String, String>();
	/**
	 * Static, so it is shared by every instance. It is cleared at the start of each run and gets
	 * one User per received message.
	 */
	public static List<User> list = new ArrayList<User>();

	public LoopMsg(Handler handler, Activity srcActivtiy,
			Class<MainActivity> clazz)
	{
		mhandler = handler;
		srcActivity = srcActivtiy;
		desActivity = clazz;
		// Resets the stop flag, so a new poller keeps rescheduling until some other code sets
		// Contants.isFinish to true.
		Contants.isFinish = false;
	}

	@Override
	public void run()
	{
		list.clear();
		// The next run is scheduled before the request is sent, so polling goes on even when this
		// request fails. It stops only when isFinish is true at the start of a run.
		if (!Contants.isFinish)
			mhandler.postDelayed(LoopMsg.this, 5000);
		if (queue == null)
		{
			// Created on the first run and reused by this instance after that.
			queue = Volley.newRequestQueue(Contants.context);
		}
		String url = Contants.SERVER_MSG + "poll";
		String historyId = "";
		// With no stored mark, the current time in milliseconds is sent. A successful response
		// replaces it with the server's mark, which the next poll sends.
		if (Contants.mark == null || "".equals(Contants.mark))
		{
			Contants.mark = Calendar.getInstance().getTimeInMillis() + "";
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url
				+ "?category=1&userId=" + Contants.userID + "&historyId="
				+ historyId + "&mark=" + Contants.mark, (JSONObject) null,
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// Only status 1 is handled. Any other status is ignored, and the
							// handler gets no message.
							switch (response.getInt("status"))
							{
							case 1:
								UserDao dao = new UserDao(Contants.context);
								MessageDao msgDao = new MessageDao(
										Contants.context);
								// A fresh list each time, so it holds only this poll's messages
								// when it is saved after the loop.
								Contants.msgInfoList = new ArrayList<MessageInfo>();
								Contants.mark = response.getString("mark");
								// 更新自己等级
								JSONObject mess = response
										.getJSONObject("user");
								Contants.userRole = mess.getInt("role");
								Contants.userLevel = mess
										.getInt("membership");
								JSONArray msgArray = response
										.getJSONArray("msg");
								for (int i = 0; i < msgArray.length(); i++)
								{
									JSONObject msgObj = msgArray
											.getJSONObject(i);
									JSONObject profile = msgObj
											.getJSONObject("profile");
									String id = msgObj.getString("id");
									String fid = msgObj.getString("receiveId");
									// This is overwritten for every message, so after the loop it
									// holds the sender of the last message.
									Contants.loopMsgSendId = msgObj
											.getString("sendId");
									String content = msgObj
											.getString("content");
									String trans = msgObj.getString("trans");
									String msgTime = msgObj
											.getString("insertTime");
									// Rewrites the size part of the icon name, for example
									// "a_i200.jpg" becomes "a_i80.jpg".
									String icon = profile.getString("icon")
											.replaceAll("_i\\d+", "_i80");
									String name = profile.getString("name");
									String isImage = msgObj.getString("type");
									String url = msgObj.getString("url");
									/*
									 * 加入到消息体列表
									 */
									Contants.msgInfoList.add(new MessageInfo(
											id, fid, Contants.loopMsgSendId,
											content,
											"" + trans, "1", msgTime,
											isImage, url));
									// Counts every received message. It is never reset here.
									Contants.msgSum++;
									/*
									 * 更新用户表 消息用户列表 显示最新的消息
									 */
									list.add(new User(Contants.loopMsgSendId
											+ "", name + "", null, icon + "",
											"1", content + "", msgTime + "", 1));
									// Only this message's row: each sender is checked on its own.
									List<User> senderRow = list.subList(list.size() - 1, list.size());
									/*
									 * 已在contantsids中的用户更新最新消息，否则加入并新增用户
									 */
									if (Contants.contantsids
											.contains(Contants.loopMsgSendId))
									{
										// When the sender is the current chat friend and noteChat
										// is 1, the row is stored with 0 instead of 1.
										if (Contants.loopMsgSendId
												.equals(Contants.friendId)
												&& Contants.noteChat == 1)
										{
											/*
											 * 正要进入聊天界面就不更新未读
											 */
											dao.updateLeastUser(senderRow, 0);
										} else
										{
											dao.updateLeastUser(senderRow, 1);
										}
									} else
									{
										// Adding the id here makes a later message from the same
										// sender in this batch take the update branch instead of
										// adding the user again.
										Contants.contantsids
												.add(Contants.loopMsgSendId);
										dao.addUser(senderRow);
									}
								}
								// Messages are saved only after the whole array parses. If a
								// JSONException occurs partway through, the contact rows already
								// written stay, but none of this batch's messages are saved and
								// 741 is not sent.
								msgDao.addMessages(Contants.msgInfoList);
								JSONArray fState = response
										.getJSONArray("life");
								// Each entry stores "1" if active is true and "0" if it is false.
								for (int i = 0; i < fState.length(); i++)
								{
									JSONObject fObj = fState.getJSONObject(i);
									String fidString = fObj.getString("id");
									String fActive = "0";
									boolean isActive = fObj.getBoolean("active");
									if (isActive)
										fActive = "1";
									dao.updateOnline(fidString, fActive);
								}
								Message msg = new Message();
								msg.what = 741;
								mhandler.sendMessage(msg);
								break;
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// A failed request is only logged. The next poll is already scheduled.
						error.printStackTrace();
					}
				});
		queue.add(request);
	}
}

/*
 * Loads one page of posts from the users this account follows, and keeps the results in notes.
 * getWhoILike builds a paged POST body, runs the request on a new thread, turns each entry into a
 * Note that wraps an Encounter for the posting user, and posts the list to the handler. The
 * handler runs on the main thread and either appends the page or shows the error500 toast.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.Note;
import com.telnorix.saymeet.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteActivity extends Activity {
	private int page = 1;
	private List<Note> notes;

	/**
	 * Built on the main thread, so messages from the worker thread are handled there. Message 0
	 * carries a List<Note> that is appended, so later pages add to earlier ones rather than
	 * replacing them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				notes.addAll((List<Note>) msg.obj);
				break;
			case 1:
				Toast.makeText(NoteActivity.this, R.string.error500, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		notes = new ArrayList<Note>();

	}

	/**
	 * 读取感兴趣的人的动态
	 */
	public void getWhoILike() {

		// The path ends in "?" but the parameters travel as the POST body; for page 1 the body is
		// "no=1&size=20&userId=…&category=1&token=…".
		final String path = Contants.SERVER + "global/Dynamic" + "?";

		final String requestData = "no=" + page + "&size=" + 20
				+ "&userId=" + Contants.userID + "&category=" + 1 + "&token="
				+ Contants.token;

		Log.i("lyc", "path :" + path);

		// 开一个子线程网络数据
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					// A status other than 1 sends no message, so the list is left unchanged and no
					// error is shown.
					switch (status) {
					case 1:

						JSONArray dataObject = jsonObject.getJSONArray("data");
						List<Note> rows = new ArrayList<Note>();
						for (int i = 0; i < dataObject.length(); i++) {
							JSONObject user_info = dataObject.getJSONObject(i);

							String id = user_info.getString("id");			//动态id
							String type = user_info.getString("type");		//类型
							String content = user_info.getString("content");
							String photos = user_info.getString("photos");
							String time = user_info.getString("time");

							JSONObject user = user_info.getJSONObject("user");
							String userId = user.getString("id");
							String name = user.getString("name");
							String usergender = user.getString("gender");
							String userMembership = user
									.getString("membership");
							// The same "_i" plus digits to "_i80" rewrite as at login, so
							// "a_i150.png" becomes "a_i80.png".
							String userIcon = user.getString("icon")
									.replaceAll("_i\\d+", "_i80");
							String userAge = user.getString("age");

							String userCountry = user.getString("country");
							String userCity = user.getString("city");

							Encounter en = new Encounter(userId, name, usergender,
									userMembership, userIcon, userAge,
									userCountry, userCity);

							Note n = new Note(id, type, content, photos,
									time, en);
							rows.add(n);

						}

						Log.i("lyc", "dataobject : zheli1");
						handler.sendMessage(handler.obtainMessage(0, rows));
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception, including a single entry missing a field, drops the whole
					// page and sends message 1 for the error toast.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

}

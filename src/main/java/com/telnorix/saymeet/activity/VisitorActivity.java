/*
 * Lists the people who visited the user's profile, loading them 20 at a time from the server on a
 * worker thread and appending each page through the handler. Pulling the footer asks for the next
 * page, and tapping a row opens that person's page. A sliding menu holds a left navigation view
 * and a right chat list read from the local database. A receiver registered in onStart refreshes
 * the chat list and unread count when "action.send.msg" arrives.
 */
package com.telnorix.saymeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.adapter.VisiterAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.FootPullToRefreshView;
import com.telnorix.saymeet.widget.MyListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorActivity extends BaseFragmentActivity {
	/**
	 * Set to this activity in onCreate and used by the handler, adapter and click listener for
	 * toasts and intents.
	 */
	public Context context;
	private List<Encounter> encounters;
	private VisiterAdapter visitorAdapter;
	private FootPullToRefreshView mPullRefresh;
	private IMNewsAdapter imAdapter;
	private MyListView mListView;
	private MyBroadcastReceiver broadcastReceiver;
	private ViewUtil viewUtil;
	public ListView listView;
	/**
	 * Chat users for the right menu; updateIM replaces it with the latest rows from UserDao.
	 */
	private List<User> userList = new ArrayList<User>();
	/**
	 * The page number is 1-based. Each footer refresh asks for the next page, and a failed load
	 * gives its page back.
	 */
	private int page = 1;// get data from no. 1 page
	/**
	 * What 0 adds the page in obj and redraws the list. What 1 carries a bindId and removes only
	 * the first visitor with that id. What 2 tells of a failed load.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Appends rather than replaces, so pages pile up in the order they arrive.
				encounters.addAll((List<Encounter>) msg.obj);
				visitorAdapter.updateUI(encounters);
				break;
			case 1:// delete this friend success
				String bindId = (String) msg.obj;
				for (int i = 0; i < encounters.size(); i++) {
					if (encounters.get(i).getBindId().equals(bindId)) {
						encounters.remove(i);
						break;
					}
				}
				Toast.makeText(
						context,
						getResources().getString(R.string.photosuccess),
						Toast.LENGTH_SHORT).show();
				visitorAdapter.updateUI(encounters);
				break;
			case 2:
				// The next pull asks for the page that failed again.
				page--;
				Toast.makeText(context, R.string.infofailure, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.visiter_activity);

		// Without a user id nothing is built; onStart then sends the user to the splash screen.
		if (Contants.userID != null) {
			context = this;
			encounters = new ArrayList<Encounter>();
			viewUtil = new ViewUtil();
			listView = (ListView) findViewById(R.id.encounter_ilike_list);
			findViewById(R.id.bt_IM).setVisibility(View.INVISIBLE);
			TextView t = (TextView) findViewById(R.id.tv_mean_title);
			t.setText(getResources().getString(R.string.visiter));
			visitorAdapter = new VisiterAdapter(context, encounters, handler);
			listView.setAdapter(visitorAdapter);
			mPullRefresh = (FootPullToRefreshView) findViewById(R.id.ilike_foot_pull_refresh);
			// 设置 FootView 刷新监听事件
			mPullRefresh
					.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
						@Override
						public void onFooterRefresh(
								FootPullToRefreshView view) {
							// 加载下一页
							page = page + 1;
							// getVisitors reads page when it is called, so the increment has to
							// come first.
							getVisitors();
							// 调用 onFooterRefreshComplete ，表示更新完毕，FootView 隐藏
							mPullRefresh.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 设置FootView 隐藏
									mPullRefresh.onFooterRefreshComplete();
								}

							}, 1000);
						}
					});
			getVisitors();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(context, PageActivity.class);
					// The row position is used directly as an index into encounters.
					intent.putExtra("ID", encounters.get(position).getID());
					// The name and icon reach the next screen through Contants globals, not the
					// intent.
					Contants.friendName = encounters.get(position).getName();
					Contants.friendIcon = encounters.get(position).getIconUrl();
					startActivity(intent);
				}

			});
			setLeftMenu();
		}
	}

	/**
	 * Builds the query string before the thread starts, so a later change to page does not alter
	 * this request; page 2 sends no=2&size=20.
	 */
	public void getVisitors() {
		final String path = Contants.SERVER + "visitor/query" + "?";
		final String requestData = "no=" + page + "&size=20&userId="
				+ Contants.userID + "&category=1&token=" + Contants.token;
		new Thread() {
			@Override
			public void run() {
				// The blocking POST and the JSON parsing both run off the main thread.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					// Only status 1 adds rows. Any other status, a bad response or a missing field
					// adds nothing and sends message 2.
					switch (status) {
					case 1:// success
						List<Encounter> list = new ArrayList<Encounter>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject dataObject = jsonArray.getJSONObject(i);
							String id = dataObject.getString("id");
							String name = dataObject.getString("name");
							String iconUrl = dataObject.getString("icon");
							// Icon URLs are rewritten to the _i80 size, for example "p_i300.jpg"
							// becomes "p_i80.jpg".
							iconUrl = iconUrl.replaceAll("_i\\d+", "_i80");
							String gender = dataObject.getString("gender");
							String age = dataObject.getString("age");
							String active = dataObject.getString("active");
							String about = dataObject.getString("about");
							String bindId = dataObject.getString("bindId");
							String time = dataObject.getString("visitTime");
							Encounter encounter = new Encounter(id, name,
									iconUrl, gender, age, active, about, bindId,time);
							list.add(encounter);
						}
						// The rows are built on this worker thread; the list is changed and the
						// adapter refreshed on the main thread.
						handler.obtainMessage(0, list).sendToTarget();
						// Returning skips the failure message below.
						return;

					}
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Returning to this running instance clears the shared bitmap cache and closes any open
		// menu.
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}

	/**
	 * Reads the latest chat users from the local database; an empty result leaves the current list
	 * on screen.
	 */
	private void updateIM() {
		UserDao userDao = new UserDao(Contants.context);
		userList = userDao.selectLeastUser();
		if (userList.size() > 0) {
			imAdapter.updateUI(userList);
		}
	}

	/**
	 * Builds both menus: the left view comes from ViewUtil and the right one wraps the chat
	 * adapter. The mode is LEFT while closed and LEFT_RIGHT once a menu has opened, so the right
	 * chat list becomes reachable only after opening.
	 */
	public void setLeftMenu() {
		View rightView = View.inflate(this, R.layout.act_right_im, null);
		mListView = (MyListView) rightView
				.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		slidingMenu.setMode(SlidingMenu.LEFT);
		findViewById(R.id.bt_mean_mean).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						slidingMenu.showMenu(true);
						// Records in the shared Contants.isOpen flag that the menu was opened from
						// the button.
						Contants.isOpen = true;
					}
				});
		// 监听
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
			}
		});

		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				slidingMenu.setMode(SlidingMenu.LEFT);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID != null) {
			// A new receiver on each start; onStop unregisters it and clears the field, so
			// registrations and unregistrations stay paired.
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			registerReceiver(broadcastReceiver, intentFilter);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.send.msg")) {
				updateIM();
				viewUtil.updateMsgNum();
			}
		}

	}

	@Override
	protected void onResume() {
		// Refreshes the chat list, unread count and menu position whenever the screen returns,
		// covering messages that arrived while no receiver was registered.
		super.onResume();
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}

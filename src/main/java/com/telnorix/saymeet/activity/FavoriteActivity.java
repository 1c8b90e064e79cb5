/*
 * Shows the signed-in user's favorites, loaded from the server's favor/query endpoint 20 at a
 * time, with a pull-up footer that asks for the next page. getFavorites parses each page on a
 * background thread and posts the rows to handler, which appends them, re-ranks the whole list and
 * refreshes the adapter. The adapter holds the same handler so a row can ask to be removed by
 * bindId. Two sliding menus are set up: navigation on the left and recent chat contacts on the
 * right. The contacts list refreshes on resume and on an "action.send.msg" broadcast, which is
 * received only between onStart and onStop.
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
import com.telnorix.saymeet.adapter.FavoriteAdapter;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.StringUtil;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.FootPullToRefreshView;
import com.telnorix.saymeet.widget.MyListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivity extends BaseFragmentActivity {
	public ListView listView;
	/**
	 * Rows behind favoriteAdapter, changed only on the main thread by handler. After each page the
	 * field is replaced by the ranked list, so code should read the field rather than keep an
	 * older reference.
	 */
	private List<Encounter> encounters;
	private FavoriteAdapter favoriteAdapter;
	private IMNewsAdapter imAdapter;
	private FootPullToRefreshView mPullRefresh;
	private MyBroadcastReceiver broadcastReceiver;
	private MyListView mListView;
	private ViewUtil viewUtil;
	/**
	 * One-based page number sent as "no". It goes up before each footer load and back down when
	 * that load fails.
	 */
	private int page = 1;
	/**
	 * Recent chat contacts shown in the right menu by imAdapter. updateIM replaces this list.
	 */
	private List<User> userList = new ArrayList<User>();
	public Context context;
	/**
	 * Runs on the main thread: what 0 carries a page to append, what 1 carries a bindId to drop
	 * from the list, and what 2 means a page failed to load.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				encounters.addAll((List<Encounter>) msg.obj);
				// The ranking covers old and new rows together, so a freshly loaded page need not
				// end up at the bottom.
				encounters = StringUtil.getEncounterRank(encounters);

				favoriteAdapter.updateUI(encounters);
				break;
			case 1:
				String bindId = (String)msg.obj;
				// Only the first row with a matching bindId is removed. If nothing matches, the
				// list is unchanged but the toast still shows.
				for(int i=0;i<encounters.size();i++){
					if(encounters.get(i).getBindId().equals(bindId)){
						encounters.remove(i);
						break;
					}
				}
				Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
				favoriteAdapter.updateUI(encounters);
				break;
			case 2:
				// The next pull asks for the page that failed again.
				page--;
				Toast.makeText(context, R.string.infofailure, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visiter_activity);
		// With no user id nothing here is set up, and onStart then opens SplashActivity and
		// finishes.
		if (Contants.userID != null) {
			context=this;
			encounters = new ArrayList<Encounter>();
			viewUtil=new ViewUtil();
			listView = (ListView) findViewById(R.id.encounter_ilike_list);
			findViewById(R.id.bt_IM).setVisibility(View.INVISIBLE);
			TextView t=(TextView) findViewById(R.id.tv_mean_title);
			t.setText(getResources().getString(R.string.favorite));

			// The adapter gets the handler so its rows can post message 1 with a bindId.
			favoriteAdapter = new FavoriteAdapter(context, encounters,handler);
			listView.setAdapter(favoriteAdapter);

			mPullRefresh = (FootPullToRefreshView) findViewById(R.id.ilike_foot_pull_refresh);

			mPullRefresh
					.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
						@Override
						public void onFooterRefresh(
								FootPullToRefreshView view) {
							page++;
							getFavorites();
							// The footer spinner is hidden after a fixed 1000 ms, whether or not
							// the request has finished.
							mPullRefresh.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefresh.onFooterRefreshComplete();
								}
							}, 1000);
						}
					});

			// First load, with page still 1.
			getFavorites();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(context, PageActivity.class);
					intent.putExtra("ID", encounters.get(position).getID());
					// Name and icon reach PageActivity through static fields on Contants; the
					// intent carries only the ID.
					Contants.friendName = encounters.get(position).getName();
					Contants.friendIcon = encounters.get(position).getIconUrl();
					startActivity(intent);

				}
			});
			setLeftMenu();
			
		}
	}

	public void getFavorites() {
		final String path = Contants.SERVER + "favor/query" + "?";
		// For page 3 this is "no=3&size=20&userId=…&category=1&token=…", built from the page value
		// at call time.
		final String requestData = "no=" + page + "&size=20&userId="+Contants.userID+"&category=1&token="+Contants.token;

		
		// The network call runs off the main thread; results reach the views only through handler
		// messages.
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				JSONObject jsonObject;
				try {
					// A null or non-JSON response throws here and ends at message 2.
					jsonObject = new JSONObject(jsonData);
					// Only status 1 adds rows, built here and added on the main thread. Status 0
					// adds none; other statuses and any exception send message 2.
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						List<Encounter> list = new ArrayList<Encounter>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						
						
						// If any row lacks one of these keys, a JSONException discards the whole
						// page and message 2 is sent.
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);
							String id = dataObject.getString("id");
							String name = dataObject.getString("name");
							// request the 80px variant of the icon
							String icon = dataObject.getString("icon").replaceAll("_i\\d+", "_i80");
							String gender = dataObject.getString("gender");
							String age = dataObject.getString("age");
							String active = dataObject.getString("active");
							String about = dataObject.getString("about");
							String bindId = dataObject.getString("bindId");
							String time=dataObject.getString("updateTime");
							Encounter encounter = new Encounter(id, name, icon,
									gender, age, active, about,bindId,time);
							list.add(encounter);
						}
						handler.obtainMessage(0, list).sendToTarget();
						return;
					case 0:
						// Status 0 adds nothing and tells nothing.
						return;
					}

				} catch (Exception e) {

				}
				// Reached for any status other than 0 or 1, and after any exception.
				handler.sendEmptyMessage(2);

			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BitmapCache.getInstance().clearCache();
		// A new intent clears cached bitmaps and closes any open menu.
		slidingMenu.showContent(true);
	}

	/**
	 * If the database returns no users, userList is replaced but the adapter keeps showing its
	 * previous contacts.
	 */
	private void updateIM() {
		UserDao userDao=new UserDao(Contants.context);
		userList = userDao.selectLeastUser();

		 if(userList.size()>0){
			 imAdapter.updateUI(userList);
		 }
	}

	/**
	 * The mode is LEFT while both menus are closed, so a swipe opens only the left menu; it
	 * becomes LEFT_RIGHT once a menu opens and returns to LEFT on close.
	 */
	public void setLeftMenu() {
		View view = View.inflate(this, R.layout.act_right_im, null);
		mListView = (MyListView) view.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		slidingMenu.setMode(SlidingMenu.LEFT);
		findViewById(R.id.bt_mean_mean).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu(true);
				
			}
		});
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
                slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            public void onClosed() {
                slidingMenu.setMode(SlidingMenu.LEFT);
            }
        });
		}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID != null) {
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			// Paired with onStop, so the receiver is registered only while the activity is
			// started.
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
		// The null check covers the case with no user, where onStart registered nothing.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Contacts and the unread count are refreshed each time the screen returns, since
		// broadcasts are missed while stopped.
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	public class MyBroadcastReceiver extends BroadcastReceiver {
		public MyBroadcastReceiver() {

		}

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("action.send.msg")) {
				updateIM();
				viewUtil.updateMsgNum();
			}
		}
	}
}

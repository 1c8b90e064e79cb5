/*
 * Lists the people the user has liked, loaded 20 at a time from the encounter/initiative endpoint
 * on worker threads. Results reach the handler as message 0, which clears the list on a refresh
 * (note 1) or appends on a footer load (note 0) and then redraws the adapter. Message 1 removes
 * the row whose bindId matches msg.obj, and the handler is also given to the adapter. Message 2
 * lowers page after a failed footer load.
 */
package com.telnorix.saymeet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.EncounterILikeAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncounterILike extends Fragment {
	/**
	 * Number of the last page requested. It starts at 1, rises before each footer load and drops
	 * again on message 2.
	 */
	private int page = 1;
	public ListView listView;
	/**
	 * Created in onCreate, so it outlives view recreation, and the initial load in onCreateView
	 * runs only while it is empty.
	 */
	private List<Encounter> encounters;
	private EncounterILikeAdapter iLikeAdapter;
	public Context context;
	private FootPullToRefreshView mPullRefresh;
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		encounters = new ArrayList<Encounter>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.encounter_ilike, null);
		listView = (ListView) view.findViewById(R.id.encounter_ilike_list);
		// The adapter shares the encounters list and receives this fragment's handler.
		iLikeAdapter = new EncounterILikeAdapter(context, encounters, handler);
		listView.setAdapter(iLikeAdapter);

		mPullRefresh = (FootPullToRefreshView) view
				.findViewById(R.id.ilike_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				// page is incremented before the request, and rolled back if it fails. The footer
				// is marked complete after 1000 ms whether or not the load succeeded.
				page += 1;
				getWhoILike(0);
				mPullRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefresh.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});

		// 当前页面初始化时加载前20条数据
		if (encounters.size() == 0) {
			getWhoILike(1);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Intent intent = new Intent(context, PageActivity.class);
				// position is used directly as the index into encounters.
				intent.putExtra("ID", encounters.get(position).getID());
				Contants.friendName = encounters.get(position).getName();
				Contants.friendIcon = encounters.get(position).getIconUrl();
				startActivity(intent);

			}
		});

		return view;
	}

	/**
	 * 获取我所感应的人的信息
	 * 
	 * @param note
	 *            1为刷新（先清空列表），0为加载更多
	 */
	public void getWhoILike(final int note) {
		final String path = Contants.SERVER + "encounter/initiative" + "?";
		final String requestData = "no=" + page + "&size=20&userId="
				+ Contants.userID + "&category=1" + "&token=" + Contants.token;
		Log.i("lyc", "path :" + path);
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {
					case 1:
						// The rows are built here and handed to the handler, which adds them on the
						// main thread.
						List<Encounter> list = new ArrayList<Encounter>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);
							String id = dataObject.getString("id");
							String name = dataObject.getString("name");
							String icon = dataObject.getString("icon");
							// Every _i followed by digits in the icon URL becomes _i80, so
							// x_i0.png turns into x_i80.png.
							icon = icon.replaceAll("_i\\d+", "_i80");
							String gender = dataObject.getString("gender");
							String age = dataObject.getString("age");
							String active = dataObject.getString("active");
							String about = dataObject.getString("about");
							String bindId = dataObject.getString("bindId");
							String time = dataObject.getString("updateTime");
							Encounter encounter = new Encounter(id, name, icon,
									gender, age, active, about, bindId, time);
							list.add(encounter);
						}
						Log.i("lyc", "dataobject : zheli1");
						// For a status other than 1, or an exception, no message 0 is sent and the
						// list is not redrawn.
						handler.obtainMessage(0, note, 0, list).sendToTarget();
						return;
					}
				} catch (Exception e) {
				}
				// Only a failed load gets here: a footer load gives its page back.
				if (note == 0) {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 carries the note: 1 replaces the list and 0 appends to it.
				if (msg.arg1 == 1) {
					encounters.clear();
				}
				encounters.addAll((List<Encounter>) msg.obj);
				iLikeAdapter.updateUI(encounters);
				break;
			case 1:
				// Only the first row with this bindId is removed. The success toast and redraw
				// follow even if no row matched.
				String bindId = (String) msg.obj;
				for (int i = 0; i < encounters.size(); i++) {
					if (encounters.get(i).getBindId().equals(bindId)) {
						encounters.remove(i);
						break;
					}
				}
				Toast.makeText(context,
						getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT)
						.show();
				iLikeAdapter.updateUI(encounters);
				break;
			case 2:
				// The next pull asks for the page that failed again.
				page--;
				break;
			}
		}
	};

}

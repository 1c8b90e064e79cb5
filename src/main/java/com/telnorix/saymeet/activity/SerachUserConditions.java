/*
 * Searches for users by name and an age range chosen on a RangeBar, posting the query to
 * user/search on a background thread. The worker thread parses each result row into an Encounter
 * in the shared encounters list and then signals the main-thread handler. The handler swaps the
 * search form for a result list, and tapping a row opens that user's page. Back while results are
 * shown restores the form and clears the list, so each search starts from an empty list.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.SearchResultAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.rangebar.RangeBar;
import com.telnorix.saymeet.util.rangebar.RangeBar.OnRangeBarChangeListener;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerachUserConditions extends Activity implements OnClickListener {
	private RangeBar rangebar;// 范围条件
	private TextView completlBt;// 完成
	/**
	 * RangeBar thumb indexes map into this array and must stay within 0 to 7; left index 1 and
	 * right index 3 give minAge "25" and maxAge "35".
	 */
	private String[] values = { "18", "25", "30", "35", "40", "45", "50", "100" };// 年龄范围List
	private String minAge;// 最小年龄
	private String maxAge;// 最大年龄
	private Context context;
	private String userName;
	private List<Encounter> encounters;// 用户搜索结果
	public Dialog dialog;
	private ListView searchResultList;
	private SearchResultAdapter searchResultAdapter;// ListView适配器
	private EditText userNameEdit;
	private RelativeLayout searchModle;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_conditions);
		// The screen is built only for a logged-in user; otherwise onStart sends the user to
		// SplashActivity.
		if (Contants.userID != null) {
			context = this;
			rangebar = (RangeBar) findViewById(R.id.search_ages);
			completlBt = (TextView) findViewById(R.id.title_right);
			titleText = (TextView) findViewById(R.id.tv_gift_back_title);
			userNameEdit = (EditText) findViewById(R.id.search_names);
			searchModle = (RelativeLayout) findViewById(R.id.search_modle);
			encounters = new ArrayList<Encounter>();
			// Initial bounds are read from the bar's starting thumbs, so a search without touching
			// the bar still sends both ages.
			minAge = values[rangebar.getLeftIndex()];
			maxAge = values[rangebar.getRightIndex()];
			searchResultList = (ListView) findViewById(R.id.search_result_list);
			completlBt.setVisibility(View.VISIBLE);
			titleText.setText(getResources().getString(R.string.search));
			completlBt.setOnClickListener(this);
			findViewById(R.id.search_button).setOnClickListener(this);
			findViewById(R.id.facemall_title_back).setOnClickListener(this);
			rangebar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {

				@Override
				public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
					minAge = values[rangebar.getLeftIndex()];
					maxAge = values[rangebar.getRightIndex()];

				}
			});
			searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent intent = new Intent(context, PageActivity.class);
					// Passes the selected user's ID to PageActivity and leaves the name and icon
					// in shared Contants fields for that screen.
					intent.putExtra("ID", encounters.get(position).getID());
					Contants.friendName = encounters.get(position).getName();
					Contants.friendIcon = encounters.get(position).getIconUrl();
					startActivity(intent);
				}

			});
		}
	}

	@Override
	protected void onStart() {
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// Any click other than back, meaning the title button or the search button, runs the
		// search.
		switch (view.getId()) {
		case R.id.facemall_title_back:
			onBackPressed();
			break;
		default:
			getSearchResult();
			break;
		}
	}

	public void getSearchResult() {// 请求搜索结果
		dialog = DIYLoadingDialgo.createLoadingDialog(context, R.string.loading);
		dialog.show();
		userName = userNameEdit.getText().toString().trim();
		final String path = Contants.SERVER + "user/search" + "?";
		// Parameters are appended in a fixed order, with userId and token taken from the logged-in
		// session in Contants.
		final String requestData = "name=" + userName + "&minAge=" + minAge + "&maxAge=" + maxAge + "&userId=" + Contants.userID + "&category=1"
				+ "&token=" + Contants.token;
		// The network call runs off the main thread, and results reach the UI only through handler
		// messages 0 and 1.
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray dataArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);
							String id = dataObject.getString("id");// 用户ID
							String name = dataObject.getString("name");// 名字
							// The icon's size suffix is rewritten, so "_i" followed by digits
							// becomes "_i80"; for example, "a_i200.jpg" becomes "a_i80.jpg".
							String icon = dataObject.getString("icon").replaceAll("_i\\d+","_i80");// 头像
							String gender = dataObject.getString("gender");
							String age = dataObject.getString("age");// 年龄
							String country = dataObject.getString("country");
							Encounter encounter = new Encounter(id, name, gender, icon, age, country);
							encounters.add(encounter);

						}
						// Message 0 is sent only after all rows are added. A status other than 1
						// just closes the dialog, while any parse or network exception sends
						// message 1 for the error toast.
						handler.sendEmptyMessage(0);
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
					}
				} catch (Exception e) {
					dialog.dismiss();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty result only toasts; otherwise the title button and search form are
				// hidden and a new adapter shows the list.
				if (encounters.size() == 0) {
					Toast.makeText(context, getResources().getString(R.string.no_search_contants), Toast.LENGTH_SHORT).show();
				} else {
					completlBt.setVisibility(View.INVISIBLE);
					searchModle.setVisibility(View.GONE);
					searchResultList.setVisibility(View.VISIBLE);
					searchResultAdapter = new SearchResultAdapter(context, encounters);
					searchResultList.setAdapter(searchResultAdapter);
				}

				break;
			case 1:
				Toast.makeText(context, getResources().getString(R.string.error500), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Clearing encounters here keeps a later search from appending to the old results.
		if (searchResultList.getVisibility() == View.VISIBLE) {
			searchResultList.setVisibility(View.INVISIBLE);
			completlBt.setVisibility(View.VISIBLE);
			searchModle.setVisibility(View.VISIBLE);
			encounters.clear();
		} else {
			super.onBackPressed();
		}

	}
}

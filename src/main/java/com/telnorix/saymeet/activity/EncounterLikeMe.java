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
import com.telnorix.saymeet.adapter.EncounterLikeMeAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab fragment listing encounters from "encounter/passive", fetched 20 per page. Pulling the
 * footer loads the next page and appends it to the list.
 */
public class EncounterLikeMe extends Fragment {
	
	public ListView listView;
	public Context context;
	private EncounterLikeMeAdapter likeMeAdapter;
	private ProgressDialog dialog;
	private List<Encounter> encounters ;
	/**
	 * One-based page number sent as "no". It is raised before each footer load, and lowered again
	 * when that load fails.
	 */
	private int page = 1;
	private FootPullToRefreshView mPullRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 context = getActivity();
		 encounters = new ArrayList<Encounter>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.encounter_likeme, null);
		listView = (ListView) view.findViewById(R.id.encounter_likeme_list);
		likeMeAdapter = new EncounterLikeMeAdapter(context, encounters, handler);
		listView.setAdapter(likeMeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, PageActivity.class);
				intent.putExtra("ID", encounters.get(position).getID());
				Contants.friendName = encounters.get(position).getName();
				Contants.friendIcon = encounters.get(position).getIconUrl();
				startActivity(intent);
			}
			
		});
		
		mPullRefresh = (FootPullToRefreshView ) view.findViewById(R.id.likeme_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				// The page is advanced first because getWhoLikeMe reads this field when it builds
				// its query.
				page +=1;
				getWhoLikeMe(0);
				// The footer indicator closes after a fixed 1000 ms, whether or not the request
				// has returned.
				mPullRefresh.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullRefresh.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		
		// Loading only when the list is empty means a recreated view keeps the rows this fragment
		// already holds instead of fetching page 1 again.
		if(encounters.size() == 0) {
			getWhoLikeMe(1);
		}
		return view ;
	}
	
	/**
	 * When note is 1 the list is cleared before the fetched page is added; any other value
	 * appends. The request runs on a new thread and reports back through handler message 0, or 2
	 * for a failed footer load. A status other than 1 leaves the list untouched.
	 */
	public void getWhoLikeMe(final int note ) {
		final String path = Contants.SERVER + "encounter/passive" + "?";
		final String requestData = "no="+page+"&size=20&userId=" +Contants.userID +"&category=1&token=" + Contants.token ;
		Log.i("lyc", "path :" + path);
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						// The rows are built here and handed to the handler, which adds them on the
						// main thread.
						List<Encounter> list = new ArrayList<Encounter>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							 JSONObject dataObject = jsonArray.getJSONObject(i);
							 String id = dataObject.getString("id");
							 String name = dataObject.getString("name");
							 // Rewrites any "_i<digits>" part of the icon URL to "_i80", e.g.
							 // "a_i200.jpg" becomes "a_i80.jpg".
							 String icon = dataObject.getString("icon").replaceAll("_i\\d+", "_i80");
							 String gender = dataObject.getString("gender");
							 String age = dataObject.getString("age");
							 String active = dataObject.getString("active");
							 String about = dataObject.getString("about");
							 String bindId = dataObject.getString("bindId");
							 String time = dataObject.getString("updateTime");
							 Encounter encounter = new Encounter(id, name, icon, gender, age, active, about,bindId, time);
							 list.add(encounter);
						}
						handler.obtainMessage(0, note, 0, list).sendToTarget();
						return;
					default:
						break;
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
	
/**
 * what 0 adds a loaded page (obj) and refreshes the adapter. what 2 gives back the page of a
 * failed footer load. what 1 carries a bindId in obj and is sent through
 * the handler given to the adapter. It removes the row with that bindId, shows a toast and
 * refreshes.
 */
private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (msg.arg1 == 1) {
				encounters.clear();
			}
			encounters.addAll((List<Encounter>) msg.obj);
			likeMeAdapter.updateUI(encounters);
			break ;
		case 1: 
			String bindId = (String) msg.obj ;
			for (int i = 0 ; i < encounters.size() ; i++) {
				if(encounters.get(i).getBindId().equals(bindId)) {
					encounters.remove(i);
					// Only the first row with this bindId is removed. Stopping here also avoids
					// stepping past the element that shifts into index i.
					break ;
				}
			}
			Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
			likeMeAdapter.updateUI(encounters);
			break ;
		case 2:
			// The next pull asks for the page that failed again.
			page--;
			break ;
		}
	}
};

}

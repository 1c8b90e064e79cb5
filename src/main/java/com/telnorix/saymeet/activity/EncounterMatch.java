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
import com.telnorix.saymeet.adapter.EncounterMatchAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab fragment listing encounters from "encounter/match", 20 per page. Pulling the footer appends
 * the next page.
 */
public class EncounterMatch extends Fragment {

	public ListView listView;
	public Context context;
	private EncounterMatchAdapter matchAdapter;
	private ProgressDialog dialog;
	private List<Encounter> encounters ;
	/**
	 * One-based page number sent as "no". It is raised before every footer load, and lowered again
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
		View view = inflater.inflate(R.layout.encounter_match, null);
		listView = (ListView) view.findViewById(R.id.encounter_match_list);
		matchAdapter = new EncounterMatchAdapter(context, encounters, handler);
		listView.setAdapter(matchAdapter);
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
		
		mPullRefresh = (FootPullToRefreshView ) view.findViewById(R.id.match_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				// Advanced before the call because getMatch reads this field to build its query.
				page +=1;
				getMatch(0);
				// The indicator closes after a fixed 1000 ms, regardless of when the request
				// finishes.
				mPullRefresh.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullRefresh.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		
		// Fetches only when no rows are held, so a recreated view reuses the rows already loaded.
		if(encounters.size() == 0) {
			getMatch(1);
		}
		return view ;
	}
	
	/**
	 * When note is 1 the list is cleared first; other values append. The request runs on a worker
	 * thread, and the UI refresh goes through handler message 0; a failed footer load sends 2.
	 * Statuses other than 1 change no rows.
	 */
	public void getMatch(final int note) {
		final String path = Contants.SERVER + "encounter/match" + "?";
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
							 // Any "_i<digits>" in the icon URL becomes "_i80", e.g. "b_i160.png"
							 // becomes "b_i80.png".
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
 * failed footer load. what 1 removes the row whose bindId is in obj, sent through the
 * handler passed to the adapter, then shows a toast and refreshes.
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
			matchAdapter.updateUI(encounters);
			break ;
		case 1:
			String bindId = (String) msg.obj ;
			for (int i = 0 ; i < encounters.size() ; i++) {
				if(encounters.get(i).getBindId().equals(bindId)) {
					encounters.remove(i);
					// Only the first match is removed, which also avoids skipping the element
					// shifted into index i.
					break ;
				}
			}
			Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
			matchAdapter.updateUI(encounters);
			break ;
		case 2:
			// The next pull asks for the page that failed again.
			page--;
			break ;
		}
	}
};

}

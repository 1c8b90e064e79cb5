/*
 * An activity that searches users as the text changes and lists them through FindAdapter. Each
 * edit queries UserDao.fastSearch, then posts a message to mHandler. Message 1 hides the list and
 * the no-result text, 2 shows the results, and any other value finishes the activity. The search
 * button and the outer layout both send 3 to close it. Tapping a result stores that user's name,
 * id and icon in static Contants fields before ChatActivity starts, and those fields carry the
 * friend to the chat screen.
 */
package com.telnorix.saymeet.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.adapter.FindAdapter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends Activity {

	private EditText et;
	private UserDao mDao;
	private Button btn_search;
	private ListView mLv;
	private TextView mTv;
	private Context mContext;
	private FindAdapter mAdapter;

	/**
	 * Each non-empty query reassigns this to the list fastSearch returns, and the adapter receives
	 * it through upadat.
	 */
	private List<User> mList = new ArrayList<User>();
	private RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_alert_dialog);
		layout = (RelativeLayout) findViewById(R.id.search_dialog);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 3 has no case of its own, so it falls to the default branch and finishes the
				// activity.
				mHandler.sendEmptyMessage(3);
			}
		});
		mContext = this;
		btn_search = (Button) findViewById(R.id.btn_contants_search);
		et = (EditText) findViewById(R.id.et_serarch);
		mLv = (ListView) findViewById(R.id.lv_serarch_contants);
		mTv = (TextView) findViewById(R.id.tv_no_search);
		mAdapter = new FindAdapter(mContext, mList, mLv);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User u = (User) mAdapter.getItem(position);
				Intent intent = new Intent(SearchDialog.this,ChatActivity.class);
				Contants.friendName = u.getName();
				Contants.friendId = u.getId();
				Contants.friendIcon = u.getIcon();
				startActivity(intent);
			}
		});
		if (mDao == null) {
			mDao = new UserDao(SearchDialog.this);
		}
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Old results are cleared first, so an emptied box hands the adapter an empty list
				// through message 1.
				if (mList != null && mList.size() > 0) {
					mList.clear();
				}
				// For example, typing "a" runs fastSearch("a") and posts 2. Deleting back to
				// nothing posts 1, which hides the list and the no-result text.
				if (!TextUtils.isEmpty(s.toString())) {
					mList = mDao.fastSearch(s.toString());
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Built without a Looper while the activity is constructed, so it runs handleMessage on the
	 * main thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideListView();
				mAdapter.upadat(mList);
				break;
			case 2:
				UpadateListView(mList);
				break;

			default:
				finish();
				break;
			}
		}
	};

	protected void hideListView() {
		mLv.setVisibility(View.GONE);
		mTv.setVisibility(View.GONE);
	}

	/**
	 * Works from the field mList, the same list that message 2 passes in.
	 */
	protected void UpadateListView(List<User> mList2) {
		if (mAdapter != null) {
			// Zero matches shows the no-result text and any match hides it. The list stays
			// visible, empty when nothing matched.
			if(mList.size()<=0){
				mTv.setVisibility(View.VISIBLE);
			}else{
				mTv.setVisibility(View.GONE);
			}
			mLv.setVisibility(View.VISIBLE);
			mAdapter.upadat(mList);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes, down events included, closes the search.
		finish();
		return true;
	}
}

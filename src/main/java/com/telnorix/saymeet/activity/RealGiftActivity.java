/*
 * Shows a paged list of real gifts fetched from the server's gift/query endpoint with Volley.
 * onLoadRealGift posts the current page number mPage. On success the page is appended to mList,
 * and mHandler either builds the adapter (first page) or refreshes it (later pages), then advances
 * mPage. Pulling the list footer requests the next page. Tapping an item puts it in the shared
 * Contants.realGift and opens RealGiftInfoActivity. Every request is tagged with the activity so
 * onDestroy can cancel the ones still pending.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.RealGiftAdapter;
import com.telnorix.saymeet.bean.RealGift;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealGiftActivity extends BaseActivity {
	private List<RealGift> mList;
	private RealGiftAdapter mAdapter;
	private ListView mListView;
	private RequestQueue mQueue;
	/**
	 * 1-based page number sent as "no"; it advances only after a page loads successfully.
	 */
	private int mPage = 1;
	private FootPullToRefreshView mPullRefresh;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_gift);
		if (Contants.userID != null) {
			mListView = (ListView) findViewById(R.id.lv_real_gift);
			Contants.sysLanguage = getResources().getString(
					R.string.language_id);
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});

			mPullRefresh = (FootPullToRefreshView) findViewById(R.id.real_gift_foot_pull_refresh);
			mPullRefresh
					.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {

						@Override
						public void onFooterRefresh(
								FootPullToRefreshView view) {
							// The footer spinner is cleared after one second, whether or not the
							// page has arrived.
							fillMoreData();
							mPullRefresh.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefresh.onFooterRefreshComplete();
								}
							}, 1000);
						}
					});

			findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
			findViewById(R.id.iv_gift_arrow).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_gift_back_title))
					.setText(R.string.gift_back_right);
			onLoadRealGift();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	protected void fillMoreData() {
		onLoadRealGift();
	}

	/**
	 * Message 200 means a page was appended. Page 1 creates the adapter, and later pages reuse it,
	 * so updateUI must not run before loadRealGiftData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (mPage == 1) {
					loadRealGiftData();
				} else {
					mAdapter.updateUI(mList);
				}
				mPage++;
				break;
			}
		}
	};

	protected void loadRealGiftData() {
		mAdapter = new RealGiftAdapter(this, mListView, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contants.realGift = (RealGift) mAdapter.getItem(position);
				Intent gift = new Intent(RealGiftActivity.this,
						RealGiftInfoActivity.class);
				startActivity(gift);
			}
		});
	}

	/**
	 * The queue and list are created lazily so repeated footer pulls share them. The loading
	 * dialog is assigned right after queuing; Volley delivers responses on the main thread, so the
	 * callbacks that dismiss it run only after this method returns.
	 */
	private void onLoadRealGift() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		if (mList == null) {
			mList = new ArrayList<RealGift>();
		}
		String address = Contants.SERVER + "gift/query";
		StringRequest sRequest = new StringRequest(Request.Method.POST, address,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String strRequest) {
						try {
							JSONObject response = new JSONObject(
									strRequest);
							int status = response.getInt("status");
							switch (status) {
							case 1:
								JSONArray giftArray = response.getJSONArray("data");
								// The page joins mList only once every item has parsed.
								List<RealGift> page = new ArrayList<RealGift>();
								for (int i = 0; i < giftArray.length(); i++) {
									JSONObject jsonObject = giftArray.getJSONObject(i);
									String id = jsonObject.getString("id");
									String money = jsonObject.getString("price");
									String name = jsonObject.getString("name");
									String giftImage = jsonObject.getString("url");
									String showTag = "1";
									String giftIntroduce = jsonObject.getString("words");
									page.add(new RealGift(id, money, name, giftImage, showTag,
											giftIntroduce));
								}
								mList.addAll(page);
								dialog.dismiss();
								mHandler.sendEmptyMessage(200);
								break;
							// A non-1 status or a parse error leaves mPage unchanged, so the next
							// footer pull asks for the same page again.
							default:
								dialog.dismiss();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				getResources().getString(R.string.language_id);
				if (Contants.userID == null) {
					Contants.userID = Util.getUserID(RealGiftActivity.this);
				}
				String body = "category=1&size=20&no=" + mPage + "&type=-1"
						+ "&langCode=" + Contants.sysLanguage + "&userId="
						+ Contants.userID;
				return body.getBytes();
			}
		};
		sRequest.setTag(this);
		mQueue.add(sRequest);
		mQueue.start();
		dialog = DIYLoadingDialgo.createLoadingDialog(
				RealGiftActivity.this, R.string.loading);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
}

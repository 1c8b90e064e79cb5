/*
 * Lists the gifts the user has received in a grid, forty per page, and fetches more when the
 * footer is pulled. receiveGiftMothd posts the history request and shows a loading dialog. The
 * parsed gifts are appended to mReciveList, and message 200 either builds the adapter on the first
 * page or refreshes it on later pages. Two page counters advance separately: pages, sent in the
 * URL, on each successful response, and mPage, sent in the body, when the handler processes 200.
 * Tapping a gift opens the sender's page and closes this screen.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.ReceiveGiftAdapter;
import com.telnorix.saymeet.bean.ReciveGift;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.telnorix.saymeet.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciveGiftActivity extends BaseActivity {
	private GridView mGd;
	private RequestQueue mQueue;
	private List<ReciveGift> mReciveList;
	/**
	 * Page number sent in the request body; the handler advances it only after a successful page.
	 */
	private int mPage = 1; 
	private ReceiveGiftAdapter mAdapter;
	private FootPullToRefreshView mPullRefresh;
	public int code = 0;
	/**
	 * Page number sent in the URL query, advanced in the response callback before the handler
	 * runs. After the first success pages is 2 and mPage becomes 2, so the next pull asks for page
	 * 2 in both places.
	 */
	public int pages = 1;
	Dialog dialog;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// The first page creates the adapter, and later pages pass the whole grown list to
				// updateUI.
				if (mPage == 1) {
					loadGiftData();
				}else {
					mAdapter.updateUI(mReciveList);
				}
				mPage += 1;
				break;
			case 201:
				Toast.makeText(ReciveGiftActivity.this, R.string.getgiftsuccess, Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(ReciveGiftActivity.this, R.string.getgiftfailer, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_activity);
		if (Contants.userID == null) {
		} else {
			// Registers this screen in the shared activity list and resets the shared gift counter
			// whenever the screen is created.
			Contants.activityList.add(this);
			Contants.giftNum = 0;
			findViewById(R.id.iv_gift_arrow).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.tv_gift_back_title)).setText(R.string.recive_gift);
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
			mReciveList = new ArrayList<ReciveGift>();
			findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
			mGd = (GridView)findViewById(R.id.gd_gift);
			receiveGiftMothd();
		}
	}
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Called for the first page and again for each footer pull, so each call registers the footer
	 * listener again, posts a new request and shows a new loading dialog.
	 */
	private void receiveGiftMothd() {
		mPullRefresh = (FootPullToRefreshView)findViewById(R.id.gift_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				fillMoreData();
				// The footer spinner stops after a fixed second, whether or not the response has
				// arrived.
				mPullRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefresh.onFooterRefreshComplete();
					}
					
				}, 1000);
				
			}
		});
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// The URL sends the language code "zh" and the pages counter, while the body below sends
		// mPage instead.
		String url = Contants.SERVER+"gift/history"+"?category=1&size=40&no="+pages+"&type=0&langCode=zh&userId="+Contants.userID;
		StringRequest sRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String arg0) {
				try {
					JSONObject response = new JSONObject(arg0);
					int status = response.getInt("status");
					switch (status) {
					case 1:

						JSONArray giftArray = response.getJSONArray("data");
						// Gifts are appended and never cleared, so the list grows across pages; an
						// empty array still advances both counters.
						for (int i = 0; i < giftArray.length(); i++) {
							JSONObject jsonObject = giftArray.getJSONObject(i);
							String giftId = jsonObject.getString("id");
							String giftIamge = jsonObject.getString("url");
							String sendID = jsonObject.getString("sendId");
							String name = jsonObject.getString("name");
							ReciveGift gift = new ReciveGift(giftId,giftIamge,sendID,name);
							mReciveList.add(gift);
						}
						pages++;
						mHandler.sendEmptyMessage(200);
						dialog.dismiss();
						break;
					default:
						// A status other than 1, a JSON error or a network error shows the failure
						// toast and leaves both counters unchanged, so the next pull asks for the
						// same page again.
						mHandler.sendEmptyMessage(202);
						dialog.dismiss();
						break;
					}

				} catch (JSONException e) {
					mHandler.sendEmptyMessage(202);
					e.printStackTrace();
					dialog.dismiss();
				} 
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(202);
				dialog.dismiss();
			}
		}){
			@Override
			public byte[] getBody() throws AuthFailureError {
				if (Contants.userID == null) {
					Contants.userID = Util.getUserID(ReciveGiftActivity.this);
				}
				String params = "id="+Contants.userID+"&size=40&no="+mPage;
				return params.getBytes();
			};
		};
		sRequest.setTag(this);
		mQueue.add(sRequest);
		mQueue.start();
		// The dialog is created after the request is queued, but Volley delivers on the main
		// thread after this method returns, so the callbacks find the new dialog in the field.
		dialog = DIYLoadingDialgo.createLoadingDialog(this, R.string.loading);
		dialog.show();
	}
	/**
	 * Loading more goes through onLoadReceivedGift to receiveGiftMothd, which also registers the
	 * footer listener again.
	 */
	protected void fillMoreData() {
		onLoadReceivedGift();
		
	}
	private void onLoadReceivedGift() {
		receiveGiftMothd();
		
	}
	/**
	 * Runs only for the first page; it binds the adapter to the grid and sets the item-click
	 * behaviour.
	 */
	protected void loadGiftData() {
		mAdapter = new ReceiveGiftAdapter(this, mGd, mReciveList);
		mGd.setAdapter(mAdapter);
		mGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReciveGift gift = (ReciveGift)mAdapter.getItem(position);
				Intent intent = new Intent(ReciveGiftActivity.this, PageActivity.class);
				// The sender ID goes in the "ID" extra and the sender name goes into the shared
				// Contants.friendName before this screen finishes.
				intent.putExtra("ID", gift.getSendID());
				Contants.friendName = gift.getSendName();
				startActivity(intent);
				finish();
			}
		});
		
	}
	/**
	 * Shows the send-gift prompt, and both of its buttons only close it.
	 */
	public void sDialog(int position) {  
        // 正常的提示框 
   	  DiySystemDialog.Builder builder = new DiySystemDialog.Builder( this);  
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendgift);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//创建对话框对象
		builder.create().show();
}  
	protected void onDestroy() {
		// Cancels the requests tagged with this activity, then stops the queue.
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
}

/*
 * Shows a paged grid of gifts fetched from the server's gift/query endpoint and, when the
 * launching intent carries an ID, lets the user send a chosen gift to that ID through gift/send.
 * Volley responses append to the shared mList and post message 200 to mHandler, which builds the
 * adapter on the first page, refreshes it on later pages, then advances mPage. Pulling up on the
 * footer requests the next page. Picking a category in MainTopRightDialog clears the list, resets
 * mPage to 1 and reloads with the returned type. Before sending, the cached gold balance is
 * checked against the gift price, and a top-up screen is offered when it is short.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.telnorix.saymeet.adapter.GiftAdapter;
import com.telnorix.saymeet.bean.Gift;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.telnorix.saymeet.widget.FootPullToRefreshView;
import com.telnorix.saymeet.widget.MainTopRightDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener {
	
	// 接收礼品的ID.
	private String id;
	private GridView mGd;
	private GiftAdapter mAdapter;
	private List<Gift> mList;
	/**
	 * One-based page number sent as the no parameter; the handler increments it after each
	 * successful page, so once the first page has loaded it is 2.
	 */
	private int mPage = 1;
	private FootPullToRefreshView mPullRefresh;
	private RequestQueue mQueue;
	/**
	 * Loading dialog shared by the query and send requests; every response path dismisses it, and
	 * onSendGift replaces it with a fresh one.
	 */
	Dialog dialog;
	private TextView textView;
	/**
	 * Category type sent with every paging request; it is set from the SELECT extra and stays 0
	 * until then, so footer loads keep using the last chosen category.
	 */
	public int code = 0;
	/**
	 * Cleared when no ID came in, which leaves grid taps without a listener so gifts can only be
	 * browsed.
	 */
	private boolean mCanSend = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_activity);
		// Setup runs only for a logged-in user; otherwise onStart sends the user to SplashActivity
		// and finishes.
		if (Contants.userID != null) {
			Contants.activityList.add(this);
			id = getIntent().getStringExtra("ID");
			mGd = (GridView) findViewById(R.id.gd_gift);
			mList = new ArrayList<Gift>();
			textView = (TextView) findViewById(R.id.tv_gift_back_title);
			textView.setText(R.string.gifttitle);
			
			if (id == null) {
				mCanSend = false;
				mList = new ArrayList<Gift>();
			}
			// 加载礼品; without an ID the gifts are only shown, not sent
			sendGiftMothd();
			
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(this);
			findViewById(R.id.iv_gift_center).setOnClickListener(this);
			findViewById(R.id.bt_gift_news).setOnClickListener(this);

		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_gift_back_mean:
			onBackPressed();
			break;
		case R.id.iv_gift_center:
			startActivityForResult(new Intent(GiftActivity.this, MainTopRightDialog.class), 0);
			break;
		case R.id.bt_gift_news:
			startActivity(new Intent(GiftActivity.this, RealGiftActivity.class));
			break;
		}
		
	}

	/**
	 * 自定义Handler,封装消息类型
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so adapter and grid changes caused by network callbacks happen
		// here; 200 means a page was appended to mList, and 201 and 202 report the send outcome.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// The first page creates and attaches the adapter, while later pages only pass the
				// grown list to updateUI; after a category change mPage is 1 again, so a new
				// adapter replaces the old one.
				if (mPage == 1) {
					loadGiftData();
				}else {
					mAdapter.updateUI(mList);
				}
				mPage ++;
				break;
			case 201:
				Toast.makeText(GiftActivity.this, R.string.sendgiftsuccess, Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(GiftActivity.this, R.string.sendgiftfailer, Toast.LENGTH_SHORT).show();
				break;
			case 400:
				mPage ++;
				loadReciveGiftData();
				break;
			default:
				break;
			}
		}
	};
	
	protected void loadReciveGiftData() {
		// Attaches a new adapter like loadGiftData, but registers the tap listener whatever
		// mCanSend holds.
		mAdapter = new GiftAdapter(this, mGd, mList);
		mGd.setAdapter(mAdapter);
			mGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sDialog(position);
				}
			});
	}

	private void sendGiftMothd() {
		// Publishes the recipient ID, which may be null, in shared Contants state.
		Contants.sendGiftID = id;
		//  初始化页面
		mPullRefresh = (FootPullToRefreshView) findViewById(R.id.gift_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				fillMoreData();
				// The footer spinner closes after a fixed one-second delay, whenever the request
				// itself finishes.
				mPullRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefresh.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		// 加载对话框
		if (dialog == null) {
			dialog = DIYLoadingDialgo.createLoadingDialog(this,R.string.loading);
		}
		// The request is queued before the dialog is shown; the dialog must exist by then because
		// every response path dismisses it.
		onLoadSelectedGift();
		if (!isFinishing() || !dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void fillMoreData() {
		onLoadSelectedGift();
	}
	private void  onLoadSelectedGift() {
		// Requests the next page for the category last stored in code.
		onLoadGift(code);
	}

	protected void loadGiftData() {
		mAdapter = new GiftAdapter(this, mGd, mList);
		mGd.setAdapter(mAdapter);
		mGd.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (mCanSend) {
			mGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sDialog(position);
				}
			});
		}
		
	}

	/**
	 * Asks for confirmation before sending; the gift is looked up by grid position only when OK is
	 * pressed, from whichever adapter is current at that moment.
	 */
	public void sDialog (final int position) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendgift);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Gift gift = (Gift) mAdapter.getItem(position);
				onSendGift(gift);
			}
		});
		builder.create().show();
	}
	
	/**
	 *  show pay gold dialog
	 */
	private void showPayGold(final Gift gift) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// TYPE 1 is the same extra GoldActivity passes when it opens TypeActivity.
				Intent intent = new Intent(GiftActivity.this, TypeActivity.class);
				intent.putExtra("TYPE", 1);
				startActivity(intent);
			}
		});
		builder.create().show();
	}
	/**
	 * 发送礼物请求
	 */
	protected void onSendGift(final Gift gift) {
		if (gift != null) {
			// The price arrives as a string from gift/query and is parsed as a whole number; for a
			// price of "50" and a balance of 30, a non-promoter gets the top-up prompt, while
			// promoters send regardless of balance.
			Long	money = Long.parseLong(gift.getMoney());
			if (Contants.userGold < money && Contants.userRole != Contants.PROMOTER) {
				showPayGold(gift);
			}else {
				// 加载对话框
				dialog = DIYLoadingDialgo.createLoadingDialog(this,R.string.loading);
				if (mQueue == null) {
					mQueue = Volley.newRequestQueue(this);
				}
				// Without a recipient nothing is sent, and the dialog just created is never shown.
				if (id != null) {
					String address = Contants.SERVER + "gift/send";
					StringRequest sRequest = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
						@Override
						public void onResponse(String strRequest) {
							try {
								JSONObject response = new JSONObject(strRequest);
								int status = response.getInt("status");
								switch (status) {
								// 代表成功
								case 1:
									String money = response.getString("balance");
									// On success the server's balance replaces the cached gold
									// amount used by the next price check.
									Contants.userGold = Float.parseFloat(money);
									mHandler.sendEmptyMessage(201);
									dialog.dismiss();
									break;
								default:
									mHandler.sendEmptyMessage(202);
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
						// POST请求参数绑定的地方。
						public byte[] getBody() throws AuthFailureError {
							if (Contants.userID == null) {
								Contants.userID = Util.getUserID(GiftActivity.this);
							}
							// Form body for the send: type is fixed at 0 and category at 1, with
							// the gift, recipient and sender IDs filled in.
							String body = "giftId=" + gift.getId() + "&type=0&friendId=" + id + "&userId=" + Contants.userID + "&category=1";
							return body.getBytes();
						};
					};
					// 执行Volley请求。
					sRequest.setTag(this);
					mQueue.add(sRequest);
					mQueue.start();
					dialog.show();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The SELECT extra becomes the category for this and all later page loads, and the
			// page restarts at 1 so the handler rebuilds the adapter.
			this.code = data.getIntExtra("SELECT", 0);
			mPage = 1;
			// 加载对话框
			if (dialog == null) {
				dialog = DIYLoadingDialgo.createLoadingDialog(GiftActivity.this,R.string.loading);
			}
			if (mList != null) {
				mList.clear();
			}
			// The Name extra is read as a string resource ID, falling back to the generic gift
			// title.
			textView.setText(data.getIntExtra("Name",R.string.gift));
			onLoadGift(data.getIntExtra("SELECT", 0));
			if (!isFinishing() || !dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Cancels this activity's tagged requests before stopping the queue, so Volley
			// delivers no further responses to them.
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
	
	/**
	 * Method to load gift.
	 * @param type
	 */
	private void onLoadGift(final int type) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		if (mList == null) {
			mList = new ArrayList<Gift>();
		}
		String address = Contants.SERVER + "gift/query";
		StringRequest sRequest = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
			@Override
			public void onResponse(String strRequest) {
				try {
					JSONObject response = new JSONObject(strRequest);
					int status = response.getInt("status");
					switch (status) {
						case 1:
							JSONArray giftArray = response.getJSONArray("data");
							// Each entry becomes a Gift of id, price and image URL appended to
							// mList, so pages accumulate until a category change clears the list.
							for (int i = 0; i < giftArray.length(); i++) {
								JSONObject jsonObject = giftArray.getJSONObject(i);
								String id = jsonObject.getString("id");
								String money = jsonObject.getString("price");
								String url = jsonObject.getString("url");
								mList.add(new Gift(id, money, url));
							}
							// Message 200 is posted only on status 1; other statuses and parse
							// failures just dismiss the dialog and leave mPage unchanged, so the
							// next footer pull asks for the same page again.
							mHandler.sendEmptyMessage(200);
							dialog.dismiss();
							break;
						default:
							dialog.dismiss();
							break;
					}
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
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
					Contants.userID = Util.getUserID(GiftActivity.this);
				}
				// getBody runs when Volley sends the request, so no carries mPage as it stands at
				// that moment; each page asks for 40 items, and the language code is fixed at zh.
				String body = "category=1&size=40&no=" + mPage + "&type=" + type + "&langCode=zh&userId=" + Contants.userID;
				return body.getBytes();
			}
		};
		// 执行Volley请求。
		sRequest.setTag(this);
		mQueue.add(sRequest);
		mQueue.start();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Returning to this screen without a user ID restarts the app flow at SplashActivity.
        if (Contants.userID == null) {
        	 Intent intent=new Intent(this,SplashActivity.class);
             startActivity(intent);
             finish();
        }
    }
}

/*
 * Shows details for the real gift held in Contants.realGift and lets the user send it to the
 * friend in Contants.sendGiftID. onCreate binds the views and calls onLoadRealGift, which posts a
 * detail request behind a loading dialog. On success the response replaces Contants.realGift, and
 * message 200 makes the handler fill the views through loadRealInfo. The send button asks for
 * confirmation in sDialog; onSendRealGift then checks the gold balance and either offers the
 * top-up screen or posts a send request whose outcome reaches the handler as message 201 or 202.
 * Both requests carry the activity as their tag, so onDestroy can cancel them.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.telnorix.saymeet.bean.RealGift;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.manyou.common.image.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class RealGiftInfoActivity extends BaseActivity {
	private TextView mIntroduceView,mDescriptionView,mView3,mView4,mMaterialView,mMoneyView;
	private RequestQueue mQueue;
	private ImageView imageView;
	Dialog dialog;
	/**
	 * Runs on the main thread and turns codes from the network callbacks into UI work: 200 fills
	 * the detail views, and 201 and 202 show the send success or failure toast.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				loadRealInfo();
				break;
			case 201:
				Toast.makeText(RealGiftInfoActivity.this, R.string.sendgiftsuccess, Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(RealGiftInfoActivity.this, R.string.sendgiftfailer, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Draws a bitmap into the gift image view only when it is not null.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			if ( bitmap != null ) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_gift_info);
		findViewById(R.id.iv_gift_arrow).setVisibility(View.INVISIBLE);
		// Without a user ID the layout is left unbound, and onStart then sends the user to the
		// splash screen.
		if (Contants.userID == null) {
		} else {
			// Everything below reads the gift chosen before this screen opened, so without one the
			// screen closes at once.
			if (Contants.realGift == null ) {
				onBackPressed();
				return;
			}
			String tmp = Contants.realGift.getName();
			// Keeps the title to ten characters plus an ellipsis: a fourteen-character name shows
			// its first ten characters followed by "...".
			if (tmp.length() > 10) {
				tmp = tmp.substring(0, 10) + "...";
			}
			((TextView)findViewById(R.id.tv_gift_back_title)).setText(tmp);
			findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
			mIntroduceView = ((TextView)findViewById(R.id.tv_real_info_jieshao));
			mDescriptionView = ((TextView)findViewById(R.id.tv_real_info_miaoshu));
			mMaterialView = ((TextView)findViewById(R.id.tv_real_info_style));
			mMoneyView = ((TextView)findViewById(R.id.tv_real_info_money));
			imageView = (ImageView)findViewById(R.id.iv_real_info_image);
			// The request needs the id of Contants.realGift, which the check above guarantees is
			// present.
			onLoadRealGift();
			findViewById(R.id.btn_send_real_gift).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sDialog();
					
				}
			});
		}
	}
	/**
	 * Runs after onCreate and on every return to the screen, so a missing user ID always ends this
	 * activity.
	 */
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * 加载实物相关信息
	 */
	protected void loadRealInfo() {
		// Called only through handler message 200, after the detail response has replaced
		// Contants.realGift, so the views show the server's values.
		mIntroduceView.setText(Contants.realGift.getGiftIntroduce());
		mDescriptionView.setText(Contants.realGift.getDescription());
		mMaterialView.setText(Contants.realGift.getGiftMaterial());
		mMoneyView.setText(Contants.realGift.getMoney()+" Gold");
		//加载图片
		String imagePath = Contants.realGift.getGiftIamge().replaceAll("_r\\d+", "_r0");
		ImageLoader mLoader = Contants.imageLoader.defaultImage(R.drawable.bigpicdefault);
		// An empty path is replaced by a fixed non-empty URL, so the loader is always handed a
		// value; the default image set above is the drawable it starts from.
		if ( imagePath == null || imagePath.trim().equals("")) {
			imagePath = "http://123";
		}
		mLoader.loadImage(imagePath, imageView, ImageView.ScaleType.CENTER_CROP,ImageView.ScaleType.CENTER_CROP);
	}
	/**
	 * 获得实物礼品详情
	 */
	private void onLoadRealGift() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		String language = getResources().getString(R.string.language_id);
		// These parameters travel in the query string, while getBody below builds a separate body
		// with different parameter names.
		final String params = "userId="+Contants.userID+"&realId="+Contants.realGift.getId()+"&langCode="
				+ language+"&category=1";
		String url = Contants.SERVER+"real/detail"+"?"+params;
		StringRequest sRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@SuppressWarnings("deprecation")
			public void onResponse(String arg0) {
				try {
					JSONObject response = new JSONObject(arg0);
					// "data" is read before the status, so a response without it ends in the JSON
					// error branch rather than in the status switch.
					JSONObject data = response.getJSONObject("data");
					int status = response.getInt("status");
					Log.i("chendi", "status = " + status);
					switch (status) {
					case 1:
						String giftID = data.getString("id");
						String money = data.getString("price");
						String name = data.getString("name");
						String giftImage = data.getString("url");
						String showTag = data.getString("words");
						String giftIntroduce = data.getString("introduce");
						String description = data.getString("describe");
						String giftMaterial = data.getString("material");
						// Replaces the shared gift with the server's copy, and a later send uses
						// this object.
						Contants.realGift = new RealGift(giftID,money,name,giftImage,showTag,giftIntroduce,description,giftMaterial);
						// The view update goes through the handler, and the loading dialog is
						// dismissed on every path, including a network error.
						mHandler.sendEmptyMessage(200);
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						Toast.makeText(RealGiftInfoActivity.this, getResources().getString(R.string.loadigrealgift),
								Toast.LENGTH_SHORT).show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RealGiftInfoActivity.this, getResources().getString(R.string.error500),
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} 
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		}){
			@Override
			public byte[] getBody() throws AuthFailureError {
				String language = getResources().getString(R.string.language_id);
				if (Contants.userID == null) {
					Contants.userID = Util.getUserID(RealGiftInfoActivity.this);
				}
				String params = "userId="+Contants.userID+"&giftId="+Contants.realGift.getId()+"&languageId="
						+ language;
				return params.getBytes();
			};
		};
		// The dialog is assigned before the request is queued, and Volley delivers results on the
		// main thread after this method returns, so every callback finds it set.
		dialog = DIYLoadingDialgo.createLoadingDialog(this, R.string.loading);
		dialog.show();
		// The tag lets onDestroy cancel this request through cancelAll.
		sRequest.setTag(this);
		mQueue.add(sRequest);
		mQueue.start();
		
	}
	/**
	 * 显示金币不足的对话框
	 */
	private void showPayGold(RealGift mRealGift2) {
		// Offers to open TypeActivity with TYPE 1 when the balance is too low; Cancel only closes
		// the prompt.
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
				RealGiftInfoActivity.this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(RealGiftInfoActivity.this,
								TypeActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});
		builder.create().show();
		
	}
	protected void onSendRealGift(RealGift realGift) {
		if ( realGift != null ) {
			// getMoney must hold a whole number because it is parsed with Long.parseLong. A
			// balance below the price, for example 50 gold against 80, opens the top-up prompt
			// instead of sending.
			Long money = Long.parseLong(realGift.getMoney());
			if ( Contants.userGold < money ) {
				showPayGold(realGift);
			} else {
				if (mQueue == null) {
					mQueue = Volley.newRequestQueue(this);
				}
				// When no recipient ID is set, no request is made and the user gets no message.
				if (Contants.sendGiftID != null) {
					final String params = "userId="+Contants.userID+"&giftId="+realGift.getId()
							+"&money="+realGift.getMoney()+"&type=1"+"&friendId="+Contants.sendGiftID+"&category=1";
					String url = Contants.SERVER+"gift/send"+"?"+params;
					StringRequest sRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
						public void onResponse(String arg0) {
							try {
								JSONObject response = new JSONObject(arg0);
								int status = response.getInt("status");
								switch (status) {
								case 1:
									// On status 1 the local balance is replaced with the server's
									// "balance", so the next check uses the new value.
									Contants.userGold = Float.parseFloat(response.getString("balance"));
									mHandler.sendEmptyMessage(201);
									break;
								// Status 4 shows nothing; any other status, a JSON error or a
								// network error sends 202, which shows the failure toast.
								case 4:

									break;
								default:
									mHandler.sendEmptyMessage(202);
									break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(202);
							} 
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mHandler.sendEmptyMessage(202);
						}
					}){
						@Override
						public byte[] getBody() throws AuthFailureError {
							if (Contants.userID == null) {
								Contants.userID = Util.getUserID(RealGiftInfoActivity.this);
							}
							// The body names the current user as both id and sendId, and the
							// recipient as acceptId.
							String params = "id="+Contants.userID+"&giftId="
									+realGift.getId()+"&money="+realGift.getMoney()+"&sendId="+Contants.userID+"&acceptId="+Contants.sendGiftID;
							return params.getBytes();
						};
					};
					sRequest.setTag(this);
					mQueue.add(sRequest);
					mQueue.start();
				}
			}
		}
	}
	/**
	 * Confirmation prompt; only the OK button passes the current shared gift to onSendRealGift.
	 */
	public void sDialog() {  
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
				onSendRealGift(Contants.realGift);
			}
		});
		//创建对话框对象
		builder.create().show();
}  
	@Override
	protected void onDestroy() {
		// Cancels the requests tagged with this activity so that their callbacks are not
		// delivered, then stops the queue.
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}
	
	
}

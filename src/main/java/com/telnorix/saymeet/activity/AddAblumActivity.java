/*
 * Lets the user name and create an album. onCreate opens the keyboard after a 500 ms delay. The
 * create button calls onCreateAlbum, which checks the name, posts it to album/add through Volley
 * and shows a loading dialog. The response listener dismisses that dialog, and on status 1 returns
 * result code 200 with extra SUCCESS=1 and finishes.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建相册
 */
public class AddAblumActivity extends BaseActivity {

	public EditText mEdit;
	public RequestQueue mQueue;
	public String mAblumName;
	private Dialog dialog;

	/**
	 * Messages sent to this handler are ignored.
	 */
	public Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_ablum);

		mEdit = (EditText) findViewById(R.id.et_ablum_name);
		if (Contants.userID != null) {

			// TimerTask runs on the Timer's own thread after 500 ms; cancelling after the single
			// run ends that thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) mEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mEdit, 0);
					timer.cancel();
				}

			}, 500);

			findViewById(R.id.bt_back_mean).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
			findViewById(R.id.btn_create_album).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onCreateAlbum();
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			AddAblumActivity.this.finish();
		}
	}

	protected void onCreateAlbum() {

		// Trimmed, so a name of only spaces counts as empty and shows the error toast.
		mAblumName = mEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mAblumName)) {
			Toast.makeText(this, R.string.ablumnameerror, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The queue is created on first use and reused by later taps.
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(this);
			}
			if (Contants.context == null) {
				Contants.context = this;
			}
			String url = Contants.SERVER + "album/add";
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							try {
								JSONObject json = new JSONObject(arg0);
								int status = json.getInt("status");
								// Only status 1 counts as success; every other value shows the
								// failure toast and keeps the screen open.
								switch (status) {
								case 1:
									Toast.makeText(AddAblumActivity.this,
											R.string.infosuccess,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									Intent in = new Intent();
									in.putExtra("SUCCESS", 1);
									// The result code is 200, not RESULT_OK, so the caller has to
									// test for 200.
									AddAblumActivity.this.setResult(200, in);
									AddAblumActivity.this.finish();
									break;
								default:
									Toast.makeText(AddAblumActivity.this,
											R.string.infofailure,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									break;
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON, or has no status, is handled
								// like a failure.
								dialog.dismiss();
								Toast.makeText(AddAblumActivity.this,
										R.string.infofailure,
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							dialog.dismiss();
							Toast.makeText(AddAblumActivity.this,
									R.string.infofailure, Toast.LENGTH_SHORT)
									.show();
						}
					}) {
				@Override
				public byte[] getBody() throws AuthFailureError {
					if (Contants.userID == null) {
						Contants.userID = Util
								.getUserID(AddAblumActivity.this);
					}
					// the album name is user input, so encode it for the form body
					String name;
					try {
						// Encoding keeps '&' or '=' in the name from splitting the form fields;
						// for example "A&B C" becomes "A%26B+C".
						name = URLEncoder.encode(mAblumName, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						name = mAblumName;
					}
					// For example, userID 42 and the name "Trip" give
					// "userId=42&name=Trip&category=1&token=" followed by the token.
					String body = "userId=" + Contants.userID + "&name="
							+ name + "&category=1&token=" + Contants.token;
					return body.getBytes();
				}
			};
			mQueue.add(request);
			mQueue.start();
			// Volley delivers responses on the main thread, which is running this method, so
			// dialog is assigned before any listener can dismiss it.
			dialog = DIYLoadingDialgo.createLoadingDialog(AddAblumActivity.this,
					R.string.loading);
			dialog.show();
		}
	}

}

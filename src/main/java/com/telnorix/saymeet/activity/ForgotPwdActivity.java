/*
 * Lets a user ask for a password reset by email. A non-empty trimmed address is posted to the
 * login server's Pass4Email endpoint with category 1 while a loading dialog is shown. Every reply
 * path dismisses the dialog, and mHandler turns the result code into a toast: 1 means sent, 2
 * shows an error and 500 covers network or parse failure. Any other code shows nothing.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity {
	public Context context;
	public Activity activity = this;
	private EditText tv_email;
	private Dialog dialog;
	private TextView t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		context = this;
		Contants.activityList.add(this);
		TextView title = (TextView) findViewById(R.id.tv_back_title);
		title.setText(R.string.tvforgetPwd);

		tv_email = (EditText) findViewById(R.id.et_forgotpwd_email);
		findViewById(R.id.btn_forgotpwd_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String email = tv_email.getText().toString().trim();
						// An address that is blank after trimming shows a prompt and sends no
						// request.
						if (TextUtils.isEmpty(email)) {
							Toast.makeText(
									ForgotPwdActivity.this,
									context.getResources().getString(
											R.string.forgotemail),
									Toast.LENGTH_SHORT).show();
						} else {
							onLoadData(email);
						}
					}
				});
		findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}

	/**
	 * Shows a loading dialog and posts category 1 with the email. The response's status is passed
	 * to mHandler as msg.what; no answer or one that is not JSON passes 500.
	 */
	void onLoadData(String email) {
		dialog = DIYLoadingDialgo.createLoadingDialog(
				ForgotPwdActivity.this, R.string.loading);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("category", "1");
		params.put("email", email);

		String address = Contants.SERVER_LOGIN + "open/Pass4Email";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {

				super.onSuccess(response);
				Message msg = new Message();
				try {
					msg.what = response.getInt("status");
					// The dialog is dismissed before the message is posted, so the toast appears
					// with the dialog already gone.
					dialog.dismiss();
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				dialog.dismiss();
				mHandler.sendEmptyMessage(500);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dialog.dismiss();
				mHandler.sendEmptyMessage(500);
			}
		});
	}

	/**
	 * A status of 500 from the server takes the same branch as a local network failure. Statuses
	 * other than 1, 2 and 500 fall to default and show nothing.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				toastShow(
						activity,
						activity.getResources().getString(
								R.string.forgotpwdsuccess));
				break;
			case 2:
				toastShow(activity, activity.getResources()
						.getString(R.string.error2));
				break;
			case 500:
				toastShow(activity, activity.getResources().getString(
						R.string.adderror500));
				break;

			default:
				break;
			}

		}

	};
}

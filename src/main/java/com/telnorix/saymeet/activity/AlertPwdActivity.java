/*
 * Change-password screen. The click handler requires both fields to be non-empty and equal, then
 * calls changePwd, which posts to user/password behind a loading dialog. The JSON callback turns
 * the server status into a Message for handlerAcount. The handler dismisses the dialog; on 200 it
 * finishes every registered activity, shows a toast and opens LoginActivity, and on any other code
 * it shows an error toast. On success the new password is also stored in preferences.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertPwdActivity extends Activity {
	public EditText tv_pwd;
	public EditText tv_confirm;
	public Activity activity = this;
	public SharedPreferences preferences;
	public String errorInfo;
	private Dialog dialog;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * show toasts and start activities.
	 */
	public Handler handlerAcount = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Relies on changePwd having created dialog before any message is sent.
			AlertPwdActivity.this.dialog.dismiss();
			switch (msg.what) {
			// 200 is the local code for server status 1; statuses 2, 3 and 500 are passed on as-is
			// and all land in default.
			case 200:
				if (Contants.activityList != null) {
					// The list includes this screen, because onCreate adds it.
					for (Activity act : Contants.activityList) {
						act.finish();
					}
				}
				Toast.makeText(AlertPwdActivity.this.activity,
						Contants.context.getResources().getString(
								R.string.alertpassword), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(AlertPwdActivity.this.activity,
						LoginActivity.class);
				startActivity(intent);
				AlertPwdActivity.this.finish();
				break;
			default:
				Toast.makeText(
						AlertPwdActivity.this.activity,
						Contants.context.getResources().getString(
								R.string.alertpassworderror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		// Unlike AccountActivity, registration happens even when no user is logged in.
		Contants.activityList.add(this);
		if (Contants.userID != null) {
			errorInfo = getResources().getString(R.string.error_alter_pwd);
			String title = getResources().getString(R.string.alter_password);
			tv_pwd = (EditText) findViewById(R.id.et_alter_password_new);
			tv_confirm = (EditText) findViewById(R.id.et_alter_password_confirm);

			((TextView) findViewById(R.id.tv_back_title)).setText(title);

			findViewById(R.id.btn_alter_sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String pwd = tv_pwd.getText().toString().trim();
							String confirm = tv_confirm.getText().toString()
									.trim();
							// Both values are trimmed, so the password that is sent has no leading
							// or trailing spaces.
							if (!TextUtils.isEmpty(pwd)
									&& !TextUtils.isEmpty(confirm)) {
								if (pwd.equals(confirm)) {
									changePwd(pwd);
								} else {
									Toast.makeText(
											AlertPwdActivity.this.activity,
											Contants.context
													.getResources()
													.getString(
															R.string.alertpassword2),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(AlertPwdActivity.this.activity,
										Contants.context.getResources()
												.getString(R.string.alertpassword1),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			findViewById(R.id.bt_back_mean).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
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
			AlertPwdActivity.this.finish();
		}
	}

	/**
	 * 提交修改密码
	 */
	private void changePwd(final String pwd) {
		// Posts userId, pass and category=1 as form parameters; the dialog is shown before the
		// request starts so the callbacks can dismiss it.
		RequestParams params = new RequestParams();
		params.put("userId", Contants.userID);
		params.put("pass", pwd);
		params.put("category", "1");
		String address = Contants.SERVER + "user/password";
		dialog = DIYLoadingDialgo.createLoadingDialog(AlertPwdActivity.this,
				R.string.login);
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					Message msg = new Message();
					int status = response.getInt("status");
					switch (status) {
					case 1:
						// Keeps the stored "password" preference the same as the new password.
						Contants.setPreferencesKV("password", pwd);
						msg.what = 200;
						handlerAcount.sendMessage(msg);
						break;
					case 2:
						msg.what = status;
						handlerAcount.sendMessage(msg);
						break;
					case 3:
						msg.what = status;
						handlerAcount.sendMessage(msg);
						break;
					case 500:
						msg.what = status;
						handlerAcount.sendMessage(msg);
						break;
					}
				} catch (JSONException e) {
					// A reply without a status field closes the dialog without showing any toast.
					e.printStackTrace();
					dialog.dismiss();
				}

			}

			// Each of the three onFailure overloads handles one shape of error body; all show the
			// same error toast and close the dialog.
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				Toast.makeText(
						activity,
						Contants.context.getResources().getString(
								R.string.alertpassworderror),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				Toast.makeText(
						activity,
						Contants.context.getResources().getString(
								R.string.alertpassworderror),
						Toast.LENGTH_SHORT).show();
				super.onFailure(e, errorResponse);
				dialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(
						activity,
						Contants.context.getResources().getString(
								R.string.alertpassworderror),
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
				dialog.dismiss();
			}
		});
	}
}

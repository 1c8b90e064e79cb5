/*
 * Shows the login screen, fills in a saved name and password, and sends the login request when the
 * button is pressed with both fields non-empty. loginTest posts the credentials through Volley and
 * reads the answer's status: on status 1 it copies the user's profile into the shared Contants
 * fields, collects sticker entries into faceMalls, saves the credentials to preferences and sends
 * message 200 to the handler inherited from BaseActivity. Any other status, a parse error or a
 * network error shows a toast and closes the loading dialog. The overridden hooks toMain, doSome
 * and loadFail all rely on the dialog field, which only loginTest creates.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.FaceMall;
import com.telnorix.saymeet.util.CheckDirExist;
import com.telnorix.saymeet.util.DownloadApk;
import com.telnorix.saymeet.util.NetUtil;
import com.telnorix.saymeet.util.StringUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.DiySystemDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Lets the anonymous listeners below pass this Activity without writing LoginActivity.this.
	 */
	public Activity activity = this;
	public EditText username;
	public EditText password;
	public String userStr;
	public String pwdStr;
	public RequestQueue queue;
	public int page = 1;
	/**
	 * Gets one FaceMall (name and capacity) per sticker in a successful login answer; doSome
	 * passes the list to CheckDirExist.
	 */
	private List<FaceMall> faceMalls;
	/**
	 * The loading dialog that loginTest creates; each response path, toMain and loadFail dismiss
	 * it.
	 */
	private Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contants.activityList.add(this);
		Contants.msgSum = 0;
		setContentView(R.layout.activity_login);
		CheckDirExist.deleteFiles();
		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_pwd);
		queue = Volley.newRequestQueue(this);

		faceMalls = new ArrayList<FaceMall>();

		initBack();

		findViewById(R.id.tv_forgetPwd).setOnClickListener(// "忘记密码"监听
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(LoginActivity.this,
										ForgotPwdActivity.class);
								startActivity(intent);
							}
						});

		// These keys are written after a successful login; the empty default means nothing was
		// saved, so the field is left blank.
		String userSave = Contants.getPerferencesKV("userName", "");
		String pwdSave = Contants.getPerferencesKV("password", "");
		if (!"".equals(userSave)) {
			username.setText(userSave);
		}
		if (!"".equals(pwdSave)) {
			password.setText(pwdSave);
		}

		findViewById(R.id.btnlogin).setOnClickListener(// "登陆"监听
						new View.OnClickListener() {
							public void onClick(View v) {

								// Trimming makes whitespace-only input count as empty, so "  "
								// fails the length check below and shows the currentname message
								// without any request.
								userStr = username.getText().toString().trim();
								pwdStr = password.getText().toString().trim();

								if ((userStr == null)
										|| (pwdStr == null) // 判断昵称密码是否为空
										|| (1 > userStr.length())
										|| (1 > pwdStr.length())) {
									toastShow(
											activity,
											StringUtil.getString(
													LoginActivity.this,
													R.string.currentname));
								} else {
									// Records the installed app's versionName to send with the
									// login; if the package is not found, versionOld keeps its
									// previous value.
									try {
										PackageManager pm = Contants.context
												.getPackageManager();
										PackageInfo pi = pm.getPackageInfo(
												"com.telnorix.saymeet", 0);
										Contants.versionOld = pi.versionName;
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									loginTest(userStr, pwdStr); // 验证用户
								}
							}
						});
	}

	private void initBack() {
		findViewById(R.id.bt_back_regist).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		TextView title = (TextView) findViewById(R.id.iv_back_title);
		title.setText(getResources().getString(R.string.login));
	}

	void loginTest(String user, String pwd) {
		// A missing or empty version is sent as "1.0", so the request always carries a version
		// parameter.
		if ((Contants.versionOld == null)
				|| ("".equals(Contants.versionOld))) {
			Contants.versionOld = "1.0";
		}
		// name and password are encoded so reserved characters stay inside their parameter
		String path = Contants.SERVER_LOGIN + "open/login" + "?category=1"
				+ "&name=" + Uri.encode(user) + "&password="
				+ Uri.encode(pwd) + "&version=" + Contants.versionOld;
		// POST with no body: every parameter rides in the query string. Volley delivers both
		// listeners on the main thread, so they may touch views and the dialog.
		JsonObjectRequest jsr = new JsonObjectRequest(Request.Method.POST, path, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject loginmsg) {
						try {
							Message msg = new Message();
							// The status arrives as a string and is parsed here; a non-numeric
							// value throws NumberFormatException and lands in the generic catch,
							// which shows the server-error toast.
							String states = loginmsg.getString("status");
							int state = Integer.parseInt(states);
							switch (state) {
							case 1:
								Contants.userID = loginmsg.getString("id");
								// The regex swaps any "_i" plus digits for "_i80", so
								// "pic_i200.jpg" becomes "pic_i80.jpg".
								Contants.userIcon = loginmsg.getString("icon")
										.replaceAll("_i\\d+", "_i80");
								Contants.userName = loginmsg.getString("name");
								Contants.userLevel = loginmsg
										.getInt("membership");
								Contants.userGender = loginmsg.getInt("gender");
								Contants.versionNew = loginmsg
										.getString("version");
								Contants.url = loginmsg.getString("url");
								Contants.token = loginmsg.getString("token");
								Contants.iconTag = loginmsg.getInt("icon_tag");

								// "role" is optional in the answer; when it is absent the user
								// gets role 1.
								boolean hasRole = loginmsg.has("role");
								if (hasRole) {
									Contants.userRole = loginmsg.getInt("role");
								} else {
									Contants.userRole = 1;
								}

								// getJSONArray throws JSONException when "sticker" is missing, so
								// that answer is handled as a server error by the catch below.
								JSONArray sticker = loginmsg
										.getJSONArray("sticker");
								if (sticker != null) {
									for (int i = 0; i < sticker.length(); i++) {
										FaceMall f = new FaceMall();
										JSONObject ja = sticker
												.getJSONObject(i);
										f.setName(ja.getString("name"));
										f.setCapacity(ja.getInt("capacity"));
										faceMalls.add(f);
									}
								}

								// Gold is parsed through BigDecimal from its string form, so
								// "12.50" becomes 12.5f; a non-numeric value goes to the generic
								// catch.
								Contants.userGold = new BigDecimal(loginmsg
										.getString("gold")).floatValue();

								// Saves the trimmed text the user typed, not the name returned by
								// the server; onCreate reads these same keys back to prefill the
								// fields.
								Map<String, String> UserCookie = new HashMap<String, String>();
								UserCookie.put("userId", Contants.userID);
								UserCookie.put("userName", userStr);
								UserCookie.put("password", pwdStr);
								Contants.setPreferencesKV(UserCookie);

								msg.what = 200;
								handler.sendMessage(msg);
								break;
							// Statuses 2 and 3 report a wrong name or password; 4 and 500 both
							// show the generic server error.
							case 2:
								toastShow(
										activity,
										Contants.context
												.getResources()
												.getString(
														R.string.errorloginname));
								dialog.dismiss();
								break;
							case 3:
								toastShow(
										activity,
										Contants.context
												.getResources()
												.getString(
														R.string.errorloginpwd));
								dialog.dismiss();
								break;
							case 4:
								toastShow(
										activity,
										Contants.context
												.getResources()
												.getString(
														R.string.errorloginserver));
								dialog.dismiss();
								break;
							case 500:
								toastShow(
										activity,
										Contants.context
												.getResources()
												.getString(
														R.string.errorloginserver));
								dialog.dismiss();
								break;
							// An unknown status closes the dialog and passes the errorloginother
							// text to the handler as the obj of message 1000.
							default:
								dialog.dismiss();
								msg.what = 1000;
								msg.obj = Contants.context.getResources()
										.getString(R.string.errorloginother);
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("itper", "this is 1");
							toastShow(activity, Contants.context.getResources()
									.getString(R.string.errorloginserver));
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("itper", "this is 2");
							toastShow(activity, Contants.context.getResources()
									.getString(R.string.errorloginserver));
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					// Covers network failures and HTTP error codes, which Volley reports here
					// instead of through onResponse.
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						Log.i("itper", "this is 3");
						toastShow(activity, Contants.context.getResources()
								.getString(R.string.errorloginserver));
						dialog.dismiss();
					}
				});
		queue.add(jsr);
		// The dialog is assigned right after queuing; Volley delivers the callbacks on the main
		// thread after this method returns, so they see the dialog.
		dialog = DIYLoadingDialgo.createLoadingDialog(activity,
				R.string.login);
		dialog.show();
		queue.start();
	}

	@Override
	public void toMain() {
		dialog.dismiss();
		// A version in the login answer other than this app's is offered before the home screen.
		if (!Contants.versionNew.equals(Contants.versionOld) && !"".equals(Contants.url)) {
			// Both buttons share this listener: either choice opens MainActivity and closes login,
			// and only the positive one also starts DownloadApk. For example, versionNew "1.2"
			// against versionOld "1.0" with a non-empty url shows this dialog.
			DialogInterface.OnClickListener goOn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					if (which == DialogInterface.BUTTON_POSITIVE) {
						DownloadApk.downloads(activity);
					}
					openActivity(activity, MainActivity.class, 0);
					activity.finish();
				}
			};
			DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
			builder.setTitle(R.string.dialog_note);
			builder.setMessage(R.string.updateversion);
			builder.setPositiveButton(R.string.alert_dialog_ok, goOn);
			builder.setNegativeButton(R.string.alert_dialog_cancel, goOn);
			builder.setIsCancle(false);
			builder.create().show();
			// Returning here leaves MainActivity to the dialog's listener, so the home screen
			// opens only after the user picks a button.
			return;
		}
		openActivity(activity, MainActivity.class, 0);
		activity.finish();
	}

	@Override
	public void doSome() {
		// After the base work, it hands the collected stickers to CheckDirExist and starts loading
		// friends, with results posted to the same handler.
		super.doSome();

		if (faceMalls != null) {
			CheckDirExist.isDirExist(this, faceMalls);
		} else {
			CheckDirExist.isDirExist(this, null);
		}

		NetUtil.loadFriends(handler);
	}

	@Override
	public void loadFail() {
		// Closes the loading dialog and shows the same server-error toast that the login failures
		// use.
		dialog.dismiss();
		toastShow(activity, getResources().getString(R.string.errorloginserver));
	}
}

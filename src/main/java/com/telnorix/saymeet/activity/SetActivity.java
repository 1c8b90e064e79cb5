/*
 * Settings screen that wires its views only when Contants.userID is set; otherwise onStart sends
 * the user to SplashActivity. The ring and vibrate rows flip their checkbox and store the new
 * state as the string "true" or "false" under RING or VIBRATE, previewing the sound or vibration
 * when switched on. Other rows open separate screens. The logout button opens a confirm dialog
 * that clears the saved password, finishes every activity in Contants.activityList and starts
 * WelActivity.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.util.StringUtil;
import com.telnorix.saymeet.widget.DiySystemDialog;

public class SetActivity extends BaseBackActivity {
	private CheckBox cb, cb1;
	private LinearLayout ll1, ll2, ll3, ll4, ll5;
	String pageActivity = "main";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_setting);
		// With no user ID the layout is still shown, but no listener is wired and nothing is
		// registered; onStart then redirects away.
		if (Contants.userID != null) {
			// Registered here so the logout path can finish this screen together with the other
			// listed activities.
			Contants.activityList.add(this);
			pageActivity = intent.getStringExtra("activity");
			cb = (CheckBox) findViewById(R.id.cb_set1);
			cb1 = (CheckBox) findViewById(R.id.cb_set2);
			/**
			 * 判断是否设置了消息提示音
			 */
			cb.setChecked(Contants.getPerferencesKV("RING", "true").equals(
					"true"));
			/**
			 * 判断是否设置了震动
			 */
			cb1.setChecked(Contants.getPerferencesKV("VIBRATE", "true").equals(
					"true"));

			((TextView) findViewById(R.id.tv_back_title)).setText(StringUtil
					.getString(this, R.string.setting));
			findViewById(R.id.bt_back_mean).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							backActivity();
						}
					});
			// 声音提示设置
			ll1 = (LinearLayout) findViewById(R.id.llset1);
			ll1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox and the stored preference change together in both branches, so
					// the box keeps mirroring the stored value; a missing key reads as "true" when
					// the screen is built.
					if (cb.isChecked()) {
						cb.setChecked(false);
						Contants.setPreferencesKV("RING", "false");
					} else {
						cb.setChecked(true);
						Contants.setPreferencesKV("RING", "true");
						MediaPlayer mp = MediaPlayer.create(
								getApplicationContext(), R.raw.ran);
						// Both channels are set to 0.3 on the 0.0 to 1.0 scale, so the preview
						// tone plays quietly.
						mp.setVolume(0.3f, 0.3f);
						mp.start();
					}
				}
			});
			// 震动设置
			ll2 = (LinearLayout) findViewById(R.id.llset2);
			ll2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This follows the same pattern as the ring row; switching it on gives a 500
					// millisecond vibration as a preview.
					if (cb1.isChecked()) {
						cb1.setChecked(false);
						Contants.setPreferencesKV("VIBRATE", "false");
					} else {
						cb1.setChecked(true);
						Contants.setPreferencesKV("VIBRATE", "true");
						Vibrator vibrator = (Vibrator) getApplicationContext()
								.getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(500);
					}
				}
			});
			ll3 = (LinearLayout) findViewById(R.id.llset3);
			ll3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// 关于稍等我
			ll4 = (LinearLayout) findViewById(R.id.llset4);
			ll4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SetActivity.this, AboutActivity.class);
					startActivity(intent);

				}
			});
			ll5 = (LinearLayout) findViewById(R.id.llset5);
			ll5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SetActivity.this,
							AlertPwdActivity.class);
					startActivity(intent);

				}
			});
			findViewById(R.id.llset6).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(SetActivity.this,
									JyaqActivity.class));
						}
					});
			// 使用条款
			findViewById(R.id.llset7).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(SetActivity.this,
									SytkActivity.class));
						}
					});
			// 隐私政策
			findViewById(R.id.llset8).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(SetActivity.this,
									YszcActivity.class));
						}
					});
			// 账户登出
			findViewById(R.id.btn_logout_account).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logoutDialog();
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs after onCreate, so a screen created without a user is replaced by
		// SplashActivity, and finish removes it from the back stack.
		if (Contants.userID == null) {
			Intent intent = new Intent(SetActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void backActivity() {
		// Back closes this screen and returns no result to the caller.
		finish();
	}

	public void logoutDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.whetherexist);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The saved password is overwritten before any screen is closed.
						Contants.setPreferencesKV("password", "");
						// Each activity added to Contants.activityList is finished, this one
						// included; the intent below can still be started because finish only
						// schedules the close.
						for (Activity activity : Contants.activityList) {
							activity.finish();
						}
						Contants.isFinish = true;
						Intent intent = new Intent(SetActivity.this,
								WelActivity.class);
						startActivity(intent);
						finish();
					}
				});
		// Nothing is cleared until the positive button is tapped; the cancel button only dismisses
		// the dialog.
		builder.create().show();
	}
}

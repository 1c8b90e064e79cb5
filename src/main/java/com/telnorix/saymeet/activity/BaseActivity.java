/*
 * Base class for screens. Its onCreate points Contants.context at the application, and its shared
 * handler maps message codes either to toasts or to the hooks toMain, loadFail and doSome, which
 * are empty here for subclasses to override. toastShow posts its toast to the UI thread, and
 * openActivity starts a screen with a "note" extra.
 */
package com.telnorix.saymeet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

public class BaseActivity extends FragmentActivity {
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes not listed here are ignored.
			switch (msg.what) {
			case 1:
				toastShow(BaseActivity.this, "登陆失败1");
				break;
			case 2:
				toastShow(BaseActivity.this, "登陆失败2");
				break;
			case 3:
				toastShow(BaseActivity.this, "登陆成功");
				break;
			case 902:
				toMain();
				break;
			case 903:
				loadFail();
				break;
			case 200:
				doSome();
				break;
			case 1000:
				// Code 1000 expects msg.obj to be a String; any other type throws
				// ClassCastException.
				toastShow(BaseActivity.this, (String) msg.obj);
				break;
			case 404:
				toastShow(BaseActivity.this,
						getResources().getString(R.string.downloaderror));
				break;
			}
		}
	};

	/**
	 * Empty by default; code 902 on handler calls it.
	 */
	public void toMain() {
	};

	public void doSome() {
	};

	public void loadFail() {
	};

	/**
	 * Empty by default, for subclasses that handle a date choice.
	 */
	public void doPositiveClick(DatePicker dp) {
	};

	public void doNegativeClick() {
	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application object rather than this activity, so the static field stays valid
		// after any one screen closes.
		Contants.context = this.getApplication();
	};

	public static void toastShow(final Activity activity, final String text) {
		// Callers on request threads too: the toast is shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 跳转页面
	 */
	public void openActivity(Activity src, Class<?> clazz, int note) {
		Intent intent = new Intent(src, clazz);
		// The target screen reads "note" from the intent; AccountActivity passes 0, for example.
		intent.putExtra("note", note);
		startActivity(intent);
	}
}

/*
 * Picks the first screen at launch from two saved preferences. With both present it reuses the
 * inherited login button's click; if either is missing it opens WelActivity.
 */
package com.telnorix.saymeet.activity;

import android.os.Bundle;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

/**
 * 启动页: 有保存的账号密码时像登录页一样重新登录并进入主页, 否则进入欢迎页
 */
public class SplashActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userSave = Contants.getPerferencesKV("userName", "");
		String pwdSave = Contants.getPerferencesKV("password", "");
		// An empty value for either key means no saved login.
		if ("".equals(userSave) || "".equals(pwdSave)) {
			openActivity(activity, WelActivity.class, 0);
			// Finishing removes the splash from the back stack.
			finish();
		} else {
			// 登录页已填好保存的账号密码, 走同一条登录流程
			findViewById(R.id.btnlogin).performClick();
		}
	}
}

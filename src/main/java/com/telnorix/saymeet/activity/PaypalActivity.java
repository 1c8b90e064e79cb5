/*
 * Opens a payment page in a WebView, with a URL built from Contants.SERVER_PAYPAL and the starting
 * intent's extras. The SIGN extra picks either a membership purchase (2) or a plain top-up; a
 * missing MONEY or SIGN falls back to Contants.money and Contants.SING. The toolbar back button
 * returns a CHECK result of 10, and the hardware back key steps back through the page history
 * first. onStart sends the user to SplashActivity when no user id is set, which matches onCreate
 * skipping all setup in that case.
 */
package com.telnorix.saymeet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

public class PaypalActivity extends BaseActivity {
	String mUrl;
	private WebView mWebView;
	private ProgressDialog mDialog;
	protected static final Context Content = null;
	private String money;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypal);

		if (Contants.userID != null) {

			Intent intent = getIntent();
			money = intent.getStringExtra("MONEY");

			// 3 is the default used when no SIGN extra is present, and it is replaced by
			// Contants.SING.
			int sing = intent.getIntExtra("SIGN", 3);
			String vipMonth = intent.getStringExtra("LONG");
			String vipType = intent.getStringExtra("TYPE");

			String url = Contants.SERVER_PAYPAL;

			if (TextUtils.isEmpty(money)) {
				money = Contants.money;
			}
			if (sing == 3) {
				sing = Contants.SING;
			}
			switch (sing) {
			case 2: // 会员充值
				if (money != null && Contants.userID != null
						&& vipType != null && !"".equals(Contants.userID)) {
					// With money "10", vipType "1", vipMonth "3" and userId "42", this gives
					// "?income=10&userId=42&type=2&membership=1&month=3&customId=42"; a null
					// vipMonth is written as "month=null".
					mUrl = url + "?income=" + money + "&userId="
							+ Contants.userID + "&type=2"
							+ "&membership=" + vipType
							+ "&month=" + vipMonth + "&customId="
							+ Contants.userID;
				} else {
					// finish() only schedules the close, so the setup below still runs with mUrl
					// left unset.
					finish();
				}
				break;
			default:
				if (money != null && Contants.userID != null
						&& !"".equals(Contants.userID)) {
					// A top-up always sends type=1 with membership and month set to 0.
					mUrl = url + "?income=" + money + "&userId="
							+ Contants.userID
							+ "&type=1&membership=0&month=0&customId="
							+ Contants.userID;
				} else {
					finish();
				}
				break;
			}

			findViewById(R.id.bt_back_mean).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent in = new Intent();
							// Returns CHECK 10 with RESULT_OK so the caller knows the user left
							// the payment page through this button.
							in.putExtra("CHECK", 10);
							setResult(RESULT_OK, in);

							finish();
						}
					});
			mWebView = (WebView) findViewById(R.id.wb_paypal);
			mWebView.getSettings().setJavaScriptEnabled(true);

			mWebView.setWebViewClient(new WebViewClient() {
				// Every link is loaded back into the same WebView with cookies accepted; returning
				// true means the WebView does not hand the URL to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					view.loadUrl(url);
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs after each page loads; mDialog is created just after loadUrl, and page
					// loading reports back later on the main thread, so it is already set.
					mDialog.dismiss();
				}
			});
			if (Contants.userID == null) {
				SharedPreferences sp = getSharedPreferences("userCookie",
						Context.MODE_PRIVATE);
				Contants.userID = sp.getString("userId", "");
			}

			mWebView.getSettings().getJavaScriptEnabled();
			mWebView.loadUrl(mUrl);
			// The progress dialog stays up until the first page finishes loading.
			mDialog = new ProgressDialog(this, 0);
			mDialog.show();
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean goBack = true;
		// Back with history goes back one page and consumes the key; otherwise the default
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			goBack = super.onKeyDown(keyCode, event);
		}
		return goBack;
	}
}

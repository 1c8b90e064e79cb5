/*
 * Edits one profile field, chosen by the "ITEM" int extra, and posts the new value to the server.
 * onCreate sets up the screen for that field. Free-text fields show the EditText and set textCode.
 * List fields fill the ListView from a string array and submit as soon as a row is tapped. The
 * birthday field opens a date picker whose callback is doPositiveClick. Every path builds a
 * form-encoded string in body and calls onUploadInfo, which shows a loading dialog and then calls
 * updateInfo; updateInfo posts on a new thread and finishes the activity when the reply has status
 * 1. Setup only happens while Contants.userID is non-null, and onStart sends the user to
 * SplashActivity otherwise.
 */
package com.telnorix.saymeet.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.TimeFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 资料编辑页面
 */
public class InfoActivity extends BaseActivity {

	/**
	 * Value of the "ITEM" extra that picks the switch branch in onCreate.
	 */
	private int code;

	private TextView title;

	private EditText editView;

	/**
	 * Zero means the screen has no free-text field, so the title-bar edit button does nothing.
	 * Otherwise it is sent as the request's type: 3, 7 or 11.
	 */
	private int textCode = 0;

	private ListView lv;

	private ArrayAdapter<String> adapter;

	/**
	 * Endpoint set in onCreate; every update from this screen posts here.
	 */
	private String address;

	/**
	 * Loading dialog created by onUploadInfo and dismissed by updateInfo's thread; each upload
	 * replaces it with a new one.
	 */
	private Dialog dialog;

	/**
	 * Assigned only in the birthday branch; doPositiveClick writes the chosen date into it.
	 */
	private TextView et;

	/**
	 * Request body shared by all handlers; whichever handler ran last sets it just before
	 * onUploadInfo reads it.
	 */
	private String body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user id, no views are looked up or wired here, and onStart redirects to
		// SplashActivity.
		if (Contants.userID != null) {
			setContentView(R.layout.activity_alert);
			address = Contants.SERVER + "about/common";
			// Registers this screen in the global activity list kept by Contants.
			Contants.activityList.add(this);

			title = (TextView) findViewById(R.id.info_title);
			editView = (EditText) findViewById(R.id.tv_alert_info);
			lv = (ListView) findViewById(R.id.lv_alert_info);
			lv.setCacheColorHint(Color.TRANSPARENT);

			/**
			 * 0:自我介绍 2:生日 3:语言 5:身高 6:兴趣 7:婚姻状况 8:所在国家 9:居住城市 10:受教育程度
			 * 11:工作
			 */
			code = getIntent().getIntExtra("ITEM", 0);

			findViewById(R.id.info_back_title).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});

			switch (code) {
			case 0:
				title.setText(Contants.context.getResources().getString(
						R.string.infoaboutself));
				editView.setVisibility(View.VISIBLE);
				editView.setText(Contants.INFO);
				// Self-introduction text goes out as type=3 and is limited to 248 characters in
				// the edit-button handler.
				textCode = 3;
				break;
			case 2:
				title.setText(Contants.context.getResources().getString(
						R.string.infobirthday));
				findViewById(R.id.ll_alert_brithday)
						.setVisibility(View.VISIBLE);
				et = (TextView) findViewById(R.id.et_alert_regist_brithday);
				et.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						DialogFragment newFragment = TimeFragment.newInstance(
								Contants.context.getResources().getString(
										R.string.registdate),
								InfoActivity.this);
						newFragment.show(getSupportFragmentManager(), "dialog");
					}
				});
				break;
			case 6:
				// List screens hide the title-bar edit button because tapping a row already
				// submits.
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infointerest));
				lv.setVisibility(View.VISIBLE);
				String[] interest = getResources().getStringArray(
						R.array.interest);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, interest);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Content is the row index, not its text; for example, tapping the third
						// row sends content=2.
						body = "type=1&content=" + position + "&userId="
								+ Contants.userID + "&category=1";
						onUploadInfo(body);
					}
				});
				break;
			case 11:
				title.setText(Contants.context.getResources().getString(
						R.string.infojob));
				editView.setVisibility(View.VISIBLE);
				editView.setText(Contants.INFO);
				textCode = 7;
				break;
			case 9:
				title.setText(Contants.context.getResources().getString(
						R.string.infocity));
				editView.setVisibility(View.VISIBLE);
				editView.setText(Contants.INFO);
				textCode = 11;
				break;
			case 4:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infoeducation));
				lv.setVisibility(View.VISIBLE);
				String[] educations = getResources().getStringArray(
						R.array.weight);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, educations);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Falls back to the "userId" stored in preferences when Contants.userID is
						// empty. Only this branch and the country branch do so.
						if (Contants.userID != null
								&& !"".equals(Contants.userID)) {
							body = "type=5&content=" + position + "&userId="
									+ Contants.userID + "&category=1";
						} else {
							body = "type=5&content=" + position + "&userId="
									+ Contants.getPerferencesKV("userId", "")
									+ "&category=1";
						}
						onUploadInfo(body);
					}
				});
				break;
			case 5:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infoheigh));
				lv.setVisibility(View.VISIBLE);
				String[] heighs = getResources().getStringArray(R.array.heigh);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, heighs);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						body = "type=6&content=" + position + "&userId="
								+ Contants.userID + "&category=1";
						onUploadInfo(body);
					}
				});
				break;
			case 7:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infomarriage));
				lv.setVisibility(View.VISIBLE);
				String[] marriages = getResources().getStringArray(
						R.array.marriages);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, marriages);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						body = "type=2&content=" + position + "&userId="
								+ Contants.userID + "&category=1";
						onUploadInfo(body);
					}
				});
				break;
			case 8:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infocountry));
				lv.setVisibility(View.VISIBLE);
				String[] countrys = getResources().getStringArray(
						R.array.countrys);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, countrys);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (Contants.userID != null
								&& !"".equals(Contants.userID)) {
							// Country sends the row's text from the adapter rather than its
							// position.
							body = "type=4&content="
									+ adapter.getItem(position)
									+ "&userId="
									+ Contants.userID
									+ "&category="
									+ 1
									+ "&category="
									+ 1;
						} else {
							body = "type=4&content="
									+ adapter.getItem(position)
									+ "&userId="
									+ Contants.getPerferencesKV("userId", "")
									+ "&category=" + 1;
						}
						onUploadInfo(body);
					}
				});
				break;
			case 10:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infoeducation));
				lv.setVisibility(View.VISIBLE);
				String[] education = getResources().getStringArray(
						R.array.edcuation);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, education);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						body = "type=9&content=" + position + "&userId="
								+ Contants.userID + "&category=1";
						onUploadInfo(body);
					}
				});
				break;
			case 12:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infojob));
				lv.setVisibility(View.VISIBLE);
				String[] icome = getResources().getStringArray(R.array.icome);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, icome);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						body = "type=8&content=" + position + "&userId="
								+ Contants.userID + "&category=1";
						onUploadInfo(body);
					}
				});
				break;
			case 3:
				findViewById(R.id.info_title_edit).setVisibility(View.GONE);
				title.setText(Contants.context.getResources().getString(
						R.string.infolanguage));
				lv.setVisibility(View.VISIBLE);
				String[] strs = getResources().getStringArray(R.array.language);
				adapter = new ArrayAdapter<String>(this,
						R.layout.list_info_item, R.id.tv_info_item, strs);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Maps the tapped row to a language code by position, so the rows of
						// R.array.language must follow this order and position must stay below 12.
						String[] strs = { "zh", "zh-TW", "en", "ja", "ko",
								"de", "es", "fr", "it", "nl", "pt", "ru" };
						body = "type=10&content=" + strs[position] + "&userId="
								+ Contants.userID + "&category=1";
						onUploadInfo(body);
					}
				});
				break;
			}
			// Submit handler for the free-text screens; it only acts when textCode was set by case
			// 0, 9 or 11.
			findViewById(R.id.info_title_edit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (textCode != 0) {
								String str = editView.getText().toString()
										.trim();
								// Text that is empty after trimming shows the infotext toast and
								// sends nothing.
								if (str != null && !"".equals(str)) {
									Log.i("itper", str);
									String value;
									try {
										// Encoding keeps '&', '=' and spaces in user text from
										// breaking the form body; for example, "a&b" becomes
										// "a%26b". If UTF-8 is unavailable, the raw text is used.
										value = URLEncoder.encode(str, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										value = str;
									}
									if (textCode == 3) {
										// The limit is checked on the trimmed text before
										// encoding, so 248 non-ASCII characters pass even though
										// the encoded value is much longer.
										if (str.length() > 248) {
											toastShow(
													InfoActivity.this,
													Contants.context
															.getResources()
															.getString(
																	R.string.textlenght));
											return;
										}
										body = "type=" + textCode + "&content="
												+ value + "&userId="
												+ Contants.userID
												+ "&category=" + 1;
									}
									// City (11) and job (7) share a 100-character limit and the
									// same body format.
									if (textCode == 11 || textCode == 7) {
										if (str.length() > 100) {
											toastShow(
													InfoActivity.this,
													Contants.context
															.getResources()
															.getString(
																	R.string.textlen));
											return;
										}

										body = "type=" + textCode + "&content="
												+ value + "&userId="
												+ Contants.userID
												+ "&category=" + 1;
									}
								} else {
									toastShow(InfoActivity.this, Contants.context.getResources().getString(R.string.infotext));
									return;
								}
								// Reached only after one of the two branches above set body for
								// the current textCode.
								onUploadInfo(body);
							}
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redirects to SplashActivity whenever the screen starts without a logged-in user id.
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Shows the loading dialog and then starts the request, whose thread dismisses the dialog
	 * when it ends.
	 */
	private void onUploadInfo(String bodys) {
		// A new dialog is built on every call, so the field always refers to the latest upload.
		dialog = DIYLoadingDialgo.createLoadingDialog(this, R.string.loading);
		dialog.show();
		updateInfo(bodys);
	}

	@Override
	public void doPositiveClick(DatePicker etTime) {
		// 生日
		super.doPositiveClick(etTime);

		// DatePicker months are zero-based, hence the +1. Picking 5 March 1990 shows 3-5-1990 and
		// sends 1990-3-5, with no zero padding.
		StringBuilder sb = new StringBuilder().append(etTime.getMonth() + 1)
				.append("-").append(etTime.getDayOfMonth()).append("-")
				.append(etTime.getYear());
		et.setText(sb.toString());

		// 上报服务器的格式
		StringBuilder sb_SER = new StringBuilder().append(etTime.getYear())
				.append("-").append(etTime.getMonth() + 1)
				.append("-").append(etTime.getDayOfMonth());
		body = "type=0&content=" + sb_SER.toString() + "&userId="
				+ Contants.userID;
		onUploadInfo(body);
	}

	/**
	 * Cancelling the date picker leaves the field unchanged and sends nothing.
	 */
	@Override
	public void doNegativeClick() {
	}

	void updateInfo(final String bodys) {
		// The global flag is set before the request starts, whatever its outcome.
		Contants.ifUpdateInfo = 1;
		new Thread() {

			public void run() {
				try {
					// The blocking HTTP call runs off the main thread.
					String jsonData = HttpUtil.visitHttpByPost(address, bodys);
					JSONObject json = new JSONObject(jsonData);
					// Only status 1 dismisses the dialog and closes the screen. Any other status,
					// or an exception from a missing reply, bad JSON or an absent "status" key,
					// shows infofailure and keeps the screen open so the user can retry.
					int status = json.getInt("status");
					switch (status) {
					case 1:
						dialog.dismiss();
						finish();
						break;
					default:
						toastShow(InfoActivity.this, Contants.context
								.getResources().getString(R.string.infofailure));
						dialog.dismiss();
						break;
					}
				} catch (Exception e) {
					toastShow(InfoActivity.this, Contants.context
							.getResources().getString(R.string.infofailure));
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}
}

/*
 * Lists the sticker packs offered by the server and opens a pack's detail screen when one is
 * tapped. onCreate builds the list with a header row and creates a main-thread Handler, then
 * starts getFaceMallDate. Its worker thread posts a form request, parses the JSON reply into
 * FaceMall objects and reports back by message code: 0 fetches again, 1 copies the parsed list
 * into the adapter, and 2 shows a failure toast. A detail screen that returns noteBuy of 1
 * triggers a fresh load, and onStart sends the user to SplashActivity whenever no user ID is set.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.FaceMallAdapter;
import com.telnorix.saymeet.bean.FaceMall;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceMallActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private LinearLayout linearLayout;
	private LayoutInflater inflater;
	private ListView faceMallList;
	private FaceMallAdapter faceMallAdapter;
	private List<FaceMall> faceMalls;
	private Handler handler;
	private Dialog dialog;
	private Button backButton;
	/**
	 * Set after the first status-500 reply and never cleared, so within one activity instance only
	 * the first 500 leads to another fetch.
	 */
	private boolean retried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facemall_activity);
		// With no user ID nothing is built here; onStart, which runs right after onCreate,
		// redirects to the splash screen.
		if (Contants.userID == null) {

		} else {
			inflater = LayoutInflater.from(this);
			linearLayout = (LinearLayout) inflater.inflate(
					R.layout.facemall_head, null);
			faceMallList = (ListView) findViewById(R.id.facemall_list);
			// The header takes list position 0, so every data row sits one position after its
			// index in the adapter's list.
			faceMallList.addHeaderView(linearLayout);
			faceMallAdapter = new FaceMallAdapter(this);
			faceMallList.setAdapter(faceMallAdapter);
			faceMallList.setOnItemClickListener(this);
			backButton = (Button) findViewById(R.id.facemall_title_back);
			backButton.setOnClickListener(this);

			Contants.sysLanguage = getResources()
					.getString(R.string.language_id);

			// Created on the main thread, so the worker thread's messages are handled where views
			// may be touched.
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 0:
						// 获取网络数据
						getFaceMallDate();
						break;
					case 1:

						Contants.noteFaceBuy = 1;

						// The adapter's list is cleared and refilled rather than replaced, so a
						// reload shows only the newest server data.
						faceMallAdapter.faceMalls.clear();
						faceMallAdapter.faceMalls.addAll(faceMalls);
						faceMallAdapter.notifyDataSetChanged();
						break;
					case 2:
						Toast.makeText(FaceMallActivity.this, R.string.infofailure, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				};
			};
			// Started once the handler that its worker reports to is set.
			// 获取网络数据
			getFaceMallDate();
		}

	}

	// 获取网络信息
	public void getFaceMallDate() {

		dialog = DIYLoadingDialgo.createLoadingDialog(FaceMallActivity.this,
				R.string.loading);
		dialog.show();
		// 装载默认表情的数据模型
		faceMalls = new ArrayList<FaceMall>();
		// The URL ends in a bare question mark, while the parameters travel separately as a
		// form-encoded POST body.
		final String path = Contants.SERVER + "sticker/shop" + "?";
		final String requestData = "langCode=" + Contants.sysLanguage
				+ "&userId=" + Contants.userID + "&category=1&token="
				+ Contants.token;

		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);

				try {
					// A null or malformed reply, or a missing key anywhere below, throws and ends
					// in the catch block, which shows the failure toast.
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					Log.i("FaceMallActivity", path);
					switch (status) {
					case 1:// 成功
						JSONArray dataArray = jsonObject.getJSONArray("data");

						// Each entry must carry all six keys; if one is missing, the whole list is
						// dropped.
						for (int i = 0; i < dataArray.length(); i++) {
							FaceMall faceMall = new FaceMall();
							JSONObject faceObjce = dataArray.getJSONObject(i);
							faceMall.setId(faceObjce.getString("id"));
							faceMall.setName(faceObjce.getString("name"));
							faceMall.setCapacity(faceObjce.getInt("capacity"));
							faceMall.setPrice(faceObjce.getInt("price"));
							faceMall.setPermission(faceObjce
									.getString("permission"));
							faceMall.setDes(faceObjce.getString("des"));
							faceMalls.add(faceMall);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = faceMalls;
						handler.sendMessage(msg);
						dialog.dismiss();

						break;
					case 500:// 失败
						// This dialog is closed before the retry replaces it, and the retry is
						// made once only; a second 500 is told as a failure.
						dialog.dismiss();
						handler.sendEmptyMessage(retried ? 2 : 0);
						retried = true;
						break;

					default:
						dialog.dismiss();
						handler.sendEmptyMessage(2);
						break;
					}
				} catch (Exception e) {
					dialog.dismiss();
					handler.sendEmptyMessage(2);
				}

			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row, which opens nothing; position 3, for example, maps to
		// adapter item 2.
		if (position != 0) {
			Intent intent = new Intent(this, FaceMallInfoActivity.class);
			FaceMall faceMall = faceMallAdapter.faceMalls
					.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", faceMall.getId());
			bundle.putSerializable("name", faceMall.getName());
			bundle.putSerializable("price", faceMall.getPrice());
			bundle.putSerializable("capacity", faceMall.getCapacity());
			bundle.putSerializable("des", faceMall.getDes());
			bundle.putSerializable("permission", faceMall.getPermission());

			// The raw list position, including the header offset, is sent on to the detail screen.
			bundle.putSerializable("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in onItemClick; the detail screen
		// reports a purchase by putting noteBuy 1 in its result intent.
		if (requestCode == 0 && data != null) {
			int res = data.getIntExtra("noteBuy", 0);

			if (res == 1) {
				getFaceMallDate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean res;
		// Only the first press of the back key is handled here; held-key repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(FaceMallActivity.this,
					ChatActivity.class);
			setResult(0, intent);
			this.finish();
			res = false;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.facemall_title_back:
			Intent intent = new Intent(this, ChatActivity.class);
			setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent1 = new Intent(FaceMallActivity.this,
					SplashActivity.class);
			startActivity(intent1);
			FaceMallActivity.this.finish();
		}
	}
}

/*
 * Shows one sticker pack that was passed in from the pack list, and buys or downloads it. onCreate
 * reads the pack's fields from the intent extras, loads the banner and labels the button from
 * permission and price. A tap on the button downloads the pack if it is owned, offers a gold
 * top-up if the user cannot afford it, and otherwise asks for confirmation before buyFaceDemo
 * posts the purchase on a worker thread. A successful purchase sends Handler message 1, which runs
 * getFaceDemo; its worker fetches every image and then sends message 2, which marks the pack as
 * owned and, when every file arrived, broadcasts action.face.download. noteBuy goes back to the
 * list screen as the activity result, so the list can reload after a purchase.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.FaceMallInfoAdapter;
import com.telnorix.saymeet.bean.FaceMall;
import com.telnorix.saymeet.util.CheckDirExist;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.manyou.common.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceMallInfoActivity extends Activity implements View.OnClickListener {
	private String id;
	private String name;
	private String des;
	private int price;
	private int capacity;
	/**
	 * The string "true" means the user already owns the pack; buyFaceDemo sets it after a purchase
	 * succeeds.
	 */
	private String permission;
	private List<FaceMall> faceMalls;
	private FaceMallInfoAdapter adapter;
	private Button buy; 
	private ListView listView;
	private Handler handler;
	private LinearLayout linearLayout;
	private LayoutInflater inflater;
	private Button backButton;
	private ImageView faceMallInfoBanner;
	private TextView faceMallInfoName;
	private TextView faceMallInfoPrice;
	private int position;
	/**
	 * Sent back to the list screen as the result extra "noteBuy"; 1 makes the list load again.
	 */
	private int noteBuy = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facemall_info_activity);

		if (Contants.userID == null) {

		} else {

			Intent intent = getIntent();
			// These keys match the ones the list screen puts in the bundle; price, capacity and
			// position are unboxed, so a missing one throws a NullPointerException.
			id = (String) intent.getSerializableExtra("id");
			name = (String) intent.getSerializableExtra("name");
			des = (String) intent.getSerializableExtra("des");
			price = (Integer) intent.getSerializableExtra("price");
			capacity = (Integer) intent.getSerializableExtra("capacity");
			permission = (String) intent.getSerializableExtra("permission");
			position = (Integer) intent.getSerializableExtra("position");
			faceMalls = new ArrayList<FaceMall>();
			// The banner address is built from the pack name, and a built-in image stands in until
			// the download arrives.
			String imgUrl = Contants.SERVER_FACEMALL_IMG + "sticker/" + name
					+ "/banner2.png";
			adapter = new FaceMallInfoAdapter(this, name, capacity);
			inflater = LayoutInflater.from(this);
			linearLayout = (LinearLayout) inflater.inflate(
					R.layout.facemall_info_head, null);

			backButton = (Button) findViewById(R.id.facemall_title_back);
			listView = (ListView) findViewById(R.id.facemallinfo_grid);
			listView.addHeaderView(linearLayout);
			listView.setAdapter(adapter);

			faceMallInfoBanner = (ImageView) findViewById(R.id.facemallinfo_banner);
			faceMallInfoName = (TextView) findViewById(R.id.facemallinfo_name);
			faceMallInfoPrice = (TextView) findViewById(R.id.facemallinfo_price);
			buy = (Button) findViewById(R.id.facemallinfo_buy);
			backButton.setOnClickListener(this);
			buy.setOnClickListener(this);
			ImageLoader loader = Contants.imageLoader
					.defaultImage(R.drawable.facemaill_info_banner);

			if (imgUrl == null || imgUrl.trim().equals("")) {
				imgUrl = "http://123";
			}

			loader.loadImage(imgUrl, faceMallInfoBanner, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);

			faceMallInfoName.setText(des);
			faceMallInfoPrice.setText(price + " Gold");
			// 处理按钮的状态

			if ("true".equals(permission)) {
				buy.setText(R.string.downloadFaceDemo);
				buy.setTextColor(Color.BLACK);
				buy.setBackgroundResource(R.drawable.rang_buyed_shipe);
				buy.setClickable(false);
			} else {
				// A price of 0 only changes the label to free; a tap still goes through the same
				// buy path in onClick.
				if (price > 0) {
					buy.setText(R.string.buy);
					buy.setTextColor(Color.WHITE);
				} else {
					buy.setText(R.string.free);
					buy.setTextColor(Color.WHITE);
				}
			}

			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// Used both for a status other than 1 and for any exception while parsing the
					// purchase reply.
					case 0:// 服务器错误
						Toast.makeText(
								FaceMallInfoActivity.this,
								FaceMallInfoActivity.this.getResources()
										.getString(R.string.buyFailed),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// 购买成功后下载表情包
						getFaceDemo();

						break;
					case 2:
						// Set whether or not the download succeeded, because the purchase itself
						// went through.
						noteBuy = 1;
						Contants.noteFaceBuy = 1;
						buy.setText(R.string.downloadFaceDemo);
						buy.setTextColor(Color.BLACK);
						buy.setBackgroundResource(R.drawable.owned1);
						// After a failed download the button fetches the bought pack again.
						buy.setClickable(msg.arg1 != 0);

						CheckDirExist.isDirExist(FaceMallInfoActivity.this,
								null);
						// The pack is bought either way; completion is told only when every file
						// arrived.
						if (msg.arg1 != 0) {
							Toast.makeText(FaceMallInfoActivity.this, R.string.downloadFailed,
									Toast.LENGTH_SHORT).show();
							break;
						}
						Toast.makeText(
								FaceMallInfoActivity.this,
								FaceMallInfoActivity.this.getResources()
										.getString(R.string.downloadComplete),
								Toast.LENGTH_SHORT).show();
						// 发送广播，通知下载完成
						Intent intent = new Intent();
						intent.setAction("action.face.download");
						FaceMallInfoActivity.this.sendBroadcast(intent);
						break;
					default:
						break;
					}
				};
			};
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The back key and the title back button both return noteBuy the same way, so the list
			// reloads after a purchase however the user leaves.
			Intent intent = new Intent(FaceMallInfoActivity.this,
					FaceMallActivity.class);

			intent.putExtra("noteBuy", noteBuy);
			setResult(0, intent);
			this.finish();

			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facemallinfo_buy:
			if ("true".equals(permission)) {
				getFaceDemo();
			} else if (Contants.userGold < price&&Contants.userRole!=Contants.PROMOTER) {
				showPayGold();
			} else {
				showBuyDialog();
			}

			break;
		case R.id.facemall_title_back:
			Intent intent = new Intent(FaceMallInfoActivity.this,
					FaceMallActivity.class);

			intent.putExtra("noteBuy", noteBuy);
			setResult(0, intent);
			this.finish();

			break;
		default:
			break;
		}
	}

	public void buyFaceDemo() {

		new Thread() {

			// These fields are set when the thread object is built on the calling thread, so they
			// capture the id, user ID and token as they were at the tap.
			String path = Contants.SERVER + "sticker/buy";
			String requestData = "stickerId=" + id + "&userId="
					+ Contants.userID + "&token=" + Contants.token
					+ "&category=1";

			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {

					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:// 成功
						// Changed on the worker thread before the reply is fully parsed; later
						// taps then go straight to the download.
						permission = "true";

						JSONArray dataArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);

							FaceMall faceMall = new FaceMall();
							faceMall.setName(dataObject.getString("name"));

							faceMall.setCapacity(dataObject.getInt("capacity"));
							faceMalls.add(faceMall);

						}

						// The purchase is reported only after the data array has been read; a
						// missing key throws and turns the purchase into message 0.
						handler.sendEmptyMessage(1);
						break;
					default:
						handler.sendEmptyMessage(0);
						break;
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(0);

				}

			};
		}.start();

	}

	public void getFaceDemo() {

		// 显示进度条信息

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelling only closes the dialog; the download thread does not check for it and runs to
		// the end.
		dialog.setCancelable(true);

		dialog.setCanceledOnTouchOutside(false);
		// 设置进度条最大值
		dialog.setMax(100);
		// 设置信息
		dialog.setMessage(getResources().getString(R.string.download));
		dialog.show();

		// 开启下载子线程
		new Thread() {
			int count;
			boolean failed;

			public void run() {

				// Runs capacity + 1 times: for capacity 3, indices 0 to 2 are fetched with a last
				// argument of 1 and index 3 with 0.
				for (int i = 0; i <= capacity; i++) {
					if (i != capacity) {
						count = HttpUtil.visitHttpImageByGet(name, i, 1);
					} else {
						count = HttpUtil.visitHttpImageByGet(name, i, 0);
					}
					// A count of 0 from any single fetch marks the whole download as failed, and
					// |= keeps that mark for the rest of the loop.
					failed |= count == 0;

					dialog.incrementProgressBy(i);
				}
				dialog.dismiss();
				// arg1 is 1 when a frame or the icon could not be downloaded.
				handler.obtainMessage(2, failed ? 1 : 0, 0).sendToTarget();
			};
		}.start();

	}

	private void showPayGold() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);

		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 跳转到购买界面充值界面
						Intent intent = new Intent(FaceMallInfoActivity.this,
								TypeActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});

		builder.create().show();
	}

	private void showBuyDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paypalinfo);

		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 获取网络数据，获取成功则将按钮禁用掉。
						buyFaceDemo();
					}
				});

		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate on every start, so a missing user ID always ends at the splash
		// screen.
		if (Contants.userID == null) {
			Intent intent1 = new Intent(FaceMallInfoActivity.this,
					SplashActivity.class);
			startActivity(intent1);
			FaceMallInfoActivity.this.finish();
		}
	}
}

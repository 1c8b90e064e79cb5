/*
 * Lists purchasable sticker packs, each with a description, a price in gold, a preview of its
 * first frame and one button that buys, downloads or retries. A click either retries a failed
 * download, offers a gold top-up, or asks for confirmation and then runs buyFaceDemo on a
 * background thread. Results come back as numbered messages to the shared handler field: a
 * successful purchase marks the pack's permission "true" and starts getFaceDemo, which fetches
 * every frame on another thread behind a progress dialog. The faceMalls list, the handler and the
 * failedDownloads names are shared by getView, the threads and the message handling.
 */
package com.telnorix.saymeet.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.bean.FaceMall;
import com.telnorix.saymeet.util.CheckDirExist;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.manyou.common.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceMallAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Filled by the caller; getCount reads its size, row positions index into it, and message 1
	 * changes an entry's permission in place.
	 */
	public List<FaceMall> faceMalls;
	/**
	 * Reassigned on every getView call, so each worker thread posts to whichever handler the most
	 * recently bound row created at the moment it sends.
	 */
	public Handler handler;
	public Context context;
	public List<String> isDownloads = new ArrayList<String>();
	/**
	 * Names of bought packs whose last download had a frame request return 0; message 3 adds a
	 * name and a click on that pack's button removes it before retrying.
	 */
	private List<String> failedDownloads = new ArrayList<String>();
	public FaceMallAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		faceMalls = new ArrayList<FaceMall>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return faceMalls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FaceMall faceMall = faceMalls.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.facemall_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// The handler is created on the thread running getView, so its messages are handled there.
		// Codes: 0 purchase failed, 1 purchased (obj is the row position as an Integer), 2 every
		// frame saved, 3 some frame failed (obj is the pack name).
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:// 购买失败
					Toast.makeText(
							context,
							context.getResources()
									.getString(R.string.buyFailed),
							Toast.LENGTH_SHORT).show();
					break;
				case 1:// 购买成功
					int position = (Integer) msg.obj;
					// Setting permission first means the next bind of this row shows the download
					// state, and the download starts at once without a second click.
					faceMalls.get(position).setPermission("true");
					getFaceDemo(faceMalls.get(position).getName(), faceMalls
							.get(position).getCapacity());
					break;
				case 2:// 下载成功
					viewHolder.facepkgBuy
							.setText(R.string.downloadFaceDemo);
					viewHolder.facepkgBuy.setTextColor(Color.BLACK);
					viewHolder.facepkgBuy
							.setBackgroundResource(R.drawable.rang_buyed_shipe);
					viewHolder.facepkgBuy.setClickable(false);
					// Re-binding every visible row from faceMalls and failedDownloads is what
					// settles each button, including rows other than the one whose viewHolder this
					// handler captured.
					notifyDataSetChanged();
					CheckDirExist.isDirExist(context, null);
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.downloadComplete),
							Toast.LENGTH_SHORT).show();
					// Any receiver registered for "action.face.download" is told that a pack
					// finished downloading.
					Intent intent = new Intent();
	            	intent.setAction("action.face.download");
	                context.sendBroadcast(intent); 
					break;
				case 3:// 下载失败: the pack is bought; its row offers the download again
					failedDownloads.add((String) msg.obj);
					notifyDataSetChanged();
					Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
		viewHolder.facepkgName.setText(faceMall.getDes());
		viewHolder.facepkgPrice
				.setText(faceMall.getPrice() + " Gold");
		viewHolder.facepkgBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A bought pack whose download failed is fetched again. A promoter can always buy.
				// Any other user with less gold than the price is offered a top-up instead.
				if (failedDownloads.remove(faceMall.getName()))
					getFaceDemo(faceMall.getName(), faceMall.getCapacity());
				else if (Contants.userGold < faceMall.getPrice()
						&& Contants.userRole != Contants.PROMOTER)
					showPayGold();
				else
					showBuyDialog(faceMall.getId(), position);
			}
		});

		// Three button states. A bought pack shows the download label and stays clickable only
		// while a failed download waits to be retried. A priced pack shows buy. A pack priced 0
		// shows free, yet a click still goes through the purchase path: with price 0 and userGold
		// 0, the check 0 < 0 is false, so showBuyDialog runs.
		if ("true".equals(faceMall.getPermission())) {
			viewHolder.facepkgBuy.setText(R.string.downloadFaceDemo);
			viewHolder.facepkgBuy.setTextColor(Color.BLACK);
			viewHolder.facepkgBuy.setBackgroundResource(R.drawable.rang_buyed_shipe);
			viewHolder.facepkgBuy.setClickable(failedDownloads.contains(faceMall.getName()));
		} else if (faceMall.getPrice() > 0) {
			viewHolder.facepkgBuy.setText(R.string.buy);
			viewHolder.facepkgBuy.setTextColor(Color.WHITE);
			viewHolder.facepkgBuy
					.setBackgroundResource(R.drawable.alter_button_selector);
			viewHolder.facepkgBuy.setClickable(true);
		} else {
			viewHolder.facepkgBuy.setText(R.string.free);
			viewHolder.facepkgBuy.setTextColor(Color.WHITE);
			viewHolder.facepkgBuy
					.setBackgroundResource(R.drawable.alter_button_selector);
			viewHolder.facepkgBuy.setClickable(true);
		}

		// For example, a pack named "cat" previews SERVER_FACEMALL_IMG + "sticker/cat/0.gif", its
		// frame 0.
		String imgUrl = Contants.SERVER_FACEMALL_IMG + "sticker/"
				+ faceMall.getName() + "/0.gif";
		Log.i("lius", "imgUrl = " + imgUrl);
		ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.error);
		if (imgUrl == null || imgUrl.trim().equals(""))
			imgUrl = "http://123";
		loader.loadImage(imgUrl,
				viewHolder.facepkgImg, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
		return convertView;
	}

	/**
	 * Holds the four views of one inflated facemall_item; it is stored as the row's tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView facepkgName;
		public Button facepkgBuy;
		public TextView facepkgPrice;
		public ImageView facepkgImg;

		public ViewHolder(View view) {
			facepkgImg = (ImageView) view.findViewById(R.id.facepkg_img);
			facepkgName = (TextView) view.findViewById(R.id.facepkg_name);
			facepkgPrice = (TextView) view.findViewById(R.id.facepkg_price);
			facepkgBuy = (Button) view.findViewById(R.id.facepkg_buy);
		}

	}

	/**
	 * Posts stickerId, userId, token and category=1 as form data to SERVER + "sticker/buy". A JSON
	 * status of 1 sends message 1 carrying position. Any other status, unparsable JSON or any
	 * exception sends message 0. The position must still index faceMalls when the message is
	 * handled.
	 */
	public void buyFaceDemo(final String id, final int position) {
		new Thread() {
			String path = Contants.SERVER + "sticker/buy";
			String requestData = "stickerId=" + id + "&" + "userId="
					+ Contants.userID + "&" + "token=" + Contants.token + "&" +

					"category=1";

			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:// 支付成功
						Message msg = new Message();
						msg.what = 1;
						msg.obj = position;
						handler.sendMessage(msg);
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

	/**
	 * Makes capacity + 1 frame requests, for indices 0 through capacity, passing 1 as the last
	 * argument for each frame except the final one, which gets 0. A return of 0 marks the whole
	 * download as failed, but the remaining frames are still requested. Progress grows by the
	 * index each time: with capacity 4 it reaches 0+1+2+3+4 = 10 on a bar whose maximum is 100.
	 */
	public void getFaceDemo(final String name, final int capacity) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.setMessage(context.getResources()
				.getString(R.string.download));
		dialog.show();
		new Thread() {
			int count;
			boolean failed;

			@Override
			public void run() {
				for (int i = 0; i <= capacity; i++) {
					if (i != capacity)
						count = HttpUtil.visitHttpImageByGet(name, i, 1);
					else
						count = HttpUtil.visitHttpImageByGet(name, i, 0);
					failed |= count == 0;
					dialog.incrementProgressBy(i);
				}
				// Sent only after every frame request has returned: 2 when all were saved, else 3
				// with the pack's name.
				dialog.dismiss();
				handler.obtainMessage(failed ? 3 : 2, name).sendToTarget();
			};
		}.start();

	}

	/**
	 * Cancel only closes the dialog; OK closes it and opens TypeActivity with the extra TYPE set
	 * to 1.
	 */
	private void showPayGold() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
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
						Intent intent = new Intent(context, TypeActivity.class);
						intent.putExtra("TYPE", 1);
						context.startActivity(intent);
					}
				});
		builder.create().show();
	}

	/**
	 * No request is made unless OK is pressed; only then does buyFaceDemo run with this pack's id
	 * and row position.
	 */
	private void showBuyDialog(final String id, final int position) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paypalinfo);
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
						buyFaceDemo(id,position);
					}
				});
		builder.create().show();
	}

}

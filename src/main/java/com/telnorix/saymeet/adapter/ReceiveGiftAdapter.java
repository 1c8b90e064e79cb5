/*
 * Fills a gift grid with ReciveGift items, each cell showing the gift image and the sender's name.
 * Cells keep a GiftView holder in their tag, and images are loaded through the shared
 * Contants.imageLoader, scaled with FIT_CENTER, with a fixed fallback for blank URLs. updateUI
 * swaps the list and redraws. The ImageCallback field looks up the grid cell tagged with a loaded
 * image's path and sets the bitmap on it.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.ReciveGift;
import com.telnorix.saymeet.util.ImageUtil;

import java.util.List;

public class ReceiveGiftAdapter extends BaseAdapter {

	/**
	 * Public and held by reference, so any code with the adapter can replace it; only updateUI
	 * also triggers a redraw.
	 */
	public List<ReciveGift> list;
	public GridView gd;
	public Context context;

	public ReceiveGiftAdapter(Context context, GridView gd,
			List<ReciveGift> list) {

		this.context = context;
		this.gd = gd;
		this.list = list;
	}

	public void updateUI(List<ReciveGift> list) {

		this.list = list;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ReciveGift itself, while getItemId returns the position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftView gView = null;

		if (convertView != null) {

			gView = (GiftView) convertView.getTag();

		} else {

			convertView = View.inflate(context, R.layout.gift_adapter, null);

			gView = new GiftView();

			// The holder is tagged before its fields are assigned; because it is the same object,
			// the tag still sees them.
			convertView.setTag(gView);

			gView.iv_gift = (ImageView) convertView.findViewById(R.id.iv_gift);
			gView.tv_gold = (TextView) convertView
					.findViewById(R.id.tv_gift_gold);

		}

		String imgUrl = list.get(position).getUrl();
		
		Contants.imageLoader
		.defaultImage(R.drawable.error)
		.loadImage(
				imgUrl != null && !imgUrl.trim().equals("") ? imgUrl
						: "http://123", gView.iv_gift,
				ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_CENTER);

		// The tv_gold view shows the sender's name, not an amount.
		gView.tv_gold.setText(list.get(position).getSendName());

		return convertView;
	}

	static class GiftView {
		public ImageView iv_gift;
		public TextView tv_gold;
	}

	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {

			// Both a path and a bitmap are required before the grid is searched.
			if (imagePath != null && bitmap != null) {

				// Null when no cell in the grid carries this path as its tag; the bitmap is then
				// not shown.
				ImageView iv = (ImageView) gd.findViewWithTag(imagePath);

				if (iv != null) {

					iv.setImageBitmap(bitmap);
				}
			}
		}
	};
}

/*
 * Lists RealGift items with an image, a name, a description and a price followed by " Gold". Rows
 * keep a RealGiftView holder in their tag. Images are loaded through the shared
 * Contants.imageLoader with the error drawable as default, and a blank address is replaced by a
 * fixed fallback. updateUI swaps the list and redraws. A separate ImageUtil.ImageCallback field
 * can place a loaded bitmap into the ImageView inside the ListView whose tag equals the image
 * path.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.RealGift;
import com.telnorix.saymeet.util.ImageUtil;

import java.util.List;

public class RealGiftAdapter extends BaseAdapter {

	private Context context;
	private List<RealGift> list;
	/**
	 * Kept so the callback can search the list's rows by tag.
	 */
	private ListView listView;

	public RealGiftAdapter(Context context, ListView listView,
			List<RealGift> list) {

		this.context = context;
		this.listView = listView;
		this.list = list;
	}

	public void updateUI(List<RealGift> list) {

		this.list = list;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the RealGift itself, while getItemId returns the position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RealGiftView realGiftView = null;

		if (convertView != null) {

			// Recycled rows hold the RealGiftView set when they were inflated.
			realGiftView = (RealGiftView) convertView.getTag();

		} else {

			convertView = View.inflate(context, R.layout.real_gift_adapter,
					null);

			realGiftView = new RealGiftView();

			realGiftView.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_real_gift_image);
			realGiftView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_real_gift_name);
			realGiftView.tv_description = (TextView) convertView
					.findViewById(R.id.tv_real_gift_description);
			realGiftView.tv_money = (TextView) convertView
					.findViewById(R.id.tv_real_gift_price);

			convertView.setTag(realGiftView);
		}

		String imgUrl = list.get(position).getGiftIamge();
		
		// The load is issued on every bind, so a recycled row is pointed at the new gift's image,
		// cropped to fill the cell.
		Contants.imageLoader
		.defaultImage(R.drawable.error)
		.loadImage(
				imgUrl != null && !imgUrl.trim().equals("") ? imgUrl
						: "http://123", realGiftView.iv_icon,
				ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP);

		realGiftView.tv_name.setText(list.get(position).getName());
		realGiftView.tv_description.setText(list.get(position)
				.getGiftIntroduce());
		// For example, a price of 150 is shown as "150 Gold".
		realGiftView.tv_money.setText(list.get(position).getMoney() + " Gold");

		return convertView;
	}

	static class RealGiftView {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_description;
		TextView tv_money;

	}

	// 回调函数
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {

			// A result with a null path or null bitmap is ignored.
			if (imagePath != null && bitmap != null) {

				// findViewWithTag compares tags with equals and returns null when no descendant
				// carries this path, in which case the bitmap is dropped.
				ImageView iv = (ImageView) listView
						.findViewWithTag(imagePath);

				if (iv != null) {
					
					iv.setImageBitmap(bitmap);
				}
			}
		}

	};

}

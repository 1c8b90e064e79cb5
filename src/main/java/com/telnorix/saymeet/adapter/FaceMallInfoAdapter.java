/*
 * Shows the frames of one sticker pack as a grid with four frames per list row, loading each frame
 * from SERVER_FACEMALL_IMG + "sticker/" + name + "/" + index + ".gif". The row count is the frame
 * count divided by four, rounded up. getView works out the row's first frame index, always loads
 * that frame and then loads or hides the other three slots depending on how many frames remain.
 * Frame indices run from 0 to sizeCount - 1.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.manyou.common.image.ImageLoader;

public class FaceMallInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Total number of frames in the pack, which bounds every index that getView loads.
	 */
	private int sizeCount;
	/**
	 * Frames per row; getCount and the row offset in getView both depend on it, so changing it
	 * also requires changing the fixed four slots in facemall_info_item.
	 */
	private int lineCount = 4;
	private String name;

	public FaceMallInfoAdapter(Context context, String name, int sizeCount) {
		this.inflater = LayoutInflater.from(context);
		this.sizeCount = sizeCount;
		this.name = name;
	}

	@Override
	public int getCount() {
		// Ceiling division. With 10 frames, 10 % 4 = 2 > 0, giving 10 / 4 + 1 = 3 rows; with 8
		// frames, 2 rows; with 0 frames, 0 rows, so getView is never called.
		return sizeCount % lineCount > 0 ? (sizeCount / lineCount + 1) : (sizeCount / lineCount);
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
		// Row 2 starts at frame 8.
		final int localPosition = position * lineCount;
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.facemall_info_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// All four URLs are built up front, but each is loaded only when its branch below reaches
		// it. The first slot always has a frame, because getCount never yields a row that starts
		// at or past sizeCount.
		String imgUrl1 = Contants.SERVER_FACEMALL_IMG+"sticker/"+name+"/"+localPosition+".gif";
		String imgUrl2 = Contants.SERVER_FACEMALL_IMG + "sticker/" + name + "/"
				+ (localPosition + 1) + ".gif";
		String imgUrl3 = Contants.SERVER_FACEMALL_IMG + "sticker/" + name + "/"
				+ (localPosition + 2) + ".gif";
		String imgUrl4 = Contants.SERVER_FACEMALL_IMG + "sticker/" + name + "/"
				+ (localPosition + 3) + ".gif";
		ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.error);
		if (imgUrl1 == null || imgUrl1.trim().equals(""))
			imgUrl1 = "http://123";
		loader.loadImage(imgUrl1,
				viewHolder.imageView1, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
		
		Log.i("chendi",position+"");
		// Only slots that have a frame are loaded; the rest are made invisible. With 10 stickers,
		// row 2 starts at 8. Since 9 < 10 but 10 is not, the last branch runs: it shows frames 8
		// and 9 and hides slots 3 and 4. A last row of one frame hides slots 2 to 4. The first
		// branch leaves imageView1's visibility as it was.
		if ((localPosition + 3) < sizeCount) {
			ImageLoader loader1 = Contants.imageLoader.defaultImage(R.drawable.error);
			if (imgUrl2 == null || imgUrl2.trim().equals(""))
				imgUrl2 = "http://123";
			loader1.loadImage(
					imgUrl2, viewHolder.imageView2, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);
			ImageLoader loader2 = Contants.imageLoader.defaultImage(R.drawable.error);
			if (imgUrl3 == null || imgUrl3.trim().equals(""))
				imgUrl3 = "http://123";
			loader2.loadImage(
					imgUrl3, viewHolder.imageView3, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);
			ImageLoader loader3 = Contants.imageLoader.defaultImage(R.drawable.error);
			if (imgUrl4 == null || imgUrl4.trim().equals(""))
				imgUrl4 = "http://123";
			loader3.loadImage(
					imgUrl4, viewHolder.imageView4, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);
			// Slots 2 to 4 are made visible again because a recycled view may come from a short
			// last row that hid them.
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			viewHolder.imageView3.setVisibility(View.VISIBLE);
			viewHolder.imageView4.setVisibility(View.VISIBLE);
		} else if ((localPosition + 2) < sizeCount) {
			ImageLoader loader1 = Contants.imageLoader.defaultImage(R.drawable.error);
			if (imgUrl2 == null || imgUrl2.trim().equals(""))
				imgUrl2 = "http://123";
			loader1.loadImage(
					imgUrl2, viewHolder.imageView2, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);
			ImageLoader loader2 = Contants.imageLoader.defaultImage(R.drawable.error);
			if (imgUrl3 == null || imgUrl3.trim().equals(""))
				imgUrl3 = "http://123";
			loader2.loadImage(
					imgUrl3, viewHolder.imageView3, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);
			// imageView1 is set visible explicitly here, and likewise in the next two branches.
			viewHolder.imageView1.setVisibility(View.VISIBLE);
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			viewHolder.imageView3.setVisibility(View.VISIBLE);
			viewHolder.imageView4.setVisibility(View.INVISIBLE);
		} else if ((localPosition + 1) < sizeCount) {
			ImageLoader loader1 = Contants.imageLoader.defaultImage(R.drawable.error);
			if (imgUrl2 == null || imgUrl2.trim().equals(""))
				imgUrl2 = "http://123";
			loader1.loadImage(
					imgUrl2, viewHolder.imageView2, ImageView.ScaleType.FIT_XY,
					ImageView.ScaleType.FIT_XY);
			viewHolder.imageView1.setVisibility(View.VISIBLE);
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			viewHolder.imageView3.setVisibility(View.INVISIBLE);
			viewHolder.imageView4.setVisibility(View.INVISIBLE);
		} else {
			// Reached when the row holds only frame localPosition. With 9 frames, the third row
			// starts at 8 and 8 + 1 < 9 is false, so the row shows frame 8 alone.
			viewHolder.imageView2.setVisibility(View.INVISIBLE);
			viewHolder.imageView3.setVisibility(View.INVISIBLE);
			viewHolder.imageView4.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the four slot views of one inflated facemall_info_item row, in left-to-right frame
	 * order, and is stored as the row's tag for reuse.
	 */
	public static class ViewHolder {
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public ImageView imageView4;

		public ViewHolder(View view) {
			imageView1 = (ImageView) view
					.findViewById(R.id.facemallinfo_item_img1);
			imageView2 = (ImageView) view
					.findViewById(R.id.facemallinfo_item_img2);
			imageView3 = (ImageView) view
					.findViewById(R.id.facemallinfo_item_img3);
			imageView4 = (ImageView) view
					.findViewById(R.id.facemallinfo_item_img4);
		}

	}

}

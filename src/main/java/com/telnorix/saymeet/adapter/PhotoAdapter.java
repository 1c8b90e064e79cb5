/*
 * Fills a photo grid with thumbnails from Photo items, caching each cell's ImageView in a
 * HolderView stored as the view's tag. Each photo URL is rewritten to its _p80 size variant before
 * it is loaded through the shared image loader. One marker photo id shows the local upload_photo
 * drawable instead. update replaces the list and triggers a redraw.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Photo;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private Context context;
	private List<Photo> list;
	private GridView gd;

	public PhotoAdapter(Context context, List<Photo> list, GridView gd) {

		this.context = context;
		this.list = list;
		this.gd = gd;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the Photo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		HolderView holderView = null;

		if (view == null) {

			view = View.inflate(context, R.layout.ablum_grid_adpter, null);

			holderView = new HolderView(view);

			view.setTag(holderView);

		} else {

			holderView = (HolderView) view.getTag();
		}

		// request the small thumbnail variant of the photo
		String ThumbnailUri = list.get(position).getUrl().replaceAll("_p\\d+",
				"_p80");

		// this photo id marks the "upload photo" placeholder item
		if ("20141314".equals(list.get(position).getPhotoId())) {

			// The marker item never goes through the image loader.
			holderView.ivPhoto.setImageResource(R.drawable.upload_photo);
		} else {

			

			// The thumbnail URL was built by replacing every "_p" followed by digits, so
			// ".../a_p640.jpg" becomes ".../a_p80.jpg". A URL without that pattern is used
			// unchanged, and a null photo URL would already have thrown in replaceAll. A blank
			// result falls back to a fixed URL so the error drawable shows.
			Contants.imageLoader
					.defaultImage(R.drawable.error)
					.loadImage(
							ThumbnailUri != null
									&& !ThumbnailUri.trim().equals("") ? ThumbnailUri
									: "http://123", holderView.ivPhoto,
							ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP);

		}

		return view;
	}

	public void update(List<Photo> list) {

		this.list = list;

		notifyDataSetChanged();
	}

	/**
	 * Looks up the grid cell's ImageView once, when the cell is inflated.
	 */
	class HolderView {

		public ImageView ivPhoto;

		public HolderView(View view) {

			this.ivPhoto = (ImageView) view.findViewById(R.id.iv_grid_photo);

		}
	}

}

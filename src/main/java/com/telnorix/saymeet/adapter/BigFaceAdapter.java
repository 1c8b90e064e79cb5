/*
 * Grid adapter that shows one face image per file path, decoding each file into a Bitmap when its
 * row is drawn.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnorix.saymeet.R;

import java.util.List;

public class BigFaceAdapter extends BaseAdapter {

	private List<String> files;
	private LayoutInflater inflater;
	/**
	 * The item count is fixed at construction from files.size(), so later changes to the list are
	 * not reflected by getCount.
	 */
	private int size = 0;

	public BigFaceAdapter(Context context, List<String> files) {
		inflater = LayoutInflater.from(context);
		this.files = files;
        size = files.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_big_face, null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Looked up on every call rather than once at inflation, so the holder carries no state
		// between calls.
		viewHolder.iv_face = (ImageView) convertView
				.findViewById(R.id.im_big_face);


			Bitmap bitmap = BitmapFactory.decodeFile(files.get(position));
			// decodeFile yields null for a missing or undecodable file, and in that case the view
			// is left as it was.
			if (bitmap != null) {
				viewHolder.iv_face.setImageBitmap(bitmap);
			}

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_face;
	}
}

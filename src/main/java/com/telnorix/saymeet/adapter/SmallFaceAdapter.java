/*
 * Grid adapter for one page of faces. It inflates a given cell layout and sets each ChatEmoji's
 * drawable id on the image view inside it, so subclasses only pick the layout and view id.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnorix.saymeet.R;
import com.telnorix.saymeet.util.ChatEmoji;

import java.util.List;

/**
 * One page of small faces; getItem gives the ChatEmoji.
 */
public class SmallFaceAdapter extends BaseAdapter {

	private List<ChatEmoji> data;
	private LayoutInflater inflater;
	/**
	 * Layout resource inflated for each cell.
	 */
	private int layout;
	/**
	 * Id of the ImageView inside that layout that shows the face.
	 */
	private int imageId;

	public SmallFaceAdapter(Context context, List<ChatEmoji> list) {
		// The public constructor uses the small-face cell; BigFaceAdapter1 passes its own layout
		// and view id to the package constructor.
		this(context, list, R.layout.face_items, R.id.iv_gvItem);
	}

	/** A page of faces shown in the given cell layout's image view. */
	SmallFaceAdapter(Context context, List<ChatEmoji> list, int layout, int imageId) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
		this.layout = layout;
		this.imageId = imageId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching gives the cell the grid's layout
			// params while the grid adds the view itself.
			convertView = inflater.inflate(layout, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(imageId);
		// getId holds a drawable resource id, so a face with id 0 would have no image to set.
		face.setImageResource(data.get(position).getId());
		return convertView;
	}
}

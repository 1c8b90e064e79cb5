/*
 * Adapter for the horizontal wall strip. It keeps one Encounter list, which updateDate may swap,
 * and builds or recycles rows through a view-holder tag.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Encounter;

import java.util.List;

/**
 * Items of the wall strip on the home screen: photo and name of each person on the wall.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private List<Encounter> list;
	private Context context;

	public HorizontalListViewAdapter(Context context, List<Encounter> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the given list itself rather than a copy, then tells the attached view to redraw every
	 * row from it.
	 */
	public void updateDate(List<Encounter> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the strip shows nothing until data is supplied.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallHolder holder;
		// A recycled row already carries its WallHolder as its tag, so the two child views are not
		// looked up again.
		if (convertView != null) {
			holder = (WallHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.horizontal_list_item, null);
			holder = new WallHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.wallphoto);
			holder.name = (TextView) convertView.findViewById(R.id.wallname);
			convertView.setTag(holder);
		}
		Encounter encounter = list.get(position);
		String imageUrl = encounter.getIconUrl();
		// A null or blank URL is swapped for a fixed address, so loadImage always gets a non-empty
		// one; pageman is the default image set on the next call.
		if (imageUrl == null || imageUrl.trim().equals("")) {
			imageUrl = "http://123";
		}
		Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(imageUrl, holder.photo, ScaleType.CENTER_CROP,
				ScaleType.CENTER_CROP);
		holder.name.setText(encounter.getName());
		return convertView;
	}

	/**
	 * Caches the photo and name views of one inflated row, so each row runs findViewById only
	 * once.
	 */
	static class WallHolder {
		ImageView photo;
		TextView name;
	}
}

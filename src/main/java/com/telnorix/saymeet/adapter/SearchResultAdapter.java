/*
 * Shows Encounter search results in the same listadpter row layout as the online list. Each row
 * shows a shortened name with the age, the country, an active/inactive badge and a gender-based
 * avatar. The list is held by reference, and update replaces it and calls notifyDataSetChanged.
 * Rows are inflated once with a HolderView tag and reused on recycling, and the address field is
 * hidden for this adapter.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Encounter;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Held without copying; update replaces the reference.
	 */
	private List<Encounter> list;
	private Context context;
	private LayoutInflater inflater;

	public SearchResultAdapter(Context context, List<Encounter> list) {

		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	public void update(List<Encounter> list) {

		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the Encounter itself, while getItemId returns the position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView = null;

		if (convertView != null) {

			holderView = (HolderView) convertView.getTag();

		} else {

			// The age view from this layout is not looked up, so HolderView.tv_age stays null in
			// this adapter.
			convertView = inflater.inflate(R.layout.listadpter, null);

			holderView = new HolderView();

			convertView.setTag(holderView);

			holderView.tv_nameage = (TextView) convertView
					.findViewById(R.id.tv_onlinename);

			holderView.tv_add = (TextView) convertView
					.findViewById(R.id.tv_onlineaddress);
			holderView.tv_news = (TextView) convertView
					.findViewById(R.id.tv_onlinenews);
			holderView.onlineIconIv = (ImageView) convertView
					.findViewById(R.id.iv_main_head);
			holderView.isOnline = (ImageView) convertView
					.findViewById(R.id.iv_main_head_isonline);
			holderView.isUnOnline = (ImageView) convertView
					.findViewById(R.id.iv_main_head_isunonline);

			// Hidden once when the row is made; recycled rows keep it hidden because nothing here
			// makes it visible again.
			holderView.tv_add.setVisibility(View.INVISIBLE);

		}

		String name = "";

		// shorten long names to 10 characters
		if (list.get(position).getName().length() > 10) {

			// Names longer than 10 characters keep their first 10 and gain "...", so
			// "Alexandriana" becomes "Alexandria..."; a null name throws on the length check
			// above.
			name = list.get(position).getName().substring(0, 10) + "...";

		} else {

			name = list.get(position).getName();

		}

		// Combined into one line such as "Anna,25".
		holderView.tv_nameage.setText(name + "," + list.get(position).getAge());

		holderView.tv_news.setText(list.get(position).getCountry());

		// Only the exact string "true" counts as active; null or any other value shows the
		// inactive badge, and the constant-first equals cannot throw on null.
		if ("true".equals(list.get(position).getActive())) {

			holderView.isOnline.setVisibility(View.VISIBLE);
			holderView.isUnOnline.setVisibility(View.INVISIBLE);

		} else {

			holderView.isUnOnline.setVisibility(View.VISIBLE);
			holderView.isOnline.setVisibility(View.INVISIBLE);
		}

		String iconUrl = list.get(position).getIconUrl();
		// Gender "1" uses the pageman default image and any other value uses pagewomen; a null
		// gender throws here. A null or blank icon URL becomes a fixed fallback so the default
		// shows.
		if (list.get(position).getGender().equals("1")) {

			Contants.imageLoader
					.defaultImage(R.drawable.pageman)
					.loadImage(
							iconUrl != null && !iconUrl.trim().equals("") ? iconUrl
									: "http://123", holderView.onlineIconIv,
							ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);

		} else {

			Contants.imageLoader
					.defaultImage(R.drawable.pagewomen)
					.loadImage(
							iconUrl != null && !iconUrl.trim().equals("") ? iconUrl
									: "http://123", holderView.onlineIconIv,
							ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);

		}

		return convertView;
	}

	static class HolderView {
		TextView tv_nameage;
		TextView tv_age;
		TextView tv_add;
		TextView tv_news;
		ImageView onlineIconIv;
		ImageView isOnline;
		ImageView isUnOnline;
	}

}

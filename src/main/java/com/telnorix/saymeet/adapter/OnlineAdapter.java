/*
 * Binds OnlineInfo user records to rows of the listadpter layout: name, age, address, a
 * self-description, an online or offline badge and a gender-based avatar. The list is held by
 * reference, and update replaces it and calls notifyDataSetChanged. getView follows the
 * view-holder pattern: a row is inflated and its child views are cached in a HolderView tag once,
 * and recycled rows reuse that tag.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.OnlineInfo;

import java.util.List;

public class OnlineAdapter extends BaseAdapter {

	/**
	 * Held without copying, so the adapter sees whatever list object was last passed in.
	 */
	private List<OnlineInfo> list;
	private Context context;

	public OnlineAdapter(List<OnlineInfo> onlineList, ListView listView,
			Context context) {
		this.list = onlineList;
		this.context = context;
	}

	/**
	 * Swaps in a new list and triggers a redraw; getCount and getView read the new list from then
	 * on.
	 */
	public void update(List<OnlineInfo> onlineList) {
		this.list = onlineList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the OnlineInfo itself, while getItemId returns the bare position.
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

			// Recycled rows come from this adapter, so the tag is the HolderView set when the row
			// was inflated.
			holderView = (HolderView) convertView.getTag();

		} else {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listadpter, null);

			holderView = new HolderView();

			// The holder is tagged before its fields are filled, but it is the same object, so the
			// lookups below still reach it.
			convertView.setTag(holderView);

			holderView.tv_nameage = (TextView) convertView
					.findViewById(R.id.tv_onlinename);
			holderView.tv_age = (TextView) convertView
					.findViewById(R.id.tv_onlineage_height);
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
		}

		holderView.tv_nameage.setText(list.get(position).getName());
		// The age is concatenated with "" so that setText gets a string; an int argument would be
		// taken as a string resource id.
		holderView.tv_age.setText(list.get(position).getAge() + "");
		holderView.tv_add.setText(list.get(position).getAddress());
		holderView.tv_news.setText(list.get(position).getAboutmyself());

		// login state 1 means online
		if (list.get(position).getLoginstate() == 1) {

			// Both badges are set on every bind because a recycled row keeps whichever badge the
			// previous user showed.
			holderView.isOnline.setVisibility(View.VISIBLE);
			holderView.isUnOnline.setVisibility(View.INVISIBLE);

		} else {

			holderView.isUnOnline.setVisibility(View.VISIBLE);
			holderView.isOnline.setVisibility(View.INVISIBLE);
		}

		String iconUrl = list.get(position).getIconUrl();
		// Gender "1" uses the pageman default image and any other value uses pagewomen; a null
		// gender throws here. A null or blank icon URL becomes a fixed fallback so that the
		// default image appears.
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

package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

import java.util.List;

/**
 * Pager with one viewpicture page per photo URL. A tap on a page sends action.saymeet.getphoto.
 */
public class ViewImageAdapter extends PagerAdapter {

	private Context context;
	private List<String> photoUrl;
	private int gender;

	public ViewImageAdapter(Context context, List<String> potoUrl, int gender) {

		this.context = context;
		this.photoUrl = potoUrl;
		this.gender = gender;
	}

	@Override
	public int getCount() {

		return photoUrl.size();
	}

	/**
	 * Replaces the list, then asks the pager to rebuild.
	 */
	public void updateDate(List<String> potoUrl) {

		this.photoUrl = potoUrl;

		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is rebuilt after updateDate, so a removed photo's page goes away.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the page itself, so a page matches only that same view.
		return (view == object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		View page = View.inflate(context, R.layout.viewpicture, null);
		ImageView imageView = (ImageView) page.findViewById(R.id.viewimage);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.sendBroadcast(new Intent("action.saymeet.getphoto"));
			}
		});
		((ViewPager) container).addView(page, 0);

		// The image loads each time a page is instantiated. A null or blank URL falls back to a
		// fixed address, so the big default shows.
		Contants.imageLoader
				.defaultImage(R.drawable.bigpicdefault)
				.loadImage(
						photoUrl.get(position) != null
								&& !photoUrl.get(position).trim().equals("") ? photoUrl
								.get(position) : "http://123",
						imageView, ImageView.ScaleType.CENTER_CROP,
						ImageView.ScaleType.CENTER_CROP);

		return page;

	} 
}

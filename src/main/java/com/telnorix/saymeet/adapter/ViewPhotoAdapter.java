package com.telnorix.saymeet.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

import java.util.List;

/**
 * Pager over a fixed array of ImageViews. photoUrl needs at least as many entries as the array.
 */
public class ViewPhotoAdapter extends PagerAdapter {

	private List<String> photoUrl;
	private ImageView[] mImageViews;
	private int gender;

	public ViewPhotoAdapter(ImageView[] imageViews, List<String> potoUrl,
			int gender) {

		this.mImageViews = imageViews;
		this.photoUrl = potoUrl;
		this.gender = gender;
	}

	@Override
	public int getCount() {

		return mImageViews.length;
	}

	/**
	 * Replaces both references, then asks the pager to rebuild.
	 */
	public void updateDate(ImageView[] imageViews, List<String> potoUrl) {

		this.mImageViews = imageViews;
		this.photoUrl = potoUrl;

		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the ImageView itself, so a page matches only that same view.
		return (view == object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(mImageViews[position]);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(mImageViews[position], 0);

		// The image loads each time a page is instantiated. A null or blank URL falls back to a
		// fixed address, so the big default shows.
		Contants.imageLoader
				.defaultImage(R.drawable.bigpicdefault)
				.loadImage(
						photoUrl.get(position) != null
								&& !photoUrl.get(position).trim().equals("") ? photoUrl
								.get(position) : "http://123",
						mImageViews[position], ImageView.ScaleType.CENTER_CROP,
						ImageView.ScaleType.CENTER_CROP);

		return mImageViews[position];

	} 
}

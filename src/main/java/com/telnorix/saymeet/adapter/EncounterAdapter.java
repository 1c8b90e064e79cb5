/*
 * Pager adapter whose pages are prebuilt views paired by index with Encounter records.
 * instantiateItem attaches the view at a position and loads that encounter's icon into the view's
 * viewphoto image.
 */
package com.telnorix.saymeet.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Encounter;

import java.util.List;

public class EncounterAdapter extends PagerAdapter {

	private List<View> views;
	private List<Encounter> encounters;

	public EncounterAdapter(List<View> views,List<Encounter> encounters) {
		this.views = views;
		this.encounters=encounters;
	}

	@Override
	public int getCount() {

		// The page count comes from views, so encounters needs at least as many entries for
		// instantiateItem to find one per page.
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));

	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = views.get(position);
		Encounter encounter=encounters.get(position);
		((ViewPager) container).addView(view,0);
		final ImageView photo=(ImageView) view.findViewById(R.id.viewphoto);
		String smallImageUrl = encounter.getIconUrl();
		// Gender "1" chooses the encounter_man placeholder, and any other value, including null,
		// chooses encounter_woman. A null or blank icon URL is replaced by a fixed fallback string
		// before loading.
		if("1".equals(encounter.getGender())){
			Contants.imageLoader.defaultImage(R.drawable.encounter_man).loadImage(
					(smallImageUrl!=null && !smallImageUrl.trim().equals(""))?smallImageUrl:"http://123", photo, ImageView.ScaleType.CENTER_CROP,ImageView.ScaleType.CENTER_CROP);

		}else{
			Contants.imageLoader.defaultImage(R.drawable.encounter_woman).loadImage(
					(smallImageUrl!=null&&!smallImageUrl.trim().equals(""))?smallImageUrl:"http://123", photo, ImageView.ScaleType.CENTER_CROP,ImageView.ScaleType.CENTER_CROP);

		}
		return view;
	}

}

/*
 * Pages through a fixed list of pre-built views in a ViewPager. instantiateItem adds the view at
 * that position to the container and returns the same view as the page key, which lets
 * isViewFromObject compare by identity. destroyItem removes that view again.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class FunctionAdapter extends PagerAdapter{
	
	public List<View> functionViews;
	public Context contexts;
	
	
	public FunctionAdapter(Context context,List<View> views) {
		functionViews = views;
		contexts = context;
	}

	@Override
	public int getCount() {
		return functionViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		
		return arg0==arg1;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(functionViews.get(position));
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(functionViews.get(position));
		return functionViews.get(position);
	}
	
}

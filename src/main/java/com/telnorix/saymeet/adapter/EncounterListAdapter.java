package com.telnorix.saymeet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the encounter tabs (I like, like me, matches), one fragment a page.
 */
public class EncounterListAdapter extends FragmentPagerAdapter {

	private List<?> fragments;

	public EncounterListAdapter(FragmentManager fm, List<?> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int i) {
		return (Fragment) fragments.get(i);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

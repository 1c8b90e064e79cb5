/*
 * List adapter over a fixed array of report reasons. The caller keeps one selected index with
 * setSelectPosition, and getView draws a mark next to that row.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.R;

/**
 * Report reasons; the mark shows only on the selected row (none at first).
 */
public class JuBaoAdapter extends BaseAdapter {
	private Context mContext;
	private String[] reasons;
	/**
	 * -1 matches no position, so every row starts unmarked.
	 */
	private int selectPosition = -1;

	public JuBaoAdapter(Context mContext, String[] reasons) {
		this.mContext = mContext;
		this.reasons = reasons;
	}

	/**
	 * Only stores the index and does not call notifyDataSetChanged, so the caller must refresh the
	 * list for the mark to move.
	 */
	public void setSelectPosition(int position) {
		this.selectPosition = position;
	}

	@Override
	public int getCount() {
		return reasons.length;
	}

	@Override
	public Object getItem(int position) {
		return reasons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused as they are; the mark's visibility is set on every call, so a
		// reused row never keeps a stale mark.
		if (view == null) {
			view = View.inflate(mContext, R.layout.activity_jubao_item, null);
		}
		((TextView) view.findViewById(R.id.item_text)).setText(reasons[position]);
		((ImageView) view.findViewById(R.id.is_select))
				.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}

/*
 * Shows parallel key and value string arrays as rows of the listpageadpter layout, with a trailing
 * arrow that is visible only when code is 0. Every getView call inflates a new row; convertView is
 * not reused.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.R;

public class PageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] values;// 值
	private String[] keys;// key
	/**
	 * Selects the arrow's visibility in getView: 0 shows it, and 1 or any other value hides it.
	 */
	private int code;
	private Context context;

	public PageAdapter(String[] keys, String[] values, Context context,
			int code) {

		this.context = context;
		this.values = values;
		this.keys = keys;
		this.code = code;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		// One fewer row than keys, so the last key is never shown; for example, 5 keys give 4
		// rows. values must have at least that many entries.
		return keys.length - 1;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.listpageadpter, null);

		TextView tv_key = (TextView) view
				.findViewById(R.id.tv_page_info_name_key);

		TextView tv_values = (TextView) view
				.findViewById(R.id.tv_page_info_name_value);

		ImageView iv_next = (ImageView) view
				.findViewById(R.id.iv_list_next_icon);

		// code 0 shows the "next" arrow, anything else hides it
		switch (code) {
		case 0:

			iv_next.setVisibility(View.VISIBLE);

			break;

		case 1:

			iv_next.setVisibility(View.GONE);

			break;
		default:
			iv_next.setVisibility(View.GONE);
			break;
		}

		tv_key.setText(keys[position]);

		// A null value shows as empty text instead of being passed to setText.
		if (values[position] != null) {

			tv_values.setText(values[position]);
		} else {

			tv_values.setText("");
		}

		return view;
	}

}

package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnorix.saymeet.R;
import com.telnorix.saymeet.util.ChatEmoji;

import java.util.List;

/**
 * One page of the built-in "DADA" big faces, shown from their drawables.
 */
public class BigFaceAdapter1 extends BaseAdapter {

	private List<ChatEmoji> data;
	private LayoutInflater inflater;

	public BigFaceAdapter1(Context context, List<ChatEmoji> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_big_face, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.im_big_face);
		face.setImageResource(data.get(position).getId());
		return convertView;
	}
}

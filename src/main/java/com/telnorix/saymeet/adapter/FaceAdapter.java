/*
 * Serves one page of an image grid. The constructor copies at most APP_PAGE_SIZE entries, starting
 * at index page × APP_PAGE_SIZE, from the given list. getView shows each entry's "pic" drawable in
 * the item's ImageView.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnorix.saymeet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceAdapter extends BaseAdapter {
	

	private Context mContext;
	private PackageManager pm;
	ArrayList<HashMap<String, Object>> datas;
	public static final int APP_PAGE_SIZE = 21;

	public FaceAdapter(Context mContext, ArrayList<HashMap<String, Object>> datas, int page) {
		this.mContext = mContext;
		pm = mContext.getPackageManager();
		this.datas = new ArrayList<HashMap<String, Object>>();
		// For example, page 2 takes indices 42 to 62, but with 50 entries it stops at 49 and holds
		// 8 items; a page past the end gives an empty adapter.
		for (int i = page * APP_PAGE_SIZE, len = i + APP_PAGE_SIZE; i < datas.size() && i < len; i++) {
			this.datas.add(datas.get(i));
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.face_items,parent,false);
		}
		HashMap<String, Object> map = datas.get(position);
		ImageView face = (ImageView) convertView.findViewById(R.id.iv_gvItem);
		// Each entry must map "pic" to an Integer drawable id, and the bitmap is decoded again
		// every time a cell is bound.
		int resId = (Integer) map.get("pic");
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		
		face.setImageBitmap(bitmap);
		return convertView;
	}
}

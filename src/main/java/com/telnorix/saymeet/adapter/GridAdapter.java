/*
 * Shows OnlineInfo people in a GridView, each cell with an avatar, an online or offline marker and
 * a name. Both the constructor and update pass the incoming list through ListUtil.rankOnline and
 * keep its result. Every position in getItem and getView therefore indexes the ranked list, not
 * the list the caller passed.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.OnlineInfo;
import com.telnorix.saymeet.util.ListUtil;
import com.manyou.common.image.ImageLoader;

import java.util.List;

public class GridAdapter extends BaseAdapter {
	private List<OnlineInfo> list;
	private Context context;
	private GridView gd;
	public GridAdapter(List<OnlineInfo> list,Context context,GridView gd) {
		this.gd = gd;
		this.context = context;
		// Callers resolving a clicked position should use getItem, since the ranked list may be in
		// a different order from their own list.
		this.list = ListUtil.rankOnline(list);
	
	}
	public void update(List<OnlineInfo> list){
		this.list = ListUtil.rankOnline(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView != null) {
			// A recycled cell reuses the GridHolder from its tag; the four child views are looked
			// up only when a cell is first inflated.
			holder = (GridHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.gridadapter, null);
			holder = new GridHolder();
			convertView.setTag(holder);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_grid_head_image);
			holder.iv_online = (ImageView) convertView.findViewById(R.id.iv_grid_isonline);
			holder.iv_unonline = (ImageView) convertView.findViewById(R.id.iv_grid_isunonline);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_grid_username);
		}
		

		String imageUrl = list.get(position).getIconUrl();
		ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.pageman);
		// A null or blank icon URL is replaced by a fixed literal, so loadImage gets a non-empty
		// string and pageman is the default image.
		if(imageUrl ==null || imageUrl.trim().equals("")){
			imageUrl = "http://123";
		}
		loader.loadImage(imageUrl, holder.iv_head,ScaleType.FIT_XY,ScaleType.FIT_XY);			
		
		// Only a loginstate of 1 counts as online; any other value shows the offline marker. Both
		// markers are set because cells are recycled.
		if(list.get(position).getLoginstate()==1){
			holder.iv_online.setVisibility(View.VISIBLE);
			holder.iv_unonline.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_unonline.setVisibility(View.VISIBLE);
			holder.iv_online.setVisibility(View.INVISIBLE);
		}
	
		holder.tv_name.setText(list.get(position).getName());
		return convertView;
	}
	/**
	 * holder优化
	 */
	static class GridHolder{
		ImageView iv_head;
		ImageView iv_online;
		ImageView iv_unonline;
		TextView tv_name;
	}

}

package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Ablum;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid adapter. isOwner is true when userId equals Contants.userID; in that case the first
 * entry of every album's list is left out of both the cover and the count.
 */
public class AblumAdapter extends BaseAdapter {
	private Context context;
	private List<Ablum> list;
	private boolean isOwner=false;
	private boolean isShowDeleteSelect;
	/**
	 * userId must not be null, because equals is called on it.
	 */
	public AblumAdapter(Context context, List<Ablum> list, String userId) {
		super();
		this.context = context;
		this.list = list;
		if(userId.equals(Contants.userID)){
			isOwner=true;
		}
	}

	/**
	 * Keeps the caller's list reference instead of copying it.
	 */
	public void updateData(List<Ablum> list){
		this.list=list;
		this.notifyDataSetChanged();
	}

	/**
	 * Positions marked for deletion. Each call marks or unmarks that position; -10 unmarks every
	 * row. Rows 0 and 1 never show the delete icon, see below.
	 */
	private List<Integer> noteSelects = new ArrayList<Integer>();
	public void setIsShowDelete(int position){
		if (position == -10) {
			noteSelects.clear();
		} else if (!noteSelects.remove((Integer) position)) {
			noteSelects.add(position);
		}
		this.notifyDataSetChanged();
	}

	public void setIsShowDeleteSelect(boolean isShowDeleteSelect) {
		this.isShowDeleteSelect = isShowDeleteSelect;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	/**
	 * Returns the position itself, not the Ablum.
	 */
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

		HolderView holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.ablum_list_adapter, null);
			holder = new HolderView(convertView);
			convertView.setTag(holder);
		}else{
			holder =(HolderView) convertView.getTag();
		}

		// Cover rule: with isOwner set, the cover is entry 1; otherwise it is entry 0. If the list is
		// too short, smallImage stays empty.
		String albumId = list.get(position).getIndex();
		String smallImage="";
		if("1".equals(albumId)){
			if(isOwner){
				if(list.get(position).getList().size()>1){
					smallImage = list.get(position).getList().get(1).getUrl();
				}
			}else if(list.get(position).getList().size()>0){
				smallImage = list.get(position).getList().get(0).getUrl();
			}
			// Rewrites every "_p" followed by digits to "_p80", e.g. "a_p640.jpg" becomes
			// "a_p80.jpg". An empty string is left unchanged.
			smallImage=smallImage.replaceAll("_p\\d+", "_p80");
			// A blank URL is replaced by a fixed non-empty string before loading.
			Contants.imageLoader.defaultImage(R.drawable.albumcorver).loadImage(
					(smallImage!=null&&!smallImage.trim().equals(""))?smallImage:"http://123", holder.albumCover, ImageView.ScaleType.CENTER_CROP,ImageView.ScaleType.CENTER_CROP);
			holder.tv_name.setText(R.string.defaultalbum);
		}else if("2".equals(albumId)){
			if(isOwner){
				if(list.get(position).getList().size()>1){
					smallImage = list.get(position).getList().get(1).getUrl();
				}
			}else if(list.get(position).getList().size()>0){
				smallImage = list.get(position).getList().get(0).getUrl();
			}
			smallImage=smallImage.replaceAll("_p\\d+", "_p80");
			Contants.imageLoader.defaultImage(R.drawable.albumcorver).loadImage(
					(smallImage!=null&&!smallImage.trim().equals(""))?smallImage:"http://123", holder.albumCover, ImageView.ScaleType.CENTER_CROP,ImageView.ScaleType.CENTER_CROP);

			holder.tv_name.setText(R.string.icon);
		}else{
			if(isOwner){
				if(list.get(position).getList().size()>1){
					smallImage = list.get(position).getList().get(1).getUrl();
				}
			}else if(list.get(position).getList().size()>0){
				smallImage = list.get(position).getList().get(0).getUrl();
			}
			smallImage=smallImage.replaceAll("_p\\d+", "_p80");
			Contants.imageLoader.defaultImage(R.drawable.albumcorver).loadImage(
					(smallImage!=null&&!smallImage.trim().equals(""))?smallImage:"http://123", holder.albumCover, ImageView.ScaleType.CENTER_CROP,ImageView.ScaleType.CENTER_CROP);
			holder.tv_name.setText(list.get(position).getName());
		}
		// With isOwner set, the count drops by one and is floored at 0. For example, 3 entries show "
		// (2)" and 0 entries show " (0)".
		int num=list.get(position).getList().size();
		if(isOwner){
			num--;
			if(num<0){
				num=0;
			}
		}
		// The first two rows never show delete controls, whatever row the view showed before.
		if(position == 0 || position == 1){
			holder.deleteAblumSelect.setVisibility(View.GONE);
			holder.deleteAblum.setVisibility(View.GONE);
			holder.albumCorverTransparent.setVisibility(View.GONE);
		}else{

			holder.deleteAblumSelect.setVisibility(isShowDeleteSelect?View.VISIBLE:View.GONE);
			// A marked row shows deleteAblum, and the transparent overlay follows it.
			holder.deleteAblum.setVisibility(noteSelects.contains(position)?View.VISIBLE:View.GONE);
			holder.albumCorverTransparent.setVisibility(holder.deleteAblum.getVisibility());
		}
		holder.tv_num.setText(" ("+num+")");
		return convertView;
	}
	/**
	 * Cached in the row's tag, so recycled rows skip findViewById.
	 */
	class HolderView{
		public 	TextView tv_name;
		public TextView tv_num;
		public ImageView albumCover;
		public ImageView deleteAblum;
		public ImageView deleteAblumSelect;
		public ImageView albumCorverTransparent;

		public HolderView(View view ) {
			super();
			this.tv_name = (TextView) view.findViewById(R.id.tv_ablum_name);
			this.tv_num = (TextView) view.findViewById(R.id.tv_ablum_num);
			this.albumCover=(ImageView) view.findViewById(R.id.albumCover);
			this.deleteAblum=(ImageView) view.findViewById(R.id.deleteablum);
			this.deleteAblumSelect=(ImageView) view.findViewById(R.id.deleteablumSelect);
			this.albumCorverTransparent=(ImageView) view.findViewById(R.id.ablumcovertransparent);
		}

	}

}

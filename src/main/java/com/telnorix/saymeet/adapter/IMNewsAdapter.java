/*
 * Lists chat contacts as User rows. Each row shows a name, the time of the last update, the last
 * message cut to 15 characters, an unread-count badge, an online marker and a gender-based default
 * avatar. The delete button removes the contact through UserDao and from the adapter's own list,
 * then redraws. The ListView given to the constructor is not kept.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.util.TimeUtil;
import com.manyou.common.image.ImageLoader;

import java.util.List;

public class IMNewsAdapter extends BaseAdapter{
	private List<User> list;
	private Context context;
	public IMNewsAdapter(List<User> list,ListView lv,Context context) {
		this.list = list;
		this.context = context;
	};
	public void updateUI(List<User> list){
		this.list = list;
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
		final HolderImView holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.im_contants_adapter, null);
			holder = new HolderImView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (HolderImView)convertView.getTag();
		}
			holder.tv_nameage.setText(list.get(position).getName());
			
			// getUpdateTime must be a decimal long; null or non-numeric text throws out of
			// getView.
			Long timesamp = Long.parseLong(list.get(position).getUpdateTime());
			holder.tv_add.setText(TimeUtil.getChatTime(timesamp));
			String msgString = list.get(position).getLastContent();
			// A delete button left visible on a recycled row is hidden, so every bind starts with
			// it gone.
			if(holder.btn_delete.getVisibility()==View.VISIBLE){
				holder.btn_delete.setVisibility(View.GONE);
			}
			// A null value, an empty string or the literal text "null" all display as an empty
			// message.
			if(msgString==null||msgString.equals("")||msgString.length()<=0||msgString.equals("null")){
				  msgString = "";
			}
			// Example: a 20-character message shows its first 15 characters followed by "....",
			// while a 15-character message shows unchanged.
			holder.tv_news.setText(msgString.length()>15?(msgString.substring(0,15)+"...."):msgString);
		
			
			// A count of 0 hides the badge; any other count is shown as its number.
			if(list.get(position).getMsgCount()==0){
				holder.tv_new_msg.setVisibility(View.GONE);
			}else{
				holder.tv_new_msg.setText(String.valueOf(list.get(position).getMsgCount()));
				holder.tv_new_msg.setVisibility(View.VISIBLE);
			}			
			// Only "0" means offline; null or any other value shows the online marker.
			if("0".equals(list.get(position).getOnline())){
				holder.onlineIcon.setVisibility(View.INVISIBLE);
				holder.onunlineIcon.setVisibility(View.VISIBLE);
			}else{
				holder.onlineIcon.setVisibility(View.VISIBLE);
				holder.onunlineIcon.setVisibility(View.INVISIBLE);
			}
			
			
		// The position is captured at bind time. The click deletes by that User's id through
		// UserDao, then removes the entry from the list the adapter holds, which is the caller's
		// own list object, so later rows shift up when notifyDataSetChanged rebinds them.
		holder.btn_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserDao dao = new UserDao(Contants.context);
				dao.deleteLeast(list.get(position).getId());
				list.remove(position);
				holder.btn_delete.setVisibility(View.GONE);
				notifyDataSetChanged();				
			}
		});
	
			String imageUrl = list.get(position).getIcon();
			// Gender "1" uses pageman as the default image and any other value uses pagewomen; a
			// blank or null URL is replaced by a fixed literal first.
			if("1".equals(list.get(position).getGender())){
				ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.pageman);
				if(imageUrl ==null || imageUrl.trim().equals("")){
					imageUrl = "http://123";
				}
				loader.loadImage(imageUrl, holder.onlineIconIv,ScaleType.FIT_XY,ScaleType.FIT_XY);
				
			}else{
				ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.pagewomen);
				if(imageUrl ==null || imageUrl.trim().equals("")){
					imageUrl = "http://123";
				}
				loader.loadImage(imageUrl, holder.onlineIconIv,ScaleType.FIT_XY,ScaleType.FIT_XY);
				
			}
			
		return convertView;
	}

}

/*
 * Shows a list of User search results, each with the user's name and an avatar loaded through the
 * shared image loader, using pageman as the default. upadat swaps in a new list and redraws, and
 * getItem and getCount read whichever list is current. The ListView passed in is kept for the
 * callback field, which finds an ImageView tagged with an image path and sets the loaded bitmap on
 * it.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.util.ImageUtil;
import com.manyou.common.image.ImageLoader;

import java.util.List;

public class FindAdapter extends BaseAdapter {
	private Context mContext;
	private List<User> mList;
	private ListView mLv;
	public FindAdapter(Context mContext,List<User> list, ListView mLv) {
		super();
		this.mList = list;
		this.mContext = mContext;
		this.mLv = mLv;
	}
	public void upadat(List<User> list){
		this.mList = list;
		notifyDataSetChanged();
	}
	public View getView(int position, View view, ViewGroup arg2) {
		HolderView holder;
		// A recycled view carries its HolderView in the tag; a new one is inflated and tagged only
		// when view is null.
		if (view != null) {
			holder = (HolderView) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.search_adpter, null);
			holder = new HolderView();
			holder.tv = (TextView) view.findViewById(R.id.tv_search_name);
			holder.iv = (ImageView) view.findViewById(R.id.iv_search_icon);
			view.setTag(holder);

		}
		holder.tv.setText(mList.get(position).getName());
		
		String imgUrl = mList.get(position).getIcon();
		ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.pageman);
		// A null or blank icon URL is replaced by a fixed literal, so loadImage always gets a
		// non-empty string.
		if(imgUrl ==null || imgUrl.trim().equals("")){
			imgUrl = "http://123";
		}
		loader.loadImage(imgUrl, holder.iv,ScaleType.FIT_XY,ScaleType.FIT_XY);
		return view;
	}
	
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		
		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			// The bitmap is applied only when both values are present and an ImageView tagged with
			// that path is still in the list.
			if (imagePath != null&&bitmap!=null) {
				
					if(mLv!=null){
						ImageView imgV = (ImageView)mLv.findViewWithTag(imagePath);
						if (imgV != null) {
							imgV.setImageBitmap(bitmap);
						}
					}					
			}
			
		}
	};

	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	static class HolderView {
		private TextView tv;
		private ImageView iv;
	}
}

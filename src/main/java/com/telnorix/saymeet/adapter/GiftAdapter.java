/*
 * Fills a GridView with Gift cells, each showing the gift image fitted inside its cell and its
 * price followed by " G". updateUI swaps in a new list and redraws. The callback field finds an
 * ImageView in the grid by its image-path tag and sets a loaded bitmap on it.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Gift;
import com.telnorix.saymeet.util.ImageUtil;
import com.manyou.common.image.ImageLoader;

import java.util.List;

public class GiftAdapter extends BaseAdapter{
	public Context context;
	public List<Gift> list;
	public GridView gd;
	public GiftAdapter(Context context,GridView gridView,List<Gift> list){
		this.context = context;
		this.gd = gridView;
		this.list = list;
	}
	public void updateUI(List<Gift> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		GiftView gView = null;
		// A recycled cell reuses the GiftView from its tag; a new cell is inflated and its
		// children are looked up once.
		if(view!=null){
			gView = (GiftView) view.getTag();
		}else{
			view = View.inflate(context, R.layout.gift_adapter, null);
			gView = new GiftView();
			view.setTag(gView);
			gView.iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
			gView.tv_gold = (TextView) view.findViewById(R.id.tv_gift_gold);
		}
		
		String imgUrl = list.get(position).getUrl();
		// Gifts fall back to the error drawable rather than an avatar. A blank or null URL is
		// swapped for a fixed literal before loading.
		ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.error);
		if(imgUrl ==null || imgUrl.trim().equals("")){
			imgUrl = "http://123";
		}
		loader.loadImage(imgUrl, gView.iv_gift,ScaleType.FIT_CENTER,ScaleType.FIT_CENTER);
		
		// For example, a money value of 50 displays as "50 G".
		gView.tv_gold.setText(String.valueOf(list.get(position).getMoney())+" G");
		return view;
	}
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		
		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			// Acts only when both the path and the bitmap are non-null and the grid still holds a
			// view tagged with that path.
			if (imagePath != null&&bitmap!=null) {
				
					
						ImageView imgV = (ImageView)gd.findViewWithTag(imagePath);
						if (imgV != null) {
							imgV.setImageBitmap(bitmap);
						}
										
			}
			
		}
	};
	static class GiftView{
		public ImageView iv_gift;
		public ImageView iv_like;
		public TextView tv_gold;
	}

}

/*
 * Holds the child views of one im_contants_adapter row. They are looked up once in the
 * constructor, so IMNewsAdapter can keep the holder in the row's tag and reuse it when the row is
 * recycled.
 */
package com.telnorix.saymeet.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.R;

class HolderImView{		
	public TextView tv_nameage;//用户名
	public TextView tv_add;//时间
	public TextView tv_news;//最新一条消息
	public ImageView onlineIconIv;//头像
	/**
	 * Online and offline markers; IMNewsAdapter makes exactly one of them visible for each row.
	 */
	public ImageView onlineIcon;
	public ImageView onunlineIcon;
	public TextView tv_new_msg;//新消息数目
	public Button btn_delete;//删除按钮
	public HolderImView(View view){
		tv_nameage = (TextView)view.findViewById(R.id.tv_im_contant_name);
		tv_add = (TextView)view.findViewById(R.id.tv_im_contant_time);
		tv_news = (TextView)view.findViewById(R.id.tv_im_contant_msg);
		onlineIconIv = (ImageView)view.findViewById(R.id.iv_im_contants_icon);
		tv_new_msg = (TextView)view.findViewById(R.id.tv_im_contant_new_msg);
		btn_delete = (Button)view.findViewById(R.id.btn_im_contant_delete);
		onlineIcon = (ImageView)view.findViewById(R.id.iv_list_head_isonline);
		onunlineIcon = (ImageView)view.findViewById(R.id.iv_list_head_isunonline);
	}
	
}

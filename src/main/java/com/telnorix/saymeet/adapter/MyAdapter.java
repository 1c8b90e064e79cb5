/*
 * Binds chat messages (Msg) to a list, keeping at most the newest currentPage × 20 of them. The
 * constructor and updateUI share the same trimming logic and cache the window's length in size for
 * getCount; updateUI then calls notifyDataSetChanged so the list redraws. getView picks a left or
 * right row layout from each message's form value. It then fills the text, a formatted time and
 * the friend icon, which it reads from shared Contants state and loads through the shared image
 * loader.
 */
package com.telnorix.saymeet.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Msg;
import com.telnorix.saymeet.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter {

	/**
	 * The trimmed window of messages that the rows are drawn from, oldest first.
	 */
	private List<Msg> list;// 信息的集合
	/**
	 * Always set together with list, so getCount matches the current window.
	 */
	private int size;
	private Context context;

	public MyAdapter(Context context, List<Msg> list, int currentPage,
			Handler handler) {
		// Copying first means the subList below views this private copy, not the caller's list.
		// For example, with 45 messages and currentPage 2, 45 > 40 keeps indices 5 to 44, the
		// newest 40; with currentPage 3, 45 is not > 60, so all 45 are kept.
		List<Msg> tmpList = new ArrayList<Msg>(list);

		// keep only the newest 20 messages per page
		if (tmpList.size() > currentPage * 20) {
			this.list = tmpList.subList(tmpList.size() - currentPage
					* 20, tmpList.size());
		} else {
			this.list = tmpList;
		}
		this.size = this.list.size();

		this.context = context;
	}

	/**
	 * Applies the same per-page trimming as the constructor to a fresh list, then asks the
	 * attached view to redraw.
	 */
	public void updateUI(List<Msg> list, int currentPage, Handler refreshHandler) {
		List<Msg> tmpList = new ArrayList<Msg>(list);

		if (tmpList.size() > currentPage * 20) {
			this.list = tmpList.subList(tmpList.size() - currentPage
					* 20, tmpList.size());
		} else {
			this.list = tmpList;
		}
		this.size = this.list.size();

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the Msg at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView;
		// Form 1 selects the left-hand layout (chat_item_left), and form 0 selects the right-hand
		// one (chat_item_right).
		int type = list.get(position).getForm();
		// A holder is reused only when convertView carries a tag stored under this position-based
		// key; otherwise a new row is inflated and its views are looked up.
		if (convertView != null && convertView.getTag(R.drawable.ic_launcher + position) != null) {

			holderView = (HolderView) convertView.getTag(R.drawable.ic_launcher + position);

		} else {

			holderView = new HolderView();

			if (type == 1) {

				convertView = View.inflate(context, R.layout.chat_item_left,
						null);

			} else if (type == 0) {

				convertView = View
						.inflate(context, R.layout.chat_item_right, null);

			}
			holderView.tv_time = (TextView) convertView
					.findViewById(R.id.datetime);
			holderView.tv_msg = (TextView) convertView
					.findViewById(R.id.right_context);
			holderView.iv = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(R.drawable.ic_launcher + position);

		}
		
		

		String timeSnd = list.get(position).getTime();
		String timeRcv = list.get(position).getMsgID();
		
		// When the message's time string equals its msg id, the tv_send_again view is made visible
		// for this row.
		if (timeSnd.equals(timeRcv)) {
			convertView.findViewById(R.id.tv_send_again).setVisibility(
					View.VISIBLE);
		}

		holderView.tv_msg.setText(list.get(position).getContext());

		// The time is parsed as epoch-style digits for TimeUtil, so a non-numeric time string
		// throws NumberFormatException here.
		Long newMsgTime = Long.parseLong(list.get(position).getTime());
		String newMsgChatText = TimeUtil.getChatTime(newMsgTime);

		
		// 设置时间
		holderView.tv_time.setText(newMsgChatText);
		holderView.tv_time.setVisibility(View.VISIBLE);

		// The icon is one shared value for every row; loading is skipped when it is null, and a
		// blank value is swapped for a fixed fallback URL so the pageman default image is shown.
		String iconUrl =Contants.friendIcon;
		if (null!=iconUrl) {
			
				Contants.imageLoader
					.defaultImage(R.drawable.pageman)
					.loadImage(
							iconUrl != null && !iconUrl.trim().equals("") ? iconUrl
									: "http://123", holderView.iv,
							ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById is not repeated on every bind.
	 */
	static class HolderView {

		TextView tv_time;
		ImageView iv;
		TextView tv_msg;
		ProgressBar bar;
	}

}

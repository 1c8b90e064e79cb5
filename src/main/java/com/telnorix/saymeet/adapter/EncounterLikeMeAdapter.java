/*
 * Shows a list of Encounter records using the likeme_ row layout; each row has an avatar, an
 * online marker, name and age, a note, a time, a chat button and a "more" button. getView fills
 * each row and keeps its child views in a ViewHolder stored as the tag. One popup with gift and
 * delete actions is built in the constructor and shared by every row. A "more" click saves the row
 * index in notePosition, which the popup actions read later. Delete posts a removal request on a
 * new thread and, on status 1, notifies the supplied Handler.
 */
package com.telnorix.saymeet.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.TimeUtil;
import com.manyou.common.image.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class EncounterLikeMeAdapter extends BaseAdapter {

	private List<Encounter> encounters;
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Built once and reused for every row, so only one popup is shown at a time.
	 */
	private View popuView;
	private TextView gift;
	private TextView delete;
	private PopupWindow pop;
	private DisplayMetrics dm;
	/**
	 * Index saved when a row's "more" button opens the popup; gift and delete use it instead of
	 * the position of the last bound row.
	 */
	private int notePosition;
	/**
	 * The context must be an Activity because of the cast below; the screen metrics taken here are
	 * used later to place the popup.
	 */
	public EncounterLikeMeAdapter(Context context,List<Encounter> encounters,Handler handler){
		this.encounters = encounters;
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		popuView = inflater.inflate(R.layout.encounter_more_popu, null);
		gift = (TextView) popuView.findViewById(R.id.encounter_gift);
		delete = (TextView) popuView.findViewById(R.id.encounter_delete);
		pop = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// The popup needs a background drawable for touches outside it to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}
	/**
	 * Keeps the caller's list itself, not a copy, then triggers a rebind of the visible rows.
	 */
	public void updateUI(List<Encounter> encounters){
		this.encounters = encounters;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return encounters.size();
	}

	/**
	 * Always null; row data is reached only through the list field.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final Encounter encounter = encounters.get(position);
		// A reused view already carries a holder in its tag; the holder's views are then refilled,
		// because they still show another row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.encounter_likeme_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String iconUrl = encounter.getIconUrl();
		// Gender "1" uses the pageman placeholder and anything else, null included, uses
		// pagewomen; a missing or blank URL is swapped for a fixed non-empty string before
		// loading.
		if("1".equals(encounter.getGender())){
			ImageLoader imageLoader = Contants.imageLoader
					.defaultImage(R.drawable.pageman);
			if(iconUrl == null||iconUrl.trim().equals("")){
				iconUrl = "http://123";
			}
			imageLoader.loadImage(iconUrl, viewHolder.likeMeIcon,
					ScaleType.FIT_XY, ScaleType.FIT_XY);
		}else{
			ImageLoader imageLoader = Contants.imageLoader
					.defaultImage(R.drawable.pagewomen);
			if(iconUrl == null||iconUrl.trim().equals("")){
				iconUrl = "http://123";
			}
			imageLoader.loadImage(iconUrl, viewHolder.likeMeIcon,
					ScaleType.FIT_XY, ScaleType.FIT_XY);
		}
		// Only "true" counts as online; both markers are set every time so recycled rows stay
		// consistent.
		if("true".equals(encounter.getActive())){
			viewHolder.isOnline.setVisibility(View.VISIBLE);
			viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.isUnOnline.setVisibility(View.VISIBLE);
			viewHolder.isOnline.setVisibility(View.INVISIBLE);
		}
		viewHolder.likeMeMsg.setText(encounter.getName()+", "
					+ encounter.getAge());
		viewHolder.likeMeNote.setText(encounter.getAboutmyself());
		// getTime must parse as a long; null or non-numeric text makes parseLong throw and stops
		// the bind.
		Long timesamp = Long.parseLong(encounter.getTime());
		viewHolder.likeMeTime.setText(TimeUtil.getEncounterTime(timesamp));
		viewHolder.likeMeIm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A user with level 0 or below who is not PROMOTER is sent to TypeActivity before
				// the SILENT check runs; only users past that test reach chat or the silent toast.
				if (Contants.userLevel<=0&&Contants.userRole!=Contants.PROMOTER) {
					Toast.makeText(Contants.context, R.string.updateerror, Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(context,TypeActivity.class);
					context.startActivity(intent1);
				}else if(Contants.userRole==Contants.SILENT){
					Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,ChatActivity.class);
					// Chat partner details are passed in static Contants fields, so they are set
					// before startActivity.
					Contants.friendName = encounter.getName();
					Contants.friendId = encounter.getID()+"";
					Contants.friendIcon = encounter.getIconUrl();
					context.startActivity(intent);
				}
			}
		});
		viewHolder.likeMeMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping "more" again while the popup is open only closes it.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					notePosition = position;
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					Rect anchorRect = new Rect(location[0], location[1],
							location[0] + v.getWidth(), location[1]
									+ v.getHeight());
					int vHeight = v.getMeasuredHeight();
					int screenHeight = dm.heightPixels;
					// The popup opens upward when fewer than four button heights remain below the
					// button's top; for example, a 1280-pixel screen, y = 1100 and a height of 50
					// gives 180 < 200, so it goes up.
					if (screenHeight - location[1] < vHeight * 4) {
						pop.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.encounter_more_bg_up));
						// The popup's bottom sits on the anchor's top.
						popuView.measure(0, 0);
						// measure(0, 0) gives the popup's unconstrained height, which is
						// subtracted from the anchor's y.
						pop.showAtLocation(v, Gravity.NO_GRAVITY,
								location[0], (location[1]
										- popuView.getMeasuredHeight()));
					} else {
						pop.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.encounter_more_bg));
						// Otherwise the popup is shown directly below the button with the normal
						// background.
						pop.showAsDropDown(v);
					}
				}
			}
		});
		// Rebound on each getView call; at click time it reads notePosition, so it matches the row
		// whose popup is open.
		gift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,GiftActivity.class);
				intent.putExtra("ID",encounters.get(notePosition).getID());
				context.startActivity(intent);
				pop.dismiss();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Passes the row's ID as likeId and its bindId; removing the row from the list is
				// left to the Handler's owner.
				deleteInterestPeople(encounters.get(notePosition).getID(),encounters.get(notePosition).getBindId());
				pop.dismiss();
			}
		});
		return convertView;
	}

	/**
	 * Keeps the row's child views so each inflated view runs its findViewById lookups once.
	 */
	public static class ViewHolder {
		/**
		 * 关注我的人头像
		 */
		public ImageView likeMeIcon;
		/**
		 * 在线状态
		 */
		public ImageView isOnline;
		public ImageView isUnOnline;
		
		/**
		 * 姓名 年龄
		 */
		public TextView likeMeMsg;
		/**
		 * 签名
		 */
		public TextView likeMeNote;
		/**
		 * 时间
		 */
		public TextView likeMeTime;
		/**
		 * 发短信
		 */
		public ImageView likeMeIm;
		/**
		 * 更多
		 */
		public ImageView likeMeMore;
		public ViewHolder(View view) {
			likeMeIcon = (ImageView) view.findViewById(R.id.likeme_head);
			isOnline = (ImageView) view.findViewById(R.id.likeme_head_isonline);
			isUnOnline = (ImageView) view.findViewById(R.id.likeme_head_isunonline);
			likeMeMsg = (TextView) view.findViewById(R.id.likeme_msg);
			likeMeNote = (TextView) view.findViewById(R.id.likeme_note);
			likeMeTime = (TextView) view.findViewById(R.id.likeme_time);
			likeMeIm = (ImageView) view.findViewById(R.id.likeme_im);
			likeMeMore = (ImageView) view.findViewById(R.id.likeme_more);
		}
	}

	/**
	 * 删除之我关注的人
	 */
	public void deleteInterestPeople(String likeId, String bindId) {
		// Posts likeId, bindId, user ID, category 1 and the token to encounter/remove on a new
		// thread. Status 1 sends a message with what = 1 and the bindId as obj. Any other status
		// or a parse exception sends none.
		String path = Contants.SERVER + "encounter/remove" + "?";
		final String requestData = "likeId=" + likeId + "&bindId="
				+ bindId+"&userId="+Contants.userID+"&category=1&token=" + Contants.token;
		Log.i("lyc", "path :" + path);
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject obj = new JSONObject(jsonData);
					int status = obj.getInt("status");
					switch (status) {
					case 1:
						// 回调UI
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bindId;
						// The Handler delivers this message on its own thread, so the receiver can
						// update views even though it is sent from the worker thread.
						handler.sendMessage(msg);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	
}

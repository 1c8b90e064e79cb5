/*
 * Shows a list of encounter entries in which each row has an avatar, an online marker, a name and
 * age line, a note and a formatted time. Every row's more button opens one popup built in the
 * constructor, with gift and delete actions. The row index is stored in notePosition when the
 * popup opens, and the popup actions read it later. Delete sends a POST to the server on a
 * background thread. On success it tells the supplied Handler with what 1 and the bindId, and any
 * list change is left to that Handler.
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

import java.util.List;

import org.json.JSONObject;

public class EncounterMatchAdapter extends BaseAdapter {
	
	/**
	 * Replaced as a whole by updateUI; getCount and getView index it directly, so it must not be
	 * null.
	 */
	private List<Encounter> encounters ;
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	/**
	 * A single popup shared by all rows; only its background and position change on each click.
	 */
	private PopupWindow pop;
	private View popuView;
	private TextView gift;
	private TextView delete;
	private DisplayMetrics dm;
	/**
	 * Set to the row index each time the popup is opened, so the gift and delete handlers act on
	 * the row whose more button opened it.
	 */
	private int notePosition;
	
	public EncounterMatchAdapter(Context context,
			List<Encounter> encounters,Handler handler) {
		super();
		this.encounters = encounters;
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		// Screen metrics are read once through the Activity's window manager, so context must be
		// an Activity or the cast throws ClassCastException; the height is used later to choose
		// between opening the popup above or below the button.
		dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
		popuView = inflater.inflate(R.layout.encounter_more_popu, null);
		gift = (TextView) popuView.findViewById(R.id.encounter_gift);
		delete = (TextView) popuView.findViewById(R.id.encounter_delete);
		pop = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A non-null background plus outside-touchable lets a touch outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	
	/** 
	 * @Description:更新遇见界面
	 * @param encounters
	 */
	public void updateUI(List<Encounter> encounters){
		this.encounters = encounters;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return encounters.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The position indexes encounters directly, so it must be the same list whose size
		// getCount reported.
		final Encounter encounter = encounters.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.encounter_match_item,
					null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/** 显示头像**/
		String iconUrl = encounter.getIconUrl();
		// Gender "1" picks the pageman default image, and any other value, including null, picks
		// pagewomen; in both branches a null or blank URL is replaced by a fixed URL string before
		// loading.
		if("1".equals(encounter.getGender())){
			if(iconUrl==null||iconUrl.trim().equals("")){
				iconUrl = "http://123";
			}
			Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(iconUrl, viewHolder.matchIcon,
					ScaleType.FIT_XY, ScaleType.FIT_XY);
		}else{
			if(iconUrl==null||iconUrl.trim().equals("")){
				iconUrl = "http://123";
			}
			Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(iconUrl,
					viewHolder.matchIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);
		}
		
		/** 是否在线 */
		String active = encounter.getActive();
		// Only the exact string "true" counts as online; null or any other text shows the offline
		// marker.
		if ("true".equals(active)) {
			viewHolder.isOnline.setVisibility(View.VISIBLE);
			viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.isUnOnline.setVisibility(View.VISIBLE);
			viewHolder.isOnline.setVisibility(View.INVISIBLE);
		}
		/** 装载数据 */
		viewHolder.matchMsg.setText(encounter.getName() + ", "
				+ encounter.getAge()+"");
		viewHolder.matchNote.setText(encounter.getAboutmyself());
		/** 取到时间戳,并从中取时间,映射到时间页面 */
		Long timesamp = Long.parseLong(encounter.getTime());
		viewHolder.matchTime.setText(TimeUtil.getEncounterTime(timesamp));

		/** 匹配界面添加更多按钮的监听事件 **/
		viewHolder.matchMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on any more button while the popup is showing only dismisses it and leaves
				// notePosition unchanged.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					notePosition = position;
					int[] location = new int[2];// 创建一个长度为2的int数组，其中元素分别表示x,y值
					v.getLocationOnScreen(location);// 获得view的绝对位置
					Rect vRect = new Rect(location[0], // view的x
							location[1], // view的y
							location[0] + v.getWidth(), // view的x+view的宽
							location[1] + v.getHeight()// view的y+view的高
					);
					int vHeight = v.getMeasuredHeight();
					int dmHeight = dm.heightPixels;
					// Opens above when less than four button heights remain below the button's
					// top. Example: screen 1920, top 1700, height 60 gives 220 < 240, so it opens
					// above, its bottom on the button's top.
					if ((dmHeight - location[1]) < vHeight * 4) {
						pop
								.setBackgroundDrawable(context.getResources()
										.getDrawable(
												R.drawable.encounter_more_bg_up));
						// Measuring with unspecified specs gives the popup's natural height, which
						// puts its bottom edge at the button's top.
						popuView.measure(0, 0);
						pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
								location[1] - popuView.getMeasuredHeight());
					} else {
						pop.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.encounter_more_bg));
						// 显示在v的下方
						pop.showAsDropDown(v);
					}
				}
			}
		});

		viewHolder.matchIm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Chat is allowed at a userLevel above 0 or for the promoter role. The silent
				// check sits inside that test, so a silent user who passes it only gets a toast.
				// Everyone else gets the update error toast and is sent to TypeActivity.
				if (Contants.userLevel > 0|| Contants.userRole == Contants.PROMOTER) {
					if(Contants.userRole == Contants.SILENT){
						Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context, ChatActivity.class);
						// The chat partner is passed through static fields on Contants rather than
						// intent extras, so they are set before startActivity.
						Contants.friendName = encounter.getName();
						Contants.friendId = encounter.getID()+"";
						Contants.friendIcon = encounter.getIconUrl();
						context.startActivity(intent);
					}
				} else {
					Toast.makeText(Contants.context, R.string.updateerror,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, TypeActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		
		/**弹出窗口中的礼物按钮*/
		gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GiftActivity.class);
				intent.putExtra("ID", encounters.get(notePosition).getID());
				context.startActivity(intent);
				pop.dismiss();
			}
		});
		
		/**弹出窗口中的删除按钮*/
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the stored row's ID as likeId together with its bindId; the adapter's list
				// is not changed here.
				deleteInterestPeople(encounters.get(notePosition).getID(),
						encounters.get(notePosition).getBindId());
				pop.dismiss();
			}
		});
		
		return convertView;
	}
	
	/**
	 * @Description: 通知服务器删除对一个对象的关注
	 * @param likeId
	 * @param bindId
	 */
	public void deleteInterestPeople(String likeId,String bindId) {
		// Form body for the POST: category is fixed at 1, and userId and token come from the
		// static session fields in Contants.
		final String requestData = "likeId=" + likeId
				+"&bindId="+bindId+"&userId=" + Contants.userID + "&category=1"
				+ "&token=" + Contants.token;
		final String path = Contants.SERVER + "encounter/" + "remove" + "?";
		Log.i("lyc", "path :" + path);
		// The HTTP call runs on a new thread, so results reach the UI only through handler.
		new Thread() {
			public void run() {
				String dataString = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jo = new JSONObject(dataString);
					int status = jo.getInt("status");
					// Only status 1 sends a message. Any other status, or a response that is not
					// valid JSON, ends in the empty catch with nothing reported.
					switch (status) {
					case 1:
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bindId;
						handler.sendMessage(msg);
						break;
					}

				} catch (Exception e) {
				}
			};
		}.start();
	}

	/**
	 * Holds a row's child views so that recycled rows skip findViewById; getView stores it as the
	 * row view's tag.
	 */
	public static class ViewHolder {
		public ImageView matchIcon;
		public ImageView isOnline;
		public ImageView isUnOnline;
		public TextView matchMsg;
		public TextView matchNote;
		public TextView matchTime;
		public ImageView matchIm;
		public ImageView matchMore;

		public ViewHolder(View view) {
			this.matchIcon = (ImageView) view.findViewById(R.id.match_head);
			this.isOnline = (ImageView) view.findViewById(R.id.match_head_isonline);
			this.isUnOnline = (ImageView) view.findViewById(R.id.match_head_isunonline);
			this.matchMsg = (TextView) view.findViewById(R.id.match_msg);
			this.matchNote = (TextView) view.findViewById(R.id.match_note);
			this.matchTime = (TextView) view.findViewById(R.id.match_time);
			this.matchIm = (ImageView) view.findViewById(R.id.match_im);
			this.matchMore = (ImageView) view.findViewById(R.id.match_more);
		}
	}

}

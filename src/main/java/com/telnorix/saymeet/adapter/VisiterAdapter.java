/*
 * Backs a list of visitor rows, each showing an Encounter's gender-dependent avatar, online
 * marker, name and age, self-description and formatted time, plus a chat button and a 'more'
 * button. One PopupWindow is built once in the constructor and shared by every row. The 'more'
 * button stores its row index in notePosition before showing the popup, and the popup's gift and
 * delete entries read that index back. Chat is gated by the global user level and role in
 * Contants. Delete posts to the server on a background thread and reports success to the supplied
 * Handler only as a what=1 message carrying the bindId, so the list change happens in the
 * handler's owner.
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
import com.telnorix.saymeet.bean.RequestAdd;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.TimeUtil;
import com.manyou.common.image.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class VisiterAdapter extends BaseAdapter {
	private List<Encounter> encounters;
	private Context   context;
	private LayoutInflater inflater;
	private Handler  handler;
	private DisplayMetrics dm;
	private PopupWindow  pop;
	private View  popuView;
	private TextView gift;
	private TextView delete;
	/**
	 * Index of the row whose 'more' button last opened the shared popup; the gift and delete
	 * listeners depend on it, so it must be set before the popup is shown.
	 */
	private int  notePosition;
	/**
	 * The context must be an Activity, since it is cast to read the display metrics; those metrics
	 * later decide whether the popup opens above or below a row.
	 */
	public VisiterAdapter( Context context,List<Encounter> encounters,
			Handler handler) {
		super();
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
		pop = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());// 加此句之后点外区域，窗口会自动消失
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}
	
	/**
	 * Swaps in the given list reference without copying it, then asks the attached list view to
	 * rebind its visible rows.
	 */
	public  void  updateUI(List<Encounter> encounters){
		this.encounters = encounters;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return encounters.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView brings its ViewHolder with it, so every view state below is set on
	 * each call; skipping one would leave the previous encounter's value showing on a reused row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Encounter encounter = encounters.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.encounter_ilike_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String iconUrl = encounter.getIconUrl();
		// Gender "1" picks one default drawable; any other value, including null, picks the other.
		if("1".equals(encounter.getGender())){
			ImageLoader  loader = Contants.imageLoader.defaultImage(R.drawable.pageman);
			
			// A null or blank URL is replaced by a fixed non-empty string, so loadImage is still
			// called for this view with the gender's default image configured.
			if(iconUrl == null || iconUrl.trim().equals("")){
				iconUrl = "http://123";	
			}
			loader.loadImage(iconUrl, viewHolder.iLikeIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);	
		}else{
			ImageLoader  loader = Contants.imageLoader.defaultImage(R.drawable.pagewomen);
			if(iconUrl == null || iconUrl.trim().equals("")){
				iconUrl = "http://123";
			}
			loader.loadImage(iconUrl, viewHolder.iLikeIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);	
		}
		//是否在线的 标志位
		if("true".equals(encounter.getActive())){
			viewHolder.isOnline.setVisibility(View.VISIBLE);
			viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.isUnOnline.setVisibility(View.VISIBLE);
			viewHolder.isOnline.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.iLikeMsg.setText(encounter.getName() + ", " +encounter.getAge());
		viewHolder.iLikeNote.setText(encounter.getAboutmyself());
		
		// The time field must be a decimal number string; parseLong throws NumberFormatException
		// on null or non-numeric text.
		Long timesamp = Long.parseLong(encounter.getTime());
		viewHolder.iLikeTime.setText(TimeUtil.getEncounterTime(timesamp));
		//聊天
		viewHolder.iLikeIm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				// Users at level 0 or below are sent to TypeActivity unless their role is
				// PROMOTER; only users who pass this reach the SILENT role check.
				if(Contants.userLevel<=0&&Contants.userRole!=Contants.PROMOTER){
					Toast.makeText(Contants.context, R.string.updateerror, Toast.LENGTH_SHORT).show();
					 Intent intent  = new Intent(context,TypeActivity.class);
					 context.startActivity(intent);
					 return;
				}
				 if(Contants.userRole==Contants.SILENT){
					 Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
					 return;
				 }
				// ChatActivity gets its peer through the static Contants fields set here, not
				// through intent extras.
				Intent intent = new Intent(context, ChatActivity.class);
				Contants.friendName = encounter.getName();
				Contants.friendId = encounter.getID()+"";
				Contants.friendIcon = encounter.getIconUrl();
				context.startActivity(intent);
				
			}
		});
		
		viewHolder.iLikeMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping any row's 'more' button while the popup is visible only closes it,
				// without moving it to this row.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					notePosition = position;
					int[] location = new int[2];
					int screenHeight;
					int itemh;
					v.getLocationOnScreen(location);
					Rect vRect = new Rect(location[0], location[1],
							location[0] + v.getWidth(),
							location[1] + v.getHeight());
					itemh = v.getMeasuredHeight();
					screenHeight = dm.heightPixels;
					// Near the bottom the popup opens above the icon. With heightPixels 1280, icon
					// top 1100 and height 60, 180 < 240 means "above": the popup's bottom sits on
					// the icon's top.
					if (screenHeight - location[1] < itemh * 4) {
						pop.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.encounter_more_bg_up));
						// measure(0, 0) passes unspecified specs so the popup's natural height is
						// known before showing, letting its bottom edge sit at the icon's top.
						popuView.measure(0, 0);
						pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
								location[1] - popuView.getMeasuredHeight());
					} else {
						pop.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.encounter_more_bg));
						// Otherwise the popup drops below the icon, using the downward-pointing
						// background.
						pop.showAsDropDown(v);
					}
				}
			}
		});
		// The shared popup's gift and delete listeners are reassigned on every getView call;
		// because they read notePosition rather than the captured position, each assignment
		// behaves the same.
		gift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			  Intent intent =	new Intent(context,GiftActivity.class);
			  intent.putExtra("ID", encounters.get(notePosition).getID());
			  context.startActivity(intent);
			  pop.dismiss();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removal is keyed by bindId, not by the encounter ID used for gifts and chat.
				deleteInterestPeople(encounters.get(notePosition).getBindId());
				pop.dismiss();
			}
		});
		return convertView;
	}
 	 /**
 	  * Sends bindId, userId, category=1 and token as a POST body on a new thread. Only status 1
 	  * produces a message; any other status, an unparsable response or an exception produces
 	  * nothing.
 	  */
 	 public  void deleteInterestPeople(final String bindId){
 		 final String path = Contants.SERVER + RequestAdd.VISITER_REMOVE + "?";
 		 final String requestData = "bindId="+bindId+"&userId="+Contants.userID+"&category=1"+"&token="+Contants.token;
 		 // The logged text leaves out the token.
 		 Log.i("lyc", "path + requestData :"+ path + "bindId="+bindId+"&userId="+Contants.userID+"&category=1");
			new Thread() {
				public void run() {
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						int status = jsonObject.getInt("status");
						switch (status) {
						case   1:
							// The message is built off the UI thread but handled on the Handler's
							// thread, so the list change belongs in handleMessage.
							Message msg   =  new Message();
							msg.what =  1;
							msg.obj  =  bindId;
							handler.sendMessage(msg);
							break;
						}
					} catch (Exception e) {

					}
				}
			}.start();
		}
	
	
	
	/**
	 * Caches a row's child views once per inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder{
		public  ImageView iLikeIcon;
		public  ImageView  isOnline;
		public  ImageView  isUnOnline;
		public  TextView iLikeMsg;
		public  TextView iLikeNote;
		public  TextView  iLikeTime; 
		public  ImageView iLikeIm;
		public  ImageView  iLikeMore;
		public ViewHolder(View view){
			iLikeIcon =  (ImageView) view.findViewById(R.id.ilike_head);
			isOnline   =  (ImageView)view.findViewById(R.id.ilike_head_isonline);
			isUnOnline =  (ImageView) view.findViewById(R.id.ilike_head_isunonline);
			iLikeMsg   =  (TextView) view.findViewById(R.id.ilike_msg);
			iLikeNote   = (TextView) view.findViewById(R.id.ilike_note);
			iLikeTime   = (TextView) view.findViewById(R.id.ilike_time);
			iLikeIm    =  (ImageView)view.findViewById(R.id.ilike_im);
			iLikeMore  =  (ImageView)view.findViewById(R.id.ilike_more);
		}
	}

}

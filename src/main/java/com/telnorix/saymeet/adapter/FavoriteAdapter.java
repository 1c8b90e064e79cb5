/*
 * Backs a list of Encounter rows. Each row shows an avatar chosen by gender, an online or offline
 * marker, name and age, a note and a formatted time, plus a chat button and a more button. One
 * PopupWindow with gift and delete entries is built in the constructor and shared by every row.
 * The more button stores its row in notePosition before showing the popup, and the popup's entries
 * read that index to act on the right Encounter. Delete posts a removal request on a background
 * thread; only on status 1 does it send the bindId to the handler passed in, and it leaves the
 * list itself unchanged.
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

public class FavoriteAdapter extends BaseAdapter{
	private Context context;
	private List<Encounter> encounters;
	private LayoutInflater inflater;
	private Handler handler;
	private DisplayMetrics dm;
	private PopupWindow pop;
	private View popuView;
	/**
	 * Index of the row whose more button last opened the popup. The gift and delete entries read
	 * it, so it must be set before the popup is shown.
	 */
	private int notePosition;
	
	/*popup menu*/
	private TextView gift;
	private TextView delete;
	
	/**
	 * context must be an Activity, because it is cast to one to read the display metrics. handler
	 * is the only receiver of the result of deleteInterestPeople.
	 */
	public FavoriteAdapter(Context context, List<Encounter> encounters,Handler handler){
		this.encounters = encounters;
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		
		// Screen metrics are read once here; the popup placement in getView compares against their
		// heightPixels.
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		
		popuView = inflater.inflate(R.layout.encounter_more_popu, null);
		gift = (TextView) popuView.findViewById(R.id.encounter_gift);
		delete = (TextView) popuView.findViewById(R.id.encounter_delete);

		// The background drawable together with setOutsideTouchable lets a
		// touch outside the popup dismiss it.
		pop = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		
	}
	/**
	 * Replaces the backing list without copying it, then redraws; later lookups, including those
	 * by notePosition, index into the new list.
	 */
	public void updateUI(List<Encounter> encounters){
		this.encounters = encounters;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return encounters.size();
	}


	public Object getItem(int position) {
		return null;
	}


	public long getItemId(int position) {
		return position;
	}


	/**
	 * When a recycled convertView comes in, its ViewHolder is taken from the tag, so findViewById
	 * runs only when a row is first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Encounter encounter = encounters.get(position);
		ViewHolder viewHolder;
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.encounter_ilike_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String iconurl = encounter.getIconUrl();
		// Gender "1" uses pageman as the default image; any other value, null included, uses
		// pagewomen. A null or blank URL is swapped for a fixed literal, so loadImage never
		// receives an empty string.
		if("1".equals(encounter.getGender())){
			ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.pageman);
			if(iconurl ==null || iconurl.trim().equals("")){
				iconurl = "http://123";
			}
			loader.loadImage(iconurl, viewHolder.iLikeIcon,ScaleType.FIT_XY,ScaleType.FIT_XY);
			
		}else{
			ImageLoader loader = Contants.imageLoader.defaultImage(R.drawable.pagewomen);
			if(iconurl ==null || iconurl.trim().equals("")){
				iconurl ="http://123";
			}
			loader.loadImage(iconurl, viewHolder.iLikeIcon,ScaleType.FIT_XY,ScaleType.FIT_XY);
			
		}
		
		// Only the exact string "true" counts as online. Both markers are set every time because a
		// recycled row may still show the previous person's state.
		if("true".equals(encounter.getActive())){
			viewHolder.isOnline.setVisibility(View.VISIBLE);
			viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.isUnOnline.setVisibility(View.VISIBLE);
			viewHolder.isOnline.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.iLikeMsg.setText(encounter.getName()+", "+encounter.getAge());
		viewHolder.iLikeNote.setText(encounter.getAboutmyself());
		// getTime must be a decimal long; null or non-numeric text throws out of getView.
		Long timesamp = Long.parseLong(encounter.getTime());
		viewHolder.iLikeTime.setText(TimeUtil.getEncounterTime(timesamp));
		
		
				viewHolder.iLikeIm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A level of 0 or less blocks chat unless the role is PROMOTER, and sends
						// the user to TypeActivity instead. A SILENT role passing that check only
						// gets a toast.
						if (Contants.userLevel <= 0	&& Contants.userRole!= Contants.PROMOTER) {
							Toast.makeText(Contants.context,R.string.updateerror,Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,TypeActivity.class);
							context.startActivity(intent);
						} else {

							if(Contants.userRole == Contants.SILENT){
								Toast.makeText(Contants.context,R.string.silentUser, Toast.LENGTH_SHORT).show();
							}else{
								Intent intent = new Intent(context,ChatActivity.class);
								// The global friend fields are written before startActivity, so
								// they hold this row's person when the chat opens.
								Contants.friendName = encounter.getName();
								Contants.friendId = encounter.getID()+"";
								Contants.friendIcon = encounter.getIconUrl();
								context.startActivity(intent);
							}
						}
						}
					});
				
				viewHolder.iLikeMore.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// A tap while the popup is open only closes it and does not reopen it for
						// this row.
						if(pop.isShowing()){
							pop.dismiss();
						}else{
							
							notePosition = position;						
							
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							
							
							// Opened upward, the popup's bottom sits on the button's top.
							Rect vRect = new Rect(location[0], location[1], location[0]+v.getWidth(),location[1]+v.getHeight());
							int vHeight = v.getMeasuredHeight();
							
							int screenHeight = dm.heightPixels;
							// show the menu above the item when there is too little room below it
							if((screenHeight-location[1])<(vHeight*4)){
								pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.encounter_more_bg_up));
								// measure(0, 0) measures with unspecified specs, so the popup's
								// height is known before it is ever shown and can be used to
								// offset it upward.
								popuView.measure(0, 0);
								pop.showAtLocation(v, Gravity.NO_GRAVITY,location[0], location[1]-popuView.getMeasuredHeight());
							}else{
								pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.encounter_more_bg));
								pop.showAsDropDown(v);
							}
						}		
				
				
					
				}
			});
			// These popup views are shared by all rows, so each getView call replaces their
			// listeners. The listeners act on encounters.get(notePosition), not on this call's
			// position.
			gift.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {				
					
						Intent intent = new Intent(context,GiftActivity.class);
						// Sends the Encounter's ID to GiftActivity under the key "ID".
						intent.putExtra("ID", encounters.get(notePosition).getID());
						context.startActivity(intent);
						
	
			pop.dismiss();				
				}
			});
			
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {			
					// Passes the row's ID as favorId and its bindId; the row is not removed here.
					deleteInterestPeople(encounters.get(notePosition).getID(),encounters.get(notePosition).getBindId());
							pop.dismiss();
			
				}
			});
		return convertView;
	}
	/**
	 * Caches one row's child views; getView stores it in the row's tag.
	 */
	public static class ViewHolder{
		public ImageView iLikeIcon;
		public TextView iLikeMsg;
		public TextView iLikeNote;
		public TextView iLikeTime;
		public ImageView iLikeIm;
		public ImageView iLikeMore;
		public ImageView isOnline;
		public ImageView isUnOnline;
		public ViewHolder(View view){
			
			iLikeIcon = (ImageView)view.findViewById(R.id.ilike_head);
			isOnline = (ImageView)view.findViewById(R.id.ilike_head_isonline);
			isUnOnline = (ImageView)view.findViewById(R.id.ilike_head_isunonline);
			iLikeMsg = (TextView)view.findViewById(R.id.ilike_msg);
			iLikeNote = (TextView)view.findViewById(R.id.ilike_note);
			iLikeTime = (TextView)view.findViewById(R.id.ilike_time);
			iLikeIm = (ImageView)view.findViewById(R.id.ilike_im);
			iLikeMore = (ImageView)view.findViewById(R.id.ilike_more);
			
		}
	}
	/**
	 * Runs the request on a new thread so the network call stays off the calling thread. Results
	 * reach the UI only through the handler message.
	 */
	public void deleteInterestPeople(final String favorId, final String bindId) {
		final String path = Contants.SERVER + "favor/remove" + "?";
		// The form body adds the session userId and token from Contants; category is always 1.
		final String requestData = "favorId="+favorId+"&bindId="+bindId+"&userId="+Contants.userID+"&category=1&token="+Contants.token;
		Log.i("devlog", "path :" + path);
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {			
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					// Only status 1 sends a message, with what = 1 and obj = bindId. Any other
					// status, or a response that fails to parse as JSON, ends in the empty catch
					// or switch with nothing sent.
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

			}
		}.start();
	}
	


}

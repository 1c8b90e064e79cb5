/*
 * Builds the two side panels of a sliding menu and keeps their widgets in fields, so later calls
 * can refresh them from the shared static state in Contants. getLeftView inflates the left menu,
 * stores its badge, gold, level and avatar views, fills them once and wires each entry to a
 * screen. The update methods and getPosition depend on fields that getLeftView assigns, so they
 * must run after it. getRightView inflates the contact list panel, routes item taps to chat
 * according to the user's level and role, and handles swipe gestures that show or hide a per-row
 * delete button. getPosition and setPosition save and restore the left menu's scroll offset
 * through Contants.notePosition.
 */
package com.telnorix.saymeet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.EncounterActivity;
import com.telnorix.saymeet.activity.EncounterList;
import com.telnorix.saymeet.activity.FaceMallActivity;
import com.telnorix.saymeet.activity.FavoriteActivity;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.ReciveGiftActivity;
import com.telnorix.saymeet.activity.SetActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.activity.VisitorActivity;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.widget.MyListView;
import com.telnorix.saymeet.widget.SearchDialog;
import com.slidingmenu.lib.SlidingMenu;

public class ViewUtil {
	private ImageView mEd;
	/**
	 * Kept in a field because the swipe callbacks reach back to it to map touch points to rows.
	 */
	private MyListView mListView;
	private View mViewIm; 
	/**
	 * Reassigned on every getLeftView call, as are the public widget fields below, so they point
	 * into the most recently inflated menu.
	 */
	public View contentView;
	public RoundImageView image;
	public ScrollView scrollView;
	private Handler handler;
	public  TextView userGold;
	public  TextView msgCount;
	public  ImageView levelImage;
	public  LinearLayout upgrade;
	public  LinearLayout getGode;
	public  LinearLayout stickerStore;
	public  LinearLayout online;
	public  RelativeLayout chat;
	public  RelativeLayout visiter;
	public  LinearLayout favorite ;
	public  RelativeLayout giftBox;
	public  LinearLayout encounter;
	public  RelativeLayout matchlist;
	public  LinearLayout ilike;
	public  RelativeLayout likeme;
	public  LinearLayout setting;
	
	public  TextView visitorCount;
	public  TextView matchCount;
	public  TextView likemeCount;
	public  TextView gifboxCount;
	/**
	 * Restores the offset saved by getPosition. It is posted to a Handler, so it runs on a later
	 * pass of the looper instead of inside the caller.
	 */
	private Runnable runnable = new Runnable() {	
		@Override
		public void run() {
			scrollView.scrollTo(0, Contants.notePosition);
		}
	};
	
	/**
	 * Each badge shows only for a positive count, e.g. a Contants.giftNum of 3 shows "3" while 0
	 * or less hides it. INVISIBLE rather than GONE keeps the space reserved, so the rows do not
	 * shift.
	 */
	public void updateMsgNum(){
		if(Contants.msgSum>0){
			msgCount.setText(Contants.msgSum+"");
			msgCount.setVisibility(View.VISIBLE);
		}else{
			msgCount.setVisibility(View.INVISIBLE);
		}
		if(Contants.visitorNum>0){
			visitorCount.setText(Contants.visitorNum+"");
			visitorCount.setVisibility(View.VISIBLE);
		}else{
			visitorCount.setVisibility(View.INVISIBLE);
		}
		if(Contants.matchNum>0){
			matchCount.setText(Contants.matchNum+"");
			matchCount.setVisibility(View.VISIBLE);
		}else{
			matchCount.setVisibility(View.INVISIBLE);
		}
		if(Contants.passiveNum>0){
			likemeCount.setText(Contants.passiveNum+"");
			likemeCount.setVisibility(View.VISIBLE);
		}else{
			likemeCount.setVisibility(View.INVISIBLE);
		}
		if(Contants.giftNum>0){
			gifboxCount.setText(Contants.giftNum+"");
			gifboxCount.setVisibility(View.VISIBLE);
		}else{
			gifboxCount.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Reloads the avatar with the same rule as getLeftView: the gender picks the default drawable,
	 * and a null or blank icon is swapped for a fixed non-empty URL before loading.
	 */
	public void updateHead(){
		if (Contants.userGender == Contants.MAN) {
			Contants.imageLoader
					.defaultImage(R.drawable.pageman)
					.loadImage(
							(Contants.userIcon==null||Contants.userIcon.trim().equals(""))?"http://123":Contants.userIcon,
							image, ImageView.ScaleType.FIT_XY,
							ImageView.ScaleType.FIT_XY);
		} else {
			Contants.imageLoader
					.defaultImage(R.drawable.pagewomen)
					.loadImage(
							(Contants.userIcon==null||Contants.userIcon.trim().equals(""))?"http://123":Contants.userIcon,
							image, ImageView.ScaleType.FIT_XY,
							ImageView.ScaleType.FIT_XY);
		}
	}
	
	/**
	 * The (int) cast drops any fractional part, e.g. 12.7 shows as "12 " followed by the localised
	 * gold string. Contants.context must be set before this runs.
	 */
	public void updateUserGold(){
			userGold.setText((int)Contants.userGold+" "
				+ Contants.context.getResources().getString(R.string.gold));
	}
	public void updateLevelImage(){
		// Level 0 hides the badge, and levels 1 and 2 each pick their own drawable; any other
		// value leaves the image as it was.
		switch(Contants.userLevel) {
		case 0:
			levelImage.setVisibility(View.INVISIBLE);
			break;
		case 1:
			levelImage.setVisibility(View.VISIBLE);
			levelImage.setBackgroundResource(R.drawable.lanzuan);
			break;
		case 2:
			levelImage.setVisibility(View.VISIBLE);
			levelImage.setBackgroundResource(R.drawable.huangguan);
			break;
		}
	}
	
	/**
	 * Creates a new Handler on each call, bound to the calling thread's looper, so it must be
	 * called from a thread that has a looper.
	 */
	public void setPosition(){
		handler = new Handler();
		handler.post(runnable);
	}
	/**
	 * Saves the current vertical offset so setPosition can restore it after the menu is rebuilt.
	 */
	public void getPosition(){
		Contants.notePosition = scrollView.getScrollY();
	}
	
	public View getLeftView(final Activity activity,final SlidingMenu slidingMenu) {
		// Inflated without a parent; the caller attaches the returned view.
		contentView = View.inflate(activity, R.layout.menu_frame, null);  
		scrollView = (ScrollView) contentView.findViewById(R.id.menu_scroll);
		TextView username = (TextView) contentView.findViewById(R.id.tv_meun_username);
		userGold = (TextView) contentView.findViewById(R.id.tv_meun_usergold);
		RelativeLayout personalPage = (RelativeLayout) contentView.findViewById(R.id.ll_head_personal_page);
		upgrade = (LinearLayout) contentView.findViewById(R.id.menu_upgrade);
		getGode = (LinearLayout) contentView.findViewById(R.id.menu_getgold);
		stickerStore = (LinearLayout) contentView.findViewById(R.id.menu_stickershop);
		online = (LinearLayout) contentView.findViewById(R.id.menu_online);
		chat = (RelativeLayout) contentView.findViewById(R.id.menu_chat);
		visiter = (RelativeLayout) contentView.findViewById(R.id.menu_visiter);
		favorite = (LinearLayout) contentView.findViewById(R.id.menu_favorite);
		giftBox = (RelativeLayout) contentView.findViewById(R.id.menu_giftbox);
		encounter = (LinearLayout) contentView.findViewById(R.id.menu_encounter);
		matchlist = (RelativeLayout) contentView.findViewById(R.id.menu_matchlist);
		ilike = (LinearLayout) contentView.findViewById(R.id.menu_ilike);
		likeme = (RelativeLayout) contentView.findViewById(R.id.menu_likeme);
		setting = (LinearLayout) contentView.findViewById(R.id.menu_setting);
		msgCount = (TextView) contentView.findViewById(R.id.menu_msgnum);
		visitorCount=(TextView) contentView.findViewById(R.id.menu_visiternum);
		matchCount=(TextView) contentView.findViewById(R.id.menu_matchlistnum);
		likemeCount=(TextView) contentView.findViewById(R.id.menu_likemenum);
		gifboxCount=(TextView) contentView.findViewById(R.id.menu_giftboxnum);
		levelImage = (ImageView) contentView.findViewById(R.id.tv_meun_levelimage);
		
		// Fills these widgets once from Contants. Later changes show only when the update methods
		// are called again.
		username.setText(Contants.userName);
		updateMsgNum();
		updateUserGold();
		updateLevelImage();
		
		image = (RoundImageView) contentView.findViewById(R.id.iv_meun_head_img);
		// Same avatar rule as updateHead, applied while building the menu.
		String imageUrl=Contants.userIcon;
		if (Contants.userGender == Contants.MAN) {
			Contants.imageLoader.defaultImage(R.drawable.pageman)
			.loadImage((imageUrl==null||imageUrl.trim().equals(""))?"http://123":imageUrl,
							image, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
		} else {
			Contants.imageLoader.defaultImage(R.drawable.pagewomen)
			.loadImage((imageUrl==null||imageUrl.trim().equals(""))?"http://123":imageUrl,
							image, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
		}
		// Opens the profile page, passing Contants.userID under the "ID" extra.
		personalPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,PageActivity.class);
				intent.putExtra("ID", Contants.userID);
				activity.startActivity(intent);
			}
		});
		upgrade.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,TypeActivity.class);
				activity.startActivity(intent);
			}
		});
		// Opens the same TypeActivity as the upgrade entry; only this entry adds TYPE=1, which is
		// what tells the two apart.
		getGode.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(activity,TypeActivity.class);
				intent.putExtra("TYPE", 1);
				activity.startActivity(intent);	
			}
		});
		stickerStore.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent inFaceMall = new Intent(activity, FaceMallActivity.class);
				activity.startActivity(inFaceMall);
			}
		});
		online.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intentMain = new Intent(activity,MainActivity.class);
				activity.startActivity(intentMain);
			}
		});
		// Opens the sliding menu's secondary menu instead of starting an activity.
		chat.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu(true);
			}
		});
		// Zeroing the counter does not redraw the badge; it hides only when updateMsgNum runs
		// again.
		visiter.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Contants.visitorNum = 0;
				Intent intents=new Intent(activity,VisitorActivity.class);
				activity.startActivity(intents);
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(activity,FavoriteActivity.class);
				activity.startActivity(intents);
				
			}
		});
		giftBox.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ReciveGiftActivity.class);
				activity.startActivity(intent);	
			}
		});
		encounter.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(activity,EncounterActivity.class);
				activity.startActivity(intents);				
			}
		});
		// The matches, I-like and likes-me entries all open EncounterList and differ only by the
		// select extra (2, 0 and 1). Matches and likes-me also zero their counters, with the same
		// deferred badge update as the visitor entry.
		matchlist.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Contants.matchNum = 0;
				Intent intents = new Intent(activity,EncounterList.class);
				intents.putExtra("select", 2);
				activity.startActivity(intents);		
			}
		});
		ilike.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(activity,EncounterList.class);
				intents.putExtra("select", 0);
				activity.startActivity(intents);
			}
		});
		likeme.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Contants.passiveNum = 0;
				Intent intents = new Intent(activity,EncounterList.class);
				intents.putExtra("select", 1);
				activity.startActivity(intents);	
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(activity,SetActivity.class);
				intents.putExtra("activity", "main");
				activity.startActivity(intents);
			}
		});
		return contentView;
	}				

	/**
	 * Builds the contact panel around the given adapter. The adapter has to return User items,
	 * because both the tap and swipe handlers cast its items to User.
	 */
	public View getRightView(final Context context,final IMNewsAdapter imAdapter) {
		mViewIm = View.inflate(context, R.layout.act_right_im, null);

		mViewIm.findViewById(R.id.im_back_title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		mEd=(ImageView)mViewIm.findViewById(R.id.iv_title_edit);
		mEd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SearchDialog.class);
				context.startActivity(intent);
			}
		});
		mListView = (MyListView) mViewIm.findViewById(R.id.lv_im_contacts);
		mListView.setAdapter(imAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The level check comes first, so a non-promoter at level 0 or below is sent to
				// TypeActivity with a toast whatever their role. Users who pass it but have the
				// SILENT role only get a toast.
				if(Contants.userLevel<=0&&Contants.userRole!=Contants.PROMOTER){
					Toast.makeText(Contants.context,R.string.updateerror, Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context,TypeActivity.class);
					context.startActivity(intent);
				}else{
					if(Contants.userRole==Contants.SILENT){
						Toast.makeText(Contants.context,R.string.silentUser, Toast.LENGTH_SHORT).show();	
					}else{
						// The selected contact is copied into the shared friend fields; the Intent
						// and broadcast below carry no extras, so these fields are the only way
						// the selection is passed on.
						User user=(User)imAdapter.getItem(position);
						Contants.friendId=user.getId();
						Contants.friendName=user.getName();
						Contants.friendIcon=user.getIcon();
						// When noteChat is 1, an action.change.chat broadcast is sent in place of
						// starting a new ChatActivity.
						if(Contants.noteChat==1){
							Intent intent = new Intent();
							intent.setAction("action.change.chat");
							context.sendBroadcast(intent);
						}else{
							context.startActivity(new Intent(context,ChatActivity.class));
						}	
					}
				}
			}
		});
		// Each swipe callback turns touch coordinates into an adapter position, then into a child
		// index by subtracting the first visible position, e.g. position 7 with row 5 first
		// visible gives child 2.
		mListView.setFilpperDeleteListener(new MyListView.SildeDeleteListener() {
			
			@Override
			public void filpperOnclick(float xPosition, float yPosition) {
				if (mListView.getChildCount() == 0) {
					return;
				}
				// A point outside any row gives INVALID_POSITION (-1), so the child index falls
				// out of range, getChildAt returns null and the null check skips the rest.
				int position = mListView.pointToPosition((int) xPosition, (int) yPosition);
				int firstVisiblePostion = mListView.getFirstVisiblePosition();
		        View view = mListView.getChildAt(position - firstVisiblePostion);
		        if (view != null) {
		        	Button btDelete = (Button) view.findViewById(R.id.btn_im_contant_delete);
		        	TextView contantNewMsg = (TextView) view.findViewById(R.id.tv_im_contant_new_msg);
		        	if(btDelete != null && btDelete.getVisibility() == View.VISIBLE){
		            	btDelete.setVisibility(View.GONE);
		            	User contact = (User)imAdapter.getItem(position);
		            	int newMsgCount = contact.getMsgCount();
		            	if(newMsgCount <= 0) contantNewMsg.setVisibility(View.GONE);
		            	else contantNewMsg.setVisibility(View.VISIBLE);
		            }
		        }
			}

			@Override
			public void filpperDelete(float xPosition, float yPosition) {
				if (mListView.getChildCount() == 0) {
					return;
				}
				int position = mListView.pointToPosition((int) xPosition, (int) yPosition);
				int firstVisiblePostion = mListView.getFirstVisiblePosition();
		        View view = mListView.getChildAt(position - firstVisiblePostion);
		        if (view != null) {
		        	Button btDelete = (Button) view.findViewById(R.id.btn_im_contant_delete);
		        	TextView contantNewMsg = (TextView) view.findViewById(R.id.tv_im_contant_new_msg);
		        	if(btDelete != null){
			            if (btDelete.getVisibility() == View.VISIBLE) {
			            	btDelete.setVisibility(View.GONE);
			            	User contact = (User)imAdapter.getItem(position);
			            	int newMsgCount = contact.getMsgCount();
			            	if(newMsgCount <= 0) contantNewMsg.setVisibility(View.GONE);
			            	else contantNewMsg.setVisibility(View.VISIBLE);
			            } else {
			            	btDelete.setVisibility(View.VISIBLE);
			            	contantNewMsg.setVisibility(View.GONE);
			            }
		        	}
		        }
			}
		});

		return mViewIm;
	}

	
}

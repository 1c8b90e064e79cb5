/*
 * Fills an expandable friend list. Group rows show the group name and an icon chosen by the static
 * Contants.friendList flag. Child rows show an avatar, an online marker and a name cut to eight
 * characters. Children are looked up in map by group name, and update swaps in new groups and
 * friendList, resets map to an empty HashMap and refreshes. changeIamage toggles the flag and
 * refreshes, so every group icon switches at once.
 */
package com.telnorix.saymeet.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.bean.Friend;
import com.telnorix.saymeet.bean.Group;
import com.telnorix.saymeet.util.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	
	private Activity context;
	
	private ExpandableListView ev;
	
	private List<Group> groups;

	/**
	 * Children keyed by group name; both the constructor and update start it as an empty map.
	 */
	private Map<String, List<Friend>> map;

	private List<Friend> friendList;
	
	/**
	 * Finds the ImageView tagged with the image path inside ev and sets the bitmap only when both
	 * the view and the bitmap are non-null; a null path is ignored.
	 */
	ImageUtil.ImageCallback callback = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			if (imagePath == null) {
			} else {
				ImageView imgView = (ImageView) ev
						.findViewWithTag(imagePath);
				if (imgView != null && bitmap != null)
					imgView.setImageBitmap(bitmap);
			}
		}
	};
	/**
	 * The friendList argument is not stored here; only update assigns the field.
	 */
	public ExpandableListAdapter(Activity context,ExpandableListView ev,List<Group> groups,
			List<Friend> friendList) {
		super();
		this.context = context;
		this.groups = groups;
		this.ev = ev;
		map = new HashMap<String, List<Friend>>();
	}
	
	public void update(List<Group> groups,
			List<Friend> friendList) {
		this.groups = groups;
		this.friendList = friendList;
		this.map = new HashMap<String, List<Friend>>();
		notifyDataSetChanged();
	}
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose name has no entry in map reports 0 children.
		return map.get(groups.get(groupPosition).getGroupName()) != null ? 
				map.get(groups.get(groupPosition).getGroupName()).size() : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Valid only for a group with an entry in map; for other groups getChildrenCount is 0, so
		// the list never asks for their children.
		return map.get(groups.get(groupPosition).getGroupName()).get(childPosition);
	}

	/***
	 * 
	 * @Description 切换分组图标
	 */
	public void changeIamage(){
		// Flips Contants.friendList: 1 becomes 0, and any other value becomes 1. getGroupView
		// then shows groupname0 or groupname1 on every group row.
		if (Contants.friendList == 1) {
			Contants.friendList = 0;
		} else {
			Contants.friendList = 1;
		}
		notifyDataSetChanged();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupView gv;
		if (convertView != null) {
			gv = (GroupView) convertView.getTag();
		} else {
			gv = new GroupView();
			convertView = View.inflate(context, R.layout.friendgroup, null);
			gv.groupName = (TextView) convertView.findViewById(R.id.tv_friend_group_name);
			convertView.setTag(gv);
		}
		String groupName = groups.get(groupPosition).getGroupName();
		gv.groupName.setText(groupName);
		// The icon is set on every call, so recycled rows pick up a flag change made by
		// changeIamage.
		convertView.findViewById(R.id.iv_friend_list).setBackgroundResource(
				Contants.friendList == 0 ? R.drawable.groupname0 : R.drawable.groupname1);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View view, ViewGroup parent) {
		FriendView fv;
		if (view != null) {
			fv = (FriendView) view.getTag();
		} else {
			view = View.inflate(context, R.layout.friendlistadpter, null);
			fv = new FriendView();

			fv.imIcon = (ImageView) view
					.findViewById(R.id.iv_friend_list_head);

			fv.imOnline = (ImageView) view
					.findViewById(R.id.iv_friend_list_head_isonline);

			fv.imUnOnline = (ImageView) view
					.findViewById(R.id.iv_friend_list_head_isunonline);

			fv.tv = (TextView) view.findViewById(R.id.tv_friend_list_name);
			view.setTag(fv);
		}
		
		// 显示头像
		String iconUrl = map.get(groups.get(groupPosition).getGroupName())
				.get(childPosition).getIcon();
		if(iconUrl==null||iconUrl.trim().equals("")){
			iconUrl ="http://123";
		}
		Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(iconUrl, fv.imIcon,
				ScaleType.FIT_XY, ScaleType.FIT_XY);
		
		// 在线还是离线
		Boolean active = map.get(groups.get(groupPosition).getGroupName())
				.get(childPosition).getActive();
		// getActive is unboxed here, so a null value throws NullPointerException.
		if (active) {
			fv.imOnline.setVisibility(View.VISIBLE);
			fv.imUnOnline.setVisibility(View.INVISIBLE);
		} else {
			// The offline bitmap is decoded from resources again each time an offline row is
			// bound.
			fv.imUnOnline.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.unonline));
			fv.imUnOnline.setVisibility(View.VISIBLE);
			fv.imOnline.setVisibility(View.INVISIBLE);
		}
		// 设置名字
		String name = map.get(groups.get(groupPosition).getGroupName())
				.get(childPosition).getName();
		// 这个是为好友列表时名字太长
		if (name.length() > 8) {
			// For example, a 10-character name becomes its first 8 characters plus "...", while
			// names of 8 characters or fewer are left as they are.
			name = name.substring(0, 8) + "...";
		}
		fv.tv.setText(name);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	static class GroupView {
		TextView groupName;
	}
	
	static class FriendView {
		ImageView imIcon;
		ImageView imOnline;
		ImageView imUnOnline;
		TextView tv;
	}
	
	/**
	 * Draws an anti-aliased oval filling the bitmap's bounds, then draws the bitmap with SRC_IN so
	 * that only pixels inside the oval remain. It returns a new ARGB_8888 bitmap of the same size
	 * and does not change the input.
	 */
	public Bitmap toRoundCorner(Bitmap bitmap) {

		Bitmap output = Bitmap
				.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		canvas.drawOval(rectF, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);

		return output;
	}
}

/*
 * An expandable list that pins a copy of the group header for the rows at its top, laid over the
 * list inside its parent FrameLayout. It listens to its own scrolls. Each callback maps the row at
 * pixel (0,0) to a group index and compares it with _groupIndex to clear or replace the overlay.
 * Tapping the overlay flips the static Contants.friendList between 0 and 1, swaps the icon,
 * collapses that group and removes the overlay. The parent must be a FrameLayout, and the
 * adapter's group views must be LinearLayouts, or the casts fail.
 */
package com.telnorix.saymeet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

public class QExListView extends ExpandableListView implements AbsListView.OnScrollListener{
	
	/**
	 * -1 means no header is pinned. Otherwise it holds the group index shown in _groupLayout.
	 */
	public int _groupIndex = -1;
	private LinearLayout _groupLayout;
	private ExpandableListAdapter mExpandableAdapter;
	
	public QExListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Scroll callbacks reach this class only through this registration. An outside call to
		// setOnScrollListener would replace it and stop the pinning.
		super.setOnScrollListener(this);
	}

	public QExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public QExListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
		
	}
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mExpandableAdapter==null){
			mExpandableAdapter = getExpandableListAdapter(); 
		}
		int pos = view.pointToPosition(0, 0);
		if (pos == AdapterView.INVALID_POSITION)
			return;
		QExListView qExlist = (QExListView) view; 
		long expanPos = qExlist.getExpandableListPosition(pos);
		int groupPosition = ExpandableListView.getPackedPositionGroup(expanPos);
		int childPosition = ExpandableListView.getPackedPositionChild(expanPos);
		// A group header row has child position -1, so it maps to -1. For example, with group 2
		// pinned, group 3's header reaching the top clears the overlay. A child of group 3 then
		// pins group 3.
		if (childPosition < 0)
			groupPosition = -1;
		// Scrolling back up clears the overlay; a child row of an earlier group then pins that
		// group's header below.
		if (groupPosition < _groupIndex){
			_groupIndex = -1;
			if (_groupLayout != null){
				_groupLayout.removeAllViews();
				_groupLayout.setVisibility(View.GONE);
			}
		}
		// After a clear, _groupIndex is -1, so the same callback can pin any group at 0 or above
		// straight away.
		if (groupPosition > _groupIndex){
			final FrameLayout fl = ((FrameLayout)getParent());
			_groupIndex = groupPosition;
			if (_groupLayout != null)
				fl.removeView(_groupLayout);
			// A fresh view is built with no convert view and no parent, so the overlay never
			// shares a row view with the list.
			_groupLayout = (LinearLayout)(getExpandableListAdapter().getGroupView(groupPosition, true, null, null));
			iv = (ImageView) _groupLayout.findViewById(R.id.iv_friend_list);
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.groupname1);
			_groupLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Contants.friendList ==0){
						_groupLayout.findViewById(R.id.iv_friend_list).setBackgroundResource(R.drawable.groupname0);
						Contants.friendList=1;
					}else{
						_groupLayout.findViewById(R.id.iv_friend_list).setBackgroundResource(R.drawable.groupname1);
						Contants.friendList =0;
					}
					// _groupIndex is read when the tap happens, so the group pinned at that moment
					// is the one collapsed.
					collapseGroup(_groupIndex);
					fl.removeView(_groupLayout);
				}
			});
			// The overlay is added last so it draws above the list, 68 pixels high.
			fl.addView(_groupLayout,fl.getChildCount(),new LayoutParams(LayoutParams.MATCH_PARENT, 68));
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	public ImageView iv;
	public int code;
	/**
	 * Picks the group icon from Contants.friendList: 0 gives groupname0 and anything else gives
	 * groupname1. The overlay tap flips friendList before calling this, so a tap made while it was
	 * 0 ends here with groupname1.
	 */
	@Override
	public boolean collapseGroup(int groupPos) {
		// mExpandableAdapter is only set in onScroll, so this expects a scroll callback to have run
		// first.
		View view = mExpandableAdapter.getGroupView(groupPos, true, null, null);
		if(Contants.friendList ==0){
			view.findViewById(R.id.iv_friend_list).setBackgroundResource(R.drawable.groupname0);
		}else{
			view.findViewById(R.id.iv_friend_list).setBackgroundResource(R.drawable.groupname1);
		}
		return super.collapseGroup(groupPos);
	}
	
}

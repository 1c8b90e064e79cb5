package com.telnorix.saymeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.EncounterListAdapter;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.MyListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class EncounterList extends BaseFragmentActivity {
	
	private ViewPager mPager; // TAB列表
	private ArrayList<Object> listFragments;
	private IMNewsAdapter imAdapter; // 好友聊天列表适配器（右边栏）
	private ViewUtil viewUtil;
	private List<User> userList = new ArrayList<User>(); // 所有好友(对话)
	/**
	 * newBmpW is a third of the screen width and is both the cursor width and the step between
	 * tabs; offset stays 0; select is the starting page index.
	 */
	private int newBmpW, bmpW, bmpH,offset,select; // 偏移量（像素） 图片宽度（像素） 图片高度（像素）
	private TextView t1, t2, t3,backTitle; // 滑动栏按钮+主界面标题
	private MyListView mListView; // 最近的聊天列表
	private int currIndex; // 当前页
	private ImageView cursor; // 动画图片（滑动栏）	
	private MyBroadcastReceiver broadcastReceiver ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encounter_list);
		// Everything below needs a user; when userID is null, onStart redirects before these views
		// are used.
		if(Contants.userID != null){
			viewUtil = new ViewUtil();
			// 0 and 1 pick their own title; any other value gets the match-list title in
			// InitTextView.
			select = getIntent().getIntExtra("select", 0);
			// setCurrentItem(select) runs before the page-change listener is attached, so the
			// first page does not reach onPageSelected: InitTextView sets its title and
			// InitImageView moves the cursor to it.
			InitTextView();
			InitViewPager();
			InitImageView();
			setLeftMenu();
		}
	}
	

	/**
	 * 头部滑动栏
	 */

	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		backTitle = (TextView) findViewById(R.id.tv_back_title);
		findViewById(R.id.bt_back_mean).setVisibility(View.INVISIBLE);
		findViewById(R.id.bt_left_menu).setVisibility(View.VISIBLE);
		if(select == 0) {
			backTitle.setText(getResources().getString(R.string.whoilike));
		}else if(select == 1) {
			backTitle.setText(getResources().getString(R.string.wholikeme));
		}else {
			backTitle.setText(getResources().getString(R.string.matchlist));
		}
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		
	}

	/**
	 * 初始化ViewPager
	 */

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listFragments = new ArrayList<Object>();
		Fragment encounterILike = new EncounterILike();
		Fragment encounterLikeMe = new EncounterLikeMe();
		Fragment encounterMatch = new EncounterMatch();
		listFragments.add(encounterILike);
		listFragments.add(encounterLikeMe);
		listFragments.add(encounterMatch);
		EncounterListAdapter adapter = new EncounterListAdapter(
				getSupportFragmentManager(), listFragments); // 定义适配器
		mPager.setAdapter(adapter);

		mPager.setCurrentItem(select);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 初始化动画图片
	 */

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.titleprogress);
		bmpW = bitmap.getWidth();// 获取动画图片宽度
		bmpH = bitmap.getHeight();// 获取动画图片高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, a 1080 px wide screen gives newBmpW 360; with a 120 px wide bitmap,
		// scaleWidth is 3.0. scaleHeight is always 1, so the height is unchanged.
		newBmpW = screenW/3; // 获取动画图片宽度(根据横向分辨率进行伸缩)

		float scaleWidth = ((float) newBmpW) / bmpW; // 宽度伸缩系数
		float scaleHeight = ((float) bmpH) / bmpH; // 高度伸缩系数
		offset = 0; // 初始化偏移量
		Matrix matrix = new Matrix(); // 创建图形变换矩阵
		matrix.postScale(scaleWidth, scaleHeight); // 设置图形变化尺寸
		matrix.postTranslate(offset * newBmpW, 0); // 设置图形变化位移
		cursor.setImageMatrix(matrix); // 使用变换矩阵
		int animationSpan = newBmpW;
		// currIndex is still 0 here, so the cursor slides from 0 to select * newBmpW, e.g. 720 px
		// for select 2 on that screen; setFillAfter keeps it there.
		Animation animation = new TranslateAnimation(currIndex * animationSpan,
				select * animationSpan, 0, 0); // 创建图形动画效果
		currIndex = select;
		animation.setFillAfter(true); // 动画终点时是否停留
		animation.setDuration(100); // 动画持续时间（毫秒）
		cursor.startAnimation(animation); // 在图形上使用动画
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}
	
	/**
	 * 更新IM（2个地方更新：恢复界面时和收到新消息时）
	 */

	private void updateIM(){
		UserDao userDao = new UserDao(Contants.context);
		// An empty result does not reach the adapter, so the rows shown before stay on screen.
		userList = userDao.selectLeastUser();
		if(userList.size()>0)
			imAdapter.updateUI(userList);
	}
	/**
	 * 左滑栏、右滑栏
	 */
	public void setLeftMenu(){
		View view = View.inflate(this, R.layout.act_right_im, null);
		mListView = (MyListView) view.findViewById(R.id.lv_im_contacts);
		// imAdapter must exist before onResume calls updateIM, and that is why it is built during
		// onCreate.
		imAdapter = new IMNewsAdapter(userList,mListView, this);
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		// Only the left menu starts enabled. Opening a menu switches to LEFT_RIGHT so the
		// secondary chat menu can be reached, and closing returns to LEFT.
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		findViewById(R.id.bt_left_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.showMenu(true);
			}
		});
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
				slidingMenu.setMode(SlidingMenu.LEFT);
				
			}
		});
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A sent or received message refreshes both the chat list and the unread count.
			if(intent.getAction().equals("action.send.msg")){
				updateIM();
				viewUtil.updateMsgNum();
			}
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(Contants.userID != null) {
			// A fresh receiver is registered on each start and unregistered in onStop, so updates
			// only arrive while the activity is visible.
			broadcastReceiver = new MyBroadcastReceiver();
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			registerReceiver(broadcastReceiver, intentFilter);
		}else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// broadcastReceiver is null when onStart took the splash path on first start, so nothing
		// is unregistered then.
		if(broadcastReceiver!=null)
			unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The chat list and counts are reloaded every time the screen returns to the front.
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	/**
	 * 
	 * 
	 * 滑动栏点击事件
	 * 
	 * 
	 */

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Only the page changes here; the cursor, title and touch mode follow through
			// onPageSelected.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 
	 * 移动图片
	 * 
	 * 
	 */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
		
			int tabWidth = newBmpW;
			// The cursor moves from the old tab to the new one, e.g. from page 0 to page 2 with
			// newBmpW 360 it goes from 0 to 720 px.
			Animation animation = new TranslateAnimation(currIndex * tabWidth,
					tabWidth * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(100);
			cursor.startAnimation(animation);
			switch (position) {
			case 0:
				backTitle.setText(getResources().getString(R.string.whoilike));
				// The menu can be dragged open from the edge only on the first page; on the other
				// pages touch mode is NONE, and the menu opens only through the left-menu button.
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			case 1:
				backTitle.setText(getResources().getString(R.string.wholikeme));
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 2:
				backTitle.setText(getResources().getString(R.string.matchlist));
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			}
		}
	}
}

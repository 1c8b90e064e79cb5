/*
 * The home screen shown after login. It pages through active users from the server's
 * "global/active" endpoint into a list and a grid that share one backing list, fills a horizontal
 * "wall" strip from "wall/Query" on plain threads, and hosts two side menus, the right one holding
 * recent chats read from UserDao. Network callbacks, background threads and the polling runnables
 * loopMsg and loopSystem, which are given the same handler, report through message codes, and the
 * adapters are touched on the main thread. User state (ID, token, gold, level, role, unread
 * counts) is shared through static Contants fields. Setting a head icon chains activity results:
 * PageMoreDialog choice, then gallery (1) or camera (2), then crop (3), then upload.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.GridAdapter;
import com.telnorix.saymeet.adapter.HorizontalListViewAdapter;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.adapter.OnlineAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.FriendInfo;
import com.telnorix.saymeet.bean.OnlineInfo;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.HorizontalListView;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.LoopMsg;
import com.telnorix.saymeet.util.LoopSystemMsg;
import com.telnorix.saymeet.util.UploadHead;
import com.telnorix.saymeet.util.Util;
import com.telnorix.saymeet.util.VerificationUtil;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.telnorix.saymeet.widget.MyListView;
import com.telnorix.saymeet.widget.PageMoreDialog;
import com.telnorix.saymeet.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of its setup depends on Contants.userID being set before onCreate; without it only the
 * layout is inflated and onStart sends the user to SplashActivity.
 */
public class MainActivity extends BaseFragmentActivity {

	/**
	 * Static, so it holds whichever MainActivity was created last; assigned in onCreate.
	 */
	public static Context context;
	/**
	 * Camera output file under ImageUtil's cache directory; deleted before each capture and handed
	 * to the crop step once the camera returns RESULT_OK.
	 */
	public static File filename;
	/**
	 * Counts load-more attempts by level-1 users in fillMoreData.
	 */
	public static int acounts = 0;
	public OnlineAdapter adapter;
	public MyListView mListView;
	public IMNewsAdapter imAdapter;
	public GridAdapter gAdapter;
	/**
	 * 1 while the list view is visible, 2 while the grid is; flipped by the bg_change button.
	 */
	public int show = 1;
	/**
	 * Page number sent as "no" by loadOnline. Message 200 increments it after each good page, and
	 * header refreshes set it back to 1, so page 1 means "rebuild the adapters".
	 */
	public int page = 1;
	public int imPage = 1;
	public int listUserCount = 0;
	public long endtime = 0;
	/**
	 * loading is set true by fillMoreData and cleared once onLoadListAdapter has pushed a later
	 * page.
	 */
	public boolean loading = false, isLoadOver = true;
	public static boolean flag = false;
	/**
	 * Recent chat users from UserDao.selectLeastUser, shown in the right menu through imAdapter;
	 * replaced on every updateUI.
	 */
	public List<User> userList = new ArrayList<User>();

	/**
	 * Single backing list for both the list adapter and the grid adapter; each successful
	 * loadOnline response clears it and refills it with that page's rows.
	 */
	private List<OnlineInfo> list;
	private TextView tv_main_im_msg;
	private ListView lv;
	private GridView gv;
	ImageView mEd;
	public ImageView btnClick;
	PullToRefreshView mPullToRefreshView;
	PullToRefreshView mPullToRefreshGridView;
	FriendInfo info;
	public RequestQueue mqueue;
	/**
	 * Makes updateUI start the message poll only on its first call.
	 */
	public boolean ifOnResume = true;

	View mainView;
	View contentView;

	private ViewUtil viewUtil;

	/** 墙板 **/
	private HorizontalListView wallList;
	private ImageView wallAdd;
	private List<Encounter> encounters;
	private HorizontalListViewAdapter wallListAdapter;
	/**
	 * Crop output on external storage; UploadHead reads the cropped icon from this path.
	 */
	private String iconFilePathString;

	/*** 照片标签页 ***/
	private final int SELF_PAGE_ICON = 300;
	/**
	 * Created with no Looper argument during construction on the main thread, so every case below
	 * runs on the UI thread and may touch views and adapters.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 侧墙
			case 0:
				// Case 0 builds a new strip adapter; case 1 feeds the rows to the existing one and
				// also refreshes the user's own head image.
				encounters = (List<Encounter>) msg.obj;
				wallListAdapter = new HorizontalListViewAdapter(MainActivity.this, encounters);
				wallList.setAdapter(wallListAdapter);
				break;
			case 1:
				encounters = (List<Encounter>) msg.obj;
				wallListAdapter.updateDate(encounters);
				viewUtil.updateHead();
				break;
			case 2:
				// Sent by addWall after the server accepted the entry and userGold already holds
				// the returned balance; reloading with note 1 updates the existing strip adapter
				// instead of replacing it.
				Toast.makeText(MainActivity.this, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT)
						.show();
				viewUtil.updateUserGold();
				loadWallPeople(1);
				break;
			case 3:
				loadWallPeople(0);
				break;
			case 200:
				// Page 1 binds fresh adapters over list; any later page pushes list into the
				// existing adapters. Trace: the first load asks for no=1 and leaves page at 2, a
				// pull-up asks for no=2 and leaves 3. Both pull views are completed so the spinner
				// stops whichever one is visible.
				if (list != null && list.size() >= 0) {
					if (page == 1) {
						onloadData();
					} else {
						onLoadListAdapter();
					}
					page++;
					imAdapter.updateUI(userList);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshGridView.onHeaderRefreshComplete();
					mPullToRefreshGridView.onFooterRefreshComplete();
				} else {
					loadOnline();
				}
				break;
			case 201:
				// Failure or non-"1" status: no data changes, only the refresh spinners are
				// stopped.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshGridView.onHeaderRefreshComplete();
				mPullToRefreshGridView.onFooterRefreshComplete();
				break;
			case 1001:
				viewUtil.updateHead();
				break;
			case 741:
				// 741 and 742 both run update(); 741 also redraws the level badge and 743 only the
				// unread count.
				update();
				viewUtil.updateLevelImage();
				break;
			case 743:
				viewUtil.updateMsgNum();
				break;
			case 742:
				update();
				break;
			// 更新信息
			case 902:
				// Sent by update() when new messages exist: redraws the unread badge and reloads
				// the chat list.
				viewUtil.updateMsgNum();
				updateUI();
				break;
			}
		}
	};

	/**
	 * Field initialisers run in source order, so handler is already set when these runnables are
	 * built; LoopMsg() and LoopSystemMsg() post them.
	 */
	public LoopMsg loopMsg = new LoopMsg(handler, this, MainActivity.class);
	public LoopSystemMsg loopSystem = new LoopSystemMsg(handler, this, MainActivity.class);

	/** 消息轮询 **/
	private void LoopMsg() {
		// Contants.isFinish is set when the user refuses the forced icon upload, which stops
		// further polls from being posted.
		if (!Contants.isFinish) {
			handler.postAtTime(loopMsg, 10000);
		}
	}

	/** 系统消息轮询 **/
	private void LoopSystemMsg() {
		if (!Contants.isFinish) {
			handler.postAtTime(loopSystem, 10000);
		}
	}

	/**
	 * Reloads recent chats from the database each call and shows Contants.msgSum on the title
	 * badge: 3 shows "3", 0 hides it. The adapter is reset on mListView, and the first call, from
	 * onResume, starts the message poll.
	 */
	private void updateUI() {
		UserDao d = new UserDao(Contants.context);
		userList = d.selectLeastUser();
		// tv_main_im_msg is only looked up in onCreate when a user ID exists.
		if (tv_main_im_msg != null) {
			if (Contants.msgSum > 0) {
				tv_main_im_msg.setText(new StringBuilder(Contants.msgSum + "").toString());
				tv_main_im_msg.setVisibility(View.VISIBLE);
			} else {
				tv_main_im_msg.setVisibility(View.GONE);
			}
		}
		// 更新 adapter
		imAdapter.updateUI(userList);
		// 为lv 设置adapter
		mListView.setAdapter(imAdapter);
		if (ifOnResume) {
			ifOnResume = false;
			LoopMsg();
		}

	}

	/**
	 * Acts only when Contants.msgInfoList holds entries: it broadcasts "action.send.msg", rings or
	 * vibrates when the RING or VIBRATE preference equals "true", queues a UI refresh and, when
	 * this app is not on top, posts a notification with the last entry's content.
	 */
	private void update() {
		// 有新消息
		if (Contants.msgInfoList.size() > 0) {
			if (Contants.msgInfoList.size() > 0) {
				Intent i = new Intent();
				i.setAction("action.send.msg");
				this.sendBroadcast(i);
				if (Contants.getPerferencesKV("RING", "true").equals("true")) {
					VerificationUtil.ringMethod();
				}
				if (Contants.getPerferencesKV("VIBRATE", "true").equals("true")) {
					VerificationUtil.stroneMethod();
				}

				// Queued rather than called directly, so the chat list reloads after the current
				// message has been handled.
				handler.sendEmptyMessage(902);

				if (!Util.isTopActivity(this)) {
					Util.showNotification(this, this, MainActivity.class,
							Contants.msgInfoList.get(Contants.msgInfoList.size() - 1).getContent());
				}

			}

		}
	}

	/**
	 * Both adapters receive the same shared list; called for pages after the first.
	 */
	private void onLoadListAdapter() {
		adapter.update(list);
		gAdapter.update(list);
		loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BitmapCache.getInstance().clearCache();
		
		mainView = View.inflate(this, R.layout.activity_main, null);
		setContentView(mainView);
		if (Contants.userID != null) {
			// iconTag 1 shows the upload prompt, which cannot be dismissed; cancelling it logs out
			// to WelActivity.
			if(Contants.iconTag == 1){
				noteUploadIcon();
			}
			// Application context used later for toasts and for UserDao in updateUI.
			Contants.context = getApplicationContext();
			viewUtil = new ViewUtil();
			encounters = new ArrayList<Encounter>();
			wallList = (HorizontalListView) findViewById(R.id.horizon_listview);
			wallAdd = (ImageView) findViewById(R.id.addtop);
			tv_main_im_msg = (TextView) findViewById(R.id.tv_main_im_title);

			// 照片的保存位置
			context = this;
			filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
			iconFilePathString = Environment.getExternalStorageDirectory()+"/icon.jpg";
			Intent data = getIntent();
			// An absent "note" (left-menu "Online", notification) reads as 0.
			if (data.getIntExtra("note", 0) == 1) {
				Toast.makeText(this, getResources().getString(R.string.noteuploadicon), Toast.LENGTH_LONG).show();
			}

			// 开启服务器检测消息
			Intent i = new Intent();
			i.setAction("com.telnorix.saymeet.service.LOOPMSG");
			// Android 5+ refuses a service intent without a package; no service answers this action.
			i.setPackage(getPackageName());
			startService(i);

			// Must exist before loadOnline and setMainView: the response writes into it and
			// onloadData binds both adapters to it.
			list = new ArrayList<OnlineInfo>();
			// Registered so existDialog and noteUploadIcon can finish every open activity.
			Contants.activityList.add(this);

			mqueue = Volley.newRequestQueue(this);
			loadOnline();
			loadWallPeople(0);
			setMainView();
			LoopSystemMsg();

			float density = getResources().getDisplayMetrics().density;
			// 50 dp in pixels, rounded: density 2.0 gives 100.5, stored as 100; density 1.5 gives
			// 75.5, stored as 75.
			Contants.noteFaceSize = (int) (50.0f * density + 0.5f);

			findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainActivity.this, SerachUserConditions.class);
					startActivity(i);
				}
			});
			findViewById(R.id.search_text).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainActivity.this, SerachUserConditions.class);
					startActivity(i);
				}
			});
			
			wallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// 点击头像，去个人面
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Name and icon go through static Contants fields, and only the ID travels as
					// the "ID" extra.
					Intent intent = new Intent(MainActivity.this, PageActivity.class);
					intent.putExtra("ID", encounters.get(position).getID());
					Contants.friendName = encounters.get(position).getName();
					Contants.friendIcon = encounters.get(position).getIconUrl();
					startActivity(intent);
				}
			});
			wallAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming: silent users only get a toast, users without an icon get the
					// upload prompt, and others need at least 10 gold, so 10 calls addWall while 9
					// opens the pay dialog.
					final DiySystemDialog.Builder builder = new DiySystemDialog.Builder(MainActivity.this);
					builder.setTitle(R.string.dialog_note);
					builder.setMessage(R.string.wall);
					builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (Contants.userRole == Contants.SILENT) {
								Toast.makeText(Contants.context, R.string.silentUser, Toast.LENGTH_SHORT).show();
								return;
							}
							if (Contants.userIcon == null || "".equals(Contants.userIcon)) {
								noteUploadIcon();
							} else {

								if (Contants.userGold >= 10) {
									addWall();
								} else {
									showPayGold();
								}
							}
						}
					});
					builder.create().show();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Clears the image cache and closes any open side menu when the activity is brought back
		// by a new intent.
		super.onNewIntent(intent);
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
		if (list.size() < 0) {
			loadOnline();
		}
	}

	/**
	 * Wires the list pull view (heard/foot) and the grid pull view (heardg/footg). Both header
	 * refreshes restart at page 1, the grid one clearing list first, and both footers go through
	 * fillMoreData. It then binds the adapters and installs the left and right menus.
	 */
	public void setMainView() {

		PullToRefreshView.OnHeaderRefreshListener heard = new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				loadOnline();
			}
		};

		PullToRefreshView.OnHeaderRefreshListener heardg = new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				if (list.size() > 0) {
					list.clear();
				}
				page = 1;
				loadOnline();
			}
		};

		PullToRefreshView.OnFooterRefreshListener foot = new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				fillMoreData();
			}
		};

		PullToRefreshView.OnFooterRefreshListener footg = new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				fillMoreData();
			}
		};

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshGridView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_gridview);
		mPullToRefreshView.setOnHeaderRefreshListener(heard);
		mPullToRefreshGridView.setOnHeaderRefreshListener(heardg);
		mPullToRefreshView.setOnFooterRefreshListener(foot);
		mPullToRefreshGridView.setOnFooterRefreshListener(footg);

		lv = (ListView) findViewById(R.id.lv_online);
		gv = (GridView) findViewById(R.id.gv_online);
		// Needs lv and gv looked up first, as the adapters are bound to them.
		onloadData();
		// act_right_im is inflated only to obtain its list view; imAdapter is built on it and
		// passed to viewUtil for the right menu.
		mListView = (MyListView) View.inflate(this, R.layout.act_right_im, null)
				.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);

		// Keeps touches on the wall strip from being read as menu swipes.
		slidingMenu.addIgnoredView(findViewById(R.id.walllayout));
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		// 设置菜单单击事件
		findViewById(R.id.bt_mean_mean).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showMenu(true);
			}
		});

		// 设置右侧菜单单击事件
		findViewById(R.id.bt_IM).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu(true);

			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openActivity(position);
			}
		});

		btnClick = (ImageView) findViewById(R.id.btn_change);

		findViewById(R.id.bg_change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the grid also sets page to 1; switching back to the list leaves
				// page unchanged. Neither direction reloads data.
				if (show == 1) {
					mPullToRefreshView.setVisibility(View.GONE);
					mPullToRefreshGridView.setVisibility(View.VISIBLE);
					btnClick.setImageResource(R.drawable.grid);
					show = 2;
					page = 1;
				} else {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					mPullToRefreshGridView.setVisibility(View.GONE);
					btnClick.setImageResource(R.drawable.list);
					show = 1;
				}
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gdOpenActivity(position);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without a logged-in user the screen is replaced by SplashActivity.
		if (Contants.userID == null) {
			Intent spals = new Intent(this, SplashActivity.class);
			startActivity(spals);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes chat data and the left-menu views on every return and clears this app's
		// notifications.
		updateUI();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
		viewUtil.updateHead();
		viewUtil.updateUserGold();
		viewUtil.updateLevelImage();
		Util.clearNotification(this);
	}

	@Override
	protected void onPause() {
		// Pairs with viewUtil.setPosition in onResume.
		viewUtil.getPosition();
		super.onPause();
	}

	// 退出dialog
	public void existDialog() {

		// Confirming finishes all activities in Contants.activityList, then this one, and clears
		// the bitmap cache.
		final DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.whetherexist);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishes every registered activity. Only the message poll loopMsg is removed;
				// loopSystem stays posted.
				for (Activity act : Contants.activityList) {
					act.finish();
				}
				handler.removeCallbacks(loopMsg);

				BitmapCache.getInstance().clearCache();
				MainActivity.this.finish();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. With a side menu open it does nothing; otherwise it asks before
		// exiting. Other keys (volume...) go on as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
				return true;
			} else {
				existDialog();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void onloadData() {
		adapter = new OnlineAdapter(list, lv, this);
		lv.setAdapter(adapter);

		gAdapter = new GridAdapter(list, this, gv);
		gv.setAdapter(gAdapter);
	}

	/**
	 * Gates paging by membership. Non-promoters with level 0 or below are sent to TypeActivity.
	 * Level 1 loads while page is below 6: after the first load page is 2, so pages 2 to 5 load
	 * and the request at page 6 is refused. Promoters and higher levels are not limited.
	 */
	public void fillMoreData() {
		loading = true;
		if (Contants.userLevel <= 0 && !(Contants.userRole == Contants.PROMOTER)) {
			Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, TypeActivity.class);
			startActivity(intent);
			// Finishing the spinners here stops a refused pull from spinning indefinitely.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshGridView.onHeaderRefreshComplete();
			mPullToRefreshGridView.onFooterRefreshComplete();
		} else if (Contants.userLevel == 1 && !(Contants.userRole == Contants.PROMOTER)) {
			acounts = acounts + 1;
			if (page < 6) {
				loadOnline();
			} else {
				Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, TypeActivity.class);
				startActivity(intent);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshGridView.onHeaderRefreshComplete();
				mPullToRefreshGridView.onFooterRefreshComplete();
			}
		} else {
			loadOnline();
		}
	}

	/**
	 * Requests 20 users of the current page. Status "1" replaces list with the rows and sends 200;
	 * any other status or a JSON error sends 201. Network errors only show the MyErrorListtener
	 * toast.
	 */
	public void loadOnline() {
		String url = Contants.SERVER + "global/active";
		if (mqueue == null) {
			mqueue = Volley.newRequestQueue(this);
		}
		int num = 20;
		// The (JSONObject) null cast picks the Volley constructor that takes a request body, here
		// none.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url +"?userId=" + Contants.userID+"&size="+num+"&no="+page, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String result = response.getString("status");
							if ("1".equals(result)) {
								if (list.size() > 0) {
									list.clear();
								}
								JSONArray data = response.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = (JSONObject) data.get(i);
									String id = item.getString("id");
									String name = item.getString("name");
									String age = item.getString("age");
									String sex = item.getString("gender");
									String country = item.getString("country");
									String level = item.getString("membership");
									
									String headIconaddres = item.getString("icon");
									// 头像地址统一换成 80 尺寸
									headIconaddres=headIconaddres.replaceAll("_i\\d+", "_i80");
									// Local to this row, not the list/grid field of the same name;
									// active maps to 1, otherwise 0.
									int show = item.getBoolean("active") ? 1 : 0;
									String aboutmyself  = item.getString("about");
									
									OnlineInfo info = new OnlineInfo(id, name, age, sex, country, level,
											headIconaddres, show, aboutmyself);
									list.add(info);
								}
								Message msg = new Message();
								msg.what = 200;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(201);
							}

						} catch (JSONException e) {
							handler.sendEmptyMessage(201);
							e.printStackTrace();
						}
					}
				}, new MyErrorListtener());
		mqueue.add(jsonObjectRequest);
		// Called on every load, so a queue stopped in onStop runs again.
		mqueue.start();
	}

	/**
	 * Reloads only when list is null or empty; otherwise the current page stays.
	 */
	public void checkOnLine() {
		if (list != null) {
			if (list.size() <= 0) {
				loadOnline();
			}
		} else {
			loadOnline();
		}
	}

	/**
	 * Posts userId, category 1 and token on a new thread. Only status 1 acts: it stores the
	 * returned balance in Contants.userGold before signalling the handler. Other statuses and
	 * exceptions are dropped silently.
	 */
	public void addWall() {

		final String path = Contants.SERVER + "wall/Add" + "?";

		final String requestData = "userId=" + Contants.userID + "&category=" + 1 + "&token=" + Contants.token;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						Contants.userGold = jsonObject.getInt("balance");
						handler.sendEmptyMessage(2);
						break;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * note selects what the rows do: 0 rebuilds the strip adapter (first load, message 3), 1
	 * updates it (after addWall). Parsing happens off the main thread; only the message touches
	 * the views.
	 */
	public void loadWallPeople(final int note) {
		final String path = Contants.SERVER + "wall/Query" + "?";
		final String requestData = "userId=" + Contants.userID + "&category=" + 1 + "&token=" + Contants.token;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// The rows replace the strip's list on the main thread (messages 0 and 1).
						List<Encounter> rows = new ArrayList<Encounter>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);
							String id = dataObject.getString("id");
							String name = dataObject.getString("name");
							String gender = dataObject.getString("gender");
							String icon = dataObject.getString("icon");
							// Same size rewrite as the online list: "_i" plus digits becomes
							// "_i80".
							icon=icon.replaceAll("_i\\d+", "_i80");
							String age = dataObject.getString("age");
							String country = dataObject.getString("country");
							String city = dataObject.getString("city");
							Encounter encounter = new Encounter(id, name, gender, icon, age, country, city);
							rows.add(encounter);
						}
						// note 0 creates the strip adapter, as does any note while a failed first
						// query has left none. Any other value updates the existing one.
						if (note == 0 || wallListAdapter == null) {
							handler.sendMessage(handler.obtainMessage(0, rows));
						} else {
							handler.sendMessage(handler.obtainMessage(1, rows));
						}

						break;
					default:
						// A status other than 1 leaves the strip as it is, as a failed request does.
						break;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Volley delivers this on the main thread, so the toast needs no handler.
	 */
	class MyErrorListtener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(MainActivity.this, R.string.error500, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Informational: both buttons only dismiss.
	 */
	public void SilentDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.silentUser);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	public void openActivity(int position) {
		// Position maps into the list adapter, which shares the same data as the grid.
		OnlineInfo info = (OnlineInfo) adapter.getItem(position);
		Intent intent = new Intent(this, PageActivity.class);
		intent.putExtra("ID", info.getID());
		Contants.friendName = info.getName();
		Contants.friendIcon = info.getIconUrl();
		startActivity(intent);
	}

	/**
	 * Grid counterpart of openActivity, reading the row from gAdapter.
	 */
	public void gdOpenActivity(int position) {
		Intent intent = new Intent(this, PageActivity.class);
		OnlineInfo info = (OnlineInfo) gAdapter.getItem(position);
		intent.putExtra("ID", info.getID());
		Contants.friendName = info.getName();
		Contants.friendIcon = info.getIconUrl();
		startActivity(intent);
	}

	private void showPayGold() {
		final DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// TYPE 1 is passed to TypeActivity on confirmation.
				Intent intentPay = new Intent(MainActivity.this, TypeActivity.class);
				intentPay.putExtra("TYPE", 1);
				startActivity(intentPay);
			}
		});
		builder.create().show();

	}
	
	/**
	 * Cannot be dismissed by touch or back. Cancel is a logout only when iconTag is 1: it finishes
	 * every registered activity, sets isFinish and opens WelActivity. Otherwise it just closes; OK
	 * opens the source picker.
	 */
	private void noteUploadIcon() {
		final DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.perfacehead);
		builder.setIsCancle(false);
		builder.setOnKeyCancle(false);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(Contants.iconTag==1){
					for (Activity act : Contants.activityList) {
						act.finish();
					}
					Contants.isFinish = true;
					Intent intent = new Intent(MainActivity.this, WelActivity.class);
					startActivity(intent);
					finish();
				}else{
					return;
				}
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShowPickDialog();
			}
		});
		builder.create().show();
		
	}
	

	private void ShowPickDialog() {
		Intent in = new Intent(this, PageMoreDialog.class);
		in.putExtra("note", SELF_PAGE_ICON);
		// The chosen source comes back through Contants.noteDialogSelect, read in
		// onActivityResult.
		startActivityForResult(in, SELF_PAGE_ICON);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mqueue != null) {
			// Stops the dispatchers; loadOnline restarts the queue the next time it runs.
			mqueue.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mqueue != null) {
			// Cancels only requests tagged with this activity.
			mqueue.cancelAll(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Square crop to 150x150 JPEG; return-data false means the result is written to
	 * iconFilePathString instead of returned in the intent. Result code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(iconFilePathString)));

		
		startActivityForResult(intent, 3);
	}

	private void setPicToView(final Intent picdata) {
		// Null data means nothing came back and no upload starts; UploadHead reads the cropped
		// file from iconFilePathString.
		if (picdata != null) {
			UploadHead.uploadIcon(this, handler, iconFilePathString);
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each failed or cancelled step (no gallery data, camera or crop not RESULT_OK) reopens
		// the source picker, so the icon flow only ends with an upload or a cancel there.
		switch (requestCode) {
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			} else {
				// 未选择图片
				ShowPickDialog();
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(Uri.fromFile(filename));
			} else {
				// 未拍照
				ShowPickDialog();
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				setPicToView(data);
			} else {
				ShowPickDialog();
			}
			break;
		case SELF_PAGE_ICON:
			switch (Contants.noteDialogSelect) {
			case 1:
				Intent i = new Intent("android.intent.action.PICK", null);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, 1);
				break;
			case 2:
				// Removing the previous photo first means a capture that writes nothing cannot
				// reuse an old image.
				filename.delete();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename));
				startActivityForResult(cameraIntent, 2);
				break;
			default:
				break;
			}
			// Reset so a later return from the dialog is not read as the same choice.
			Contants.noteDialogSelect = 0;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Shows a user profile screen, either the signed-in user's own page (page 0) or another user's
 * page (page 1), chosen by comparing the "ID" extra with Contants.userID. setMainView starts
 * loadInfo, which POSTs to user/base with Volley, maps the reply into the thirteen mValues strings
 * and sends SELF_PAGE_PHOTO to the handler; the handler then runs setSelfPage or setOtherPage to
 * bind texts, avatar and membership badge. Own-page rows open InfoActivity, and the avatar chain
 * runs PageMoreDialog, then a gallery pick or the camera, then crop, then UploadHead. Other-page
 * buttons add a favorite, open chat, send a gift, report or block. Much state is shared through
 * static Contants fields; for example, onActivityResult reads noteDialogSelect after
 * PageMoreDialog returns and resets it to 0.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.bean.Photo;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.RoundImageView;
import com.telnorix.saymeet.util.UploadHead;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.MyListView;
import com.telnorix.saymeet.widget.PageMoreDialog;
import com.telnorix.saymeet.widget.PullToRefreshView;
import com.telnorix.saymeet.widget.PullToRefreshView.OnFooterRefreshListener;
import com.telnorix.saymeet.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the own-page edit rows share one onClick; slidingMenu, used in
 * setMainView, is not declared here and comes from the superclass chain.
 */
public class PageActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Set once in onCreate. It picks the layout, which listeners setMainView wires, and which
	 * binder the handler runs after a load.
	 */
	public int page; // 0为自身个人信息页面，1为他人个人信息页面
	/**
	 * The profile's user id from the "ID" extra; loadInfo, zuZhi and addFriend send it to the
	 * server as friendId or fid, and it is passed on to the album, gift, report and chat screens.
	 */
	public String id;
	private List<Photo> photo;
	/**
	 * Rows of the profile form. Only on the own page do rows 1 and 3 to 13 get this activity as
	 * click listener; row 2, which shows the gender text from mValues[1], is never wired.
	 */
	private RelativeLayout pageEdit1, pageEdit2, pageEdit3, pageEdit4,
			pageEdit5, pageEdit6, pageEdit7, pageEdit8, pageEdit9, pageEdit10,
			pageEdit11, pageEdit12, pageEdit13;
	/**
	 * pageTextN shows mValues[N-1]; all thirteen are looked up whatever the page, so both layouts
	 * need the other_page_text ids.
	 */
	private TextView pageText1, pageText2, pageText3, pageText4, pageText5,
			pageText6, pageText7, pageText8, pageText9, pageText10,
			pageText11, pageText12, pageText13;
	private TextView aboutOther;
	public String iconUrl;
	public String name;
	public File photoFile;
	private MyBroadcastReceiver broadcastReceiver; // 接收器对象
	/**
	 * Each serves as the "note" extra and as the request code for PageMoreDialog; SELF_PAGE_PHOTO
	 * is also the handler's what for a finished profile load.
	 */
	private final int OTHER_PAGE = 100;
	private final int SELF_PAGE_PHOTO = 200;
	private final int SELF_PAGE_ICON = 300;
	/**
	 * Handler codes for zuZhi's outcome; ZUZHI_JUBAO_FAIL is also sent by loadInfo's network error
	 * listener. They do not clash with 1001, 1003, 1004 or the 100 to 300 codes.
	 */
	private final int ZUZHI_JUBAO_SUCCESS = 1;
	private final int ZUZHI_JUBAO_FAIL = 0;

	int[] menu_image_array = { R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher };

	private RoundImageView selfPageIcon, otherPageIcon;
	/**
	 * head.jpg in the image cache, set in setMainView's runnable; the camera writes into it and
	 * onActivityResult case 2 crops it.
	 */
	public static File filename;
	/**
	 * icon.jpg on external storage: the crop writes here and UploadHead reads from here.
	 */
	String iconFilePathString;
	public RequestQueue mQueue;
	public MyListView mListView;
	public IMNewsAdapter imAdapter;
	public Activity activity = this;

	/**
	 * Most recent chat users; updateIM replaces the whole list from UserDao and hands it to
	 * imAdapter.
	 */
	public List<User> userList = new ArrayList<User>();
	private TextView tv_msg_num;

	/**
	 * Thirteen display strings indexed like pageText1 to pageText13. It is static, so it is shared
	 * by every PageActivity instance, and each onCreate allocates a new array.
	 */
	private static String[] mValues;

	/**
	 * Loading dialog of the latest loadInfo call; the handler or the response and error listeners
	 * dismiss it.
	 */
	public Dialog dialog;

	ImageView mEd;

	/**
	 * Membership value from loadInfo; the binders copy it into Contants.userLevel or
	 * Contants.friendLevel, and values 0 to 2 pick the badge.
	 */
	private int userLevel;

	private ViewUtil viewUtil;

	private PullToRefreshView mPullToRefreshView;

	public ScrollView sv;

	public ListView lv;

	public PageActivity() {
	}

	/**
	 * Nothing is set up unless a user is signed in (Contants.userID non-null); in that case
	 * onStart sends the user to SplashActivity and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Contants.userID != null) {
			// Adds this screen to the app-wide activity list.
			Contants.activityList.add(this);

			viewUtil = new ViewUtil();

			// 初始化mValues；
			mValues = new String[13];

			// 获取传输过来的id值，id值是不为空的
			Intent intent = getIntent();
			// A missing extra gives a null id; equals(null) is false, so that case selects page 1,
			// and setMainView then skips loadInfo.
			id = intent.getStringExtra("ID");
			page = Contants.userID.equals(id) ? 0 : 1;
			// The layout decides which view ids exist: act_personal_page for the own page,
			// act_other_page for another user.
			if (Contants.userID.equals(id)) {
				page = 0;
				setContentView(R.layout.act_personal_page);
			} else {
				page = 1;
				setContentView(R.layout.act_other_page);
			}
			// One queue for this activity's loadInfo calls; loadInfo creates it again if it is
			// null.
			mQueue = Volley.newRequestQueue(this);

			pageText1 = (TextView) findViewById(R.id.other_page_text_1);
			pageText2 = (TextView) findViewById(R.id.other_page_text_2);
			pageText3 = (TextView) findViewById(R.id.other_page_text_3);
			pageText4 = (TextView) findViewById(R.id.other_page_text_4);
			pageText5 = (TextView) findViewById(R.id.other_page_text_5);
			pageText6 = (TextView) findViewById(R.id.other_page_text_6);
			pageText7 = (TextView) findViewById(R.id.other_page_text_7);
			pageText8 = (TextView) findViewById(R.id.other_page_text_8);
			pageText9 = (TextView) findViewById(R.id.other_page_text_9);
			pageText10 = (TextView) findViewById(R.id.other_page_text_10);
			pageText11 = (TextView) findViewById(R.id.other_page_text_11);
			pageText12 = (TextView) findViewById(R.id.other_page_text_12);
			pageText13 = (TextView) findViewById(R.id.other_page_text_13);

			pageEdit1 = (RelativeLayout) findViewById(R.id.other_page_edit_1);
			pageEdit2 = (RelativeLayout) findViewById(R.id.other_page_edit_2);
			pageEdit3 = (RelativeLayout) findViewById(R.id.other_page_edit_3);
			pageEdit4 = (RelativeLayout) findViewById(R.id.other_page_edit_4);
			pageEdit5 = (RelativeLayout) findViewById(R.id.other_page_edit_5);
			pageEdit6 = (RelativeLayout) findViewById(R.id.other_page_edit_6);
			pageEdit7 = (RelativeLayout) findViewById(R.id.other_page_edit_7);
			pageEdit8 = (RelativeLayout) findViewById(R.id.other_page_edit_8);
			pageEdit9 = (RelativeLayout) findViewById(R.id.other_page_edit_9);
			pageEdit10 = (RelativeLayout) findViewById(R.id.other_page_edit_10);
			pageEdit11 = (RelativeLayout) findViewById(R.id.other_page_edit_11);
			pageEdit12 = (RelativeLayout) findViewById(R.id.other_page_edit_12);
			pageEdit13 = (RelativeLayout) findViewById(R.id.other_page_edit_13);

			// On another user's page the rows stay unclickable and only the about_other header is
			// fetched; setMainView's page 1 branch uses it.
			if (page == 0) {
				pageEdit1.setOnClickListener(this);
				pageEdit3.setOnClickListener(this);
				pageEdit4.setOnClickListener(this);
				pageEdit5.setOnClickListener(this);
				pageEdit6.setOnClickListener(this);
				pageEdit7.setOnClickListener(this);
				pageEdit8.setOnClickListener(this);
				pageEdit9.setOnClickListener(this);
				pageEdit10.setOnClickListener(this);
				pageEdit11.setOnClickListener(this);
				pageEdit12.setOnClickListener(this);
				pageEdit13.setOnClickListener(this);
			} else {
				aboutOther = (TextView) findViewById(R.id.about_other);
			}
			setMainView();
		}
	}

	/**
	 * Starts the profile request, then wires the page-specific buttons and both sliding menus.
	 * loadInfo comes first, but Volley delivers its reply later on the main thread, so all views
	 * here are found before any binder runs.
	 */
	private void setMainView() {
		if (id != null) {
			loadInfo(id);
		}

		// Runs on the main thread, as it sets up views. It also sets iconFilePathString and
		// filename, which startPhotoZoom and the camera intent depend on.
		runOnUiThread(new Runnable() {
			public void run() {
				// 文件设置
				iconFilePathString = Environment.getExternalStorageDirectory()
						+ "/icon.jpg";
				// Must be set before any camera or crop request, because onActivityResult case 2
				// reads it back.
				filename = new File(ImageUtil.getImgCacheUrl().concat(
						"head.jpg"));

				// 设置菜单参数
				String title = "";
				// onCreate runs on the main thread, so runOnUiThread executes this block at once;
				// the reset of mValues below therefore happens before loadInfo's reply fills them.
				switch (page) {
				case 0:
					tv_msg_num = (TextView) findViewById(R.id.tv_main_im_title);
					if (sv != null) {
						sv = null;
					}
					for (int i = 0; i < mValues.length; i++) {
						mValues[i] = "";
					}
					sv = (ScrollView) findViewById(R.id.sv_personal);
					sv.smoothScrollTo(0, 0);
					// Names longer than 8 characters are cut: an 11-character name such as
					// "Alexandrina" shows as "Alexandr...".
					if (Contants.userName != null) {
						title = Contants.userName.length() > 8 ? Contants.userName
								.substring(0, 8) + "..."
								: Contants.userName;
						TextView mc_title = (TextView) findViewById(R.id.tv_mean_title);
						mc_title.setText(title);
					}
					// Album opens for result 101; onActivityResult turns that into handler message
					// 1001, which reloads the avatar image.
					findViewById(R.id.ll2).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PageActivity.this,
											AblumActivity.class);
									intent.putExtra("id", id);
									intent.putExtra("page", page);
									startActivityForResult(intent, 101);
								}
							});
					// Users with role SILENT get a toast here and on ll4 instead of the
					// avatar-source or photo dialogs.
					findViewById(R.id.ll3).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Contants.userRole == Contants.SILENT) {
										Toast.makeText(PageActivity.this,
												R.string.silentUser,
												Toast.LENGTH_SHORT).show();
									} else {
										ShowPickDialog();
									}
								}
							});
					findViewById(R.id.ll4).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Contants.userRole == Contants.SILENT) {
										Toast.makeText(PageActivity.this,
												R.string.silentUser,
												Toast.LENGTH_SHORT).show();
									} else {
										openDialog();
									}
								}
							});
					// Opens the received-gifts screen; no result is expected.
					findViewById(R.id.ll1).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											ReciveGiftActivity.class);
									activity.startActivity(intent);
								}
							});
					break;
				// aboutOther is found in onCreate only when page is 1, so this branch is the only
				// place it is used.
				case 1:
					tv_msg_num = (TextView) findViewById(R.id.tv_main_im_title);
					if (sv != null) {
						sv = null;
					}
					for (int i = 0; i < mValues.length; i++) {
						mValues[i] = "";
					}
					sv = (ScrollView) findViewById(R.id.sv_other);
					sv.smoothScrollTo(0, 0);
					// The header uses Contants.friendName as the previous screen left it; the name
					// loaded for id arrives later in the field name.
					if (Contants.friendName != null) {
						aboutOther.setText(getResources().getString(
								R.string.infoabout)
								+ Contants.friendName);
						title = Contants.friendName.length() > 8 ? Contants.friendName
								.substring(0, 8) + "..."
								: Contants.friendName;
						TextView mc_title = (TextView) findViewById(R.id.tv_mean_title);
						mc_title.setText(title);
					}
					// More menu. PageMoreDialog reports the choice in Contants.noteDialogSelect,
					// and onActivityResult case OTHER_PAGE handles it: 1 album, 2 report, 3 block.
					findViewById(R.id.llo3).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PageActivity.this,
											PageMoreDialog.class);
									intent.putExtra("note", OTHER_PAGE);
									startActivityForResult(intent, OTHER_PAGE);
								}
							});
					findViewById(R.id.llo1).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(PageActivity.this,
											GiftActivity.class);
									intent.putExtra("ID", id);
									startActivity(intent);
								}
							});
					// Favorite button: silent users get a toast, everyone else sends the favor/add
					// request for this id.
					findViewById(R.id.page_favorite).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (Contants.userRole == Contants.SILENT) {
										Toast.makeText(PageActivity.this,
												R.string.silentUser,
												Toast.LENGTH_SHORT).show();
									} else {
										addFavroitePeople(id);
									}
								}
							});
					LinearLayout llIM = (LinearLayout) findViewById(R.id.llo4);
					llIM.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Chat needs a membership level above 0 or role PROMOTER; the SILENT
							// check comes only after that gate. For example, a level 0 silent user
							// who is not a promoter gets the updateerror toast and TypeActivity,
							// not the silentUser toast.
							if (Contants.userLevel > 0
									|| Contants.userRole == Contants.PROMOTER) {
								if (Contants.userRole == Contants.SILENT) {
									Toast.makeText(PageActivity.this,
											R.string.silentUser,
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(PageActivity.this,
											ChatActivity.class);
									// The chat partner is passed through Contants.friendId,
									// friendName and friendIcon rather than as Intent extras.
									Contants.friendId = id;
									Contants.friendName = name;
									Contants.friendIcon = iconUrl;
									startActivity(intent);
								}
							} else {
								Toast.makeText(PageActivity.this,
										R.string.updateerror,
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(PageActivity.this,
										TypeActivity.class);
								startActivity(intent);
							}
						}
					});
					break;
				}
			};
		});

		// The IM list is inflated from its own layout without attaching it to this window;
		// imAdapter drives it, and getRightView places it in the secondary menu.
		mListView = (MyListView) View.inflate(this, R.layout.act_right_im,
				null).findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		// The left menu comes from ViewUtil; the right menu shows recent chats through imAdapter.
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		findViewById(R.id.bt_mean_mean).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						slidingMenu.showMenu(true);
					}
				});

		findViewById(R.id.bt_IM).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu(true);
			}
		});
		lv = (ListView) findViewById(R.id.lv_online);
	}

	/**
	 * 
	 * 个人页面选择头像
	 */

	private void ShowPickDialog() {
		// Asks PageMoreDialog for an avatar source; onActivityResult case SELF_PAGE_ICON reads the
		// choice, 1 for gallery and 2 for camera.
		Intent intent = new Intent(PageActivity.this, PageMoreDialog.class);
		intent.putExtra("note", SELF_PAGE_ICON);
		startActivityForResult(intent, SELF_PAGE_ICON);
	}

	private void openDialog() {
		// The result arrives as SELF_PAGE_PHOTO, where choice 1 or 2 opens PreviewActivity with
		// type 1 or 2.
		Intent intent = new Intent(PageActivity.this, PageMoreDialog.class);
		intent.putExtra("note", SELF_PAGE_PHOTO);
		startActivityForResult(intent, SELF_PAGE_PHOTO);
	}

	/**
	 * Posting queues the scroll behind work already waiting on sv, such as the layout pass caused
	 * by new text. sv must already be set by setMainView.
	 */
	private void scrollviewUp() {
		sv.post(new Runnable() {

			public void run() {
				sv.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	// 添加喜欢的人；
	public void addFavroitePeople(final String favorId) {
		// HttpUtil.visitHttpByPost is called synchronously and returns the body, so it runs on a
		// plain thread. Only status 1 is reported, as message 1004 to the handler, which runs on
		// the main thread. Any other status or any exception ends without a message.
		final String path = Contants.SERVER + "favor/add" + "?";
		final String requestData = "favorId=" + favorId + "&userId="
				+ Contants.userID + "&category=1"
				+ "&token=" + Contants.token;
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						handler.sendEmptyMessage(1004);
						break;

					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Called by the handler after a load succeeds. Empty strings leave the layout's own text in
	 * place. Then the avatar is loaded from iconUrl and the badge is set from userLevel.
	 */
	void setOtherPage() {
		if (mValues[0].length() > 0)
			pageText1.setText(mValues[0]);
		if (mValues[1].length() > 0)
			pageText2.setText(mValues[1]);
		if (mValues[2].length() > 0)
			pageText3.setText(mValues[2]);
		if (mValues[3].length() > 0)
			pageText4.setText(mValues[3]);
		if (mValues[4].length() > 0)
			pageText5.setText(mValues[4]);
		if (mValues[5].length() > 0)
			pageText6.setText(mValues[5]);
		if (mValues[6].length() > 0)
			pageText7.setText(mValues[6]);
		if (mValues[7].length() > 0)
			pageText8.setText(mValues[7]);
		if (mValues[8].length() > 0)
			pageText9.setText(mValues[8]);
		if (mValues[9].length() > 0)
			pageText10.setText(mValues[9]);
		if (mValues[10].length() > 0)
			pageText11.setText(mValues[10]);
		if (mValues[11].length() > 0)
			pageText12.setText(mValues[11]);
		if (mValues[12].length() > 0)
			pageText13.setText(mValues[12]);
		Log.i("itper", "work = " + mValues[11]);
		otherPageIcon = (RoundImageView) findViewById(R.id.otherpageicon);

		int resId;
		if (Contants.userGender == Contants.WOMAN) {
			resId = R.drawable.pageman;
		} else {
			resId = R.drawable.pagewomen;
		}
		// url keeps this fixed initial value unless iconUrl has non-blank text; resId is given to
		// defaultImage before the load.
		String url = "http://123";
		if (iconUrl != null && !iconUrl.trim().equals("")) {
			url = iconUrl;
		}
		Contants.imageLoader.defaultImage(resId).loadImage(url, otherPageIcon,
				ScaleType.FIT_XY, ScaleType.FIT_XY);

		ImageView iv = (ImageView) findViewById(R.id.otherpageimage);
		TextView pageName = (TextView) findViewById(R.id.otherpagename);
		// The level is also stored in Contants.friendLevel. Values outside 0 to 2 leave the badge
		// and label as the layout defines them.
		Contants.friendLevel = userLevel;
		switch (Contants.friendLevel) {
		case 0:
			iv.setVisibility(View.GONE);
			pageName.setText(R.string.putongyonghu);
			break;
		case 1:
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.lanzuan);
			pageName.setText(R.string.zuanshiyonghu);
			break;
		case 2:
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.huangguan);
			pageName.setText(R.string.huangguanyonghu);
			break;
		default:
			break;
		}

	}

	/**
	 * Silent users only get a toast. Otherwise the clicked row is mapped to its mValues index and
	 * passed to InfoActivity as "ITEM" with request 102; for example, row 6 gives 5, the height
	 * field. Rows 1, 10 and 12 also put their current text in Contants.INFO for the editor.
	 */
	@Override
	public void onClick(View v) {
		if (Contants.userRole == Contants.SILENT) {
			Toast.makeText(PageActivity.this, R.string.silentUser,
					Toast.LENGTH_SHORT).show();
		} else {

			int value = 0;
			switch (v.getId()) {
			case R.id.other_page_edit_1:
				value = 0;
				Contants.INFO = mValues[0];
				break;
			case R.id.other_page_edit_3:
				value = 2;
				break;
			case R.id.other_page_edit_4:
				value = 3;
				break;
			case R.id.other_page_edit_6:
				value = 5;
				break;
			case R.id.other_page_edit_5:
				value = 4;
				break;
			case R.id.other_page_edit_8:
				value = 7;
				break;
			case R.id.other_page_edit_7:
				value = 6;
				break;
			case R.id.other_page_edit_9:
				value = 8;
				break;
			case R.id.other_page_edit_10:
				Contants.INFO = mValues[9];
				value = 9;
				break;
			case R.id.other_page_edit_11:
				value = 10;
				break;
			case R.id.other_page_edit_12:
				Contants.INFO = mValues[11];
				value = 11;
				break;
			case R.id.other_page_edit_13:
				value = 12;
				break;
			default:
				break;
			}
			// The result comes back as request 102, which reloads only if the editor set
			// Contants.ifUpdateInfo to 1.
			Intent i = new Intent(this, InfoActivity.class);
			i.putExtra("ITEM", value);
			startActivityForResult(i, 102);
		}

	}

	/**
	 * Binds the own profile. Each non-empty mValues entry fills its text and hides the matching
	 * person_page_edit_img marker, and each empty one shows the marker. Then it loads the avatar
	 * from Contants.userIcon, sets the badge and installs pull-to-refresh listeners again on every
	 * load.
	 */
	void setSelfPage() {
		if (mValues[0].length() > 0) {
			pageText1.setText(mValues[0]);
			findViewById(R.id.person_page_edit_img1)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img1)
					.setVisibility(View.VISIBLE);
		if (mValues[1].length() > 0) {
			pageText2.setText(mValues[1]);
			findViewById(R.id.person_page_edit_img2)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img2)
					.setVisibility(View.VISIBLE);
		if (mValues[2].length() > 0) {
			pageText3.setText(mValues[2]);
			findViewById(R.id.person_page_edit_img3)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img3)
					.setVisibility(View.VISIBLE);
		if (mValues[3].length() > 0) {
			pageText4.setText(mValues[3]);
			findViewById(R.id.person_page_edit_img4)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img4)
					.setVisibility(View.VISIBLE);
		if (mValues[4].length() > 0) {
			pageText5.setText(mValues[4]);
			findViewById(R.id.person_page_edit_img5)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img5)
					.setVisibility(View.VISIBLE);
		if (mValues[5].length() > 0) {
			pageText6.setText(mValues[5]);
			findViewById(R.id.person_page_edit_img6)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img6)
					.setVisibility(View.VISIBLE);
		if (mValues[6].length() > 0) {
			pageText7.setText(mValues[6]);
			findViewById(R.id.person_page_edit_img7)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img7)
					.setVisibility(View.VISIBLE);
		if (mValues[7].length() > 0) {
			pageText8.setText(mValues[7]);
			findViewById(R.id.person_page_edit_img8)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img8)
					.setVisibility(View.VISIBLE);
		if (mValues[8].length() > 0) {
			pageText9.setText(mValues[8]);
			findViewById(R.id.person_page_edit_img9)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img9)
					.setVisibility(View.VISIBLE);
		if (mValues[9].length() > 0) {
			pageText10.setText(mValues[9]);
			findViewById(R.id.person_page_edit_img10)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img10)
					.setVisibility(View.VISIBLE);
		if (mValues[10].length() > 0) {
			pageText11.setText(mValues[10]);
			findViewById(R.id.person_page_edit_img11)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img11)
					.setVisibility(View.VISIBLE);
		if (mValues[11].length() > 0) {
			pageText12.setText(mValues[11]);
			findViewById(R.id.person_page_edit_img12)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img12)
					.setVisibility(View.VISIBLE);
		if (mValues[12].length() > 0) {
			pageText13.setText(mValues[12]);
			findViewById(R.id.person_page_edit_img13)
					.setVisibility(View.INVISIBLE);
		} else
			findViewById(R.id.person_page_edit_img13)
					.setVisibility(View.VISIBLE);

		selfPageIcon = (RoundImageView) findViewById(R.id.selfpageicon);

		int resId;
		// The default avatar drawable follows Contants.userGender: MAN gives pageman, and any
		// other value gives pagewomen.
		if (Contants.userGender == Contants.MAN) {
			resId = R.drawable.pageman;
		} else {
			resId = R.drawable.pagewomen;
		}
		String url = "http://123";
		if (Contants.userIcon != null && !Contants.userIcon.trim().equals("")) {
			url = Contants.userIcon;
		}
		Contants.imageLoader.defaultImage(resId).loadImage(url, selfPageIcon,
				ScaleType.FIT_XY, ScaleType.FIT_XY);
		// Tapping the avatar runs the same path as ll3: a silent-user toast, or PageMoreDialog for
		// the avatar source.
		selfPageIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Contants.userRole == Contants.SILENT) {
					Toast.makeText(PageActivity.this, R.string.silentUser,
							Toast.LENGTH_SHORT).show();
				} else {
					ShowPickDialog();
				}
			}
		});

		ImageView ima = (ImageView) findViewById(R.id.selfpageimage);
		TextView selfPageName = (TextView) findViewById(R.id.selfpagename);
		// Stored in Contants.userLevel, which the chat gate in setMainView reads on other users'
		// pages.
		Contants.userLevel = userLevel;
		switch (Contants.userLevel) {
		case 0:
			ima.setVisibility(View.GONE);
			selfPageName.setText(R.string.putongyonghu);
			break;
		case 1:
			ima.setVisibility(View.VISIBLE);
			ima.setBackgroundResource(R.drawable.lanzuan);
			selfPageName.setText(R.string.zuanshiyonghu);
			break;
		case 2:
			ima.setVisibility(View.VISIBLE);
			ima.setBackgroundResource(R.drawable.huangguan);
			selfPageName.setText(R.string.huangguanyonghu);
			break;
		default:
			break;
		}
		// A header pull reloads through loadInfo and ends the animation after 500 ms whether or
		// not the request has finished; a footer pull only scrolls back to the top.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.page_pull_refresh_view);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						scrollviewUp();
						loadInfo(id);
						mPullToRefreshView
								.postDelayed(new Runnable() {

									@Override
									public void run() {
										mPullToRefreshView
												.onHeaderRefreshComplete();
										scrollviewUp();
									}
								}, 500);
					}
				});

		mPullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				scrollviewUp();
				mPullToRefreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshView.onFooterRefreshComplete();
						scrollviewUp();
					}
				}, 500);
			}
		});

	}

	/**
	 * Hides the rl2 row once an add-friend attempt ends, whatever the outcome.
	 */
	private void hadAddFriend() {
		findViewById(R.id.rl2).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Refreshes the chat list and unread count on each resume; setPosition here and
		// getPosition in onPause are called as a pair.
		super.onResume();
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
	}

	@Override
	protected void onPause() {
		viewUtil.getPosition();
		super.onPause();
	}

	// 阻止该用户
	public void zuZhi(final int type) {
		// Posts a block request of the given type (onActivityResult passes 1) on a background
		// thread. Status 1 sends ZUZHI_JUBAO_SUCCESS and any other status sends ZUZHI_JUBAO_FAIL;
		// an exception from the call or the JSON parse sends nothing.
		final String path = Contants.SERVER + "manage/Stop";
		final String requestData = "type=" + type + "&friendId=" + id
				+ "&userId=" + Contants.userID + "&category=1"
				+ "&token=" + Contants.token;
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						handler.sendEmptyMessage(ZUZHI_JUBAO_SUCCESS);
						break;
					default:
						handler.sendEmptyMessage(ZUZHI_JUBAO_FAIL);
						break;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	// 跳转到举报页面
	public void juBao() {
		// Opens the report screen for this profile's id.
		Intent intent = new Intent(this, JuBaoActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Created during field init on the main thread, so every message below runs on the UI thread;
	 * background threads and network callbacks send to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by loadInfo on status 1; it closes the dialog loadInfo opened, then binds the
			// page that page selects.
			case SELF_PAGE_PHOTO:
				dialog.dismiss();
				if (page == 1) {
					setOtherPage();
					scrollviewUp();
				} else if (page == 0) {
					setSelfPage();
					scrollviewUp();
				}
				break;
			case ZUZHI_JUBAO_SUCCESS:
				Toast.makeText(PageActivity.this,
						getResources().getString(R.string.infosuccess),
						Toast.LENGTH_SHORT).show();

				break;
			case ZUZHI_JUBAO_FAIL:
				Toast.makeText(PageActivity.this,
						getResources().getString(R.string.infofailure),
						Toast.LENGTH_SHORT).show();
				break;
			// Reloads the own avatar from Contants.userIcon and has ViewUtil refresh its header
			// image; sent when AblumActivity returns (request 101) and after uploadPic succeeds.
			case 1001:
				int defaultId;
				if (Contants.userGender == Contants.MAN) {
					defaultId = R.drawable.pageman;
				} else {
					defaultId = R.drawable.pagewomen;
				}
				String users_url = "http://123";
				if (Contants.userIcon != null
						&& !Contants.userIcon.trim().equals("")) {
					users_url = Contants.userIcon;
				}
				Contants.imageLoader.defaultImage(defaultId).loadImage(
						users_url, selfPageIcon, ScaleType.FIT_XY,
						ScaleType.FIT_XY);
				viewUtil.updateHead();
				break;
			case 1003:
				// Reloads the profile for the current id.
				loadInfo(id);
				break;
			case 1004:
				// 成功把某人加入喜欢列表
				Toast.makeText(PageActivity.this,
						getResources().getString(R.string.photosuccess),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the latest chat users from the database. An empty list updates nothing, so the badge
	 * and adapter keep their earlier state. Otherwise the badge shows Contants.msgSum when it is
	 * positive and is hidden when it is 0.
	 */
	private void updateIM() {
		UserDao dao = new UserDao(Contants.context);
		userList = dao.selectLeastUser();
		if (userList.size() > 0) {
			if (tv_msg_num != null) {
				if (Contants.msgSum > 0) {
					tv_msg_num.setVisibility(View.VISIBLE);
					tv_msg_num.setText(Contants.msgSum + "");
				} else {
					tv_msg_num.setVisibility(View.GONE);
				}
			}
			if (imAdapter != null) {
				imAdapter.updateUI(userList);
			}
		}
	}

	/*
	 * 获取到返回的结果，按请求码分别处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code. Codes 1 to 4 are the avatar chain, 100 to 300 are
		// PageMoreDialog choices read from Contants.noteDialogSelect and reset to 0 so a stale
		// choice is not acted on again, 101 is the album return and 102 is the info editor.
		// Example: camera choice, then request 2 OK, crop of head.jpg, request 3 OK, upload of
		// icon.jpg.
		switch (requestCode) {
		// Gallery pick: only the null check on data guards this case; resultCode is not read.
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			// 调用相机后返回
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(filename));
			}
			break;
		case 3: // 取得裁剪后的图片
			if (resultCode == RESULT_OK) {
				// 更新 头像
				setPicToView(data);
			}
			break;
		case 4: // 上传图片
			// Expects the image as a bitmap in the "data" extra, which setPicView passes to
			// uploadPic.
			if (data != null) {
				setPicView(data);
			}
			break;
		case OTHER_PAGE:
			switch (Contants.noteDialogSelect) {
			case 1:
				Intent intent = new Intent(this, AblumActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("page", page);
				startActivity(intent);
				break;
			case 2:
				juBao();
				break;
			case 3:
				zuZhi(1);
				break;
			default:
				break;
			}
			// Reset to 0 after every OTHER_PAGE result, including unknown choices.
			Contants.noteDialogSelect = 0;
			break;
		case 101:
			handler.sendEmptyMessage(1001);
			break;
		case 102:
			// 资料有修改时重新加载
			if (Contants.ifUpdateInfo == 1) {
				loadInfo(id);
				Contants.ifUpdateInfo = 0;
			}
			break;
		case SELF_PAGE_PHOTO:
			switch (Contants.noteDialogSelect) {
			case 1:
				Intent intent2 = new Intent(PageActivity.this,
						PreviewActivity.class);
				intent2.putExtra("mIndex", "1");
				intent2.putExtra("type", 1);
				startActivity(intent2);
				break;
			case 2:
				Intent intent3 = new Intent(PageActivity.this,
						PreviewActivity.class);
				intent3.putExtra("mIndex", "1");
				intent3.putExtra("type", 2);
				startActivity(intent3);
				break;
			default:
				break;
			}
			Contants.noteDialogSelect = 0;
			break;
		case SELF_PAGE_ICON:
			switch (Contants.noteDialogSelect) {
			case 1:
				// 本地获取图片
				Intent intentPic = new Intent(Intent.ACTION_PICK, null);
				intentPic
						.setDataAndType(
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				// The picked image URI comes back as request 1 and goes to startPhotoZoom.
				startActivityForResult(intentPic, 1);
				break;

			case 2:
				// 调用相机拍照，照片保存到指定文件
				Intent intentCame = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to filename instead of returning it, so case 2
				// crops that file and ignores data.
				intentCame.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(filename));
				startActivityForResult(intentCame, 2);
				break;
			default:
				break;
			}
			Contants.noteDialogSelect = 0;
			break;
		default:
			break;
		}
		// Called last so the base class also sees every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Launches the crop action for a 1:1 area scaled to 150x150 JPEG and written to
		// iconFilePathString. With "return-data" false the image is not put into the result
		// Intent, so setPicToView uploads the file once request 3 returns OK.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString()); // 输出的照片格式
		// 将输出的头像存储在文件中
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(iconFilePathString)));
		startActivityForResult(intent, 3);
	}

	/**
	 * 上传裁剪之后的头像图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// data is only checked for null. UploadHead reads the image from iconFilePathString and is
		// also given the handler.
		if (picdata != null) {
			UploadHead.uploadIcon(activity, handler, iconFilePathString);
		}
	}

	/**
	 * 
	 * 上传图片相关
	 * 
	 * @param picdata
	 */
	private void setPicView(Intent picdata) {
		// The bitmap is read from the "data" parcelable extra; without extras nothing is uploaded.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			uploadPic(photo);
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param pic
	 *            ：上传的图片
	 */
	void uploadPic(Bitmap pic) {
		// Uploads to album 1. The bitmap is written as PNG to photo.jpg in the cache; if the write
		// fails, the icon param is left out and the request is still sent with only the ids.
		// Status 1 toasts and sends 1001, and any other status, a parse error or a failure toasts
		// adderror.
		RequestParams params = new RequestParams();
		params.put("userId", Contants.userID);
		params.put("albumId", "1");
		params.put("category", "1");
		if (pic != null) {
			photoFile = new File(ImageUtil.getImgCacheUrl().concat("photo.jpg"));
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(photoFile);
				pic.compress(Bitmap.CompressFormat.PNG, 60, fos);
				fos.flush();
				fos.close();
				if (photoFile != null) {
					params.put("icon", photoFile);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String address = Contants.SERVER_PHTOT + "album/upload2";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 1:
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.infosuccess),
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(1001);
						break;

					default:
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.adderror), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(
							activity,
							activity.getResources()
									.getString(R.string.adderror),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.adderror),
						Toast.LENGTH_SHORT).show();
				super.onFailure(e, errorResponse);
			}
		});
	}

	/**
	 * 添加好友
	 */
	public void addFriend() {
		// Uses a new Volley queue of its own, with id and fid in the query and a null JSON body.
		// Status 1 stores the friend in UserDao with this page's iconUrl, and status 2 means
		// already added. Every outcome, including parse and network errors, ends with
		// hadAddFriend.
		RequestQueue queue = Volley.newRequestQueue(this);
		String address = Contants.SERVER + "friend_add";
		queue.add(new JsonObjectRequest(Method.POST, address + "?" + "id=" + ""
				+ Contants.userID + "" + "&" + "fid=" + id, (JSONObject) null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status = response.getInt("status");
							switch (status) {
							case 1:
								String fid = response.getString("fid");
								String lastContent = response
										.getString("lastContent");
								String fname = response.getString("name");
								boolean active = response.getBoolean("active");
								String act = "0";
								// The active flag is stored as the text "1" or "0".
								if (active) {
									act = "1";
								}
								UserDao dao = new UserDao(
										getApplicationContext());
								dao.insertUser(new User(
										fid + "",
										fname + "",
										null,
										iconUrl + "", // 链接
										act + "", // 激活
										lastContent, null, 0));
								Toast.makeText(
										PageActivity.this,
										getResources().getString(
												R.string.addfriend),
										Toast.LENGTH_SHORT).show();
								hadAddFriend();
								break;
							case 2:
								Toast.makeText(
										PageActivity.this,
										getResources().getString(
												R.string.addagain),
										Toast.LENGTH_SHORT).show();
								hadAddFriend();
								break;
							default:
								String str = response.getString("info");
								Toast.makeText(PageActivity.this, str,
										Toast.LENGTH_SHORT).show();
								hadAddFriend();
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							hadAddFriend();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PageActivity.this,
								getResources().getString(R.string.errorloginother),
								Toast.LENGTH_SHORT).show();
						hadAddFriend();
					}
				}));
		queue.start();

	}

	/**
	 * Shows a loading dialog, then POSTs to user/base with friendId and userId in the query. On
	 * status 1 the data object is mapped into mValues and the handler gets SELF_PAGE_PHOTO; other
	 * statuses toast the "info" text read from the data object and close the dialog. The parameter
	 * id hides the field, and callers pass the field.
	 */
	void loadInfo(String id) {
		String address = Contants.SERVER + "user/base" + "?"
				+ "friendId=" + id + "&" + "userId=" + Contants.userID + "&"
				+ "category=1";

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				// A network error shows the failure toast; the page is not loaded again.
				handler.sendEmptyMessage(ZUZHI_JUBAO_FAIL);
			}
		};

		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// dialog must be set before the request is queued, because both listeners dismiss it.
		dialog = DIYLoadingDialgo.createLoadingDialog(activity,
				R.string.loading);
		dialog.show();
		try {
			mQueue.add(new JsonObjectRequest(Method.POST, address, (JSONObject) null,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							try {
								Message msg = new Message();
								// data is read before status, so a reply without a data object
								// goes to the JSONException path, which only closes the dialog.
								JSONObject response = json.getJSONObject("data");
								int status = json.getInt("status");
								if (status == 1) {
									String id = response.getString("id");
									mValues[0] = response.getString("name");
									name = mValues[0];
									mValues[2] = response.getString("age");
									mValues[8] = response.getString("country");
									Contants.friendGender = response
											.getInt("gender"); // 1男 2 女
									// 1 and 2 map to localized strings; any other value leaves
									// mValues[1] unchanged.
									if (Contants.friendGender == 1) {
										mValues[1] = getResources().getString(
												R.string.man);
									}
									if (Contants.friendGender == 2) {
										mValues[1] = getResources().getString(
												R.string.woman);
									}
									int height = response.getInt("height");
									String[] heightString = getResources()
											.getStringArray(R.array.heigh);
									// Height, weight, sexuality, education, income and
									// relationship are indexes into string arrays, and -1 means
									// unset and gives empty text. For example, height 3 shows the
									// fourth entry of R.array.heigh.
									if (height == -1) {
										mValues[5] = "";
									} else {
										mValues[5] = heightString[height];
									}
									iconUrl = response.getString("icon");
									// Every "_i" followed by digits becomes "_i0"; for example,
									// "a_i2.jpg" becomes "a_i0.jpg". The result is stored as the
									// own icon or the friend icon, depending on whether the
									// returned id is the signed-in user.
									iconUrl = iconUrl.replaceAll("_i\\d+",
											"_i0");
									if (id.equals(Contants.userID)) {
										Contants.userIcon = iconUrl;
									} else {
										Contants.friendIcon = iconUrl;
									}

									int weight = response.getInt("weight");
									String[] weightString = getResources()
											.getStringArray(R.array.weight);
									if (weight == -1) {
										mValues[4] = "";
									} else {
										mValues[4] = weightString[weight];
									}

									int interest = response
											.getInt("sexuality");
									String[] sexuality = getResources()
											.getStringArray(R.array.interest);
									if (interest == -1) {
										mValues[6] = "";
									} else {
										mValues[6] = sexuality[interest];
									}

									// mValues[0] is set again here from "about", replacing the
									// name; the field name still keeps the "name" value.
									mValues[0] = response.getString("about");
									mValues[9] = response.getString("city");
									mValues[11] = response.getString("work");
									int education = response.getInt("education");
									String[] educationString = getResources()
											.getStringArray(R.array.edcuation);
									if (education == -1) {
										mValues[10] = "";
									} else {
										mValues[10] = educationString[education];
									}

									int income = response.getInt("income");
									String[] incomeString = getResources()
											.getStringArray(R.array.icome);
									if (income == -1) {
										mValues[12] = "";
									} else {
										mValues[12] = incomeString[income];
									}

									userLevel = response.getInt("membership");
									String language = response
											.getString("language");
									// The code list and R.array.language must match index for
									// index; for example, "ja" is index 3, so lang[3] is shown. An
									// unknown code leaves mValues[3] unchanged.
									if (!"".equals(language)) {
										String[] strs = { "zh", "zh-TW", "en",
												"ja", "ko", "de", "es", "fr",
												"it", "nl", "pt", "ru" };
										String[] lang = getResources()
												.getStringArray(
														R.array.language);
										for (int i = 0; i < strs.length; i++) {
											if (strs[i].equals(language)) {
												mValues[3] = lang[i];
											}
										}
									}

									int marriage = response
											.getInt("relationship");
									String[] relationship = getResources()
											.getStringArray(R.array.marriages);
									if (marriage == -1) {
										mValues[7] = "";
									} else {
										mValues[7] = relationship[marriage];
									}

									// The binding must run through the handler, which also closes
									// the dialog; mValues is already complete at this point.
									msg.what = SELF_PAGE_PHOTO;
									handler.sendMessage(msg);

								} else if (status == 500) {
									Toast.makeText(PageActivity.this,
											response.getString("info"),
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								} else {

									Toast.makeText(PageActivity.this,
											response.getString("info"),
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}

							} catch (JSONException e) {
								dialog.dismiss();
							}

						}

					}, errorListener));
			mQueue.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Registers for action.send.msg each time the screen becomes visible, and onStop unregisters,
	 * so the message badge updates only while the screen is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 未登录时返回启动页
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 注册接收者
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only set in onStart's signed-in branch.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);// 销毁广播接收器
		}
	}

	// 接收器类
	public class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Receivers registered without a handler run on the main thread, so updateIM can touch
		 * views directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.send.msg")) {
				// 监听到消息接收，更改界面消息提示和聊天界面可更新
				updateIM();
				viewUtil.updateMsgNum();
			}
		}
	};

}

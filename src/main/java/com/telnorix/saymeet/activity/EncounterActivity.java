/*
 * Shows people from the server's global/active list one at a time in a ViewPager, with index 0 of
 * encounters as the current person whose name and age appear in peopleMsg. Liking, skipping and
 * paging drop that head while more than three people remain; otherwise they fetch the next page on
 * a worker thread. Results come back through the handler, which appends them and advances page.
 * Liking needs a profile icon, so without one the user is led through a chain of pick or camera,
 * crop and upload steps driven by onActivityResult request codes. A sliding menu and a broadcast
 * receiver keep the chat list and message count current.
 */
package com.telnorix.saymeet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.EncounterAdapter;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.ImageUtil;
import com.telnorix.saymeet.util.UploadHead;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.DIYLoadingDialgo;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.telnorix.saymeet.widget.MyListView;
import com.telnorix.saymeet.widget.PageMoreDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncounterActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Registered in onStart only when a user ID is set, then unregistered and nulled in onStop, so
	 * onStop does nothing when registration was skipped.
	 */
	private MyBroadcastReceiver broadcastReceiver;
	private Button encounterTitleMenu;
	private Button encounterTitleInfo;
	private LinearLayout interestYes;
	private LinearLayout interestNo;
	private LinearLayout interestInfo;
	private ViewPager encounterPeople;
	private TextView peopleMsg;
	private LayoutInflater inflater;
	/**
	 * One-based page number sent as no in the next global/active request. The handler increments
	 * it after each loaded page and can reset it to 1 when a fetch still leaves three or fewer
	 * people.
	 */
	private int page = 1;
	/**
	 * Queue of people still to show. Index 0 is the person on screen and the one a like or info
	 * tap acts on.
	 */
	private List<Encounter> encounters;
	/**
	 * Pages for the ViewPager, shared by reference with encounterAdapter. initoEncounter appends
	 * one inflated item per queued encounter.
	 */
	private List<View> views;
	/**
	 * Recent chat users read by updateIM. The list is given to imAdapter at setup and again
	 * through message 1002.
	 */
	private List<User> userList = new ArrayList<User>();
	private Dialog dialog;
	private EncounterAdapter encounterAdapter;
	private MyListView mListView;
	private IMNewsAdapter imAdapter;
	private ViewUtil viewUtil;

	/**
	 * Request code for the pick-source dialog, also passed as its note extra. Its result branch
	 * dispatches on Contants.noteDialogSelect.
	 */
	private final int SELF_PAGE_ICON = 300;
	/**
	 * Camera output file in the image cache directory. Request code 2 crops from this file.
	 */
	public static File filename;
	/**
	 * Crop output path on external storage. The crop writes here and the upload reads from here.
	 */
	private String iconFilePathString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encounter);
		// Views, adapters and the first load are set up only when a user ID exists. Otherwise
		// onStart sends the user to the splash screen.
		if (Contants.userID != null) {
			viewUtil = new ViewUtil();
			encounterTitleMenu = (Button) findViewById(R.id.encounter_title_menu);
			encounterTitleInfo = (Button) findViewById(R.id.encounter_title_info);
			interestYes = (LinearLayout) findViewById(R.id.encounter_yes);
			interestNo = (LinearLayout) findViewById(R.id.encounter_no);
			interestInfo = (LinearLayout) findViewById(R.id.encounter_info);
			encounterPeople = (ViewPager) findViewById(R.id.viewphoto);
			peopleMsg = (TextView) findViewById(R.id.encounter_people_msg);
			inflater = LayoutInflater.from(this);
			encounters = new ArrayList<Encounter>();
			views = new ArrayList<View>();
			filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
			iconFilePathString = Environment.getExternalStorageDirectory()+ "/icon.jpg";
			// The adapter holds the same views and encounters lists, so later changes to those
			// lists are what it shows.
			encounterAdapter = new EncounterAdapter(views, encounters);

			interestYes.setOnClickListener(this);
			interestNo.setOnClickListener(this);
			interestInfo.setOnClickListener(this);
			encounterTitleInfo.setOnClickListener(this);
			encounterPeople.setOnPageChangeListener(new MyOnPageChangeListener());
			// Tag 0 marks the first load, so the handler shows the first person instead of
			// advancing.
			getEncounterMsg(0);
			setLeftMenu();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.encounter_title_info:
			Intent intent = new Intent(EncounterActivity.this,
										EncounterList.class);
			startActivity(intent);
			break;
		case R.id.encounter_yes:
			// Silent users cannot like anyone. They get a toast built from the shared context.
			if (Contants.userRole == Contants.SILENT) {
				Toast.makeText(Contants.context, R.string.silentUser,
													Toast.LENGTH_SHORT).show();
				break;
			}
			// A null or empty profile icon starts the upload prompt instead of sending the like.
			if (null == Contants.userIcon || "".equals(Contants.userIcon)) {
				noteUploadIcon();
			} else {
				if (encounters != null && encounters.size() > 0) {
					addInterestPeople(encounters.get(0).getID());
				}
			}
			break;
		case R.id.encounter_no:
			// With more than three queued, the current person is dropped and the next one shown.
			// With three or fewer, a page is fetched with tag 1 and the handler advances after
			// appending. For example, with 4 queued the head is removed and 3 remain; with 3
			// queued nothing is removed until the next page arrives.
			if (encounters.size() > 3) {
				encounters.remove(0);
				peopleMsg.setText(encounters.get(0).getName() + ", "
						+ encounters.get(0).getAge());
				initoEncounter();
			} else {
				getEncounterMsg(1);
			}
			break;
		case R.id.encounter_info:
			// Before the first page arrives, or when it was empty, there is no one to open.
			if (encounters.size() == 0) {
				break;
			}
			Encounter encounter = encounters.get(0);
			final Intent intents = new Intent(EncounterActivity.this,
					PageActivity.class);
			intents.putExtra("ID", encounter.getID());
			// PageActivity gets the ID as an extra, while name and icon travel through the shared
			// Contants fields.
			Contants.friendName = encounter.getName();
			Contants.friendIcon = encounter.getIconUrl();
			startActivity(intents);
			break;

		default:
			break;
		}
	}

	/**
	 * Inflates one item view per queued encounter, appends them to views and sets the adapter
	 * again so the pager redraws. Each item's click opens the profile at encounters index 0, the
	 * current person, not the item's own position.
	 */
	public void initoEncounter() {
		View view;
		for (int i = 0; i < encounters.size(); i++) {
			view = inflater.inflate(R.layout.encounter_item, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Encounter encounter = encounters.get(0);
					Intent intent = new Intent(EncounterActivity.this,
							PageActivity.class);
					intent.putExtra("ID", encounter.getID());
					Contants.friendName = encounter.getName();
					Contants.friendIcon = encounter.getIconUrl();
					startActivity(intent);
				}
			});
			views.add(view);
		}

		encounterPeople.setAdapter(encounterAdapter);
	}

	/**
	 * tag 0 means first load and 1 means advance after loading. Results are built on the worker
	 * thread and handed with the tag to the handler, which appends them to encounters and acts.
	 */
	public void getEncounterMsg(final int tag) {
		// A modal loading dialog stays up for the request. Every worker path, including parse
		// errors, dismisses it.
		dialog = DIYLoadingDialgo.createLoadingDialog(this, R.string.loading);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final String path = Contants.SERVER + "global/active" + "?";
		// Asks for 20 people per page in category 1, numbered by page.
		final String requestData = "no=" + page + "&size=20&userId="+ Contants.userID + "&category=1&token="+ Contants.token;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// Only status 1 yields data. Any other status or a parse error just closes the
					// dialog and sends nothing, so page is not advanced.
					switch (jsonObject.getInt("status")) {
					case 1:
						List<Encounter> list = new ArrayList<Encounter>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = dataArray.getJSONObject(i);
							String id = dataObject.getString("id");
							String name = dataObject.getString("name");
							String icon = dataObject.getString("icon");
							// Every _i followed by digits in the icon URL becomes _i0, so
							// a_i80.jpg turns into a_i0.jpg.
							icon = icon.replaceAll("_i\\d+", "_i0");
							String gender = dataObject.getString("gender");
							String age = dataObject.getString("age");
							String membership = dataObject.getString("membership");
							String country = dataObject.getString("country");
							String city = dataObject.getString("city");
							String active = dataObject.getString("active");
							String about = dataObject.getString("about");
							Encounter encounter = new Encounter(id, name, icon, gender, age, membership, 
																country, city, active, about);
							list.add(encounter);
						}
						dialog.dismiss();
						// what 0 routes to the page-loaded branch. arg1 carries the tag so the
						// handler knows whether to advance.
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = tag;
						msg.obj = list;
						handler.sendMessage(msg);
						break;

					default:
						dialog.dismiss();
						break;
					}
				} catch (Exception e) {
					dialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Sends a like for likeId and reports through the handler: message 1 on status 1, and message
	 * 2 for any other status or exception.
	 */
	public void addInterestPeople(final String likeId) {
		// Skipping is disabled while the like is in flight. The handler enables it again on the
		// next message.
		interestNo.setClickable(false);
		final String path = Contants.SERVER + "encounter/add" + "?";
		final String requestData = "likeId=" + likeId + "&userId="
				+ Contants.userID + "&category=1" + "&token=" + Contants.token;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						handler.sendEmptyMessage(1);
						break;
					default:
						handler.sendEmptyMessage(2);
						break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so messages from the worker threads are handled on the UI
	 * thread. Every message, including 1002 and 2, enables the "no" button; only a loaded page (0)
	 * increments page. For example, after the first load page goes from 1 to 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			interestNo.setClickable(true);
			switch (msg.what) {
			case 1002:
				// Redraws the chat list in the right menu with the users read by updateIM.
				imAdapter.updateUI(userList);
				break;
			case 1:
				Toast.makeText(EncounterActivity.this,
						getResources().getString(R.string.infosuccess), Toast.LENGTH_SHORT)
						.show();
				// After a successful like the queue advances exactly as a skip does, fetching a
				// page when three or fewer remain.
				if (encounters.size() > 3) {
					encounters.remove(0);
					peopleMsg.setText(encounters.get(0).getName() + ", "
							+ encounters.get(0).getAge());
					initoEncounter();
				} else {
					getEncounterMsg(1);
				}
				break;
			case 2:
				Toast.makeText(EncounterActivity.this,
						getResources().getString(R.string.infofailure), Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				// getEncounterMsg put the tag in msg.arg1 and the loaded people in msg.obj.
				int tag = msg.arg1;
				// The page is appended after the people still queued, so the current person stays
				// at index 0.
				encounters.addAll((List<Encounter>) msg.obj);
				page ++;
				switch (tag) {
				case 0:
					if (encounters.size() > 0) {
						peopleMsg.setText(encounters.get(0).getName() + ", "
								+ encounters.get(0).getAge());
					}
					// The pager is built even when the first page is empty.
					initoEncounter();
					break;
				case 1:
					// Tag 1 finishes the advance the caller deferred. The head is dropped only
					// when more than three remain after appending.
					if (encounters.size() > 3) {
						encounters.remove(0);
						peopleMsg.setText(encounters.get(0).getName() + ", "
								+ encounters.get(0).getAge());
						initoEncounter();
					} else if (page > 2) {
						// If there are still 3 or fewer after a fetch, paging restarts from page
						// 1. This overrides the increment made above. After page 1 itself it stops:
						// that is everyone the server has.
						page = 1;
						getEncounterMsg(1);
					}
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Coming back to this activity clears cached bitmaps and closes any open menu with
		// animation.
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads the chat list and message count. It also calls
		// viewUtil.setPosition, which pairs with getPosition in onPause.
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
	}

	@Override
	protected void onPause() {
		// isOpen is set when the menu button opens the menu. Only then is getPosition called, and
		// the flag is cleared after it.
		if (Contants.isOpen) {
			viewUtil.getPosition();
			Contants.isOpen = false;
		}
		super.onPause();
	}

	private void updateIM() {
		UserDao dao = new UserDao(Contants.context);
		// Message 1002 is sent only when users were found, so an empty result leaves the earlier
		// list on screen.
		userList = dao.selectLeastUser();
		if (userList.size() > 0) {
			handler.sendEmptyMessage(1002);
		}
	}

	/**
	 * Builds the left menu from viewUtil and a secondary right menu holding the chat list,
	 * starting in LEFT mode.
	 */
	public void setLeftMenu() {
		View imView = View.inflate(this, R.layout.act_right_im, null);
		mListView = (MyListView) imView.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);

		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		slidingMenu.setMode(SlidingMenu.LEFT);
		findViewById(R.id.encounter_title_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidingMenu.showMenu(true);
						Contants.isOpen = true;
					}
				});
		// The right menu can be reached only while a menu is open: opening switches to LEFT_RIGHT
		// and closing goes back to LEFT.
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

	/**
	 * Asks the user to add a profile photo. OK opens the source picker; cancel only closes the
	 * dialog.
	 */
	private void noteUploadIcon() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.perfacehead);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ShowPickDialog();
					}
				});
		builder.create().show();
	}

	private void ShowPickDialog() {
		// The picker stores the user's choice in Contants.noteDialogSelect, which is read when
		// SELF_PAGE_ICON returns.
		Intent intentDialog = new Intent(EncounterActivity.this, PageMoreDialog.class);
		intentDialog.putExtra("note", SELF_PAGE_ICON);
		startActivityForResult(intentDialog, SELF_PAGE_ICON);
	}

	/**
	 * 调用系统裁剪，将图片裁剪为150x150并保存到iconFilePathString，结果在onActivityResult中处理
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// With return-data false, the crop writes to the output file instead of putting the bitmap
		// in the result.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", Uri.fromFile(new File(iconFilePathString)));
		startActivityForResult(intent, 3);
	}

	private void setPicToView(Intent picdata) {
		// The upload runs only when the crop returned a result. It is given this activity's
		// handler and the cropped file path.
		if (picdata != null) {
			// 上传头像
			UploadHead.uploadIcon(EncounterActivity.this, handler, iconFilePathString);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes chain: SELF_PAGE_ICON opens the gallery (1) or the camera (2), both lead
		// to the crop (3), and the crop leads to the upload.
		switch (requestCode) {
		case 2:
			startPhotoZoom(Uri.fromFile(filename));
			break;
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		case SELF_PAGE_ICON:
			switch (Contants.noteDialogSelect) {
			case 1:
				Intent intentPic = new Intent(Intent.ACTION_PICK, null);
				intentPic.setDataAndType(	MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentPic, 1);
				break;
			case 2:
				Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentCame.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename));
				startActivityForResult(intentCame, 2);
				break;

			default:
				break;
			}
			// The choice is reset, so a later return without a choice takes the default branch.
			Contants.noteDialogSelect = 0;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 翻页时切换到下一个人
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Any page change advances the queue the same way as a skip, whatever position was
			// selected.
			if (encounters.size() > 3) {
				encounters.remove(0);
				peopleMsg.setText(encounters.get(0).getName() + ", "
						+ encounters.get(0).getAge());
				initoEncounter();
			} else {
				getEncounterMsg(1);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without a user ID the activity opens the splash screen and finishes.
		if (Contants.userID != null) {
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			registerReceiver(broadcastReceiver, intentFilter);
		} else {
			Intent intent = new Intent(EncounterActivity.this,
										SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each send-message broadcast reloads the chat list and the message count.
			if (intent.getAction().equals("action.send.msg")) {
				updateIM();
				viewUtil.updateMsgNum();
			}
		}
	}
}

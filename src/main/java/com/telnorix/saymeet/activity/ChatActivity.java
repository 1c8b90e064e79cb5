/*
 * Runs the chat screen for one conversation, with the friend and the signed-in user taken from
 * static Contants fields. onCreate builds the face panel (built-in emoji sets, downloaded sticker
 * packs, page dots) and a function pager, then setMainLayout wires up the message list, the send
 * button and a right-hand sliding menu of recent contacts. getHisdoryMessage reloads messages from
 * MessageDao into mlist, and MyAdapter shows only the newest page*20 of them. onSendMessage posts
 * to the server and appends to mlist; when a send fails it stores a local row whose id equals its
 * time, and that row gets a resend link. Results from the network and from broadcasts are passed
 * to mhandler, which refreshes the list, while a language popup picks either the outgoing
 * translation language or a target for translating one received message.
 */
package com.telnorix.saymeet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.adapter.BigFaceAdapter;
import com.telnorix.saymeet.adapter.BigFaceAdapter1;
import com.telnorix.saymeet.adapter.FunctionAdapter;
import com.telnorix.saymeet.adapter.IMNewsAdapter;
import com.telnorix.saymeet.adapter.MyViewPagerAdapter;
import com.telnorix.saymeet.adapter.SmallFaceAdapter;
import com.telnorix.saymeet.bean.MessageInfo;
import com.telnorix.saymeet.bean.Msg;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.MessageDao;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.net.AsyncHttpClient;
import com.telnorix.saymeet.net.JsonHttpResponseHandler;
import com.telnorix.saymeet.net.RequestParams;
import com.telnorix.saymeet.util.BitmapCache;
import com.telnorix.saymeet.util.ChatEmoji;
import com.telnorix.saymeet.util.FaceConversionUtil;
import com.telnorix.saymeet.util.GifView;
import com.telnorix.saymeet.util.HttpUtil;
import com.telnorix.saymeet.util.RoundImageView;
import com.telnorix.saymeet.util.TimeUtil;
import com.telnorix.saymeet.util.ViewUtil;
import com.telnorix.saymeet.widget.DiySystemDialog;
import com.telnorix.saymeet.widget.MyListView;
import com.telnorix.saymeet.widget.NLPullRefreshView;
import com.telnorix.saymeet.widget.NLPullRefreshView.RefreshListener;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity implements OnClickListener, OnItemClickListener {
        /**
         * what codes handled by mhandler; the handler also reacts to the literal codes 101, 2001
         * and 10000.
         */
        private static final int LOOP_MSG_HANDLER = 300;
	private static final int SEND_MSG_FAIL = 10;
	private static final int REFRESH_MSG_SUCCESS = 20;
	private static final int SEND_MSG_SUCCESS = 741;
	private static final int TRANSLATE_MSG_SUCCESS = 1111;

	public NLPullRefreshView mPullRefresh;
	private TextView  titleMiddle;
	private EditText msgInput;
        /**
         * -10 when the first built-in face set is showing, -20 for the second built-in set,
         * otherwise the index of the downloaded pack button last tapped; the face buttons use it
         * to skip rebuilding a set that is already on screen.
         */
        private int noteClick;//沒選中表情ID
	private ListView chatListview;
	private ImageView faceButton1, faceButton2,faceMall;
	private Activity activity;
	private RelativeLayout faceButtons;
        private TextView  msgCountText;
	public PopupWindow popupWindow;
	public RelativeLayout vp;
	public Map<String, String> map = new HashMap<String, String>();
	/**
	 * Only passed to MyAdapter's constructor, which copies it; all later rows reach the adapter
	 * through mlist.
	 */
	public List<Msg> list;
	/**
	 * The whole conversation held in memory. getHisdoryMessage rebuilds it from the database,
	 * onSendMessage appends to it, and MyAdapter shows only its tail.
	 */
	List<Msg> mlist = new ArrayList<Msg>();
	List<Msg> tslist = new ArrayList<Msg>();
	/**
	 * Number of 20-row pages the list shows; each pull-to-refresh adds one, so older messages come
	 * into view.
	 */
	public int page = 1;
	private MyListView mListView;
	/**
	 * Selects how a tapped grid item is used: 1 inserts a small emoji into the text box, 2 sends a
	 * [DADA_n] code at once, 3 sends a downloaded sticker by its file name.
	 */
	private int tag;

	private ImageView[] buttons;
	private List<View> pageViews;
	private List<ImageView> pointViews;
	private List<List<ChatEmoji>> emojis;
    private List<String> fileList;
	private List<String> fileNames;
	private List<List<String>> filePathPage;
	private List<View> functionViews;
	private LinearLayout imgPoint;
	private LinearLayout faceBtnMap;
	
	/**
	 * Index into faceAdapters of the grid on screen; it is the pager position minus one because
	 * pager position 0 is a blank padding page.
	 */
	private int current = 0;
         
	/**
	 * Stickers per grid page when a downloaded pack is split by initFilePathPage.
	 */
	private int ONE_PAGE_SIZE = 10;

	private ImageView lgimg1, lgimg2, lgimg3, lgimg4;
	private ImageView lgimg5, lgimg6, lgimg7, lgimg8;
	private ImageView lgimg9, lgimg10, lgimg11, lgimg12, lgimg13;
	private TextView language1, language2, language3, language4;
	private TextView language5, language6, language7, language8;
	private TextView language9, language10, language11, language12, language13;
	private MyOnClick click;
	/**
	 * Target language for translating a received message. initPopuwindow resets it to null on
	 * every open, and MyOnClick sets it only in translate mode.
	 */
	public String receiveLanguage;
	private MyBroadcastReceiver broadcastReceiver;
	public Context contexts;
	public Button btnFace, btnFunction;
	public ViewPager viewPager,functionPager;
	/**
	 * Text of the received message picked for translation; MyOnClick also uses its length to price
	 * the request.
	 */
	private String tsContext;
	private String tsmsgId;
	/**
	 * Set to 0 when a send is refused for lack of balance; while it is 0, MyAdapter hides every
	 * resend link.
	 */
	private int tsNote;
	private ViewUtil viewUtil;
	public MessageDao msgDao;
	/**
	 * Value returned by PreviewActivity; onSendMessage sends it as the url parameter of a message
	 * with empty text.
	 */
	private String temporarySendImage = "";// 选取的图片路径
	/**
	 * mIndex extras that tell PreviewActivity whether to use the camera or the album.
	 */
	private String SEND_IMAGE_BY_CAMERA = "-2";
	private String SEND_IMAGE_BY_ALBUM = "-1";
	public MyAdapter mAdapter;
	public MyViewPagerAdapter adapter;
	/**
	 * Cleared at the start of each send, then filled with one contact row per stored message and
	 * written through UserDao.
	 */
	public static List<User> lists = new ArrayList<User>();// 发消息保存数据库;
	public static List<MessageInfo> msgInfoList = new ArrayList<MessageInfo>();
	private RelativeLayout titleInfo;
	private IMNewsAdapter imAdapter;
	public FunctionAdapter functionAdapter;
	public List<User> userList = new ArrayList<User>();
	/**
	 * One adapter per grid page, in pager order; onItemClick casts the entry at current to the
	 * type that matches tag.
	 */
	private List<Object> faceAdapters;

	/**
	 * Every setup step is skipped when no user ID is known. onStart then sends the user to
	 * SplashActivity and finishes this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		if (Contants.userID != null) {
			activity = this;
			viewUtil = new ViewUtil();
			broadcastReceiver = new MyBroadcastReceiver();
			// Loads face set 1 so that emojis is filled before initViewPager reads it.
			FaceConversionUtil.getInstace().getFileText(getApplication(), 1);
			this.emojis = FaceConversionUtil.getInstace().emojiLists;
			this.contexts = this;
			this.tsNote = 1;
			this.noteClick = -10;
			this.receiveLanguage = null;
			this.titleMiddle = (TextView) this
					.findViewById(R.id.tv_im_back_title);// 标题ID
			this.btnFace = (Button) findViewById(R.id.btn_chat_face);
			this.btnFunction = (Button) findViewById(R.id.btn_chat_function);
			this.faceButtons = (RelativeLayout) findViewById(R.id.facebuttons);
			this.faceBtnMap= (LinearLayout) findViewById(R.id.facebtnmap2);
			this.imgPoint = (LinearLayout) findViewById(R.id.imgpoint);
			this.viewPager = (ViewPager) findViewById(R.id.facepager);
			this.functionPager = (ViewPager) findViewById(R.id.functionpager);
			titleInfo = (RelativeLayout) findViewById(R.id.title_info);
			vp = (RelativeLayout) findViewById(R.id.vp);
			initFunction();
			msgInput = (EditText) this.findViewById(R.id.msg_input);
			
			// tag must be 1 before initViewPager, which picks the small-face layout from it.
			// initViewPager fills pageViews, initData gives pageViews to the pager, and initPoint
			// adds one dot per page, so this order has to hold.
			tag = 1;
			initFace();
			initViewPager();
			initData();
			initPoint();
			// Touching the text box closes both panels and resets their icons. Returning false
			// lets the EditText still handle the touch, so the cursor moves and the keyboard
			// opens.
			msgInput.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					vp.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					functionPager.setVisibility(View.GONE);
					btnFace.setBackgroundResource(R.drawable.face);
					btnFunction.setBackgroundResource(R.drawable.function);
					msgInput.requestFocus();
					return false;
				}
			});
			
			// Toggles the function pager inside the shared container vp. Opening it closes the
			// face pager, hides the keyboard and hides the face-only button strip and dots.
			btnFunction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Always-scroll mode keeps the last message in view while the panel makes the
					// list shorter.
					chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					viewPager.setVisibility(View.GONE);
					btnFace.setBackgroundResource(R.drawable.face);
					InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (functionPager.getVisibility() == View.GONE) {
						btnFunction.setBackgroundResource(R.drawable.functionopen);
						View view = getWindow().peekDecorView();
						if (view != null) {
							imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						functionPager.setVisibility(View.VISIBLE);
						vp.setVisibility(View.VISIBLE);
						faceButtons.setVisibility(View.GONE);
						imgPoint.setVisibility(View.GONE);
					} else {
						btnFunction.setBackgroundResource(R.drawable.function);
						functionPager.setVisibility(View.GONE);
						vp.setVisibility(View.GONE);
					}
				}
			});
			// Toggles the emoji pager in the same container. Closing it also toggles the soft
			// keyboard so that typing can go on.
			btnFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					btnFunction.setBackgroundResource(R.drawable.function);
					functionPager.setVisibility(View.GONE);
					InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (viewPager.getVisibility() == View.GONE) {
						btnFace.setBackgroundResource(R.drawable.faceopen);
						View view = getWindow().peekDecorView();
						if (view != null) {
							imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						viewPager.setVisibility(View.VISIBLE);
						vp.setVisibility(View.VISIBLE);
						faceButtons.setVisibility(View.VISIBLE);
						imgPoint.setVisibility(View.VISIBLE);
					} else {
						btnFace.setBackgroundResource(R.drawable.face);
						viewPager.setVisibility(View.GONE);
						vp.setVisibility(View.GONE);
						imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});

			// Adds this screen to the app-wide activity list kept in Contants.
			Contants.activityList.add(this);
			// Creates msgDao, the list adapter and the sliding menu; onStart depends on msgDao
			// when it loads history.
			setMainLayout();
			
								
			}
	}

	/**
	 * True only for a non-empty name with no '/' or '\' that is not "." or "..". For example
	 * "foo_3" passes, while "a/b" and ".." fail. getView checks both parts of a sticker code with
	 * it before building a file path under Contants.filePaht.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Gives the adapter the current mlist and page; the adapter copies the list and trims it to
	 * the newest page*20 rows.
	 */
	private void updatePage() {
		mAdapter.updateUI(this.mlist, this.page);

	}

	/**
	 * Opens the language popup in send mode (0), or closes it if it is already showing.
	 */
	public void tsFunction(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			initPopuwindow(0);
		}
	}

	/**
	 * Stores the friend's ID in sendGiftID before opening the gift screen for that friend.
	 */
	public void gfFunction(View v) {
		Intent intent = new Intent(contexts, GiftActivity.class);
		intent.putExtra("ID", Contants.friendId);
		Contants.sendGiftID = Contants.friendId;
		contexts.startActivity(intent);
	}

	/**
	 * Request code 10 comes back to onActivityResult, which sends the chosen picture. photoList is
	 * cleared so that PreviewActivity starts from an empty selection.
	 */
	public void sendImageByAlbum(View v) {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("mIndex", SEND_IMAGE_BY_ALBUM);
		Contants.photoList = null;
		startActivityForResult(intent, 10);
	}

	public void sendImageByCamera(View v) {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("mIndex", SEND_IMAGE_BY_CAMERA);
		Contants.photoList = null;
		startActivityForResult(intent, 10);
	}

	/**
	 * Builds a new language popup on every call. note 0 chooses the outgoing translation language
	 * and pre-marks the current sendLanguage; note 1 translates one received message and starts
	 * with nothing chosen. The mode is kept in Contants.noteReTs, and MyOnClick reads it there.
	 */
	public void initPopuwindow(int note) {
		// Cleared so that a send-mode selection can never start a translation in MyOnClick.
		receiveLanguage = null;
		View view = LayoutInflater.from(ChatActivity.this).inflate(
				R.layout.pup_item, null);
		popupWindow = new PopupWindow(ChatActivity.this
				.findViewById(R.id.mainlayout), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		int[] location = new int[2];
		titleInfo.getLocationOnScreen(location);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
		this.lgimg1 = (ImageView) view.findViewById(R.id.selectimg1);
		this.lgimg2 = (ImageView) view.findViewById(R.id.selectimg2);
		this.lgimg3 = (ImageView) view.findViewById(R.id.selectimg3);
		this.lgimg4 = (ImageView) view.findViewById(R.id.selectimg4);
		this.lgimg5 = (ImageView) view.findViewById(R.id.selectimg5);
		this.lgimg6 = (ImageView) view.findViewById(R.id.selectimg6);
		this.lgimg7 = (ImageView) view.findViewById(R.id.selectimg7);
		this.lgimg8 = (ImageView) view.findViewById(R.id.selectimg8);
		this.lgimg9 = (ImageView) view.findViewById(R.id.selectimg9);
		this.lgimg10 = (ImageView) view.findViewById(R.id.selectimg10);
		this.lgimg11 = (ImageView) view.findViewById(R.id.selectimg11);
		this.lgimg12 = (ImageView) view.findViewById(R.id.selectimg12);
		this.lgimg13 = (ImageView) view.findViewById(R.id.selectimg13);

		this.language1 = (TextView) view.findViewById(R.id.language1);
		this.language2 = (TextView) view.findViewById(R.id.language2);
		this.language3 = (TextView) view.findViewById(R.id.language3);
		this.language4 = (TextView) view.findViewById(R.id.language4);
		this.language5 = (TextView) view.findViewById(R.id.language5);
		this.language6 = (TextView) view.findViewById(R.id.language6);
		this.language7 = (TextView) view.findViewById(R.id.language7);
		this.language8 = (TextView) view.findViewById(R.id.language8);
		this.language9 = (TextView) view.findViewById(R.id.language9);
		this.language10 = (TextView) view.findViewById(R.id.language10);
		this.language11 = (TextView) view.findViewById(R.id.language11);
		this.language12 = (TextView) view.findViewById(R.id.language12);
		this.language13 = (TextView) view.findViewById(R.id.language13);

		this.click = new MyOnClick();
		this.language1.setOnClickListener(this.click);
		this.language2.setOnClickListener(this.click);
		this.language3.setOnClickListener(this.click);
		this.language4.setOnClickListener(this.click);
		this.language5.setOnClickListener(this.click);
		this.language6.setOnClickListener(this.click);
		this.language7.setOnClickListener(this.click);
		this.language8.setOnClickListener(this.click);
		this.language9.setOnClickListener(this.click);
		this.language10.setOnClickListener(this.click);
		this.language11.setOnClickListener(this.click);
		this.language12.setOnClickListener(this.click);
		this.language13.setOnClickListener(this.click);
		// Mode 1 clears noteLanguage so that no earlier choice shows as marked; mode 0 shows the
		// language currently used for sending.
		Contants.noteReTs = note;
		if (Contants.noteReTs == 1) {
			Contants.noteLanguage = null;
		} else {
			Contants.noteLanguage = Contants.sendLanguage;
		}
		// With no language chosen, only the first row ("none") is coloured. Otherwise that row's
		// check image is hidden and the row whose code matches exactly gets the mark. "zh" and
		// "zh-TW" are separate rows, and an unknown code marks no row.
		if (Contants.noteLanguage == null) {
			language1.setTextColor(activity.getResources().getColor(
					R.color.trans));
		} else {
			lgimg1.setVisibility(View.INVISIBLE);
			if (Contants.noteLanguage.equals("zh")) {
				lgimg2.setVisibility(View.VISIBLE);
				language2.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("zh-TW")) {
				lgimg3.setVisibility(View.VISIBLE);
				language3.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("en")) {
				lgimg4.setVisibility(View.VISIBLE);
				language4.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("ja")) {
				lgimg5.setVisibility(View.VISIBLE);
				language5.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("ko")) {
				lgimg6.setVisibility(View.VISIBLE);
				language6.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("de")) {
				lgimg7.setVisibility(View.VISIBLE);
				language7.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("es")) {
				lgimg8.setVisibility(View.VISIBLE);
				language8.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("fr")) {
				lgimg9.setVisibility(View.VISIBLE);
				language9.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("it")) {
				lgimg10.setVisibility(View.VISIBLE);
				language10.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("nl")) {
				lgimg11.setVisibility(View.VISIBLE);
				language11.setTextColor(activity.getResources().getColor(
						R.color.trans));
			}
			if (Contants.noteLanguage.equals("pt")) {
				lgimg12.setVisibility(View.VISIBLE);
				language12.setTextColor(activity.getResources().getColor(
						R.color.trans));

			}
			if (Contants.noteLanguage.equals("ru")) {
				lgimg13.setVisibility(View.VISIBLE);
				language13.setTextColor(activity.getResources().getColor(
						R.color.trans));

			}
		}

	}

	/**
	 * Asks the server to translate the message in tsContext/tsmsgId into receiveLanguage. The
	 * request body is built here and posted on a background thread. Status 1 writes the
	 * translation onto the stored message, refreshes the gold balance and posts
	 * TRANSLATE_MSG_SUCCESS so the handler reloads history. Any other status, and any exception,
	 * shows a toast on the UI thread.
	 */
	public void transMsg() {
		// mark is shared with onSendMessage. When none exists, the current time in milliseconds
		// becomes the first value; later the server's replies to sends replace it.
		if (Contants.mark == null || "".equals(Contants.mark)) {
			Contants.mark = String.valueOf(Calendar.getInstance().getTimeInMillis());
		}
		final String path = Contants.SERVER_MSG + "translate" + "?";
		String content = tsContext;
		try {
			// The text is URL-encoded because it goes into a form-encoded body. If encoding
			// throws, the raw text is sent.
			content = URLEncoder.encode(tsContext, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// historyId is sent empty: "&historyId=" is followed at once by "&tl=".
		final String requestData = "category=1" + "&userId=" + Contants.userID
				+ "&friendId=" + Contants.friendId + "&content=" + content
				+ "&mark=" + Contants.mark + "&historyId=" + "&tl="
				+ receiveLanguage + "&msgId=" + tsmsgId;
		new Thread() {
			public void run() {
				// A blocking POST, which is why this runs off the main thread.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String transMsgId = dataObject.getString("msgId");
						String transString = dataObject.getString("trans");
						// The translation is stored only in the database; the history reload
						// started by the handler message is what shows it.
						msgDao.updateTrans(transMsgId, transString);
						Contants.userGold = Float.parseFloat(jsonObject.getJSONObject(
						"user").getString("balance"));
						mhandler.sendEmptyMessage(TRANSLATE_MSG_SUCCESS);
						break;
					default:
						// toasts can only be shown from the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ChatActivity.this.activity,
										getResources().getString(R.string.translatefailer),
										Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ChatActivity.this.activity,
									ChatActivity.this.getResources().getString(R.string.translatefailer),
									Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Dialog about translation, shown once by MyOnClick when Contants.tsTimes is 1; both buttons
	 * only close it.
	 */
	public void sDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.translationmsg);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Shown when the balance is too low. Cancel clears sendLanguage, so the next send goes
	 * untranslated and passes the balance check. OK closes the language popup and opens
	 * TypeActivity with TYPE 1.
	 */
	private void showPayGold() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Contants.sendLanguage = null;
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						popupWindow.dismiss();
						Intent intent = new Intent(ChatActivity.this.activity, TypeActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	/**
	 * While the face or function panel is open, Back closes it and resets both icons instead of
	 * leaving the screen.
	 */
	public void onBackPressed() {
		if(vp.getVisibility()!= View.VISIBLE){
			super.onBackPressed();
		}else{
			viewPager.setVisibility(View.GONE);
			functionPager.setVisibility(View.GONE);
			vp.setVisibility(View.GONE);
			btnFace.setBackgroundResource(R.drawable.face);
			btnFunction.setBackgroundResource(R.drawable.function);
		}
		
     }

	/**
	 * The function pager has a single page inflated from R.layout.function.
	 */
	private void initFunction() {
		LayoutInflater inflater = getLayoutInflater();
		functionViews = new ArrayList<View>();
		functionViews.add(inflater.inflate(R.layout.function, null));
		functionAdapter = new FunctionAdapter(this, functionViews);
		functionPager.setAdapter(functionAdapter);
	}
	
	/**
	 * Builds one icon button per downloaded sticker pack, reading the file named "icon" in each of
	 * the first noteFaceCount entries of Contants.dirFiles. Sizes are in dp and converted to
	 * pixels; at density 2.0 a button is 120 by 80 px with 14 px padding. Decoded icons go into
	 * Contants.faceButtons even when null, so list indices match button indices.
	 */
	@SuppressLint("NewApi")
	public void createButton(){
		this.buttons = new ImageView[Contants.noteFaceCount];
		int with=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		int height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int pSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		Contants.faceButtons = new ArrayList<Bitmap>();
		for (int i = 0; i < Contants.noteFaceCount; i++) {
			final File file = Contants.dirFiles.get(i);
			final String faceButtonPath=file.getAbsolutePath() + File.separator + "icon";
			final Bitmap faceButton0 = BitmapFactory.decodeFile(faceButtonPath);
			Contants.faceButtons.add(faceButton0);
			this.buttons[i] = new ImageView(activity);
			if(faceButton0!=null){
				buttons[i].setImageBitmap(faceButton0);
			}
			buttons[i].setId(i);
			buttons[i].setScaleType(ScaleType.FIT_CENTER);
			buttons[i].setPadding(pSize, pSize, pSize, pSize);
			buttons[i].setLayoutParams(new LinearLayout.LayoutParams(with, height));
			// Restores the white highlight on the pack chosen earlier, so rebuilding the buttons
			// after a purchase keeps the selection.
			if(noteClick==i){
				buttons[i].setBackgroundColor(Color.parseColor("#ffffff"));
			}
			faceBtnMap.addView(buttons[i]);
			final int note=i;
			buttons[i].setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					// Clears the highlight on both built-in set buttons and on every pack whose
					// icon loaded, then highlights this pack and switches to sticker mode (tag 3).
					faceButton1.setBackgroundColor(Color.parseColor("#00000000"));
					faceButton2.setBackgroundColor(Color.parseColor("#00000000"));
					for(int i = 0; i < Contants.noteFaceCount; i++){
						if(Contants.faceButtons.get(i)!=null){
							buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
						}
					}
					buttons[note].setBackgroundColor(Color.parseColor("#ffffff")); 
					tag=3;
					// Pages are rebuilt only when a different pack is tapped or no pack pages
					// exist yet. The old dots are removed first because initPoint only adds dots.
					if(noteClick!=note||filePathPage==null){
						imgPoint.removeAllViews();
						initFilePathPage(file);
						noteClick=note;
						initViewPager1();
						initData();
						initPoint();
					}
				}
			});
		}
	}
	
	/**
	 * Handles the two built-in face-set buttons and the sticker mall button. Any button other than
	 * the mall first clears all highlights; pack buttons are cleared only under the same count
	 * check that createButton used to build them.
	 */
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		if(v.getId()!=R.id.facemall){
			if(Contants.noteFaceCount==Contants.dirFiles.size()){
				for(int i = 0; i < Contants.noteFaceCount; i++){
					buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			faceButton1.setBackgroundColor(Color.parseColor("#00000000"));
			faceButton2.setBackgroundColor(Color.parseColor("#00000000"));
		}
		switch (v.getId()) {
		// Request code 0 returns to onActivityResult, which rebuilds the pack buttons when a
		// purchase flag is set.
		case R.id.facemall:
			Intent intent = new Intent(contexts, FaceMallActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.facebutton1:
			// Tapping set 1 while it is already showing does nothing; noteClick is -10 only in
			// that state.
			if (noteClick == -10 && emojis != null) {
				return;
			}
			imgPoint.removeAllViews();
			faceButton1.setBackgroundColor(Color.parseColor("#ffffff"));
			tag = 1;
			// Reloads set 1's face lists and rebuilds its pages, adapter and dots in the same
			// order as onCreate.
			FaceConversionUtil.getInstace().getFileText(getApplication(), tag);
			emojis = FaceConversionUtil.getInstace().emojiLists;
			initViewPager();
			initData();
			initPoint();
			noteClick = -10;
			break;
		case R.id.facebutton2:
			if (noteClick == -20&& emojis!=null) {
				return;
			}
			imgPoint.removeAllViews();
			faceButton2.setBackgroundColor(Color.parseColor("#ffffff"));
			// Set 2 uses the large-face grid layout, and its taps are sent as [DADA_n] codes.
			tag = 2;
			FaceConversionUtil.getInstace().getFileText(getApplication(), tag);
			emojis = FaceConversionUtil.getInstace().emojiLists;
			initViewPager();
			initData();
			initPoint();
			noteClick = -20;
			// After set 2's pages are built, set 1 is loaded back into the shared
			// FaceConversionUtil.
			FaceConversionUtil.getInstace().getFileText(getApplication(), 1);
			break;
		default:
			break;
		}
	}

  /**
   * Lists a pack folder's files, leaving out the "icon" entry, and splits the paths into pages of
   * ONE_PAGE_SIZE. Ten files or fewer make one page that holds fileList itself. Otherwise the page
   * count is size/10 by integer division, plus 0.1, rounded up: 23 files give 2, then 2.1, then 3
   * pages, with endCount 3, so the pages hold 10, 10 and 3 paths. When the count is an exact
   * multiple of ten, endCount is 0 and the last page built is empty.
   */
  public void initFilePathPage(File file){
			fileList = new ArrayList<String>();
			fileNames = new ArrayList<String>();
			filePathPage = new ArrayList<List<String>>();
			File[] files = file.listFiles();
		    for (File f : files) {
			   if (!f.getName().equals("icon")) {
			     fileList.add(f.getAbsolutePath());
				 fileNames.add(f.getName());
		       }
	        }
		   if (fileList.size() <= ONE_PAGE_SIZE) {
			  filePathPage.add(this.fileList);
		   } else {
			int pageCount = (int) Math.ceil(fileList.size() / ONE_PAGE_SIZE + 0.1);
			 int endCount = fileList.size() % ONE_PAGE_SIZE;
			  for (int i = 0; i < pageCount; i++) {
				List<String> filePath = new ArrayList<String>();
				  for (int j = (i * ONE_PAGE_SIZE), k = 0; j < (i + 1) * ONE_PAGE_SIZE; j++, k++) {
				    // Only the final page stops early, after endCount items; every other page
				    // takes all ten indices.
				    if (i < pageCount - 1 || k < endCount) {
					    filePath.add(fileList.get(j));
					}
				  }
				filePathPage.add(filePath);
			 }
		  }
	}
	
	/**
	 * Wires the two built-in set buttons and the mall button, with set 1 highlighted at start.
	 * Called on the UI thread, runOnUiThread runs createButton at once, and only when the pack
	 * count matches the folder list.
	 */
	public void initFace() {
		this.faceButton1 = (ImageView) this.findViewById(R.id.facebutton1);
		this.faceButton2 = (ImageView) this.findViewById(R.id.facebutton2);
		this.faceMall = (ImageView) this.findViewById(R.id.facemall);
		this.faceButton1.setBackgroundColor(Color.parseColor("#ffffff"));
		this.faceButton1.setOnClickListener(this);
		this.faceButton2.setOnClickListener(this);
		this.faceMall.setOnClickListener(this);
		runOnUiThread(new Runnable(){
			public void run(){
				if(Contants.noteFaceCount>0&&Contants.dirFiles.size()==Contants.noteFaceCount){
					createButton();
				}
			}
		});
		
	}

	/**
	 * Builds the face pages: a blank view, one GridView per emoji list, then another blank view.
	 * The blank ends let onPageSelected bounce the user back. Grid i uses faceAdapters entry i and
	 * sits at pager position i+1.
	 */
	@SuppressLint("NewApi")
	private void initViewPager() {
		pageViews = new ArrayList<View>();
		View nullView1 = new View(this);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<Object>();

		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			// Set 1 uses small faces in 7 columns; any other built-in set uses large faces in 5
			// columns.
			if(tag==1){
				SmallFaceAdapter adapter = new SmallFaceAdapter(this, emojis.get(i));
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setNumColumns(7);
				view.setVerticalSpacing(20);
			}else{
				BigFaceAdapter1 adapter = new BigFaceAdapter1(this, emojis.get(i));
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setNumColumns(5);
				view.setVerticalSpacing(10);
			}
			view.setOnItemClickListener(this);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View nullView2 = new View(this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}
                @SuppressLint("NewApi")
	private void initViewPager1() {
		pageViews = new ArrayList<View>();
		View nullView1 = new View(this);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
	       faceAdapters = new ArrayList<Object>();
		for (int i = 0; i < filePathPage.size(); i++) {
			GridView view = new GridView(this);
			BigFaceAdapter adapter = new BigFaceAdapter(this, filePathPage.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(5);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(10);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			pageViews.add(view);
		}
		View nullView2 = new View(this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * Gives the pager a new adapter, opens it on the first real page and resets current. Selecting
	 * a blank end page jumps back to its neighbour: with 3 grids the pages are 0 to 4, so
	 * selecting 4 moves to 3 and marks dot 3.
	 */
	private void initData() {
		viewPager.setAdapter(new FunctionAdapter(this, pageViews));
		viewPager.setCurrentItem(1);
		current = 0;
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position - 1;
				drawPoint(position);
				// pointViews has one dot per page, because initPoint runs right after this method
				// and before any page change, so its last index is the trailing blank page.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						viewPager.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource( R.drawable.d2);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Adds one 8x8 dot with 10-unit side margins per page. The dots for the two blank pages are
	 * hidden, and dot 1 (the first real page) starts selected.
	 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			imgPoint.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * Starts at 1 because dot 0 belongs to the hidden leading blank page. The dot at index gets
	 * the selected image and all others are reset.
	 */
	public void drawPoint(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(tag==1){
			ChatEmoji emoji = (ChatEmoji) ((SmallFaceAdapter)faceAdapters.get(current)).getItem(position);
			// The delete icon removes text before the cursor. The substring runs from just before
			// the cursor to the end of the text, so it equals "]" only when the cursor sits right
			// after a final ']'. Then everything from the last '[' up to the cursor is removed:
			// "hi[smile]" with the cursor at 9 becomes "hi".
			if (emoji.getId() == R.drawable.face_del_icon) {
				int selection = msgInput.getSelectionStart();
				String text = msgInput.getText().toString();
				if (selection > 0) {
					String text2 = text.substring(selection - 1);
					if ("]".equals(text2)) {
						int start = text.lastIndexOf("[");
						msgInput.getText().delete(start, selection);
						return;
					}
					msgInput.getText().delete(selection - 1, selection);
				}
			}
			// A non-empty face character is appended to the input as an image span.
			if (!TextUtils.isEmpty(emoji.getCharacter())) {
				SpannableString spannableString = FaceConversionUtil.getInstace().addFace(activity, emoji.getId(), emoji.getCharacter());
				msgInput.append(spannableString);
			}
	    }else if(tag==2){
				// The face number is page times ten plus the grid position, so item 3 on the
				// second grid (current 1) sends "[DADA_13]".
				String context = "[DADA_"+(current*10+position)+"]";		
				onSendMessage(context, 1);
		}else{		
		 	// Reduces the sticker path to its file name without extension. For a user ID of u42,
		 	// ".../u42/packA/foo_3.gif" yields "foo_3", which is sent as "[foo_3]". getView later
		 	// splits that name on '_' to find the pack folder.
		 	String isImage = filePathPage.get(current).get(position);
			String context=isImage.split("/" + Contants.userID + "/")[1]
					.split("/")[1].split("[.]")[0];
		onSendMessage("["+context+"]",1);
	   }
	}

	/**
	 * A new intent for this screen clears the bitmap cache and slides the contacts menu away so
	 * the chat shows.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}

	/**
	 * Creates msgDao and the list adapter and wires the title, list, send button, back button and
	 * the right sliding menu of recent contacts.
	 */
	public void setMainLayout() {
		this.msgCountText = (TextView) findViewById(R.id.tv_im_news_nums);
		this.msgDao = new MessageDao(Contants.context);
		if (Contants.friendName != null) {
			this.titleMiddle.setText(Contants.friendName);
		}
		this.titleMiddle.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, PageActivity.class);
				intent.putExtra("ID", Contants.friendId);
				startActivity(intent);
	        }
         });
		this.chatListview = (ListView) this.findViewById(R.id.chat_list_view);
		this.list = new ArrayList<Msg>();
		// The adapter starts empty; onStart fills it through getHisdoryMessage.
		this.mAdapter = new MyAdapter(this, list, page);
		this.chatListview.setAdapter(mAdapter);
		this.mPullRefresh = (NLPullRefreshView) this.findViewById(R.id.refresh_foot);
			// A pull-to-refresh only posts REFRESH_MSG_SUCCESS; the handler then raises page so 20
			// older messages appear.
			mPullRefresh.setRefreshListener(new RefreshListener() {
			public void onRefresh(NLPullRefreshView view) {
				mhandler.sendEmptyMessage(REFRESH_MSG_SUCCESS);
			}
		});
		// Touching the list closes both panels and the keyboard. Returning false keeps normal
		// scrolling.
		this.chatListview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewPager.setVisibility(View.GONE);
				functionPager.setVisibility(View.GONE);
				vp.setVisibility(View.GONE);
				btnFace.setBackgroundResource(R.drawable.face);
				btnFunction.setBackgroundResource(R.drawable.function);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
				return false;
			}
		});

		// Sends the trimmed text as type 0. Empty text is ignored, and more than 200 characters
		// shows a toast without sending.
		this.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tsNote = 1;
				chatListview.setStackFromBottom(true);
				String msg = msgInput.getText().toString().trim();
				if (!TextUtils.isEmpty(msg)) {
					if (msg.length() > 200) {
						Toast.makeText(ChatActivity.this.activity,Contants.context.getResources().getString(R.string.newserror2),Toast.LENGTH_SHORT).show();	
					}else{
					// The send goes ahead with no translation language, for a promoter, at
					// userLevel 2, or when gold exceeds one hundredth per character: 150
					// characters need a balance above 1.5. The input is cleared only on this path.
					if((Contants.sendLanguage == null)||(Contants.userGold > msg.length() * 0.01)|| (Contants.userRole == Contants.PROMOTER) || (Contants.userLevel == 2)) {
						msgInput.setText("");
						onSendMessage(msg, 0);
					} else {
						// Marking tsNote 0 makes the adapter hide resend links while the pay
						// dialog is up.
						tsNote = 0;
						showPayGold();
					}
				  }
				}
			}
		});
		this.findViewById(R.id.bt_im_back_mean).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
		      onBackPressed();
			}
		});
	
		// Contacts view inflated from its own layout for the right-hand menu; the adapter is given
		// the current userList.
		this.mListView = (MyListView) View.inflate(this, R.layout.act_right_im,
				null).findViewById(R.id.lv_im_contacts);//加载联系人
		this.imAdapter = new IMNewsAdapter(this.userList, this.mListView,this.activity);
		LinearLayout ignoreLayout = (LinearLayout) this.findViewById(R.id.button_sends);
		// Touches on the send bar are excluded from the menu's swipe detection.
		slidingMenu.addIgnoredView(ignoreLayout);
		slidingMenu.setMenu(viewUtil.getRightView(this.activity,this.imAdapter));
		slidingMenu.setMode(SlidingMenu.RIGHT);
		// Opening the menu hides the keyboard and reloads the recent contacts.
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				InputMethodManager imm = (InputMethodManager) ChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
				updateIM();
			}
		});
		this.findViewById(R.id.bt_im_news).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						slidingMenu.showMenu(true);
					}
		   });
	}

	/**
	 * noteChat is 1 while this screen is active and is set back to 0 in onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Contants.noteChat = 1;
		updateIM();
	}

	/**
	 * Updates the message count for the current friend, then reloads the recent contacts. An empty
	 * result leaves the adapter's previous rows in place.
	 */
	private void updateIM() {
		UserDao dao = new UserDao(Contants.context);
		dao.updateMsgCount(Contants.friendId);
		this.userList = dao.selectLeastUser();
		if(this.userList.size()>0){
		this.imAdapter.updateUI(this.userList);
		}
	}

	/**
	 * The receiver is registered here and unregistered in onStop, so broadcasts are handled only
	 * while the screen is started. History is reloaded on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this,SplashActivity.class);
			startActivity(intent);
			finish();
		} else {
			// An open panel takes focus again when the screen returns.
			if(vp.getVisibility() == View.VISIBLE){
				vp.setFocusable(true);
				vp.setFocusableInTouchMode(true);
				vp.requestFocus();
				vp.requestFocusFromTouch();
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			intentFilter.addAction("action.change.chat");
			this.registerReceiver(this.broadcastReceiver, intentFilter);
			this.getHisdoryMessage();
		}
	}

	/**
	 * Updates the current friend's message count when the screen loses focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		UserDao dao = new UserDao(Contants.context);
		dao.updateMsgCount(Contants.friendId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			this.unregisterReceiver(broadcastReceiver);
		}
		Contants.noteChat = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For each message flagged new ("1") whose sender is not the current friend, clears the flag
	 * in the database and adds one to the global unread count.
	 */
	public void getHisdoryMessageOther() {
		List<MessageInfo> newMsgList = this.msgDao.selectMessageNew("1");
		for (MessageInfo m : newMsgList) {
			if (!Contants.friendId.equals(m.getSendId())) {
				m.setIsNew("0");
				this.msgDao.update(m);
				Contants.msgSum += 1;
		}
		}
	}

	/**
	 * Marks this friend's new messages as read and lowers the unread count for each, never below
	 * 0. It then rebuilds mlist from the database, updates the badge and refreshes the list.
	 */
	public void getHisdoryMessage() {
		List<MessageInfo> msgList = this.msgDao.selectMessage(Contants.friendId);
		for (MessageInfo m : msgList) {
			if ("1".equals(m.getIsNew())) {
				m.setIsNew("0");
				this.msgDao.update(m);
				if (Contants.msgSum > 0) {
					Contants.msgSum -= 1;
				}
			}
		}
		if (mlist.size() > 0) {
			mlist.clear();
		}
		for (int i = 0; i < msgList.size(); i++) {
			String id = msgList.get(i).getSendId();
			// A message sent by the signed-in user gets form 0 (right side), and any other gets 1.
			// Failed sends keep an id equal to their time, and that equality is what getView
			// checks.
			mlist.add(new Msg(msgList.get(i).getMsgId(),msgList.get(i).getTime(),id.equals(Contants.userID) ? 0 : 1, msgList.get(i).getContent(), msgList.get(i).getTrans(), msgList.get(i).getIsImage(), msgList.get(i).getUrl()));
		}
		if (msgCountText != null) {
			if (Contants.msgSum > 0) {
				msgCountText.setText(String.valueOf(Contants.msgSum));
				msgCountText.setVisibility(View.VISIBLE);
			} else {
				msgCountText.setVisibility(View.GONE);
			}
		}
		mAdapter.updateUI(mlist, page);
	}

	public void changeChat() {
		if (Contants.friendName != null) {
			this.titleMiddle.setText(Contants.friendName);
		}
		this.getHisdoryMessage();
		UserDao dao = new UserDao(Contants.context);
		dao.updateMsgCount(Contants.friendId);
		slidingMenu.showContent();
	}

	/**
	 * Posts one message. type 0 is text and 1 is a face or sticker code; empty text with type 0
	 * means a picture sent through the url parameter. On status 1 each message returned is stored,
	 * added to mlist and recorded as a contact row. Any other status, a JSON error or a network
	 * failure stores a local failed row instead and posts SEND_MSG_FAIL.
	 */
	protected void onSendMessage(final String content, final int type) {
		final UserDao dao = new UserDao(Contants.context);
		// The static lists are shared with other code and cleared for every send, so after a send
		// they hold only this send's rows.
		lists.clear();
		msgInfoList.clear();
		String address = Contants.SERVER_MSG + "send";
		RequestParams params = new RequestParams();
		// tl is sent only when an outgoing translation language is set.
		if (Contants.sendLanguage != null) {
			params.put("tl", Contants.sendLanguage);
		}
		if (Contants.mark == null || "".equals(Contants.mark)) {
			Contants.mark = String.valueOf(Calendar.getInstance().getTimeInMillis());
		}
		params.put("category", "1");
		params.put("userId", Contants.userID);
		params.put("friendId", Contants.friendId);
		params.put("content", content);
		params.put("mark", Contants.mark);
		params.put("historyId", "");
		params.put("type", type + "");// 是否是表情
		// a picture has no text; a failed one keeps its name so that it can be sent again
		final String sendUrl = type==0&&content.length()==0 ? temporarySendImage : "";
		if(type==0&&content.length()==0){
			params.put("url", temporarySendImage);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 1:
						// The server's mark replaces the local one and is sent with the next
						// request.
						Contants.mark = response.getString("mark");
						JSONArray msgs = response.getJSONArray("msg");
						for (int i = 0; i < msgs.length(); i++) {
							JSONObject msg = msgs.getJSONObject(i);
							String msgId = msg.getString("id");
							// The friend ID is overwritten with each returned receiveId.
							Contants.friendId = msg.getString("receiveId");
							String sendId = msg.getString("sendId");
							String content = msg.getString("content");
							String trans = msg.getString("trans");
							String insertTime = msg.getString("insertTime");
							String sendImage = msg.getString("url");
							String type=msg.getString("type");
							msgDao.addMessage(new MessageInfo(msgId,Contants.friendId,sendId,content,String.valueOf(trans),"0",insertTime,type,sendImage));
							lists.add(new User(""+ Contants.friendId,""+ Contants.friendName,null,""+ Contants.friendIcon,"1", "" + content,""+ insertTime,0));
							mlist.add(new Msg(insertTime,0,content,trans,type,sendImage));
						}
						// A friend already in contantsids gets their row updated; a new friend is
						// added to that list and inserted.
						if(Contants.contantsids.contains(Contants.friendId)){
							 dao.updateLeastUser(lists,0);
						}else{
							 Contants.contantsids.add(Contants.friendId);
							dao.addUser(lists);
						}
						// Each entry of "life" updates one user's online flag to "1" or "0".
						JSONArray fState = response.getJSONArray("life");
						for (int i = 0; i < fState.length(); i++) {
							JSONObject obj = fState.getJSONObject(i);
							String id = obj.getString("id");
							String active = "0";
							if (obj.getBoolean("active")) {
								active = "1";
							}
							dao.updateOnline(id, active);
						}
						JSONObject userObject = response.getJSONObject("user");
						// The balance changes only when the reply's user object carries it.
						if(userObject.has("balance")){
						  Contants.userGold = Float.parseFloat(userObject.getString("balance"));
						}
						Message msg = new Message();
						msg.what = SEND_MSG_SUCCESS;
						mhandler.sendMessage(msg);
						break;
					default:
						Message message = new Message();
						message.obj = content;
						message.what = SEND_MSG_FAIL;
						// one clock read: a row whose id equals its time is a failed one, offered again
						String now = System.currentTimeMillis()+"";
						msgDao.addMessage(new MessageInfo(now,Contants.friendId,Contants.userID,content,"","0",now,type+"",sendUrl));
						mlist.add(new Msg(now,now,0,content,"",type+"",sendUrl));
						// The contact row reads the clock a second time, so its time can be a
						// little later than the message's.
						lists.add(new User(""+ Contants.friendId,""+ Contants.friendName,null,""+ Contants.friendIcon,"1", "" + content,""+ System.currentTimeMillis(),0));
						if(Contants.contantsids.contains(Contants.friendId)){
						 dao.updateLeastUser(lists,0);
						}else{
							Contants.contantsids.add(Contants.friendId);
							dao.addUser(lists);
						}
						mhandler.sendMessage(message);
						break;
					}
				} catch (JSONException e) {
					// A JSON error on a successful reply is handled like a rejected send: a failed
					// row is stored and a resend link appears.
					Message message = new Message();
					message.obj = content;
					message.what = SEND_MSG_FAIL;
					String now = System.currentTimeMillis()+"";
					msgDao.addMessage(new MessageInfo(now,Contants.friendId,Contants.userID,content,"","0",now,type+"",sendUrl));
					mlist.add(new Msg(now,now,0,content,"",type+"",sendUrl));
					lists.add(new User(""+ Contants.friendId,""+ Contants.friendName,null,""+ Contants.friendIcon,"1", "" + content,""+ System.currentTimeMillis(),0));
					if(Contants.contantsids.contains(Contants.friendId)){
						 dao.updateLeastUser(lists,0);
					}else{
						Contants.contantsids.add(Contants.friendId);
						dao.addUser(lists);
					}
					mhandler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// A network failure takes the same failed-row path, keeping the text, type and
				// picture for a resend.
				super.onFailure(e, errorResponse);
				Message message = new Message();
				message.obj = content;
				message.what = SEND_MSG_FAIL;
				String now = System.currentTimeMillis()+"";
				msgDao.addMessage(new MessageInfo(now,Contants.friendId,Contants.userID,content,"","0",now,type+"",sendUrl));
				mlist.add(new Msg(now,now,0,content,"",type+"",sendUrl));
				lists.add(new User(""+ Contants.friendId,""+ Contants.friendName,null,""+ Contants.friendIcon,"1", "" + content,""+ System.currentTimeMillis(),0));
				if(Contants.contantsids.contains(Contants.friendId)){
					 dao.updateLeastUser(lists,0);
				}else{
					Contants.contantsids.add(Contants.friendId);
					dao.addUser(lists);
				}
				mhandler.sendMessage(message);
			}
		});
	}



	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views.
	 * "action.send.msg" posts LOOP_MSG_HANDLER, and "action.change.chat" switches the open
	 * conversation in place.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("action.send.msg")) {
				mhandler.sendEmptyMessage(LOOP_MSG_HANDLER);
			}
			if (action.equals("action.change.chat")) {
				if (Contants.friendName != null) {
					titleMiddle.setText(Contants.friendName);
				}

				getHisdoryMessage();
				UserDao dao = new UserDao(Contants.context);
				dao.updateMsgCount(Contants.friendId);
				slidingMenu.showContent();
			}
		}

	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread and may update views
	 * for background work. Codes 101 and 2001 only refresh the list.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOOP_MSG_HANDLER:
				// A message from the open conversation reloads history; one from anyone else only
				// refreshes the unread badge.
				if (Contants.loopMsgSendId.equals(Contants.friendId)) {
					getHisdoryMessage();
				} else {
					if (msgCountText != null) {
						if (Contants.msgSum > 0) {
							msgCountText.setText(String.valueOf(Contants.msgSum));
							msgCountText.setVisibility(View.VISIBLE);
						} else {
							msgCountText.setVisibility(View.GONE);
						}
					}
				}
				// The contacts menu is refreshed only while it is showing.
				if(slidingMenu.isMenuShowing()){
				 updateIM();
				}
				break;
			case 101:
				updatePage();
				break;
			case 2001:
				updatePage();
				break;
			case 10000:
				Toast.makeText(ChatActivity.this.activity, "点击了重发handler",
						Toast.LENGTH_SHORT).show();
				break;
			// After a send the list scrolls to the bottom. After a translation or an older-page
			// load, scrolling is disabled so the row being read stays put.
			case SEND_MSG_SUCCESS:
				chatListview.setTranscriptMode(ChatActivity.this.chatListview.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				updatePage();
				break;
			case TRANSLATE_MSG_SUCCESS:
				chatListview.setTranscriptMode(ChatActivity.this.chatListview.TRANSCRIPT_MODE_DISABLED);
				getHisdoryMessage();
				break;
			case SEND_MSG_FAIL:
				// Recreates msgDao if it is missing, since failed rows depend on it.
				if (msgDao == null) {
					msgDao = new MessageDao(ChatActivity.this.activity);
				}
				Toast.makeText( ChatActivity.this.activity,
						Contants.context.getResources().getString(R.string.sendfailer),
						Toast.LENGTH_SHORT).show();
				chatListview.setTranscriptMode(ChatActivity.this.chatListview.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				updatePage();
				break;
			case REFRESH_MSG_SUCCESS:
				mPullRefresh.finishRefresh();
				chatListview.setTranscriptMode(ChatActivity.this.chatListview.TRANSCRIPT_MODE_DISABLED);
			 	// Each refresh shows 20 more messages.
			 	page++;
				updatePage();
				break;
			}
		}
	};

	/**
	 * Shows the newest page*20 rows of a copy of the list given to it. With 45 messages, page 1
	 * shows rows 25 to 44, page 2 shows rows 5 to 44, and page 3 shows all 45.
	 */
	public class MyAdapter extends BaseAdapter {
		private int size;
		private Context context;
		private List<Msg> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<Msg> list, int page) {
			this.inflater = LayoutInflater.from(context);
			List<Msg> newList = new ArrayList<Msg>(list);
			if (list.size() > page * 20) {
				this.list = newList.subList(newList.size() - page * 20,
						newList.size());
			} else {
				this.list = newList;
			}
			this.size = this.list.size();
			this.context = context;
		}

		public void updateUI(List<Msg> list, int page) {
			List<Msg> newList = new ArrayList<Msg>(list);
			if (list.size() > page * 20) {
				this.list = newList.subList(newList.size() - page * 20,newList.size());
			} else {
				this.list = newList;
			}
			this.size = this.list.size();
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return this.size;
		}

		/**
		 * Returns the position itself rather than a Msg; nothing in this file reads it.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills one row of the shared chat_item_right layout and shows either the right side (own
		 * message, form 0) or the left side. The row's time text is parsed as a long, so every Msg
		 * time here must be numeric milliseconds.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {	
			final ViewHolder holder;
			final int from = list.get(position).getForm();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_item_right, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Created for each row on the UI thread; it receives the path of a sticker downloaded
			// for this row and shows it.
			Handler handler = new Handler(){
				public void handleMessage(Message msg){
					switch(msg.what){
					case 1:
						String filePaht=(String) msg.obj;
						holder.receiveImage.setMoviePaht(filePaht);
						break;
					}
				}
			};
			final String strTime = list.get(position).getTime();
			final String strId = list.get(position).getMsgID();
			final String msgContext = list.get(position).getContext();
			final String isImageString = list.get(position).getIsImage();
			final String url=list.get(position).getUrl();
			Long t = Long.parseLong(list.get(position).getTime());
			String time = TimeUtil.getChatTime(t);
			holder.tv_time.setText(time);
			holder.tv_time.setVisibility(View.VISIBLE);
			final String receiveTrans = list.get(position).getTrans();
			if (from == 0) {
				holder.chatItemLeft.setVisibility(View.INVISIBLE);
				holder.chatItemRight.setVisibility(View.VISIBLE);
				// Without an own avatar URL, the user's gender picks the default picture.
				if (Contants.userIcon == null || "".equals(Contants.userIcon)) {
					if (Contants.userGender == Contants.MAN) {
						holder.selfIcon.setImageResource(R.drawable.pageman);
					} else {
						holder.selfIcon.setImageResource(R.drawable.pagewomen);
					}
				} else {
					Contants.imageLoader
							.defaultImage(R.drawable.pageman)
							.loadImage(Contants.userIcon != null&& !Contants.userIcon.trim().equals("")
									? Contants.userIcon : "http://123", holder.selfIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);
				}
				holder.selfIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PageActivity.class);
						intent.putExtra("ID", Contants.userID);
						startActivity(intent);
					}
				});
				// A non-empty translation is shown under the user's own message.
				if (!"".equals(receiveTrans)) {
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, receiveTrans);
					holder.rightTransContext.setText(spannableString);
					holder.rightTransContext.setVisibility(View.VISIBLE);
				} else {
					holder.rightTransContext.setVisibility(View.GONE);
				}
				// isImage "1" means the content is a bracketed code: "[DADA_13]" loses its
				// brackets and shows the drawable named "dada13", while "[foo_3]" loads
				// Contants.filePaht + "foo/foo_3". Any other non-empty value shows text and, when
				// url is set, a picture that opens in ViewImageActivity.
				if(isImageString!=null&&!"".equals(isImageString)){
					if("1".equals(isImageString.trim())){
						holder.imSend.setVisibility(View.GONE);
						String cutMsg=msgContext.substring(1, msgContext.length()-1);
						String[] splitMsg=cutMsg.split("_");
					  if("DADA".equals(splitMsg[0])){
						  holder.sendImage.setVisibility(View.INVISIBLE);
						  holder.sendImageSmall.setVisibility(View.VISIBLE);
						  String bigFaceName="dada"+splitMsg[1].trim();
						  // getIdentifier returns 0 when no drawable has that name.
						  int resId = context.getResources().getIdentifier(bigFaceName, "drawable", context.getPackageName());
						  holder.sendImageSmall.setMovieResource(resId);
					  }else{
						  holder.sendImage.setVisibility(View.VISIBLE);
						  holder.sendImageSmall.setVisibility(View.INVISIBLE);
						if (isPlainName(cutMsg) && isPlainName(splitMsg[0])) {
							String filePaht = Contants.filePaht+splitMsg[0]+"/"+cutMsg;
							holder.sendImage.setMoviePaht(filePaht);
						}
					   }
					}else{
						holder.sendImage.setVisibility(View.INVISIBLE);
						holder.sendImageSmall.setVisibility(View.INVISIBLE);
						holder.imSend.setVisibility(View.VISIBLE);
						if(msgContext!=null&&!"".equals(msgContext)){
							   holder.imTextSend.setVisibility(View.VISIBLE);
								SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, msgContext);
								holder.rightMsg.setText(spannableString);
						}else{
							holder.imTextSend.setVisibility(View.GONE);
						}
						if(url!=null&&!"".equals(url)){
							holder.imImageSend.setVisibility(View.VISIBLE);
							Contants.imageLoader.defaultImage(R.drawable.error)
							.loadImage(url != null&& !url.trim().equals("") ? url : "http://123",holder.imImageSend, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
							holder.imImageSend.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(activity, ViewImageActivity.class);
									List<String> images= new ArrayList<String>();
									images.add(url);
		            	                intent.putStringArrayListExtra("images", (ArrayList<String>) images);
		            					intent.putExtra("page", 0);
		            					intent.putExtra("note", 1);
		            					startActivity(intent);
				                }
		                });
						}else{
							holder.imImageSend.setVisibility(View.GONE);
						}
					}
				}
				// A resend link appears only on failed rows (time equal to id) and only while
				// tsNote is not 0. It resends the text with its stored type, or, for empty text,
				// sends the stored url again as a picture.
				if(strTime.equals(strId)&&tsNote!=0){
		        	 holder.tv_again.setVisibility(View.VISIBLE);
			           String filemsg = list.get(position).getContext().toString().trim();
			          holder.tv_again.setOnClickListener(new OnClickListener() {
				      @Override
				      public void onClick(View v) {
					    if (filemsg != null && filemsg.length() > 0 ) {
						   onSendMessage(filemsg, Integer.parseInt(isImageString));
					        } else if (url != null && url.length() > 0) {
						   temporarySendImage = url;
						   onSendMessage("", 0);
					        }
				       }
			        });
		         }else{
		        	holder.tv_again.setVisibility(View.INVISIBLE);
		        }
			} else {
				// Received rows never have a resend link.
				holder.tv_again.setVisibility(View.INVISIBLE);
				holder.chatItemLeft.setVisibility(View.VISIBLE);
				holder.chatItemRight.setVisibility(View.GONE);
				if(isImageString!=null&&!"".equals(isImageString)){
					if("1".equals(isImageString)){
						holder.imReceive.setVisibility(View.INVISIBLE);
						String cutMsg=msgContext.substring(1, msgContext.length()-1);
						String[] splitMsg=cutMsg.split("_");
						if("DADA".equals(splitMsg[0])){
							holder.receiveImage.setVisibility(View.INVISIBLE);
							holder.receiveImageSmall.setVisibility(View.VISIBLE);
							String bigFaceName="dada"+splitMsg[1].trim();
							int resId = context.getResources().getIdentifier(bigFaceName, "drawable", context.getPackageName());
							holder.receiveImageSmall.setMovieResource(resId);
						}else{
							holder.receiveImage.setVisibility(View.VISIBLE);
							holder.receiveImageSmall.setVisibility(View.INVISIBLE);
							// A received sticker is looked up first as a local pack file, then as
							// a downloaded copy under fileReceivePath (name/name_capacity).
							// Failing both, it is fetched on a new thread and the path is sent to
							// the row's handler. The part after '_' must parse as an int.
							if (isPlainName(cutMsg) && isPlainName(splitMsg[0])) {
							String filePaht = Contants.filePaht+splitMsg[0]+"/"+cutMsg;
							final String imgName=cutMsg.split("_")[0];
							final int capacity=Integer.parseInt(cutMsg.split("_")[1]);
							final File file=new File(filePaht);
							final File file2=new File(Contants.fileReceivePath+imgName+"/"+imgName+"_"+capacity);
							if(!file.exists()){
								if(!file2.exists()){
									new Thread(){
										public void run(){
											HttpUtil.visitHttpImageByGet(imgName,capacity, 2);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = (Contants.fileReceivePath+imgName+"/"+imgName+"_"+capacity);
											handler.sendMessage(msg);
								   		}
							    	}.start();
				                }else{
				                	filePaht= Contants.fileReceivePath+imgName+"/"+imgName+"_"+capacity;
				                	holder.receiveImage.setMoviePaht(filePaht);
				                 }
							}else{
								holder.receiveImage.setMoviePaht(filePaht);
							}
							}
						}
					}else{
						holder.receiveImage.setVisibility(View.INVISIBLE);
						holder.receiveImageSmall.setVisibility(View.INVISIBLE);
						holder.imReceive.setVisibility(View.VISIBLE);
						if(msgContext!=null&&!"".equals(msgContext)){
							holder.imTextReceive.setVisibility(View.VISIBLE);
							SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, msgContext);
							holder.leftMsg.setText(spannableString);
					    }else{
						    holder.imTextReceive.setVisibility(View.GONE);
					   }
						if(url!=null&&!"".equals(url)){
							holder.imImageReceive.setVisibility(View.VISIBLE);
							Contants.imageLoader.defaultImage(R.drawable.error)
							.loadImage(url != null&& !url.trim().equals("") ? url : "http://123",holder.imImageReceive, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
							holder.imImageReceive.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(activity, ViewImageActivity.class);
									List<String> images= new ArrayList<String>();
									images.add(url);
		            	                intent.putStringArrayListExtra("images", (ArrayList<String>) images);
		            					intent.putExtra("page", 0);
		            					intent.putExtra("note", 1);
		            					startActivity(intent);
				                }
		                });
						}else{
							holder.imImageReceive.setVisibility(View.GONE);
						}
					}
				}
				// A translated message shows its translation and turns off the bubble tap.
				// Otherwise a tap stores this row's text and id and opens the popup in translate
				// mode.
				if (!"".equals(receiveTrans)) {
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, receiveTrans);
					holder.imReTrans.setVisibility(View.GONE);
					holder.imTextReceive.setClickable(false);
					holder.leftTransContext.setText(spannableString);
					holder.leftTransContext.setVisibility(View.VISIBLE);
				} else {
					holder.imReTrans.setVisibility(View.VISIBLE);
					holder.leftTransContext.setVisibility(View.GONE);
					holder.imTextReceive.setClickable(true);
					holder.imTextReceive.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							  if ((popupWindow != null)&& (popupWindow.isShowing())) {
								   popupWindow.dismiss();
							   } else {
								   tsContext = list.get(position).getContext().toString().trim();
								   tsmsgId = list.get(position).getMsgID().toString().trim();
								   initPopuwindow(1);
							   }
				        }
				    });
				}
				// Without a friend avatar URL, the default picture shows the opposite gender to
				// the user's.
				if (Contants.friendIcon == null || "".equals(Contants.friendIcon)) {
					if (Contants.userGender == Contants.MAN) {
						holder.recevFriendIcon.setImageResource(R.drawable.pagewomen);
					} else {
						holder.recevFriendIcon.setImageResource(R.drawable.pageman);
					}
				} else {
					Contants.imageLoader
							.defaultImage(R.drawable.pageman)
							.loadImage(Contants.friendIcon != null&& !Contants.friendIcon.trim().equals("")
									? Contants.friendIcon : "http://123",holder.recevFriendIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);
				}
				holder.recevFriendIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PageActivity.class);
						intent.putExtra("ID",Contants.friendId);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
                         
		/**
		 * Holds the row's views, found once when the row is inflated and reused through the view's
		 * tag.
		 */
		public class ViewHolder {
			public RelativeLayout chatItemRight, chatItemLeft;
			public TextView tv_time;
			public TextView rightMsg;
			public TextView leftMsg;
			public GifView sendImage,sendImageSmall,receiveImage,receiveImageSmall;
			public RoundImageView recevFriendIcon, selfIcon;
			public TextView tv_again;
			public ProgressBar bar;
			public LinearLayout imReTrans;
			public TextView rightTransContext, leftTransContext;
			public RelativeLayout imReceive, imSend,imTextSend,imTextReceive;
			public ImageView imImageSend,imImageReceive;

			public ViewHolder(View view) {
				chatItemRight = (RelativeLayout) view
						.findViewById(R.id.chat_item_right);
				chatItemLeft = (RelativeLayout) view
						.findViewById(R.id.chat_item_left);
				tv_time = (TextView) view.findViewById(R.id.datetime);
				rightMsg = (TextView) view.findViewById(R.id.right_context);
				leftMsg = (TextView) view.findViewById(R.id.left_context);
				sendImage = (GifView) view.findViewById(R.id.send_imge);
				sendImageSmall = (GifView) view.findViewById(R.id.send_imge_small);
				receiveImage = (GifView) view.findViewById(R.id.receive_imge);
				receiveImageSmall = (GifView) view.findViewById(R.id.receive_imge_small);
				recevFriendIcon = (RoundImageView) view.findViewById(R.id.icon);
				selfIcon = (RoundImageView) view.findViewById(R.id.self_icon);
				tv_again = (TextView) view.findViewById(R.id.tv_send_again);
				imReTrans = (LinearLayout) view.findViewById(R.id.imretrans);
				rightTransContext = (TextView) view
						.findViewById(R.id.right_transcontext);
				leftTransContext = (TextView) view
						.findViewById(R.id.left_transcontext);
				imReceive = (RelativeLayout) view.findViewById(R.id.im_context_receive);
				imSend = (RelativeLayout) view.findViewById(R.id.im_context_send);
				imTextSend=(RelativeLayout) view.findViewById(R.id.im_text_send);
				imImageSend=(ImageView) view.findViewById(R.id.im_image_send);
				imTextReceive=(RelativeLayout) view.findViewById(R.id.im_text_receive);
				imImageReceive=(ImageView) view.findViewById(R.id.im_image_receive);
			}
		}
	}

	/**
	 * Handles a tap on a language row. On the first use after tsTimes is set it shows the
	 * translation dialog once. All check marks are cleared, the chosen one is marked, and its code
	 * goes into noteLanguage (null for the first row).
	 */
	class MyOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			if (Contants.tsTimes == 1) {
				sDialog();
				Contants.tsTimes = 0;
			}
			lgimg1.setVisibility(View.INVISIBLE);
			lgimg2.setVisibility(View.INVISIBLE);
			lgimg3.setVisibility(View.INVISIBLE);
			lgimg4.setVisibility(View.INVISIBLE);
			lgimg5.setVisibility(View.INVISIBLE);
			lgimg6.setVisibility(View.INVISIBLE);
			lgimg7.setVisibility(View.INVISIBLE);
			lgimg8.setVisibility(View.INVISIBLE);
			lgimg9.setVisibility(View.INVISIBLE);
			lgimg10.setVisibility(View.INVISIBLE);
			lgimg11.setVisibility(View.INVISIBLE);
			lgimg12.setVisibility(View.INVISIBLE);
			lgimg13.setVisibility(View.INVISIBLE);
			switch (v.getId()) {
			case R.id.language1:
				lgimg1.setVisibility(View.VISIBLE);
				language1.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = null;
				Contants.imgView = null;
				break;
			case R.id.language2:
				lgimg2.setVisibility(View.VISIBLE);
				language2.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "zh";
				Contants.imgView = lgimg2;
				break;
			case R.id.language3:
				lgimg3.setVisibility(View.VISIBLE);
				language3.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "zh-TW";
				Contants.imgView = lgimg3;
				break;
			case R.id.language4:
				lgimg4.setVisibility(View.VISIBLE);
				language4.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "en";
				Contants.imgView = lgimg4;
				break;
			case R.id.language5:
				lgimg5.setVisibility(View.VISIBLE);
				language5.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ja";
				Contants.imgView = lgimg5;
				break;
			case R.id.language6:
				lgimg6.setVisibility(View.VISIBLE);
				language6.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ko";
				Contants.imgView = lgimg6;
				break;
			case R.id.language7:
				lgimg7.setVisibility(View.VISIBLE);
				language7.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "de";
				Contants.imgView = lgimg7;
				break;
			case R.id.language8:
				lgimg8.setVisibility(View.VISIBLE);
				language8.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "es";
				Contants.imgView = lgimg8;
				break;
			case R.id.language9:
				lgimg9.setVisibility(View.VISIBLE);
				language9.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "fr";
				Contants.imgView = lgimg9;
				break;
			case R.id.language10:
				lgimg10.setVisibility(View.VISIBLE);
				language10.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "it";
				Contants.imgView = lgimg10;
				break;
			case R.id.language11:
				lgimg11.setVisibility(View.VISIBLE);
				language11.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "nl";
				Contants.imgView = lgimg11;
				break;
			case R.id.language12:
				lgimg12.setVisibility(View.VISIBLE);
				language12.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "pt";
				Contants.imgView = lgimg12;
				break;
			case R.id.language13:
				lgimg13.setVisibility(View.VISIBLE);
				language13.setTextColor(ChatActivity.this.activity
						.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ru";
				Contants.imgView = lgimg13;
				break;
			}
			// Send mode stores the choice as the outgoing language; translate mode stores it as
			// the target for this one message.
			if (Contants.noteReTs == 0) {
				Contants.sendLanguage = Contants.noteLanguage;
			} else {
				receiveLanguage = Contants.noteLanguage;
			}
			popupWindow.dismiss();
			// receiveLanguage is non-null only after a translate-mode pick, because initPopuwindow
			// cleared it. The request is made for a promoter, at CROWN level, or when gold exceeds
			// one hundredth per character of tsContext; otherwise the pay dialog opens.
			if (receiveLanguage != null) {
				if ((Contants.userGold > tsContext.length() * 0.01)|| (Contants.userRole == Contants.PROMOTER) || (Contants.userLevel == Contants.CROWN)) {
					transMsg();
				} else {
					showPayGold();
				}
			}

		}
	}

	/**
	 * Code 0 returns from the sticker mall: when a purchase flag is set, it clears the flag and
	 * rebuilds the pack buttons. Code 10 returns from the picture chooser: a non-empty path is
	 * sent as a message with empty text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (Contants.noteFaceBuy == 1) {
				Contants.noteFaceBuy = 0;
				faceBtnMap.removeAllViews();
				if(Contants.noteFaceCount>0&&Contants.dirFiles.size()==Contants.noteFaceCount){
					createButton();
				}
			}
			break;
		case 10:
			if (null != data) {
				temporarySendImage = data.getExtras().getString("temporarySendImage");
				if(!"".equals(temporarySendImage)){
			  		onSendMessage("",0);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

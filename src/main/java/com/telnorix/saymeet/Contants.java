/*
 * Keeps process-wide app state in public static fields: server addresses, the logged-in user's id,
 * token and profile, the current chat partner, counters, and the list of open activities, which
 * the activities read and write directly. The Application subclass sets context and imageLoader in
 * onCreate. The preference helpers read and write string pairs in the private "userCookie" store
 * through that context, so they need context to be set first, either here or by
 * BaseActivity.onCreate. The server URLs are built once, when the class loads.
 */
package com.telnorix.saymeet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.telnorix.saymeet.bean.MessageInfo;
import com.telnorix.saymeet.bean.Photo;
import com.telnorix.saymeet.bean.RealGift;
import com.telnorix.saymeet.bean.User;
import com.manyou.common.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常量
 * 
 */
public class Contants extends Application {
	public static Handler mhandler;
	public static String sysLanguage;
	// setting: -Dsaymeet.server=http://127.0.0.1:PORT/ points every host below at one server
	private static final String BASE = System.getProperty("saymeet.server");
	/**
	 * When the saymeet.server property is unset, BASE is null and each host falls back to its own
	 * fixed default; when it is set, every address below shares the one base.
	 */
	public static String SERVER_LOGIN = BASE != null ? BASE : "https://www.chatsite.example/";
	/**
	 * This is string concatenation done once at class load, so changing SERVER_LOGIN at run time
	 * does not change SEARCH_GOLD, SERVER or SERVER_PAYPAL.
	 */
	public static String SEARCH_GOLD = SERVER_LOGIN + "client/pay/android4Check";
	public static String SERVER = SERVER_LOGIN + "client/";
	public static String SERVER_MSG = BASE != null ? BASE + "chat/server/" : "https://chat.chatsite.example/server/";
	public static String SERVER_PHTOT = BASE != null ? BASE + "upload/server/" : "https://upload.chatsite.example/server/";
	public static String SERVER_PAYPAL = SERVER_LOGIN + "AndroidPaypal.jsp";
	public static String SERVER_FACEMALL_IMG = BASE != null ? BASE + "img/" : "https://img.chatsite.example/";

	public static float noteThumb = 0.0f;
	public static int noteFaceSize = 0;
	public static Context context;
	/**
	 * These code groups overlap: WOMAN, PROMOTER and CROWN are all 2, so a value only means
	 * something next to the group it came from.
	 */
	public static int MAN = 1;
	public static int WOMAN = 2;
	public static int PROMOTER = 2;
	public static int SILENT = 3;
	public static int MEMBER = 0;
	public static int DIAMOND = 1;
	public static int CROWN = 2;
	public static int isClick = 0;
	public static int noteChat = 0;
	public static String versionOld = "";
	public static String versionNew = "";
	public static String url = "";
	public static int upgradeV = 0;
	public static String apkName = "saymeet.apk";
	public static String apkUrl = "";
	public static int upgrade = 0;
	public static int noteDialogSelect = 0;
	public static int giftNum = 0;
	public static int visitorNum = 0;
	public static int matchNum = 0;
	public static int passiveNum = 0;

	public static boolean isOpen = false;
	public static boolean isFinish = false;
	public static long contantLength;
	/**
	 * AccountActivity and AlertPwdActivity add themselves here, and logout or a password change
	 * finishes every entry in one loop.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static Map<String, String> mapRegist = new HashMap<>();
	public static int iconTag = 0;
	public static int ifUpdateInfo = 0;

	// 图片
	public static ImageLoader imageLoader;
	public static String FACE_PATH = "perdata/facepkg/possess/";
	public static String SEND_IMAGE_PATH = "perdata/images/head.jpg";
	public static String FACE_RECEIVE_PATH = "perdata/facepkg/receive/";
	public static int noteFaceCount = 0;
	public static int noteFaceBuy = 0;
	public static int notePosition = 0;

	public static String filePaht;
	public static String fileReceivePath;
	public static List<File> dirFiles;
	public static List<Bitmap> faceButtons;
	public static List<Photo> listPhoto;
	public static String mark = "";
	public static String loopMsgSendId = "";
	public static int msgSum = 0;
	public static List<MessageInfo> msgInfoList;
	public static int friendLevel = 0;

	public static String friendId;
	public static String friendName;
	public static String friendIcon;
	public static int friendGender;
	/**
	 * Null means no logged-in user, and each screen's onStart then redirects to SplashActivity.
	 * AccountActivity sets it to "" on logout, which is not null.
	 */
	public static String userID;
	public static String userName;
	public static String userIcon;
	public static int userGender;
	public static int friendList = 0;
	public static List<User> userlist = new ArrayList<>();

	/**
	 * Sent as the token field in the album creation body.
	 */
	public static String token;
	public static String money;
	public static List<Photo> photoList;

	public static String sendLanguage = null;;
	public static String noteLanguage = null;
	public static int noteReTs = 1;
	public static int tsTimes = 1;
	public static List<String> contantsids = new ArrayList<>();
	public static String INFO = null;
	public static String sendGiftID;
	public static RealGift realGift;
	public static int userLevel = 0;
	public static float userGold = 0.0f;
	public static ImageView imgView = null;

	public static int SING;
	public static final long TIME = 5000;
	public static int userRole;
	public static Bitmap otherBitmap;

	/**
	 * Calls through the static context, so it throws NullPointerException if context has not been
	 * set yet.
	 */
	public static SharedPreferences getPreferences() {

		return context.getSharedPreferences("userCookie",
				Context.MODE_PRIVATE);
	}

	public static void setPreferencesKV(String k, String v) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(k, v);
		// commit writes to storage synchronously, and its boolean result is ignored.
		editor.commit();
	}

	public static void setPreferencesKV(Map<String, String> kv) {
		SharedPreferences.Editor editor = getPreferences().edit();
		// All pairs go into one editor and are written by a single commit.
		for (String key : kv.keySet()) {
			editor.putString(key, kv.get(key));
		}
		editor.commit();
	}

	public static String getPerferencesKV(String key, String defValue) {
		SharedPreferences preferences = getPreferences();
		// Returns defValue when the key is absent.
		return preferences.getString(key, defValue);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets the static context before the image loader is built, so preference calls made after
		// startup have a context.
		this.context = this;
		imageLoader = ImageLoader.getImageLoaderInstance(this);
	}
}

/*
 * Helpers that check whether the app's package owns the top task and show or clear a single
 * notification. They also map the user id to a per-user table name through SysDao, and read the
 * context, id and name from Contants, falling back to stored preferences.
 */
package com.telnorix.saymeet.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.bean.IDTable;
import com.telnorix.saymeet.db.SysDao;

import java.util.List;

public class Util
{
	/**
	 * 判断本程序是否在前台显示
	 * */
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Context context)
	{
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task, and returns true when its top activity belongs to
		// the package "com.telnorix.saymeet".
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0)
		{
			if ("com.telnorix.saymeet".equals(tasksInfo.get(0).topActivity
					.getPackageName()))
				return true;
		}
		return false;
	}

	/**
	 * 显示通知，用户点击之后就开启MainActivity
	 * */
	public static void showNotification(Context context, Activity srcActivity,
			Class<MainActivity> clazz, String text)
	{
		CharSequence from = context.getResources().getString(R.string.news);
		CharSequence message = text;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logo, from,
				System.currentTimeMillis());
		// With the ongoing and no-clear flags, the user cannot dismiss the notification.
		// clearNotification removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		Intent notificationIntent = new Intent(srcActivity, clazz);
		PendingIntent contentItent = PendingIntent.getActivity(srcActivity, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(srcActivity, from, message,
				contentItent);
		// Uses id 0, so each call replaces the previous notification. clearNotification cancels
		// that same id.
		nm.notify(0, notification);
	}
	
	public static void clearNotification(Context context)
	{
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	/*
	 * 返回当前用户的表名，没有则由uid生成并保存
	 */
	public static String getTableName(Context context)
	{
		String uid = Contants.userID;
		// Falls back to the stored preference, which is "" when it is missing.
		if (uid == null)
			uid = Contants.getPerferencesKV("userId", "");
		SysDao dao = new SysDao(context);
		List<String> listUid = dao.selectTable();
		String tab_name = "";
		// A new uid gets a name made by swapping each digit for a letter, and the mapping is
		// saved. Other characters stay as they are. For example, "1045" becomes "BAJE". A known
		// uid returns the name that was saved before.
		if (!listUid.contains(uid))
		{
			char[] chars = uid.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				switch (chars[i])
				{
				case '0':
					chars[i] = 'A';
					break;
				case '1':
					chars[i] = 'B';
					break;
				case '2':
					chars[i] = 'C';
					break;
				case '3':
					chars[i] = 'D';
					break;
				case '4':
					chars[i] = 'J';
					break;
				case '5':
					chars[i] = 'E';
					break;
				case '6':
					chars[i] = 'F';
					break;
				case '7':
					chars[i] = 'G';
					break;
				case '8':
					chars[i] = 'H';
					break;
				case '9':
					chars[i] = 'I';
					break;
				}
			}
			tab_name = new String(chars);
			dao.updateTable(new IDTable(uid, tab_name, tab_name));
		} else
		{
			tab_name = dao.selectTable(uid).getTab_name();
		}
		return tab_name;
	}

	/**
	 * Stores the application context on first use, so later calls to StringUtil.getString can read
	 * resources without an activity.
	 */
	public static Context getContext(Activity activity)
	{
		if (Contants.context == null)
		{
			Contants.context = activity.getApplicationContext();
		}
		return Contants.context;
	}

	public static String getUserID(Activity activity)
	{
		// Uses the in-memory id when it is set. Otherwise it reads the "userId" preference,
		// defaulting to "".
		String userId = "";
		if (Contants.userID != null)
			userId = Contants.userID;
		else
			userId = Contants.getPerferencesKV("userId", "");
		return userId;
	}

	public static String getUserName(Activity activity)
	{
		String userName = "";
		if (Contants.userName != null)
			userName = Contants.userName;
		else
			userName = Contants.getPerferencesKV("userName", "");
		return userName;
	}
}

package com.telnorix.saymeet.util;

import android.content.res.Resources;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display text for times given in ms since the epoch.
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long YEAR = 365 * DAY;

	/**
	 * "HH:mm" for today, "MM-dd HH:mm" for this year, otherwise "yyyy-MM-dd HH:mm".
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * How long ago: just now, N minutes ago, "HH:mm" within a day, N days ago, N years ago.
	 */
	public static String getEncounterTime(long time) {
		Resources res = Contants.context.getResources();
		long ago = System.currentTimeMillis() - time;
		if (ago < MINUTE) {
			return res.getString(R.string.just);
		} else if (ago < HOUR) {
			return ago / MINUTE + res.getString(R.string.minutesago);
		} else if (ago < DAY) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
		} else if (ago < YEAR) {
			return ago / DAY + res.getString(R.string.dayago);
		}
		return ago / YEAR + res.getString(R.string.yearago);
	}
}

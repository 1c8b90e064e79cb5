package com.telnorix.saymeet.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.BaseActivity;

import java.util.Calendar;

@SuppressLint("NewApi")
public class TimeFragment extends DialogFragment{
	/**
	 * Static and not in arguments: the latest newInstance call applies to every instance.
	 */
	private static String title;
	private DatePicker date;
	private static Context context;
	private Long maxDate;
	private Long minDate;
	public static TimeFragment newInstance(String titles,Context context){
		TimeFragment time = new TimeFragment();
		title = titles;
		TimeFragment.context = context;
		return time;
		
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.dateselect, null);
		Calendar c = Calendar.getInstance();
		int yeay = c.get(Calendar.YEAR);
		// Allowed range: today's month and day, 100 to 18 years back. On 29 February, a non-leap
		// target year rolls to 1 March.
		c.set(Calendar.YEAR, yeay-18);
		maxDate = c.getTimeInMillis();
		c.set(Calendar.YEAR, yeay-100);
		minDate = c.getTimeInMillis();
		date = (DatePicker) view.findViewById(R.id.dp_birthday);
		date.setMinDate(minDate);
		date.setMaxDate(maxDate);
		return new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setPositiveButton(R.string.alert_dialog_ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// The host activity must be a BaseActivity, or these casts throw.
                	BaseActivity mactivity = (BaseActivity) getActivity();
                	mactivity.doPositiveClick(date);
                }
            }
        )
        .setNegativeButton(R.string.alert_dialog_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	BaseActivity mactivity = (BaseActivity) getActivity();
                	mactivity.doNegativeClick();
                }
            }
        )
        .setView(view)
        .create();
	}

}

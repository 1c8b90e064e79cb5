/*
 * A dialog fragment that asks for a birth date and shows the title passed to newInstance. The
 * DatePicker is limited to dates from 100 to 18 years before now. OK passes the picker to
 * doPositiveClick and Cancel calls doNegativeClick. The hosting activity must be a BaseActivity or
 * the cast throws.
 */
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
	private DatePicker date;
	private Long maxDate;
	private Long minDate;
	/**
	 * The title goes in the arguments, so a dialog restored after the process was killed keeps it.
	 */
	public static TimeFragment newInstance(String titles,Context context){
		TimeFragment time = new TimeFragment();
		Bundle args = new Bundle();
		args.putString("title", titles);
		time.setArguments(args);
		return time;
		
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dateselect, null);
		// Only the year changes, so month, day and time stay those of now. In year Y the upper
		// bound is this moment in Y-18 and the lower bound this moment in Y-100. Under Calendar's
		// default lenient mode, 29 February moved into a non-leap year rolls to 1 March.
		Calendar c = Calendar.getInstance();
		int yeay = c.get(Calendar.YEAR);
		c.set(Calendar.YEAR, yeay-18);
		maxDate = c.getTimeInMillis();
		c.set(Calendar.YEAR, yeay-100);
		minDate = c.getTimeInMillis();
		date = (DatePicker) view.findViewById(R.id.dp_birthday);
		date.setMinDate(minDate);
		date.setMaxDate(maxDate);
		return new AlertDialog.Builder(getActivity())
        .setTitle(getArguments().getString("title"))
        .setPositiveButton(R.string.alert_dialog_ok,
            new DialogInterface.OnClickListener() {
                // The picker itself is passed, so the activity reads the chosen year, month and
                // day from it.
                public void onClick(DialogInterface dialog, int whichButton) {
                	((BaseActivity) getActivity()).doPositiveClick(date);
                }
            }
        )
        .setNegativeButton(R.string.alert_dialog_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	((BaseActivity) getActivity()).doNegativeClick();
                }
            }
        )
        .setView(view)
        .create();
	}

}

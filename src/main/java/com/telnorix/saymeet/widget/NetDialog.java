/*
 * Builds a ProgressDialog with the given message that a touch outside won't dismiss; the caller
 * must show it.
 */
package com.telnorix.saymeet.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class NetDialog {

	public static ProgressDialog getNetDialog(Context context, String msg) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg);
		pd.setCanceledOnTouchOutside(false);

		return pd;
	}

}

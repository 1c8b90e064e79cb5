package com.telnorix.saymeet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorix.saymeet.R;

/**
 * The loading dialog: a turning image above a message.
 */
public class DIYLoadingDialgo {

	/**
	 * A loading dialog showing the string msgResId. A touch outside does not close it; the back
	 * key does.
	 */
	public static Dialog createLoadingDialog(Context context, int msgResId) {
		View view = LayoutInflater.from(context).inflate(R.layout.diy_loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		tipTextView.setText(msgResId);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		return dialog;
	}
}

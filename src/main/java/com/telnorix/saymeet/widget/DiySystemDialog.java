package com.telnorix.saymeet.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnorix.saymeet.R;

/**
 * The app's message dialog: title, message, a cancel and an OK button.
 */
public class DiySystemDialog extends Dialog {

	public DiySystemDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builds a DiySystemDialog from string resources. A button click calls its listener with
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE; the listener dismisses the dialog. A button without text
	 * is hidden.
	 */
	public static class Builder {
		private final Context context;
		private int title;
		private int message;
		private int positiveText;
		private int negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private boolean isCancle = true;
		private boolean onKeyCancle = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * false: neither a touch outside nor the back key closes the dialog.
		 */
		public Builder setIsCancle(boolean isCancle) {
			this.isCancle = isCancle;
			return this;
		}

		/**
		 * false: the back key does not close the dialog.
		 */
		public Builder setOnKeyCancle(boolean onKeyCancle) {
			this.onKeyCancle = onKeyCancle;
			return this;
		}

		public DiySystemDialog create() {
			final DiySystemDialog dialog = new DiySystemDialog(context, R.style.DiyDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.diy_sysytem_dialog, null);
			TextView titleView = (TextView) layout.findViewById(R.id.diy_dialog_title);
			TextView messageView = (TextView) layout.findViewById(R.id.diy_dialog_msg);
			if (title != 0) {
				titleView.setText(title);
			}
			if (message != 0) {
				messageView.setText(message);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.diy_dialog_ok), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.diy_dialog_cancle), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setCancelable(isCancle);
			dialog.setCanceledOnTouchOutside(isCancle);
			if (!onKeyCancle) {
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final DiySystemDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}

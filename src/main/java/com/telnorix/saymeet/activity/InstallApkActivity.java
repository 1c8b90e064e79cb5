/*
 * Asks the user whether to install a downloaded APK now or later; choosing now hands the file to
 * the system package installer. The dialog is shown from onCreate only when Contants.userID is
 * set; onStart otherwise redirects to SplashActivity. Either button dismisses the dialog, and the
 * activity finishes in both cases.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.widget.DiySystemDialog;

import java.io.File;

public class InstallApkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installapk);
		if (Contants.userID != null) {
			installDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	void installDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.installNote);
		builder.setNegativeButton(R.string.installLater,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});

		builder.setPositiveButton(R.string.installNow,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						installApk();
					}
				});
		builder.create().show();
	}

	private void installApk() {
		// Expects the file in the public downloads directory, named by Contants.apkName.
		File apkfile = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				Contants.apkName);
		// ACTION_VIEW with the package-archive MIME type opens the system installer on the file
		// URI.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		// The intent is launched through Contants.context rather than this activity, so it carries
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Contants.context.startActivity(i);
		finish();
	}
}

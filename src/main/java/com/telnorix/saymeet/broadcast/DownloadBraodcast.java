/*
 * Reacts to the download manager's completion broadcast by looking for the expected APK in the
 * public Downloads directory, then either opens InstallApkActivity to install it or shows a
 * failure toast.
 */
package com.telnorix.saymeet.broadcast;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.InstallApkActivity;

import java.io.File;

public class DownloadBraodcast extends BroadcastReceiver {

	public DownloadManager downloadManager;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Set in the static Contants.context before the action check, so it is refreshed on every
		// broadcast this receiver gets.
		Contants.context = context;

		if (intent.getAction().equals(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// The path comes from the shared Contants.apkName, so the download has to be saved
			// under that same name in Downloads to be found here.
			File apkfile = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS), Contants.apkName);
			// The only success test is whether the file exists; the download id and status carried
			// by the intent are not read.
			if (apkfile.exists()) {
				Intent installIntent = new Intent(context,
						InstallApkActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity
				// from a receiver context.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(installIntent);
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.downloadFailed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

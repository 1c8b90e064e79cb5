/*
 * Queues the app package download with the system DownloadManager, first removing any download
 * whose id was saved by an earlier call. The id of the new download is kept in the private
 * download preferences so the next call can remove it.
 */
package com.telnorix.saymeet.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;

public class DownloadApk {

	@SuppressLint("NewApi")
	public static void downloads(Context context) {
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// 判断是否有过下载
		SharedPreferences sPreferences = context.getSharedPreferences("download", Context.MODE_PRIVATE);
		// clear() wipes every key in the download preferences, not just downloadId.
		if (sPreferences.contains("downloadId")) {
			long oldId = sPreferences.getLong("downloadId", 0);
			// 清除上次的下载
			dManager.remove(oldId);
			// 清除保存的下载id
			sPreferences.edit().clear().commit();
		}
		// 设置下载地址
		Uri uri = Uri.parse(Contants.url);
		// 创建请求
		DownloadManager.Request request = new DownloadManager.Request(uri);

		// 判断mime类型
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is guessed from the URL's file extension; an unknown extension gives null.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Contants.url));
		request.setMimeType(mimeString);

		// 允许在wifi和移动网络下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// 设置通知栏显示，下载完成后仍显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// 设置显示在Ui界面
		request.setVisibleInDownloadsUi(true);

		// sdcard的目录下的download文件夹，必须设置，文件存放路径
		String state = Environment.getExternalStorageState();

		// Without mounted external storage, nothing is queued and no id is saved.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Contants.apkName);
			// 将下载请求放入队列
			long id = dManager.enqueue(request);
			// 保存id
			sPreferences.edit().putLong("downloadId", id).commit();
		} else {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Makes sure each sticker pack in a given list has a folder on external storage under the current
 * user's path. It starts downloads for any pack whose folder is missing or holds fewer files than
 * the pack's capacity, records the pack folders in the shared Contants.dirFiles list and stores
 * their number in Contants.noteFaceCount. isDirExist does this on a new thread, while isDirExists
 * does it on the caller's thread and shows a toast when storage is not mounted; both also set the
 * shared filePaht and fileReceivePath strings. deleteFiles separately empties the volley folder
 * under the app cache directory.
 */
package com.telnorix.saymeet.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.bean.FaceMall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckDirExist {

	public static String result;

	/**
	 * 下载表情
	 */
	public static void isDirExist(final Context context, final List<FaceMall> noteFaces) {
		// The list is replaced on the caller's thread before the worker starts, so code reading
		// Contants.dirFiles right after this call sees an empty list that the worker fills later.
		Contants.dirFiles = new ArrayList<File>();
		new Thread() {
			@Override
			public void run() {
				final String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
					// Both paths end with a separator, so a pack folder is filePaht followed by
					// the pack name.
					Contants.filePaht = sdCardDir + Contants.FACE_PATH + Contants.userID + File.separator;
					Contants.fileReceivePath = sdCardDir + Contants.FACE_RECEIVE_PATH + Contants.userID + File.separator;

					if (noteFaces != null) { // 判断笔记列表是否为空
						Contants.noteFaceCount = noteFaces.size();
						for (int i = 0; i < Contants.noteFaceCount; i++) { // 遍历表情
							int imgCount = noteFaces.get(i).getCapacity(); // 获取当前表情包的张数
							String name = noteFaces.get(i).getName();// 记录当前表情包的名字
							File file = new File(Contants.filePaht + name + "/");

							if (file.exists()) { // 笔记本在SD中存在，判断笔记本文件里面的表情张数是否等于笔记本的capacity

								if (file.listFiles().length < imgCount) { // 表情数量没有达到指定的capacity,重新下载
									// The loop runs capacity plus one times: with capacity 3,
									// indices 0, 1 and 2 are requested with flag 1 and index 3 is
									// requested with flag 0 for the cover.
									for (int j = 0; j <= imgCount; j++) { // 重新下载所有表情
										if (j != imgCount) { // 最后一个为封面图片
											HttpUtil.visitHttpImageByGet(name, j, 1);
										} else {
											HttpUtil.visitHttpImageByGet(name, j, 0);
										}
									}
									file = new File(Contants.filePaht + name + "/"); // 重新赋值
									// The folder is added once the requests have been issued,
									// without checking its file count again.
									Contants.dirFiles.add(file);
								} else { // 表情数量等于指定的capacity
									Contants.dirFiles.add(file);
								}
							} else { // 笔记本在SD中不存在，创建笔记本，并下载文件
								file.mkdirs(); // 创建笔记本文件夹
								for (int j = 0; j <= imgCount; j++) { // 下载所有表情
									if (j != imgCount) {
										HttpUtil.visitHttpImageByGet(name, j, 1); // 执行读取操作
									} else {
										HttpUtil.visitHttpImageByGet(name, j, 0); // 执行读取操作,加载封面图片
									}
								}

								file = new File(Contants.filePaht + name + "/"); // 重新赋值
								Contants.dirFiles.add(file);
							}
						}
					} else { // 笔记本为空，只判断文件夹是否存在
						// With no pack list, every entry already under the user's sticker folder
						// is taken as a pack; if that folder is missing or empty, noteFaceCount
						// keeps its earlier value.
						File file = new File(Contants.filePaht);
						File[] dirs = file.listFiles();
						if (dirs != null && dirs.length > 0) {
							for (File dirss : dirs) {
								Contants.dirFiles.add(dirss);
							}
							Contants.noteFaceCount = Contants.dirFiles.size();
						}

					}
				}
			}
		}.start();
	}

	/**
	 * 下载表情
	 */
	public static void isDirExists(Context context, List<FaceMall> noteFaces) {
		// Same flow as isDirExist, but synchronous, so the download calls are made on the caller's
		// thread.
		Contants.dirFiles = new ArrayList<File>();
		final String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			Contants.filePaht = sdCardDir + Contants.FACE_PATH + Contants.userID + File.separator;
			Contants.fileReceivePath = sdCardDir + Contants.FACE_RECEIVE_PATH + Contants.userID + File.separator;

			if (noteFaces != null) { // 判断笔记列表是否为空
				Contants.noteFaceCount = noteFaces.size();
				for (int i = 0; i < Contants.noteFaceCount; i++) { // 遍历表情
					int imgCount = noteFaces.get(i).getCapacity(); // 获取当前表情包的张数
					String name = noteFaces.get(i).getName();// 记录当前表情包的名字
					File file = new File(Contants.filePaht + name + "/");

					if (file.exists()) { // 笔记本在SD中存在，判断笔记本文件里面的表情张数是否等于笔记本的capacity

						if (file.listFiles().length < imgCount) { // 表情数量没有达到指定的capacity,重新下载
							for (int j = 0; j <= imgCount; j++) { // 重新下载所有表情
								if (j != imgCount) { // 最后一个为封面图片
									HttpUtil.visitHttpImageByGet(name, j, 1);

								} else {
									HttpUtil.visitHttpImageByGet(name, j, 0);
								}
							}
							file = new File(Contants.filePaht + name + "/"); // 重新赋值
							Contants.dirFiles.add(file);
						} else { // 表情数量等于指定的capacity
							Contants.dirFiles.add(file);
						}
					} else { // 笔记本在SD中不存在，创建笔记本，并下载文件
						file.mkdirs(); // 创建笔记本文件夹
						for (int j = 0; j <= imgCount; j++) { // 下载所有表情
							if (j != imgCount) {
								HttpUtil.visitHttpImageByGet(name, j, 1); // 执行读取操作
							} else {
								HttpUtil.visitHttpImageByGet(name, j, 0); // 执行读取操作,加载封面图片
							}
						}
						file = new File(Contants.filePaht + name + "/"); // 重新赋值
						Contants.dirFiles.add(file);
					}
				}
			} else { // 笔记本为空，只判断文件夹是否存在
				File file = new File(Contants.filePaht);
				File[] dirs = file.listFiles();
				if (dirs != null && dirs.length > 0) {
					for (File dirss : dirs) {
						Contants.dirFiles.add(dirss);
					}
					Contants.noteFaceCount = Contants.dirFiles.size();
				}
			}
		} else {
			// Only this variant reports missing storage; isDirExist simply does nothing in that
			// case.
			Toast.makeText(context, "SD卡不可用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 删除 volley缓存 文件
	 */
	public static void deleteFiles() {
		new Thread() {
			@Override
			public void run() {
				// Only direct children of the volley folder are deleted, on a background thread;
				// Contants.context must be set before this runs.
				File file = new File(Contants.context.getCacheDir(), "volley");
				if (file.exists()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
		}.start();
	}

}

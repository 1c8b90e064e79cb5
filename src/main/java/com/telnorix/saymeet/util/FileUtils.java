/*
 * Reads line-based text assets into lists of strings, one entry per UTF-8 line, for the emoji and
 * face tables.
 */
package com.telnorix.saymeet.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * 读取 emoji 文件
	 */
	public static List<String> getEmojiFile(Context context) {
		
		// An empty asset gives an empty list, while an I/O failure such as a missing asset gives
		// null, so callers must check for null.
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets().open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取 face 文件
	 */
	public static List<String> getFaceFile(Context context) {
		
		try {
			List<String> list = new ArrayList<String>();
			// Same reading as getEmojiFile, but from the dadatu asset.
			InputStream in = context.getResources().getAssets().open("dadatu");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}

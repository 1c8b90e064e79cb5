package com.telnorix.saymeet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image files of the app: the picture folder, cache names, decoding and saving.
 */
public class ImageUtil {

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * The app's picture folder on external storage (perdata/images/), created when missing. Ends
	 * with the separator.
	 */
	public static String getImgCacheUrl() {
		File dir = new File(Environment.getExternalStorageDirectory(), "perdata" + File.separator + "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Lower-case hex MD5 of text, used as a cache file name.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes the picture at path, sampled down so that it fits 800x480 (either way round).
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / sample > 800 || shortSide / sample > 480) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The bitmap as JPEG bytes, or null for a null bitmap.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Writes data to path, creating the parent folders.
	 */
	public static void saveImage(String path, byte[] data) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}

/*
 * Stand-in for the outside image loader com.manyou.common.image.ImageLoader, which no registry
 * serves. Written from the app's callers, with only the members they use: it shows a default image,
 * downloads the picture off the UI thread, keeps it in a memory cache and a disk cache, and sets it
 * on the ImageView. The disk cache file is the one ViewImageActivity.cutHeadIcon reads:
 * <external storage>/Android/data/<package>/cache/http/<second-to-last char of the url>/
 * cache_<URL-encoded url without '*'>.
 */
package com.manyou.common.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

public class ImageLoader {

	/**
	 * Setting: with -Dsaymeet.server=http://127.0.0.1:PORT/ (the app's server setting), a picture
	 * address that names a bare number, such as the app's blank "http://123", is asked of that
	 * server instead of a fixed address.
	 */
	private static final String SERVER = System.getProperty("saymeet.server");

	/** Largest width or height a picture is decoded at. */
	private static final int MAX_SIZE = 1024;

	private static ImageLoader instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> memoryCache;
	/** The url each view should show now; a finished download for another url is dropped. */
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
	private int defaultResId;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getImageLoaderInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/** Sets the image shown by the next loadImage calls until the picture arrives (or if it fails). */
	public ImageLoader defaultImage(int resId) {
		defaultResId = resId;
		return this;
	}

	/**
	 * Shows the default image with defaultScale, then the picture at url with loadedScale once it
	 * is loaded. Call on the UI thread.
	 */
	public void loadImage(final String url, final ImageView view, ImageView.ScaleType defaultScale,
			final ImageView.ScaleType loadedScale) {
		viewUrls.put(view, url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			view.setScaleType(loadedScale);
			view.setImageBitmap(cached);
			return;
		}
		view.setScaleType(defaultScale);
		if (defaultResId != 0) {
			view.setImageResource(defaultResId);
		} else {
			view.setImageDrawable(null);
		}
		if (url == null || url.length() < 2) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						memoryCache.put(url, bitmap);
						if (url.equals(viewUrls.get(view))) {
							view.setScaleType(loadedScale);
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Reads the picture from the disk cache, downloading it there first if needed. */
	private Bitmap load(String url) {
		try {
			File file = cacheFile(url);
			if (!file.isFile()) {
				File dir = file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs()) {
					return null;
				}
				File part = new File(dir, file.getName() + ".part");
				if (!download(url, part) || !part.renameTo(file)) {
					part.delete();
					return null;
				}
			}
			Bitmap bitmap = decode(file.getPath());
			if (bitmap == null) {
				// not a picture: fetch it again next time
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			memoryCache.evictAll();
			return null;
		}
	}

	private File cacheFile(String url) throws Exception {
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/"
				+ context.getPackageName() + "/cache/http");
		String sub = url.substring(url.length() - 2, url.length() - 1);
		return new File(new File(cacheDir, sub), "cache_" + URLEncoder.encode(url.replace("*", ""), "UTF-8"));
	}

	private boolean download(String url, File to) throws Exception {
		URL address = new URL(url);
		if (SERVER != null && address.getHost().matches("[0-9.]+")) {
			address = new URL(new URL(SERVER), address.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) address.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

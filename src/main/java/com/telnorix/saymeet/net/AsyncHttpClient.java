package com.telnorix.saymeet.net;

import android.os.Handler;
import android.os.Looper;

import com.telnorix.saymeet.util.HttpUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a form POST (multipart, through HttpUtils.requestByPost) on a worker thread and hands the
 * reply to the handler on the main thread.
 */
public class AsyncHttpClient {

	public void post(final String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {
		final Map<String, Object> fields = new LinkedHashMap<String, Object>(params.urlParams);
		final Map<String, File> files = new LinkedHashMap<String, File>(params.fileParams);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String response = HttpUtils.requestByPost(url, fields, files, 1);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						responseHandler.sendResponse(url, response);
					}
				});
			}
		}.start();
	}
}

/*
 * Sends form requests through Apache Commons HttpClient inside a fixed retry loop. requestByPost
 * builds a multipart body from text fields and files, and requestByGet appends parameters to the
 * query string. Both create a fresh client and method for each attempt through getHttpClient and
 * getHttpGet or getHttpPost. Each attempt carries the shared cookie from httpClientParameters, and
 * a body containing the session-expired message is turned into null, just like a final failure.
 * Replies are logged only by their length.
 */
package com.telnorix.saymeet.util;

import android.util.Log;

import com.telnorix.saymeet.Contants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpUtils {
	private static final String TAG = "chendi_request_url";
	public static final String UTF_8 = "UTF-8";

	/**
	 * Built with Contants.SERVER as both host and cookie; its COOKIE field is sent as the Cookie
	 * header of every request.
	 */
	private static HttpClientParameters httpClientParameters = new HttpClientParameters(Contants.SERVER, Contants.SERVER);

	/**
	 * Values are in milliseconds: 20 seconds to connect, and 20 seconds of socket silence before a
	 * read fails.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	public static String requestByPost(String url, Map<String, Object> parameters, Map<String, File> files, int retryTime) {
		Log.i("liup_http", url);
		PostMethod postMethod = null;
		// A null map is replaced with an empty one, so the size sum below counts only the inputs
		// that are present.
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		int parasize = (parameters == null ? 0 : parameters.size()) + (files == null ? 0 : files.size());
		Part[] parts = new Part[parasize];
		int i = 0;

		if (parameters != null) {
			for (String key : parameters.keySet()) {
				Log.i("liup_http", key);
				// Each value is sent as String.valueOf text in UTF-8, so a null value goes out as
				// the word null.
				parts[i++] = new StringPart(key, String.valueOf(parameters.get(key)), "UTF-8");
			}
		}
		if (files != null) {
			for (String key : files.keySet()) {
				try {
					parts[i++] = new FilePart(key, files.get(key));
				} catch (FileNotFoundException e) {
					// A file that cannot be opened ends the call with null before any request is
					// sent.
					return null;
				}
			}
		}

		int count = 0;
		// 至少请求一次，失败后重试直到达到 retryTime
		do {
			try {
				HttpClient client = getHttpClient();

				postMethod = getHttpPost(url, "", "");
				// The multipart entity is rebuilt on each attempt from the same parts array.
				postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

				client.executeMethod(postMethod);

				String response = postMethod.getResponseBodyAsString();
				Log.i("liup_http", "reply of " + (response == null ? 0 : response.length()) + " chars"); // may hold a token
				// A session-expired reply counts as no answer and is not retried.
				if (isLogout(response)) {
					return null;
				}

				return response;

			} catch (HttpException e) {
				e.printStackTrace();
				count++;
				if (count < retryTime) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				count++;
				if (count < retryTime) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					return null;
				}
			} finally {
				if (postMethod != null) {
					// This runs on every exit, including the returns inside the try, so each
					// attempt frees its connection.
					postMethod.releaseConnection();
				}
			}
		} while (count < retryTime);
		return null;
	}

	public static String requestByGet(String url, Map<String, Object> parameters, int retryTime) {
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		GetMethod getMethod = null;
		String response = null;
		Log.i("liup_http", url);
		// Parameters are added once, before the loop, so every retry reuses the same URL.
		url = putKeyValueInUrl(url, parameters);
		int count = 0;
		// 至少请求一次，失败后重试直到达到 retryTime
		do {
			try {
				HttpClient httpClient = getHttpClient();

				getMethod = getHttpGet(url, "", "");
				httpClient.executeMethod(getMethod);

				response = getMethod.getResponseBodyAsString();
				if (isLogout(response)) {
					return null;
				}
				Log.i("liup_http", "reply of " + (response == null ? 0 : response.length()) + " chars"); // may hold a token
				return response;
			} catch (HttpException e) {
				e.printStackTrace();
				count++;
				if (count < retryTime) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				count++;
				if (count < retryTime) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					return null;
				}
			} finally {
				if (getMethod != null) {
					getMethod.releaseConnection();
				}
			}
		} while (count < retryTime);
		return null;
	}

	public static HttpClient getHttpClient() {
		HttpClient httpclient = new HttpClient();
		httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		// The library's default retry handler works beneath this class's own retry loop.
		httpclient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
		httpclient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpclient.getParams().setContentCharset(UTF_8);
		return httpclient;
	}

	public static GetMethod getHttpGet(String url, String cookie, String userAgent) {
		GetMethod httpget = new GetMethod(url);
		httpget.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpget.setRequestHeader("Connection", "Keep-Alive");
		httpget.setRequestHeader("Cookie", httpClientParameters.COOKIE);
		httpget.setRequestHeader("User-Agent", userAgent);

		return httpget;
	}

	private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
		PostMethod httppost = new PostMethod(url);
		httppost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httppost.setRequestHeader("Connection", "Keep-Alive");
		httppost.setRequestHeader("Cookie", httpClientParameters.COOKIE);
		httppost.setRequestHeader("User-Agent", userAgent);

		return httppost;
	}

	public static String putKeyValueInUrl(String url, Map<String, Object> parameters) {

		StringBuilder URL = new StringBuilder(url);
		if (URL.indexOf("?") < 0) {
			URL.append('?');
		}
		for (String name : parameters.keySet()) {
			URL.append('&');
			URL.append(name);
			URL.append('=');
			URL.append(String.valueOf(parameters.get(name)));
		}
		url = URL.toString().replace("?&", "?");
		return url;
	}

	private static boolean needUpdate(String response) {
		String need = "";
		response.contains(need);
		return false;
	}

	/**
	 * Matches the exact JSON fragment of the server's session-expired message, including the
	 * trailing comma.
	 */
	private static boolean isLogout(String response) {
		boolean isOut = false;
		String lOut = "\"message\":\"会话已经过期，请重新登录\",";
		if (response.contains(lOut)) {
			Log.i("itper", "this is logout-------");

			isOut = true;
		}
		return isOut;
	}

	/**
	 * Plain holder of a host and a cookie string; its fields are public and not final.
	 */
	public static class HttpClientParameters {
		public String HOST;
		public String COOKIE;

		public HttpClientParameters(String host, String cookie) {
			this.HOST = host;
			this.COOKIE = cookie;

		}
	}
}

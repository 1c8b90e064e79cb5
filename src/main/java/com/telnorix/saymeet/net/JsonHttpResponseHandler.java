package com.telnorix.saymeet.net;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Callbacks of AsyncHttpClient.post, called on the main thread. A JSON object reply goes to
 * onSuccess; no reply goes to onFailure(Throwable, JSONObject) with a null object, an array reply
 * to onFailure(Throwable, JSONArray) and any other text to onFailure(Throwable, String).
 */
public class JsonHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	public void onFailure(Throwable e, JSONArray errorResponse) {
	}

	public void onFailure(Throwable e, String content) {
	}

	void sendResponse(String url, String response) {
		if (response == null) {
			onFailure(new IOException("no response: " + url), (JSONObject) null);
			return;
		}
		Object json;
		try {
			json = new JSONTokener(response).nextValue();
		} catch (JSONException e) {
			onFailure(e, response);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess((JSONObject) json);
		} else if (json instanceof JSONArray) {
			onFailure(new JSONException("not a JSON object: " + url), (JSONArray) json);
		} else {
			onFailure(new JSONException("not a JSON object: " + url), response);
		}
	}
}

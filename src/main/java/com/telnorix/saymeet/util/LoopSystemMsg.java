/*
 * Polls the notice endpoint every sixty seconds to refresh four interaction counters in Contants.
 * Each run reschedules itself on the handler and then sends the request. On status 1 it stores the
 * counters and sends 743 to the handler.
 */
package com.telnorix.saymeet.util;

import android.app.Activity;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoopSystemMsg implements Runnable
{

	private Handler mhandler;
	public RequestQueue queue;
	public Class<MainActivity> desActivity;
	public Activity srcActivity;
	public LoopSystemMsg(Handler handler, Activity srcActivtiy,
			Class<MainActivity> clazz)
	{
		mhandler = handler;
		srcActivity = srcActivtiy;
		desActivity = clazz;
		// Like LoopMsg, this clears the shared stop flag, so it also re-enables the message
		// poller's rescheduling.
		Contants.isFinish = false;
	}

	@Override
	public void run()
	{
		if (!Contants.isFinish)
			mhandler.postDelayed(LoopSystemMsg.this, 60000);
		if (queue == null)
		{
			queue = Volley.newRequestQueue(Contants.context);
		}
		String url = Contants.SERVER + "global/notice";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url
				+ "?category=1&userId=" + Contants.userID + "&token=" + Contants.token, (JSONObject) null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// Any status other than 1, or a missing field, leaves the counters
							// unchanged and sends no message.
							switch (response.getInt("status"))
							{
							case 1:
								JSONObject interaction = response
										.getJSONObject("interact");
								Contants.giftNum = interaction.getInt("gift");
								Contants.visitorNum = interaction
										.getInt("visitor");
								Contants.matchNum = interaction.getInt("match");
								Contants.passiveNum = interaction
										.getInt("passive");
								// Sent only after all four counters have been updated.
								mhandler.sendEmptyMessage(743);
								break;
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.printStackTrace();
					}
				});
		queue.add(request);
	}
}

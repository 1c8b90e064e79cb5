/*
 * Checks whether the device has a connected network, and loads the friend list. loadFriends
 * fetches the list on a background thread and fills the static list. It stores the friends through
 * UserDao, records each id in Contants.contantsids, and reports the result to the handler.
 */
package com.telnorix.saymeet.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetUtil
{
	public static List<User> list = new ArrayList<User>();

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the manager is
	 * null, there are no networks, or none of them is connected.
	 */
	public static boolean isOpenNetwork(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null)
		{
			NetworkInfo[] infos = connManager.getAllNetworkInfo();
			if (infos != null)
			{
				for (int i = 0; i < infos.length; i++)
				{
					if (infos[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;
	}

	public static void loadFriends(final Handler handler)
	{
		// Runs the request on a background thread. The handler gets 902 on success and 903 on
		// status 500 or any exception. It gets nothing for other statuses.
		new Thread()
		{
			public void run()
			{
				String url = Contants.SERVER_MSG + "friend";
				url = url + "?category=1&userId=" + Contants.userID + "&token="
						+ Contants.token;
				try
				{
					String str = HttpUtil.visitHttpByGet(url);
					JSONObject result = new JSONObject(str);
					switch (result.getInt("status"))
					{
					case 1:
						// Replaces the shared mark, so the next LoopMsg poll sends the mark from
						// this response.
						Contants.mark = result.getString("mark");
						JSONArray friendArray = result.getJSONArray("data");
						// The static list is emptied before each load, so it holds only the
						// friends from the latest response.
						if (list.size() > 0)
							list.clear();
						for (int i = 0; i < friendArray.length(); i++)
						{
							JSONObject obj = friendArray.getJSONObject(i);
							String id = obj.getString("id");
							String name = obj.getString("name");
							String icon = obj.getString("icon")
									.replaceAll("_i\\d+", "_i80");
							String lastContent = obj.getString("lastContent");
							String updataTime = obj.getString("updateTime");
							String gender = obj.getString("gender");
							String status = "0";
							// The active flag becomes the status string, "1" for true and "0" for
							// false.
							boolean isActive = obj.getBoolean("active");
							if (isActive)
							{
								status = "1";
							}
							// Registering each friend id lets LoopMsg update these contacts
							// instead of adding them again.
							Contants.contantsids.add(id);
							list.add(new User(id, name, gender, icon, status,
									lastContent, updataTime, 0));
						}
						UserDao dao = new UserDao(Contants.context);
						// Written in one call after the whole array has parsed. A parse error goes
						// to the catch, and nothing is stored.
						dao.updateUser(list);
						handler.sendEmptyMessage(902);
						break;
					case 500:
						handler.sendEmptyMessage(903);
						break;
					}
				} catch (Exception e)
				{
					handler.sendEmptyMessage(903);
				}
			}
		}.start();

	}
}

/*
 * Resolves string resources and orders message lists by their numeric time strings. Each sorter
 * keys the items by their parsed time in a map, sorts the keys, and rebuilds a list in ascending
 * or descending order.
 */
package com.telnorix.saymeet.util;

import android.app.Activity;
import android.util.Log;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.LeastMsg;
import com.telnorix.saymeet.bean.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringUtil {

	/**
	 * Uses the shared application context when it is set. Otherwise it stores the activity's
	 * application context in Contants.context and reads the resource from the activity.
	 */
	public static String getString(Activity activity, int id) {
		String string = "";
		if (Contants.context != null) {
			string = Contants.context.getResources().getString(id);
		} else {
			Contants.context = activity.getApplicationContext();
			string = activity.getResources().getString(id);
		}
		return string;
	}

	// 历史消息记录

	public static List<MessageInfo> getHistoryMessage(
			List<MessageInfo> msgInfoList) {
		// Entries that share a time keep only the last one. For example, times 3, 1, 3 give two
		// items ordered 1 then 3, and the 3 is the later of the two. A null input returns an empty
		// list. A time that is not a number throws NumberFormatException.
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		Map<Long, MessageInfo> map = new HashMap<Long, MessageInfo>();
		if (msgInfoList != null) {
			for (int i = 0; i < msgInfoList.size(); i++) {
				long key = Long.parseLong(msgInfoList.get(i).getTime());
				map.put(key, msgInfoList.get(i));
			}
			Set<Long> qSet = map.keySet();
			long[] newTimes = new long[map.size()];
			int i = 0;
			for (long time : qSet) {
				newTimes[i++] = time;
			}
			Arrays.sort(newTimes);
			for (int j = 0; j < newTimes.length; j++) {
				list.add(map.get(newTimes[j]));// 按时间从小到大加进去
			}
		} else {
			Log.i("lyc", "list 为空退出");
		}
		return list;
	}

	// 按时间从新到旧排序
	public static List<LeastMsg> getLeastRank(List<LeastMsg> leastList) {
		List<LeastMsg> newLeastList = null;
		if (leastList != null && leastList.size() > 0) {
			Map<Long, LeastMsg> leastMsgMap = new HashMap<Long, LeastMsg>();
			// Unlike the map, this array keeps duplicate times. Two items with time 5 produce two
			// slots that both map to the later item, so that item appears twice and the earlier
			// one is dropped.
			Long[] times = new Long[leastList.size()];
			for (int i = 0; i < times.length; i++) {
				Long key = Long.parseLong(leastList.get(i).getTimestamp());
				leastMsgMap.put(key, leastList.get(i));
				times[i] = key;
			}
			// 升序排列
			Arrays.sort(times);
			newLeastList = new ArrayList<LeastMsg>();
			// Walks the sorted array backwards, so 2, 7, 4 comes out as 7, 4, 2. A null or empty
			// input gives an empty list.
			for (int i = times.length - 1; i >= 0; i--) {
				// 从大到小加入
				newLeastList.add(leastMsgMap.get(times[i]));
			}
		} else {
			newLeastList = new ArrayList<LeastMsg>();
		}
		return newLeastList;
	}
	// 遇到列表按时间从新到旧排序
		public static List<Encounter> getEncounterRank(List<Encounter> encounterList) {
			List<Encounter> newEncounterList = null;
			if (encounterList != null && encounterList.size() > 0) {
				Map<Long, Encounter> encounterMap = new HashMap<Long, Encounter>();
				Long[] times = new Long[encounterList.size()];
				for (int i = 0; i < times.length; i++) {
					// Same scheme as getLeastRank, applied to the time of each encounter.
					Long key = Long.parseLong(encounterList.get(i).getTime());
					encounterMap.put(key, encounterList.get(i));
					times[i] = key;
				}
				// 升序排列
				Arrays.sort(times);
				newEncounterList = new ArrayList<Encounter>();
				for (int i = times.length - 1; i >= 0; i--) {
					// 从大到小加入
					newEncounterList.add(encounterMap.get(times[i]));
				}
			} else {
				newEncounterList = new ArrayList<Encounter>();
			}
			return newEncounterList;
		}
}

/*
 * Reorders online-status and friend lists so active entries come first, keeping the original
 * relative order inside each group.
 */
package com.telnorix.saymeet.util;

import com.telnorix.saymeet.bean.Friend;
import com.telnorix.saymeet.bean.OnlineInfo;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

	/**
	 * Never returns null: null or empty input gives a new empty list. Only loginstate 1 counts as
	 * active, so [A(1), B(0), C(1)] becomes [A, C, B].
	 */
	public static List<OnlineInfo> rankOnline(List<OnlineInfo> onlineInfos){
		List<OnlineInfo> infos = null;
		if(onlineInfos != null && onlineInfos.size() > 0){
			infos= new ArrayList<OnlineInfo>();
			List<OnlineInfo> active = new ArrayList<OnlineInfo>();
			List<OnlineInfo> unActive = new ArrayList<OnlineInfo>();
			for(int i=0; i< onlineInfos.size(); i++){
				if(onlineInfos.get(i).getLoginstate() == 1){
					active.add(onlineInfos.get(i));
				}else {
					unActive.add(onlineInfos.get(i));
				}
			}
			for (OnlineInfo onlineInfo : active) {
				infos.add(onlineInfo);
			}
			for (OnlineInfo onlineInfo : unActive) {
				infos.add(onlineInfo);
			}
		}else {
			infos= new ArrayList<OnlineInfo>();
		}
		return infos;
	}
	
	
	/**
	 * Same stable split, using getActive instead; the input list is only read, and a new list is
	 * returned, empty for null or empty input.
	 */
	public static List<Friend> rankFriends(List<Friend> friends){
		List<Friend> infos = null;
		if(friends != null && friends.size() > 0){
			infos= new ArrayList<Friend>();
			List<Friend> active = new ArrayList<Friend>();
			List<Friend> unActive = new ArrayList<Friend>();
			for(int i=0; i< friends.size(); i++){
				if(friends.get(i).getActive()){
					active.add(friends.get(i));
				}else {
					unActive.add(friends.get(i));
				}
			}
			for (Friend friend : active) {
				infos.add(friend);
			}
			for (Friend friend : unActive) {
				infos.add(friend);
			}
		}else {
			infos= new ArrayList<Friend>();
		}
		return infos;
	}
	
}

/*
 * Holds one conversation summary: peer id, name, gender, the latest message text, its timestamp,
 * avatar URL and two flags. Every field, the timestamp and flags included, is a String, so callers
 * parse or compare the values themselves.
 */
package com.telnorix.saymeet.bean;

public class LeastMsg {
	private String  id;
	private String  name;
	private String  gender;
	private String  leastmsg;   //最近一条消息
	private String  timestamp;
	private String  urlIcon;
	private String isNew;
	private String isOnline;
	/**
	 * Parameter names differ from fields: url is stored as urlIcon and isnew as isNew. This is the
	 * only constructor, so all eight values must be supplied.
	 */
	public LeastMsg(String id, String name, String gender, String leastmsg,
			String timestamp, String url, String isnew,String isOnline) {
		super();
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.leastmsg = leastmsg;
		this.timestamp = timestamp;
		this.urlIcon = url;
		this.isNew=isnew;
		this.isOnline=isOnline;
	}
	public String getIsNew() {
		return isNew;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLeastmsg() {
		return leastmsg;
	}
	public void setLeastmsg(String leastmsg) {
		this.leastmsg = leastmsg;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUrlIcon() {
		return urlIcon;
	}
	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}

}

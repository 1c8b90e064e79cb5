/*
 * Immutable row of the recent-contacts table, with every field fixed by the constructor. All
 * fields are text except the int message count.
 */
package com.telnorix.saymeet.bean;

/**
 * A row of the recent-contacts table: gender and online are "0"/"1" text, updateTime is ms text.
 */
public class User {
	private String id;
	private String name;
	private String gender;
	private String icon;
	private String online;
	private String lastContent;
	/**
	 * Parse before comparing: as text, "9000" sorts after "10000".
	 */
	private String updateTime;
	/**
	 * The only numeric field; it is held as an int rather than text.
	 */
	private int msgCount;

	public User(String id, String name, String gender, String icon, String online, String lastContent, String updateTime, int msgCount) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.icon = icon;
		this.online = online;
		this.lastContent = lastContent;
		this.updateTime = updateTime;
		this.msgCount = msgCount;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getIcon() {
		return icon;
	}

	public String getOnline() {
		return online;
	}

	public String getLastContent() {
		return lastContent;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public int getMsgCount() {
		return msgCount;
	}
}

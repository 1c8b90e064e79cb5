/*
 * Immutable holder for one entry of the online list, with every field fixed by the constructor. Of
 * the nine fields, level alone has no getter.
 */
package com.telnorix.saymeet.bean;

/**
 * An entry of the online list: loginstate 1 = online, address is the country, level the membership.
 */
public class OnlineInfo {
	private String id;
	private String name;
	private String age;
	private String gender;
	private String address;
	private String level;
	private String iconUrl;
	/**
	 * An int, unlike the "0"/"1" text flags in User, so compare it with 1 rather than "1".
	 */
	private int loginstate;
	private String aboutmyself;

	public OnlineInfo(String id, String name, String age, String gender, String address, String level, String iconUrl, int loginstate, String aboutmyself) {
		this.id = id;
		this.name = name;
		this.age = age;
		this.gender = gender;
		this.address = address;
		this.level = level;
		this.iconUrl = iconUrl;
		this.loginstate = loginstate;
		this.aboutmyself = aboutmyself;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getAddress() {
		return address;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getLoginstate() {
		return loginstate;
	}

	public String getAboutmyself() {
		return aboutmyself;
	}
}

package com.telnorix.saymeet.bean;

/**
 * A friend in a friend group.
 */
public class Friend {
	private String name;
	private String icon;
	private Boolean active;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public Boolean getActive() {
		return active;
	}
}

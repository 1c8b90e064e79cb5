/*
 * Holds only a group name; nothing here assigns it, so it reads null.
 */
package com.telnorix.saymeet.bean;

/**
 * A friend group.
 */
public class Group {
	private String groupName;

	public String getGroupName() {
		return groupName;
	}
}

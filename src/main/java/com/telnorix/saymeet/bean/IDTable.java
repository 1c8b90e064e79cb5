package com.telnorix.saymeet.bean;

/**
 * A row of OWNUSER: the user id and the table names kept for that user.
 */
public class IDTable {
	private String id;
	private String tab_name;
	private String msg_name;

	public IDTable(String id, String tab_name, String msg_name) {
		this.id = id;
		this.tab_name = tab_name;
		this.msg_name = msg_name;
	}

	public String getId() {
		return id;
	}

	public String getTab_name() {
		return tab_name;
	}

	public String getMsg_name() {
		return msg_name;
	}
}

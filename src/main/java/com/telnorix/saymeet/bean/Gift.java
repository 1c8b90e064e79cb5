/*
 * Immutable holder of one gift: its id, its price as text and its image URL.
 */
package com.telnorix.saymeet.bean;

/**
 * A gift of the shop.
 */
public class Gift {
	private String id;
	private String money;
	private String url;

	public Gift(String id, String money, String url) {
		this.id = id;
		this.money = money;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}

	public String getUrl() {
		return url;
	}
}

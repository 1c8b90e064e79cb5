/*
 * Immutable record of a received gift: the image URL and the sender's id and name. Its own id has
 * no getter.
 */
package com.telnorix.saymeet.bean;

/**
 * A received gift with its sender.
 */
public class ReciveGift {
	private String id;
	private String url;
	private String sendID;
	private String sendName;

	public ReciveGift(String id, String url, String sendID, String sendName) {
		this.id = id;
		this.url = url;
		this.sendID = sendID;
		this.sendName = sendName;
	}

	public String getUrl() {
		return url;
	}

	public String getSendID() {
		return sendID;
	}

	public String getSendName() {
		return sendName;
	}
}

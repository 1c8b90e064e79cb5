/*
 * Value holder for one stored message. All fields are set by the constructor; isNew is the only
 * one that can change afterwards. The flags and the time are text, so compare them with equals or
 * parse them before doing arithmetic.
 */
package com.telnorix.saymeet.bean;

/**
 * A row of the message table: isNew "1" = unread, time is ms text, isImage "1" = sticker.
 */
public class MessageInfo {
	private String msgId;
	private String fid;
	private String sendId;
	private String content;
	private String trans;
	private String isNew;
	/**
	 * Milliseconds as text; parse it before ordering, because text order puts "9000" after
	 * "10000".
	 */
	private String time;
	private String isImage;
	private String url;

	public MessageInfo(String msgId, String fid, String sendId, String content, String trans, String isNew, String time, String isImage, String url) {
		this.msgId = msgId;
		this.fid = fid;
		this.sendId = sendId;
		this.content = content;
		this.trans = trans;
		this.isNew = isNew;
		this.time = time;
		this.isImage = isImage;
		this.url = url;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFid() {
		return fid;
	}

	public String getSendId() {
		return sendId;
	}

	public String getContent() {
		return content;
	}

	public String getTrans() {
		return trans;
	}

	public String getIsNew() {
		return isNew;
	}

	public String getTime() {
		return time;
	}

	public String getIsImage() {
		return isImage;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Changes this object only; the stored row is not updated here.
	 */
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}

/*
 * Holds one chat message: id, time, an int sender marker, the text, its translation, an image flag
 * and an image URL, with every field but the marker kept as a String.
 */
package com.telnorix.saymeet.bean;

public class Msg {
	private  String  msgID;
	private String  time;
	/**
	 * The only numeric field; callers set and compare its values.
	 */
	private  int form;
	private String context;
	private String trans;  //翻译结果
	private  String isImage;
	private  String  url;   //图片 下载地址

	
	public Msg(String msgID,String time, int form, String context,String trans,String isImage,String url) {
		super();
		this.time = time;
		this.msgID  = msgID;
		this.form  = form;
		this.context = context;
		this.trans   =  trans;
		this.isImage  =   isImage;
		this.url   =  url;
	}
	/**
	 * Same as the seven-argument form minus the id, so msgID stays null until setMsgID is called.
	 */
	public Msg(String time, int form, String context,String trans,String isImage,String url) {
		super();
		this.time = time;
		this.form  = form;
		this.context = context;
		this.trans   =  trans;
		this.isImage  =   isImage;
		this.url  =   url;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getForm() {
		return form;
	}
	public void setForm(int form) {
		this.form = form;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getTrans() {
		return trans;
	}
	public void setTrans(String trans) {
		this.trans = trans;
	}
	public String getIsImage() {
		return isImage;
	}
	public void setIsImage(String isImage) {
		this.isImage = isImage;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}

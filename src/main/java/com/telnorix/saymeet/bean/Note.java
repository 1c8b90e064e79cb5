package com.telnorix.saymeet.bean;

/**
 * A feed entry and the user who wrote it.
 */
public class Note {
	private String id;
	private String type;
	private String content;
	private String photos;
	private String time;
	private Encounter user;

	public Note(String id, String type, String content, String photos, String time, Encounter user) {
		this.id = id;
		this.type = type;
		this.content = content;
		this.photos = photos;
		this.time = time;
		this.user = user;
	}
}

/*
 * Immutable album photo; of its four fields, only the id and the URL have getters.
 */
package com.telnorix.saymeet.bean;

/**
 * An album photo. The id "20141314" marks the add-photo cell.
 */
public class Photo {
	/**
	 * A String, so compare it with the add-photo marker using equals.
	 */
	private String photoId;
	private String description;
	private String url;
	private String ablumIndex;

	public Photo(String photoId, String description, String url, String ablumIndex) {
		this.photoId = photoId;
		this.description = description;
		this.url = url;
		this.ablumIndex = ablumIndex;
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getUrl() {
		return url;
	}
}

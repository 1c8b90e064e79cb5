package com.telnorix.saymeet.bean;

import java.util.List;

/**
 * An album: its name, its id and its photos.
 */
public class Ablum {
	private String name;
	private String index;
	private List<Photo> list;

	public Ablum(String name, String index, List<Photo> list) {
		this.name = name;
		this.index = index;
		this.list = list;
	}

	public String getName() {
		return name;
	}

	public String getIndex() {
		return index;
	}

	public List<Photo> getList() {
		return list;
	}
}

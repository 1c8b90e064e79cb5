/*
 * Mutable holder for one sticker pack, filled through setters without checks. Until they run, the
 * strings are null and both numbers are zero.
 */
package com.telnorix.saymeet.bean;

/**
 * A sticker pack: capacity is the frame count, permission "true" = owned.
 */
public class FaceMall {
	private String id;
	private String name;
	private int capacity;
	private int price;
	private String permission;
	private String des;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getPrice() {
		return price;
	}

	/**
	 * permission is text, not a boolean, so test it with equals.
	 */
	public String getPermission() {
		return permission;
	}

	public String getDes() {
		return des;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setDes(String des) {
		this.des = des;
	}
}

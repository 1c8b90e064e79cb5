/*
 * Describes one gift by id, price text, name, image reference, display tag and introduction, plus
 * an optional description and material. The six-argument constructor leaves description and
 * giftMaterial null; the eight-argument one sets every field.
 */
package com.telnorix.saymeet.bean;

public class RealGift {
	private  String id;
	/**
	 * Price is kept as text, so it must be parsed before any arithmetic.
	 */
	private  String money;
	private  String name;
	private String giftIamge;
	private String  showTag;
	private String giftIntroduce;
	private  String description;
	private String giftMaterial;
	public RealGift(String id, String money, String name, String giftIamge,
			String showTag, String giftIntroduce) {
		super();
		this.id = id;
		this.money = money;
		this.name = name;
		this.giftIamge = giftIamge;
		this.showTag = showTag;
		this.giftIntroduce = giftIntroduce;
	}
	/**
	 * The giftImage parameter is stored in the field spelled giftIamge, which the getGiftIamge and
	 * setGiftIamge accessors read and write.
	 */
	public RealGift(String id, String money, String name, String giftImage,
			String showTag, String giftIntroduce, String description, String
			giftMaterial) {
		super();
		this.id = id;
		this.money = money;
		this.name = name;
		this.giftIamge = giftImage;
		this.showTag = showTag;
		this.giftIntroduce = giftIntroduce;
		this.description = description;
		this.giftMaterial = giftMaterial;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGiftIamge() {
		return giftIamge;
	}
	public void setGiftIamge(String giftIamge) {
		this.giftIamge = giftIamge;
	}
	public String getShowTag() {
		return showTag;
	}
	public void setShowTag(String showTag) {
		this.showTag = showTag;
	}
	public String getGiftIntroduce() {
		return giftIntroduce;
	}
	public void setGiftIntroduce(String giftIntroduce) {
		this.giftIntroduce = giftIntroduce;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getGiftMaterial() {
		return giftMaterial;
	}
	public void setGiftMaterial(String giftMaterial) {
		this.giftMaterial = giftMaterial;
	}

}

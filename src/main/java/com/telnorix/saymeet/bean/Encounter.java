package com.telnorix.saymeet.bean;

/**
 * A person in the wall, encounter, like, match, visitor, favourite and search lists. Fields a
 * constructor does not take stay null. Gender comes before the icon in the 6, 7 and 8 argument
 * constructors and after it in the 9 and 10 argument ones.
 */
public class Encounter {
	private String id;
	private String name;
	private String gender;
	private String iconUrl;
	private String age;
	private String country;
	private String city;
	private String membership;
	private String active;
	private String aboutmyself;
	private String bindId;
	private String time;

	public Encounter(String id, String name, String gender, String iconUrl, String age, String country) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.iconUrl = iconUrl;
		this.age = age;
		this.country = country;
	}

	public Encounter(String id, String name, String gender, String iconUrl, String age, String country, String city) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.iconUrl = iconUrl;
		this.age = age;
		this.country = country;
		this.city = city;
	}

	public Encounter(String id, String name, String gender, String membership, String iconUrl, String age, String country, String city) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.membership = membership;
		this.iconUrl = iconUrl;
		this.age = age;
		this.country = country;
		this.city = city;
	}

	/**
	 * time is the like, favourite or visit time in ms text.
	 */
	public Encounter(String id, String name, String iconUrl, String gender, String age, String active, String aboutmyself, String bindId, String time) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.gender = gender;
		this.age = age;
		this.active = active;
		this.aboutmyself = aboutmyself;
		this.bindId = bindId;
		this.time = time;
	}

	public Encounter(String id, String name, String iconUrl, String gender, String age, String membership, String country, String city, String active, String aboutmyself) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.gender = gender;
		this.age = age;
		this.membership = membership;
		this.country = country;
		this.city = city;
		this.active = active;
		this.aboutmyself = aboutmyself;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getCountry() {
		return country;
	}

	public String getActive() {
		return active;
	}

	public String getAboutmyself() {
		return aboutmyself;
	}

	public String getBindId() {
		return bindId;
	}

	public String getTime() {
		return time;
	}
}

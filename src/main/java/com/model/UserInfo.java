/*
 * Holds one user's profile as strings, set once in the constructor. Afterwards only the name,
 * money and phone-binding flag can be read, and only the binding flag can be changed; id is a
 * public field.
 */
package com.model;

public class UserInfo {
	private String name;
	private String phone;
	private String isPhoneBind;
	private String money;
	private String score;
	public String id;

	public UserInfo(String name, String phone, String isPhoneBind, String money, String score, String id) {
		this.name = name;
		this.phone = phone;
		this.isPhoneBind = isPhoneBind;
		this.money = money;
		this.score = score;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getIsPhoneBind() {
		return isPhoneBind;
	}

	public void setIsPhoneBind(String isPhoneBind) {
		this.isPhoneBind = isPhoneBind;
	}
}

/*
 * Holds one contact's profile as strings with getters and setters, and orders contacts by pinyin
 * so that a sorted list puts names in alphabetical order.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A contact; canChat "1" = may chat, "0" = may not. Sorted by pinyin for the indexed list. */
public class Friend implements Serializable, Comparable<Friend> {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, including age and canChat, so numeric or flag values must be parsed
	 * or compared as text.
	 */
	private String id;
	private String displayName;
	private String fullName;
	private String pic;
	private String mobile;
	private String mail;
	private String age;
	private String status;
	private String pinyin;
	private String principals;
	private String classIds;
	private String canChat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisPlayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPrincipals() {
		return principals;
	}

	public void setPrincipals(String principals) {
		this.principals = principals;
	}

	public void setClassIds(String classIds) {
		this.classIds = classIds;
	}

	public String getCanChat() {
		return canChat;
	}

	/**
	 * Compares pinyin without regard to case, with a null pinyin treated as the empty string so it
	 * sorts before every non-empty one; for example "li" against "Zhang" gives a negative result,
	 * so "li" comes first.
	 */
	public int compareTo(Friend another) {
		// Without these null guards, compareToIgnoreCase would throw a NullPointerException during
		// sorting, whether the null pinyin is on this side or the other.
		String mine = pinyin == null ? "" : pinyin;
		String other = another.pinyin == null ? "" : another.pinyin;
		return mine.compareToIgnoreCase(other);
	}

}

/*
 * Help center user built from the init response. Every text field is read with optString, so a
 * numeric id arrives in its string form, and a missing key leaves the field null.
 */
package com.cyvelix.model;

/**
 * 帮助中心用户（初始化接口返回），jwtToken 随每个请求发送
 */
public class User {
	private String id;
	private String email;
	private String name;
	private String status;
	private String photo;
	private String jwtToken;
	/**
	 * Read from jwt_overdue, and false when that key is absent.
	 */
	private boolean isJWTOverdue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getJwtToken() {
		return jwtToken;
	}

	public void setJwtToken(String jwtToken) {
		this.jwtToken = jwtToken;
	}

	public boolean getIsJWTOverdue() {
		return isJWTOverdue;
	}

	public void setIsJWTOverdue(boolean isJWTOverdue) {
		this.isJWTOverdue = isJWTOverdue;
	}
}

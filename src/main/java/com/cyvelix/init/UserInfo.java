/*
 * Plain holder for the values needed to start the help center: the desk host, the app id, and the
 * user's email, name and password. Each value is set and read through its own accessor, with no
 * checks.
 */
package com.cyvelix.init;

/**
 * 初始化帮助中心所需的用户信息：帮助中心地址、appid、邮箱、昵称、密码
 */
public class UserInfo {
	/** Host of the help desk, without scheme, e.g. "support.example.com" */
	private String helpAddress;
	private String appId;
	private String email;
	private String name;
	private String password;

	public String getHelpAddress() {
		return helpAddress;
	}

	public void setHelpAddress(String helpAddress) {
		this.helpAddress = helpAddress;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

/*
 * Write-only request body: callers set just the fields a call needs, and with no getters only
 * serialization reads the values back. Fields never set stay null, so one class serves
 * registration, binding and reset.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** Body of registration, nickname/phone binding and password reset; sex "1" = male. */
public class PostRejistData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mobile;
	private String verifycode;
	private String password;
	/**
	 * Stored apart from password; nothing in this class checks that the two match.
	 */
	private String confirmpassword;
	private String nickname;
	private String babynickname;
	private String sex;
	private String babysex;
	/**
	 * A plain string; no date format is enforced here.
	 */
	private String birthday;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setConfirmpassword(String confirmpassword) {
		this.confirmpassword = confirmpassword;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setBabynickname(String babynickname) {
		this.babynickname = babynickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBabysex(String babysex) {
		this.babysex = babysex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}

/*
 * Holds one user's account and profile fields, the user's kids and classes as CirlceDTO lists, and
 * a nested VipInfo. Apart from those lists, isContact and vipInfo, every field is a string. Only
 * pic, fullName, nickName, displayName, phone, email, qq and sex have setters, so only those can
 * be changed on an instance; the rest are read-only through this class.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** A user: the signed-in user (POST /account, GET /me) or a profile (GET /users/{id}/new); sex "1" = male. */
public class LoginResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String id;
	private String name;
	private List<CirlceDTO> kids;
	private List<CirlceDTO> myClass;
	private String classId;
	private String schoolId;
	private String pic;
	private String cover;
	private String fullName;
	private String firstName;
	private String lastName;
	private String nickName;
	private String displayName;
	private String phone;
	private String mobile;
	private String email;
	private String qq;
	private String weixin;
	private String birthday;
	private String address;
	private String sex;
	/**
	 * Kept as a string, so compare it with equals against text values, not as a number or a
	 * boolean.
	 */
	private String canChat;
	private int isContact;
	private VipInfo vipInfo;
	private String tqLevel;
	private String tqPoints;

	public String getAccessToken() {
		return accessToken;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it also changes this
	 * user's kids.
	 */
	public List<CirlceDTO> getKids() {
		return kids;
	}

	/**
	 * As with getKids, the returned list is shared with this object.
	 */
	public List<CirlceDTO> getMyClass() {
		return myClass;
	}

	public String getClassId() {
		return classId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCover() {
		return cover;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCanChat() {
		return canChat;
	}

	/**
	 * Returns the raw int, which is 0 when the value was never set, since that is Java's default
	 * for an int field.
	 */
	public int getIsContact() {
		return isContact;
	}

	public VipInfo getVipInfo() {
		return vipInfo;
	}

	public String getTqLevel() {
		return tqLevel;
	}

	public String getTqPoints() {
		return tqPoints;
	}

}

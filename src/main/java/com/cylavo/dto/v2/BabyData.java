/*
 * Holds a student's profile in private fields with getters only; setPic is the one setter, so the
 * other values can only be filled from outside the class, such as by deserialisation.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A student's profile (GET /students/{id}); sex 1 = boy. */
public class BabyData implements Serializable {

	/**
	 * Fixed serial version; changing it makes copies serialised before the change fail to read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	private String fullName;
	private String nickName;
	/**
	 * An int defaults to 0 when the value is absent, and 0 is not the boy value 1.
	 */
	private int sex;
	private String birth;
	private String number;
	private String start;
	private String schoolName;
	private String parent;
	private String address;
	private String emergencyPhone;
	private String emergencyPhone2;
	private String pic;

	public String getFullName() {
		return fullName;
	}

	public String getNickName() {
		return nickName;
	}

	public int getSex() {
		return sex;
	}

	public String getBirth() {
		return birth;
	}

	public String getNumber() {
		return number;
	}

	public String getStart() {
		return start;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getParent() {
		return parent;
	}

	public String getAddress() {
		return address;
	}

	public String getEmergencyPhone() {
		return emergencyPhone;
	}

	public String getEmergencyPhone2() {
		return emergencyPhone2;
	}

	public String getPic() {
		return pic;
	}

	/**
	 * The picture is the only field that can change after the object is filled.
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

}

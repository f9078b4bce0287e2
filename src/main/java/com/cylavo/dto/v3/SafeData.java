/*
 * Mutable day record of one student's pickup and attendance, with a getter and a setter for each
 * field so every value can be read and replaced after construction. Check-in and check-out times
 * are strings with no format enforced here, and either may be null.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** A student's pickup and attendance of a day. */
public class SafeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String babyId;
	private String name;
	private String picUrl;
	/**
	 * A bare int code; its values are not defined in this class.
	 */
	private int status;
	private String checkInTime;
	private String checkOutTime;
	private String remark;

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public String getCheckOutTime() {
		return checkOutTime;
	}

	public void setCheckOutTime(String checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

/*
 * Holds a user's VIP state read-only: the user id, a vip flag, an int status and an expiry time as
 * a string.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** The VIP state of a user. */
public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private boolean vip;
	private int status;
	private String expiredTime;

	public String getUserId() {
		return userId;
	}

	public boolean isVip() {
		return vip;
	}

	public int getStatus() {
		return status;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

}

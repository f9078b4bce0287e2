/*
 * Stand-in for the Umeng social SDK's MultiStatus: the status code of a request to several platforms.
 */
package com.umeng.socialize.bean;

public class MultiStatus {

	private final int stCode;

	public MultiStatus(int stCode) {
		this.stCode = stCode;
	}

	public int getStCode() {
		return stCode;
	}
}

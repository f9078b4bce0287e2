package com.cyvelix.model;

/**
 * 加载（下载）结果
 */
public class MessageStatus {
	/** 0 on success, 1 on failure; a load that never finished stays a failure. */
	private int errorStatus = 1;

	public int getErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(int errorStatus) {
		this.errorStatus = errorStatus;
	}
}

/*
 * Local read record of one ticket, as stored and loaded by the ticket database helper: its id, the
 * update time last seen, and whether it was read.
 */
package com.cyvelix.model;

/**
 * 本地记录的工单阅读状态：工单 id、最后更新时间、是否已读
 */
public class Message {
	private String id;
	private String updateTime;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}

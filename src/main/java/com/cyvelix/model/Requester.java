/*
 * One ticket in the feedback list, filled from the server's JSON by the entity builder.
 */
package com.cyvelix.model;

/**
 * 工单（我的反馈）。status 为显示用的中文状态，如 "受理中"、"已关闭"
 */
public class Requester {
	private String id;
	private String title;
	private String description;
	/**
	 * Already mapped from the desk's code, which is a number or a name such as open, to display
	 * text; an unknown code is kept as sent.
	 */
	private String status;
	/**
	 * Unix seconds arrive here formatted as yyyy-MM-dd HH:mm, whereas updated_at is kept raw so it
	 * compares as text with the stored update time.
	 */
	private String created_at;
	/** Compared as text with the stored update time to flag changed tickets. */
	private String updated_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}

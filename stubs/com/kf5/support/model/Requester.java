/*
 * Stand-in for the kf5 support SDK's Requester model: one support ticket of the help desk as the
 * SDK's own list returns it (status as the desk's code: new, open, pending, solved, closed).
 */
package com.kf5.support.model;

public class Requester {

	private int id;
	private String description;
	private String status;
	private String created_at;
	private String updated_at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

package com.cylavo.dto.v2;

import java.io.Serializable;

/** A school or class by which the contact list can be filtered. */
public class ContactFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String displayName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}

/*
 * Read-only list row for one homework, with an int id and an int status. It has no setters, so
 * only deserialization fills it.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** A homework of the list. */
public class HomeWorkEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String description;
	private int status;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getStatus() {
		return status;
	}

}

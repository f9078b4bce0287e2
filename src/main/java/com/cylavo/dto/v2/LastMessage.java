/*
 * Holds the id, text and date of a board tile's last message, all as strings.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** The last message of a board tile; date in milliseconds. */
public class LastMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String message;
	private String date;

	public LastMessage() {
	}

	/**
	 * Sets the fields in argument order; the no-argument constructor leaves all three null.
	 */
	public LastMessage(String id, String message, String date) {
		this.id = id;
		this.message = message;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}

}

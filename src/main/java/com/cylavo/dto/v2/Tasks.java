package com.cylavo.dto.v2;

import java.io.Serializable;

/** A points task completed by the request. */
public class Tasks implements Serializable {

	private static final long serialVersionUID = 1L;

	private String points;
	private String message;

	public String getPoints() {
		return points;
	}

	public String getMessage() {
		return message;
	}

}

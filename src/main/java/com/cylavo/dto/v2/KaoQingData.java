package com.cylavo.dto.v2;

import java.io.Serializable;

/** A student to check in or out. */
public class KaoQingData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}

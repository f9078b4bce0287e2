package com.cylavo.dto.v2;

import java.io.Serializable;

/** A dish of a meal. */
public class MenusDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

}

package com.cylavo.dto.v3;

import java.io.Serializable;

/** A tag of a category (e.g. an illness). */
public class CategoryIllness implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}

/*
 * Holds one tag as an int id and a name; the no-argument constructor leaves them 0 and null.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** A tag of a category (e.g. an illness). */
public class CategoryIllness implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public CategoryIllness() {
	}

	public CategoryIllness(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}

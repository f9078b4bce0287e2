/*
 * A tag's id and name, private with getters only, so only deserialisation can fill them.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A childcare article tag. */
public class ChildCareFlag implements Serializable {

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

/*
 * Read-only name and pic_info of one kindergarten. Both come only from deserialization and may be
 * null.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** A kindergarten found near the user. */
public class LocShoolList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pic_info;

	public String getName() {
		return name;
	}

	public String getPic_info() {
		return pic_info;
	}

}

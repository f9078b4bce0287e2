/*
 * Holds one student of a class: an int id, a display name and a picture reference.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A student of a class. */
public class MyClassDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String displayName;
	private String pic;

	public int getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPic() {
		return pic;
	}

}

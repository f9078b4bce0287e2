/*
 * Holds one homework read-only: its id, its author as an Actor, its published time, source,
 * status, liked flag and its content as a HomeWorkDetailObject.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.Actor;
import java.io.Serializable;

/** A homework with its replies; status "0" = running, "1" = done. */
public class HomeWorkDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Actor actor;
	private String published;
	private String source;
	/**
	 * A string, so test it with equals("0") or equals("1"), not with ==, which compares
	 * references.
	 */
	private String status;
	private boolean liked;
	private HomeWorkDetailObject object;

	public String getId() {
		return id;
	}

	public Actor getActor() {
		return actor;
	}

	public String getPublished() {
		return published;
	}

	public String getSource() {
		return source;
	}

	public String getStatus() {
		return status;
	}

	public boolean isLiked() {
		return liked;
	}

	public HomeWorkDetailObject getObject() {
		return object;
	}

}

/*
 * Holds one comment: its id, the Actor who wrote it, its content as a v3 MomentObject and its
 * published time as a string.
 */
package com.cylavo.dto.v2;

import com.cylavo.dto.v3.MomentObject;
import java.io.Serializable;

/** A comment of a moment. */
public class MomentDetailCommentsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Actor actor;
	private MomentObject object;
	private String published;

	public String getId() {
		return id;
	}

	public Actor getActor() {
		return actor;
	}

	public MomentObject getObject() {
		return object;
	}

	public String getPublished() {
		return published;
	}

}

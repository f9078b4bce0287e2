package com.cylavo.dto.v3;

import com.cylavo.dto.v2.Actor;

import java.io.Serializable;

/**
 * A moment of a timeline (activity-streams like): who posted it (actor), to whom (target), when (published, in
 * milliseconds), what (object). status "1" = approved (for a homework: "0" running, "1" done).
 */
public class TimelineResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Actor actor;
	private Actor target;
	private String published;
	private String source;
	private String status;
	private boolean liked;
	private MomentObject object;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Actor getActor() {
		return actor;
	}

	public void setActor(Actor actor) {
		this.actor = actor;
	}

	public Actor getTarget() {
		return target;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public MomentObject getObject() {
		return object;
	}

	public void setObject(MomentObject object) {
		this.object = object;
	}

}

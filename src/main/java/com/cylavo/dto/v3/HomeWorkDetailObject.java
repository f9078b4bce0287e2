/*
 * Read-only detail of one homework: its media (type, content, url, thumbnail, attachments), its
 * counters and its replies. It has no setters, so the fields are filled only by reflection-based
 * deserialization or Java serialization, and any unset field stays null or 0.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.MomentObjectAttachment;
import java.io.Serializable;
import java.util.List;

/** The content of a homework; times in seconds. */
public class HomeWorkDetailObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String objectType;
	private String mediaType;
	private String content;
	private String url;
	private String thumbnail;
	/**
	 * Likes come as a nested object whose total is the count, unlike MomentObject, where likes is
	 * a plain string.
	 */
	private MomentLikes likes;
	private int comments;
	private String views;
	private String participants;
	private int startTime;
	private int endTime;
	private List<MomentObjectAttachment> attachments;
	/**
	 * Carries both the reply count and the replies themselves, each a full TimelineResponseData.
	 */
	private MomentReplies replies;

	public String getId() {
		return id;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public MomentLikes getLikes() {
		return likes;
	}

	public int getComments() {
		return comments;
	}

	public String getViews() {
		return views;
	}

	public String getParticipants() {
		return participants;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public List<MomentObjectAttachment> getAttachments() {
		return attachments;
	}

	public MomentReplies getReplies() {
		return replies;
	}

}

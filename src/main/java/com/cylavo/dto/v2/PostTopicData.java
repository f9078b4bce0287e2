/*
 * Request body for posting a moment or topic: identifiers, timing, priority, type, text content,
 * location, addressing fields and a list of MediaResourceDto attachments. Every field is a string
 * or that list, with plain accessors and no validation. getMediaTypeForMediaEntityType converts
 * the kind strings from MediaEntity.MediaType into the MIME-style values in the nested MediaType
 * interface, so media held as a MediaEntity can be labelled in this body.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class PostTopicData {

	private String momentType;
	private String momentID;
	private String endTime;
	private String starttime;
	private String priority;
	private String type;
	private String mediaType;
	private String content;
	private String location;
	private String to;

	private String target;
	private String stream;
	private String upstreamid;
	private String objectType;

	/**
	 * Attachments start as null, not as an empty list.
	 */
	private List<MediaResourceDto> attachments;

	public String getMomentType() {
		return momentType;
	}

	public void setMomentType(String momentType) {
		this.momentType = momentType;
	}

	public String getMomentID() {
		return momentID;
	}

	public void setMomentID(String momentID) {
		this.momentID = momentID;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTo() {
		return to;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUpstreamid() {
		return upstreamid;
	}

	public void setUpstreamid(String upstreamid) {
		this.upstreamid = upstreamid;
	}

	public List<MediaResourceDto> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<MediaResourceDto> attachments) {
		this.attachments = attachments;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Works only on its argument and reads no field, so the caller must store the result with
	 * setMediaType if it is wanted. Matching uses constant.equals(arg), so a null argument comes
	 * back as null without error. Example: "photo" becomes "image/png", "audio" becomes
	 * "audio/amr" and "video" becomes "video/mp4", while "text" or any other value is returned
	 * unchanged.
	 */
	public String getMediaTypeForMediaEntityType(String mediaType) {

		if (MediaEntity.MediaType.AUDIO.equals(mediaType)) {
			mediaType = MediaType.TYPE_AUDIO;
		} else if (MediaEntity.MediaType.VIDEO.equals(mediaType)) {
			mediaType = MediaType.TYPE_VIDEO;
		} else if (MediaEntity.MediaType.IMAGE.equals(mediaType)) {
			mediaType = MediaType.TYPE_IMAG;
		}

		return mediaType;

	}

	/**
	 * MIME-style results of getMediaTypeForMediaEntityType; TYPE_TEXT equals
	 * MediaEntity.MediaType.TEXT, so the pass-through case already yields it.
	 */
	public static interface MediaType {
		public final static String TYPE_IMAG = "image/png";
		public final static String TYPE_AUDIO = "audio/amr";
		public final static String TYPE_VIDEO = "video/mp4";
		public final static String TYPE_TEXT = "text";
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

}

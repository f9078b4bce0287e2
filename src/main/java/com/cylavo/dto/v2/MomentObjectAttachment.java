package com.cylavo.dto.v2;

import java.io.Serializable;

/** A media file of a moment (image, video or audio; duration in seconds for audio). */
public class MomentObjectAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mediaType;
	private String url;
	private String thumbnail;
	private String duration;

	public String getMediaType() {
		return mediaType;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getDuration() {
		return duration;
	}

}

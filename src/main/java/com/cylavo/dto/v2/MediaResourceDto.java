/*
 * Describes one media file of a post: its remote url and local path, type, size, length, name,
 * hash and any upload error, with every field a mutable string.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** An uploaded (or failed) media file attached to a post. */
public class MediaResourceDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String localUrl;
	private String mediaType;
	/**
	 * Width and height are strings, so callers must parse them before doing any arithmetic.
	 */
	private String width;
	private String height;
	private String duration;
	private String fileName;
	private String hash;
	private String uploadErrorMessage;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * This setter and the three after it have no matching getter in this class.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setUploadErrorMessage(String uploadErrorMessage) {
		this.uploadErrorMessage = uploadErrorMessage;
	}

}

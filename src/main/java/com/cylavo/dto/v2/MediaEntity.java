/*
 * Holds client-side state for one media item: its kind, local and remote locations, dimensions,
 * and upload, lock and delete flags, all set through plain accessors. The nested MediaType
 * constants give the kind strings that PostTopicData maps to MIME-style values. clean resets an
 * entity so it can be reused.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public class MediaEntity implements Serializable {
	/**
	 * Kind strings that PostTopicData.getMediaTypeForMediaEntityType compares with equals; TEXT
	 * has no mapping there and passes through unchanged.
	 */
	public static interface MediaType {
		public static final String IMAGE = "photo";
		public static final String VIDEO = "video";
		public static final String AUDIO = "audio";
		public static final String TEXT = "text";
	}

	private boolean isDelete;

	private boolean isLock;

	private String qiniuMediaType;

	private String localUrl;

	private String remoteUrl;

	/**
	 * Width and height are kept as strings, so no numeric check or conversion happens here.
	 */
	private String width;

	private String height;

	private boolean uploadStatus;

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean delete) {
		isDelete = delete;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean lock) {
		isLock = lock;
	}

	public String getQiniuMediaType() {
		return qiniuMediaType;
	}

	public void setQiniuMediaType(String qiniuMediaType) {
		this.qiniuMediaType = qiniuMediaType;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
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

	public boolean isUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(boolean uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	/**
	 * Resets everything except qiniuMediaType, so an entity keeps its kind while its URLs and size
	 * become null and all three flags become false.
	 */
	public void clean() {
		this.localUrl = null;
		this.remoteUrl = null;
		this.width = null;
		this.height = null;
		this.uploadStatus = false;
		this.isLock = false;
		this.isDelete = false;
	}

}

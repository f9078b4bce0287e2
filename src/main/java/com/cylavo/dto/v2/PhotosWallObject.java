/*
 * Holds one album item read-only: its title, media type, full URL and thumbnail URL, all strings
 * with no setters.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

/** A photo or video of the album. */
public class PhotosWallObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String mediaType;
	private String url;
	private String thumbnail;

	public String getTitle() {
		return title;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

}

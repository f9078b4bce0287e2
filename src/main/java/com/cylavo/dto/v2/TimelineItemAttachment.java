/*
 * Holds a thumbnail URL and a source URL for one timeline attachment. The explicit
 * serialVersionUID keeps serialized instances readable after recompiling, as long as it stays
 * unchanged.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public class TimelineItemAttachment implements Serializable {
	private static final long serialVersionUID = -1865652544685526893L;

	private String thumbailUrl;
	private String sourceUrl;

	public String getThumbailUrl() {
		return thumbailUrl;
	}

	public void setThumbailUrl(String thumbailUrl) {
		this.thumbailUrl = thumbailUrl;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

}

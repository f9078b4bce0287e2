/*
 * Adds to APIResponse a data field carrying the newest Version.
 */
package com.cylavo.dto.v2;

public class VersionDTO extends APIResponse {

	private static final long serialVersionUID = 1L;

	private Version data;

	public Version getData() {
		return data;
	}

}

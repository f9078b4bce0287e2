/*
 * Adds to APIResponse a string data field carrying the upload token.
 */
package com.cylavo.dto.v2;

/** An upload token. */
public class QiniuAPIResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

}

/*
 * Reply with only the inherited metadata and tasks; the registration and password tasks parse into
 * it and check just the metadata.
 */
package com.cylavo.dto.v2;

public class BaseResponse extends APIResponse {
   
	public BaseResponse() {
		super();
	}
}

/*
 * Adds to APIResponse a data field carrying the user as LoginResponseData.
 */
package com.cylavo.dto.v2;

public class LoginResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private LoginResponseData data;

	public LoginResponseData getData() {
		return data;
	}

}

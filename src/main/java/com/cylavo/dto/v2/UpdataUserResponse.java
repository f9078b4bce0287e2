/*
 * API response whose data field holds one UpdataUserResponseData object.
 */
package com.cylavo.dto.v2;

public class UpdataUserResponse extends APIResponse {

	private UpdataUserResponseData data;

	public UpdataUserResponseData getData() {
		return data;
	}

	public void setData(UpdataUserResponseData data) {
		this.data = data;
	}
	
}

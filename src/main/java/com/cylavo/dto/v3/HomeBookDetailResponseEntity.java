/*
 * Carries a single HomeBookDetailEntity as the data payload of an APIResponse, through plain
 * accessors.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

public class HomeBookDetailResponseEntity extends APIResponse {
	private HomeBookDetailEntity data;

	public HomeBookDetailEntity getData() {
		return data;
	}

	public void setData(HomeBookDetailEntity data) {
		this.data = data;
	}

}

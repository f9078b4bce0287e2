/*
 * Carries a single HomeBookFeedbackEntity as the data payload of an APIResponse, through plain
 * accessors.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

public class HomeBookFeedbackResponseEntity extends APIResponse {
	private HomeBookFeedbackEntity data;

	public HomeBookFeedbackEntity getData() {
		return data;
	}

	public void setData(HomeBookFeedbackEntity data) {
		this.data = data;
	}

}

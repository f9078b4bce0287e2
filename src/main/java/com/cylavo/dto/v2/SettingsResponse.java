/*
 * API response whose data field holds one MySettingsData object with its eight boolean flags.
 */
package com.cylavo.dto.v2;

public class SettingsResponse extends APIResponse {

	private MySettingsData data;

	public MySettingsData getData() {
		return data;
	}

	public void setData(MySettingsData data) {
		this.data = data;
	}

}

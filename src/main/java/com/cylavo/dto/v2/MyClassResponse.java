/*
 * API response whose data field holds one MyClassData object.
 */
package com.cylavo.dto.v2;

public class MyClassResponse extends APIResponse {

	private MyClassData data;

	public MyClassData getData() {
		return data;
	}

	public void setData(MyClassData data) {
		this.data = data;
	}
}

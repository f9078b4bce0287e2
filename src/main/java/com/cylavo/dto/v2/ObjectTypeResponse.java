/*
 * API response whose data field holds a list of ObjectItem entries.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class ObjectTypeResponse extends APIResponse {

	private List<ObjectItem> data;

	public List<ObjectItem> getData() {
		return data;
	}

	public void setData(List<ObjectItem> data) {
		this.data = data;
	}

}

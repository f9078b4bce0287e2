/*
 * Reply whose data key is a JSON array of ChildCareItem, exposed as a list next to the inherited
 * metadata.
 */
package com.cylavo.dto.v2;

import java.util.ArrayList;

public class ChildCareItemsResponse extends APIResponse {
	private ArrayList<ChildCareItem> data;

	public ArrayList<ChildCareItem> getData() {
		return data;
	}

	public void setData(ArrayList<ChildCareItem> data) {
		this.data = data;
	}
	
	
}

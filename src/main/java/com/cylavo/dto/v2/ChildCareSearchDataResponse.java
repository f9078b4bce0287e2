/*
 * Reply whose data key is a JSON array of ChildCareSearchItem, read straight into a list rather
 * than into ChildCareSearchData.
 */
package com.cylavo.dto.v2;

import java.util.ArrayList;

public class ChildCareSearchDataResponse extends APIResponse {
      private ArrayList<ChildCareSearchItem> data;

	public ArrayList<ChildCareSearchItem> getData() {
		return data;
	}

	public void setData(ArrayList<ChildCareSearchItem> data) {
		this.data = data;
	}
      
}

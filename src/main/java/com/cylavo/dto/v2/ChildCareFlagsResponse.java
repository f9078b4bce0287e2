/*
 * Reply whose data key is a JSON array of ChildCareFlag, read directly into a list rather than a
 * wrapper object.
 */
package com.cylavo.dto.v2;

import java.util.ArrayList;

public class ChildCareFlagsResponse extends APIResponse {
     private ArrayList<ChildCareFlag> data;

	public ArrayList<ChildCareFlag> getData() {
		return data;
	}

	public void setData(ArrayList<ChildCareFlag> data) {
		this.data = data;
	}
     
}

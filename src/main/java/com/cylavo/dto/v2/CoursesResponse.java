/*
 * Reply carrying a CoursesResponseData object under the data key, next to the inherited metadata
 * and tasks.
 */
package com.cylavo.dto.v2;

public class CoursesResponse extends APIResponse {
     private CoursesResponseData data;

	public CoursesResponseData getData() {
		return data;
	}

	public void setData(CoursesResponseData data) {
		this.data = data;
	}
     
}

/*
 * Reply whose data key maps to a CurriculumLeftData object alongside the inherited metadata.
 */
package com.cylavo.dto.v2;

public class DailyschedulerResponse extends APIResponse{
	private CurriculumLeftData data;

	public CurriculumLeftData getData() {
		return data;
	}

	public void setData(CurriculumLeftData data) {
		this.data = data;
	}
}

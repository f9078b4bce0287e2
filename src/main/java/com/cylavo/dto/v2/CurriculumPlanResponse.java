/*
 * Reply with a single CurriculumPlanData under data, plus the inherited metadata.
 */
package com.cylavo.dto.v2;

public class CurriculumPlanResponse extends APIResponse{
	private CurriculumPlanData data;

	public CurriculumPlanData getData() {
		return data;
	}

	public void setData(CurriculumPlanData data) {
		this.data = data;
	}
	
}

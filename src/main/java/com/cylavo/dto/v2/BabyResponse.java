/*
 * Reply carrying one BabyData object under data, alongside the inherited metadata.
 */
package com.cylavo.dto.v2;

public class BabyResponse extends APIResponse{
	private BabyData data;

	public BabyData getData() {
		return data;
	}

	public void setData(BabyData data) {
		this.data = data;
	}
	
}

/*
 * API response wrapping a single MomentDetailData payload in data, alongside whatever APIResponse
 * carries.
 */
package com.cylavo.dto.v2;

public class MomentDetail extends APIResponse {
	private static final long serialVersionUID = 1L;

	private MomentDetailData data;

	public MomentDetailData getData() {
		return data;
	}

	public void setData(MomentDetailData data) {
		this.data = data;
	}

}

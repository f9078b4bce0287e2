/*
 * API response carrying one MyKidResponseData payload plus an integer _count reported beside it;
 * _count is 0 when unset.
 */
package com.cylavo.dto.v2;

public class MyKidResponse extends APIResponse {
	private MyKidResponseData data;
	private int _count;

	public MyKidResponseData getData() {
		return data;
	}

	public void setData(MyKidResponseData data) {
		this.data = data;
	}

	public int get_count() {
		return _count;
	}

	public void set_count(int _count) {
		this._count = _count;
	}
}

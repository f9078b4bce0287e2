/*
 * API response whose data field holds a list of Payproducts entries.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class PayproductsResponse extends APIResponse {

	private List<Payproducts> data;

	public List<Payproducts> getData() {
		return data;
	}

	public void setData(List<Payproducts> data) {
		this.data = data;
	}
}

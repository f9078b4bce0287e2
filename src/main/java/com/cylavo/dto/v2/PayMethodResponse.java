/*
 * Adds to APIResponse a data field holding a list of PayMethod entries.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class PayMethodResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private List<PayMethod> data;

	public List<PayMethod> getData() {
		return data;
	}

}

/*
 * Carries a string data payload on an APIResponse, exposed read-only through getData.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

public class MedicineEntrustedDetailPostResonse extends APIResponse {
	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

}

package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

/** Kindergartens near a place (map POI search). */
public class LocShoolSResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

	private LocShoolData data;

	public LocShoolData getData() {
		return data;
	}

}

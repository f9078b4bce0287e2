/*
 * Serializable response holding one Pointstask in data together with a _metadata field, declared
 * directly instead of extending APIResponse.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public class PointstaskResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private ResponseMetadata _metadata;
	
	private Pointstask data;

	public Pointstask getData() {
		return data;
	}

	public void setData(Pointstask data) {
		this.data = data;
	}

}

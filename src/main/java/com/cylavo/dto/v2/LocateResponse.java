/*
 * Serializable reply that does not extend APIResponse and holds only metadata, with a fixed
 * serialVersionUID of 1.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public class LocateResponse implements Serializable{
	private static final long serialVersionUID = 1L;
    private ResponseMetadata _metadata;

	public ResponseMetadata get_metadata() {
		return _metadata;
	}

	public void set_metadata(ResponseMetadata _metadata) {
		this._metadata = _metadata;
	}
    
}

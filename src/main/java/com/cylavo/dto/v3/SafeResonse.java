/*
 * Single-item counterpart of SafeListResonse: an APIResponse whose data holds one SafeData object.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

public class SafeResonse extends APIResponse{
	private static final long serialVersionUID = 1L;
	private SafeData data;
	
	public SafeData getData(){
		return data;
	}

	public void setData(SafeData data){
		this.data=data;
	}
	
}

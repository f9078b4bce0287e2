/*
 * An APIResponse whose payload is a list of SafeData, stored and returned exactly as given.
 */
package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

import java.util.List;

public class SafeListResonse extends APIResponse{
	private static final long serialVersionUID = 1L;
	private List<SafeData> data;
	
	public List<SafeData> getData(){
		return data;
	}

	public void setData(List<SafeData> data){
		this.data=data;
	}
	
}

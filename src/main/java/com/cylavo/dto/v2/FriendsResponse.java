/*
 * Reply wrapping a FriendsResponseData under data. The serialVersionUID is fixed at 1, so
 * serialized forms stay compatible across builds of this class.
 */
package com.cylavo.dto.v2;

public class FriendsResponse extends APIResponse{

	private static final long serialVersionUID = 1L;
	
	private FriendsResponseData data;

	public FriendsResponseData getData() {
		return data;
	}

	public void setData(FriendsResponseData data) {
		this.data = data;
	}

 

}

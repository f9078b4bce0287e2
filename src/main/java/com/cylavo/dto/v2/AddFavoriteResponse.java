/*
 * Reply whose data key holds a single FavoriteData next to the inherited metadata.
 */
package com.cylavo.dto.v2;

public class AddFavoriteResponse extends APIResponse {
	private FavoriteData data;

	public FavoriteData getData() {
		return data;
	}

	public void setData(FavoriteData data) {
		this.data = data;
	}
	
}

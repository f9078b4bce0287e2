/*
 * Reply whose data key is a JSON array of FavoriteData, whereas AddFavoriteResponse expects a
 * single object there.
 */
package com.cylavo.dto.v2;

import java.util.ArrayList;

public class FavoriteResonse extends APIResponse{
	private ArrayList<FavoriteData> data ;

	public ArrayList<FavoriteData> getData() {
		return data;
	}

	public void setData(ArrayList<FavoriteData> data) {
		this.data = data;
	}
}

package com.cylavo.dto.v2;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A favourite: the favourite item's id and type (e.g. "news") and the item itself as JSON; the server adds id,
 * created, userid and createId. Same columns as FavoriteDao's table.
 */
public class FavoriteData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String favoriteId;
	private String favoriteType;
	private String favoriteContent;
	private String created;
	private String userid;
	private String createId;

	public String getId() {
		return id;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(String favoriteType) {
		this.favoriteType = favoriteType;
	}

	public String getFavoriteContent() {
		return favoriteContent;
	}

	public void setFavoriteContent(String favoriteContent) {
		this.favoriteContent = favoriteContent;
	}

	public String getCreated() {
		return created;
	}

	public String getUserid() {
		return userid;
	}

	public String getCreateId() {
		return createId;
	}

	public String toJsonString() {
		return new Gson().toJson(this);
	}

}

/*
 * Holds two CirlceDTO lists filled from the JSON keys recommendations and friends. Each accessor
 * stores or returns the list itself, so callers share the same instance.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class FriendsResponseData {
	private List<CirlceDTO> recommendations;
	private List<CirlceDTO> friends;
	public List<CirlceDTO> getRecommendations() {
		return recommendations;
	}
	public void setRecommendations(List<CirlceDTO> recommendations) {
		this.recommendations = recommendations;
	}
	public List<CirlceDTO> getFriends() {
		return friends;
	}
	public void setFriends(List<CirlceDTO> friends) {
		this.friends = friends;
	}
	
}

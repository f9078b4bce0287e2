package com.bralanor;

import com.bralanor.home.EyeApplication;
import com.bralanor.mobile.core.EyeService;
import com.bralanor.mobile.core.PageIterator;
import com.bralanor.mobile.core.PagedRequest;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.User;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Paged lists of a user's followers and of the users they follow.
 */
public class ApiService extends EyeService {

	/**
	 * @param login the user's login
	 * @param last id of the last user already loaded ("" for the first page)
	 */
	public PageIterator<User> pageFollowers(String login, String last, int size) {
		return pageUsers("/users/" + login + "/followers", last, size);
	}

	/**
	 * @param login the user's login
	 * @param last id of the last user already loaded ("" for the first page)
	 */
	public PageIterator<User> pageFollowing(String login, String last, int size) {
		return pageUsers("/users/" + login + "/following", last, size);
	}

	private PageIterator<User> pageUsers(String path, String last, int size) {
		PagedRequest<User> request = createPagedRequest(last, size);
		StringBuilder uri = new StringBuilder(PropertiesConfig.getApiUrl()).append(path);
		if (last != null && last.length() > 0) {
			uri.append("?last=").append(last);
			if (size > 0) {
				uri.append("&size=").append(size);
			}
		} else if (size > 0) {
			uri.append("?size=").append(size);
		}
		request.setUri(uri);
		request.setType(new TypeToken<List<User>>() {
		}.getType());
		return createPageIterator(request, EyeApplication.getInstance().getAccessToken());
	}
}

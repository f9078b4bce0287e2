/*
 * Lists the followers of the user passed in the "com.bralanor.mobile.extra.USER" extra. onAttach
 * stores that user. The pager's createIterator builds an ApiService the first time it is needed
 * and pages followers by the user's login. The pager's next() always returns false.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.widget.LinearLayout;

import com.bralanor.ApiService;
import com.bralanor.mobile.core.PageIterator;
import com.bralanor.mobile.core.ResourcePager;
import com.bralanor.mobile.core.UserPager;
import com.cylavo.dto.v2.User;

/**
 * Fragment to display a list users who follow a given user
 * 
 */
public class UserFollowersFragment extends FollowersFragment {
	private ApiService service;

	private User user;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This must run before the pager creates an iterator; a missing extra leaves user null,
		// and getLogin then throws.
		user = (User) getSerializableExtra("com.bralanor.mobile.extra.USER");
	}

	@Override
	protected ResourcePager<User> createPager() {
		return new UserPager() {

			@Override
			public PageIterator<User> createIterator(String lastItemId,
					int pageSize) {
				// The service is created on first use and reused for later pages.
				if (service == null)
					service = new ApiService();
				return service.pageFollowers(user.getLogin(), lastItemId,
						pageSize);
			}

			@Override
			public boolean next() {
				return false;
			}
		};
	}

	@Override
	protected void setupBackground(LinearLayout vBox) {

	}
}

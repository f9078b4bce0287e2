package com.bralanor.home.activity.fragment;

import com.bralanor.home.R;

import java.io.Serializable;

/**
 * Base of the list of the users who follow a user: the subclass gives the pager, this the messages and the
 * extras of the screen that shows it.
 */
public abstract class FollowersFragment extends PagedUserFragment {

	/**
	 * @return the extra of the hosting screen's intent under the name, or null
	 */
	protected Serializable getSerializableExtra(String name) {
		return getActivity() == null ? null : getActivity().getIntent().getSerializableExtra(name);
	}

	@Override
	protected int getLoadingMessage() {
		return R.string.loading_news;
	}

	@Override
	protected int getErrorMessage(Exception exception) {
		return R.string.error_news_load;
	}
}

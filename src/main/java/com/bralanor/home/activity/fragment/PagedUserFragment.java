/*
 * Abstract base for paged lists of User items. The adapter is built from an array copy of the
 * loaded users, together with the injected avatar loader. A tapped row's user is read but no
 * screen is opened. clockDateTime returns null, so rows carry no date.
 */
package com.bralanor.home.activity.fragment;

import android.view.View;
import android.widget.ListView;

import com.bralanor.mobile.ui.PagedItemFragment;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.ui.adapters.UserListAdapter;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.inject.Inject;
import com.cylavo.dto.v2.User;

import java.util.Date;
import java.util.List;

/**
 * Fragment to display a list of users from a network resource
 */
public abstract class PagedUserFragment extends PagedItemFragment<User> {

    /**
     * Avatar image loader
     */
    @Inject
    protected AvatarLoader avatars;

    @Override
    protected SingleTypeAdapter<User> createAdapter(List<User> items) {
        // toArray copies the list, so later changes to items do not reach this adapter.
        return new UserListAdapter(getActivity().getLayoutInflater(),
                items.toArray(new User[items.size()]), avatars);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        User user = (User) l.getItemAtPosition(position);
    }

	@Override
	public Date clockDateTime(ListView mListView, int position) {
		return null;
	}
}

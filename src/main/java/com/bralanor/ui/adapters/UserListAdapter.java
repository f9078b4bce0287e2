/*
 * Binds an array of User objects to user_item rows through the SingleTypeAdapter base.
 * getChildViewIds names the avatar ImageView and login TextView, and update fills them by their
 * index in that array, the avatar through AvatarLoader and the text from getLogin.
 */
package com.bralanor.ui.adapters;

import android.view.LayoutInflater;

import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.cylavo.dto.v2.User;

/**
 * Adapter to display a {@link User}
 */
public class UserListAdapter extends SingleTypeAdapter<User> {

    private final AvatarLoader avatarLoader;

    /**
     * Create adapter with items
     */
    public UserListAdapter(LayoutInflater inflater, User[] items, final AvatarLoader avatarLoader) {
        super(inflater, R.layout.user_item);
        this.avatarLoader = avatarLoader;
        setItems(items);
    }

    @Override
    public long getItemId(int position) {
        User item = getItem(position);
        // Ids come from the user rather than the position, so an id stays with its user if items
        // are reordered.
        return item.getId();
    }

    @Override
    protected int[] getChildViewIds() {
        // update refers to these views by index, imageView(0) and setText(1, ...), so changing
        // this order changes what each call fills.
        return new int[] { R.id.iv_avatar, R.id.tv_login };
    }

    @Override
    protected void update(int position, User item) {
        avatarLoader.bind(imageView(0), item);
        setText(1, item.getLogin());
    }
}

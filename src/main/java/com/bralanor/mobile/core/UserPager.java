package com.bralanor.mobile.core;

import com.cylavo.dto.v2.User;

/**
 * Pager over users.
 */
public abstract class UserPager extends ResourcePager<User> {
}

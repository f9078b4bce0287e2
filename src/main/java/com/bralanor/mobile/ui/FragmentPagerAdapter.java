package com.bralanor.mobile.ui;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pager adapter of fragments that remembers the page shown and refreshes the activity's options menu when it
 * changes, so that the menu matches the page.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements
		FragmentProvider {

	private final SherlockFragmentActivity activity;

	private Fragment selected;

	public FragmentPagerAdapter(SherlockFragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
	}

	@Override
	public Fragment getSelected() {
		return selected;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		boolean changed;
		if (object instanceof Fragment) {
			changed = object != selected;
			selected = (Fragment) object;
		} else {
			changed = selected != null;
			selected = null;
		}
		if (changed) {
			activity.supportInvalidateOptionsMenu();
		}
	}
}

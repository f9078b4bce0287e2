package com.bralanor.mobile.ui;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * Activity showing fragments from a {@link FragmentProvider}: option items the activity does not handle go to
 * the fragment shown.
 */
public abstract class PagerActivity extends RoboSherlockFragmentActivity {

	/**
	 * @return the provider of the fragment shown
	 */
	protected abstract FragmentProvider getProvider();

	/**
	 * @return the fragment shown, or null
	 */
	protected Fragment getFragment() {
		FragmentProvider provider = getProvider();
		return provider != null ? provider.getSelected() : null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment = getFragment();
		if (fragment instanceof SherlockFragment && ((SherlockFragment) fragment).onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

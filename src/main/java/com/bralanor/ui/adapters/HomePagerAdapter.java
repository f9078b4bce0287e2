/*
 * Feeds a three-page home pager with timeline fragments, one per tab, creating a fresh fragment
 * each time getItem is called. Pages 0 and 2 receive an orgId argument from the application's
 * token manager, the class id for page 0 and the school id for page 2. instantiateItem records
 * every fragment tag so clearAdapter can remove all of them in one transaction, and
 * getItemPosition returning POSITION_NONE makes the pager ask for new pages after a change.
 */
package com.bralanor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.BaseTimeLineFragment;
import com.bralanor.home.activity.fragment.MyClassTimeLineFragment;
import com.bralanor.home.activity.fragment.MySchoolTimelineFragment;
import com.bralanor.home.activity.fragment.RefreshTimeLineFragment;
import com.bralanor.mobile.ui.FragmentPagerAdapter;

import java.util.HashSet;
import java.util.Set;

public class HomePagerAdapter extends FragmentPagerAdapter {

	/**
	 * Filled by instantiateItem and emptied by clearAdapter; a HashSet keeps each tag once even
	 * when a page is instantiated again.
	 */
	private final Set<String> fragmentTags = new HashSet<String>();

	private final FragmentManager fragmentManager;

	private final Resources resources;

	/**
	 * Set by the constructor and by clearAdapter.
	 */
	private boolean compactMode;
	
	private Context context;

	

	/**
	 * Create pager adapter
	 * 
	 * @param activity
	 * @param compactMode
	 */
	public HomePagerAdapter(final SherlockFragmentActivity activity,boolean compactMode) {
		super(activity);
		this.context = activity;
		fragmentManager = activity.getSupportFragmentManager();

		resources = activity.getResources();

		this.compactMode = compactMode;
	}

	/**
	 * Get underlying fragment manager
	 * 
	 * @return fragment manager
	 */
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public Fragment getItem(final int position) {
		
		BaseTimeLineFragment fragment = null;

		// Only positions 0 to 2 build a fragment; any other position returns null, which matches
		// getCount of three.
		switch (position) {
		case 0:
			fragment = new MyClassTimeLineFragment();
			Bundle mBdBundle = new Bundle();
			// The class id lookup takes a Context, while the school id lookup for page 2 does not.
			mBdBundle.putCharSequence("orgId", EyeApplication.getInstance().mAccessTokenManager.getClassId(context));
			fragment.setArguments(mBdBundle);
			break;
		case 1:
			fragment = new RefreshTimeLineFragment();
			break;
		case 2:
			fragment = new MySchoolTimelineFragment();
			Bundle mBundle = new Bundle();
			mBundle.putCharSequence("orgId", EyeApplication.getInstance().mAccessTokenManager.getSchoolId());
			fragment.setArguments(mBundle);
			break;
		}

		return fragment;
	}

	/**
	 * Clear out all fragments created by this adapter
	 * 
	 * @param compactMode
	 *            whether or not to display feeds in compact mode
	 * @return this adapter
	 */
	public HomePagerAdapter clearAdapter(final boolean compactMode) {
		this.compactMode = compactMode;
		// Skips an empty transaction when nothing has been instantiated since the last clear.
		if (!fragmentTags.isEmpty()) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			for (String tag : fragmentTags) {
				// A tag whose fragment is already gone yields null and is simply skipped.
				Fragment fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment != null)
					transaction.remove(fragment);
			}
			transaction.commit();
			// Cleared after commit so tags of removed fragments are not looked up again next time.
			fragmentTags.clear();
		}
		return this;
	}
	
	/*
	 * Always report items as changed so pages are recreated.
	 */
	@Override
	public int getItemPosition(final Object object) {
		return POSITION_NONE;
	}

	public Object instantiateItem(final ViewGroup container, final int position) {
		Object o = super.instantiateItem(container, position);
		// Only Fragment results are tracked, since only those carry a tag for clearAdapter to
		// remove.
		if (o instanceof Fragment)
			fragmentTags.add(((Fragment) o).getTag());
		return o;
	}

	public int getCount() {
		return 3;
	}

	public CharSequence getPageTitle(final int position) {
		String title = null;

		// Titles follow the same three positions as getItem; other positions get a null title.
		switch (position) {
		case 0:
			title = resources.getString(R.string.tab_activity);
			break;
		case 1:
			title = resources.getString(R.string.tab_feed);
			break;
		case 2:
			title = resources.getString(R.string.tab_friends);
			break;
		}
		return title;
	}
}

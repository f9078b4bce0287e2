/*
 * Base for timelines that follow an organization picked in the host activity. On attach it
 * registers with the activity and takes its current organization, and each new selection is stored
 * before the list refreshes with a progress indicator. On detach it unregisters.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;

import com.bralanor.mobile.ui.OrganizationSelectionListener;
import com.bralanor.mobile.ui.OrganizationSelectionProvider;

public abstract class NewsTimelineFragment extends TimelineFragment implements OrganizationSelectionListener {

	public String org;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OrganizationSelectionProvider, or this cast throws
		// ClassCastException; addListener's return value is taken as the current organization.
		org = ((OrganizationSelectionProvider) activity).addListener(this);
	}

	@Override
	public void onDetach() {
		// Read before super.onDetach(), while getActivity() still returns the host, so the
		// listener can be removed.
		final OrganizationSelectionProvider activity = (OrganizationSelectionProvider) getActivity();
		if (activity != null) {
			activity.removeListener(this);
		}
		super.onDetach();
	}

	@Override
	public void onOrganizationSelected(String org) {
		this.org = org;
		refreshWithProgress();
	}
}

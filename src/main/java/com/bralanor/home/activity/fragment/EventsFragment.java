/*
 * Timeline fragment for events of an organization id taken from the "orgId" argument, falling back
 * to the user's class id when there are no arguments or the key is absent; the feed URL is the API
 * base plus "api/", the id and "/events".
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.cylavo.PropertiesConfig;

public class EventsFragment extends BaseTimeLineFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String key = bundle.getString("orgId");
			orgId = key == null ? String.valueOf(EyeApplication.getInstance().mAccessTokenManager
					.getClassId(getActivity())) : key;
		} else
			orgId = String.valueOf(EyeApplication.getInstance().mAccessTokenManager
					.getClassId(getActivity()));
	}

	@Override
	protected void setupBackground(LinearLayout ll) {
	}

	@Override
	protected String getTimeLineUrl() {
		return PropertiesConfig.getApiUrl() + "api/" + orgId + "/events";
	}

}

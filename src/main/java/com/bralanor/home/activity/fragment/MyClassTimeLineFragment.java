/*
 * Timeline for one class: the id comes from the "orgId" argument, or else from the current class
 * id in the access token manager. It is stored in the inherited orgId, from which getTimeLineUrl
 * builds the feed address.
 */
package com.bralanor.home.activity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.cylavo.PropertiesConfig;

public class MyClassTimeLineFragment extends BaseTimeLineFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		String orgId = null;
		if (arguments != null) {
			orgId = arguments.getString("orgId");
			if (orgId == null) {
				// String.valueOf turns the stored class id into the text used in the URL, for
				// example 42 becomes "42".
				orgId = String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getClassId(getActivity()));
			}
		}
		else {
			orgId = String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getClassId(getActivity()));
		}
		this.orgId = orgId;
	}

	@Override
	protected void setupBackground(LinearLayout header) {
	}

	@Override
	protected String getTimeLineUrl() {
		// Uri.encode escapes the id, so "a b" becomes "a%20b" in the path.
		return PropertiesConfig.getApiUrl() + "/timeline/" + Uri.encode(orgId);
	}
}

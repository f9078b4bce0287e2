/*
 * Shows the safety timeline of an organisation. onCreate takes orgId from the "orgId" argument, or
 * uses the logged-in user's uid when it is absent. The URL is the API base, the encoded orgId,
 * then "/timeline?object=safety"; for example, "12" gives "<api>/12/timeline?object=safety".
 */
package com.bralanor.home.activity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.cylavo.PropertiesConfig;

public class SafetyFragment extends BaseTimeLineFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String org = bundle.getString("orgId");
			if(org == null){
				String id = String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid());
				org =id;
			}
			orgId = org;
		} else {
			String id = String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid());
			orgId =id;
		}
	}
	
	@Override
	protected void setupBackground(LinearLayout vBox) {
	}

	@Override
	protected String getTimeLineUrl() {
		return PropertiesConfig.getApiUrl() + "/" + Uri.encode(orgId) + "/timeline?object=safety";
	}
}

/*
 * Timeline fragment whose endpoint is the "url" argument with its paging placeholders removed,
 * appended to the API base URL; it also copies the circle, id, title and showTarget arguments into
 * the base class.
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.cylavo.PropertiesConfig;

public class DRefreshTimeLineFragment extends BaseTimeLineFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String url = bundle.getString("url");
			// The form with the trailing ampersand is tried first so stripping it leaves no stray
			// "&"; for example "x?last={last}&size={size}&k=1" becomes "x?k=1".
			if (url.contains("last={last}&size={size}&")) {
				orgId = url.replace("last={last}&size={size}&", "");
			} else if (url.contains("last={last}&size={size}")) {
				orgId = url.replace("last={last}&size={size}", "");
			}
			circleId = bundle.getString("circleId");
			circleName = bundle.getString("circleName");
			id = bundle.getString("id");
			title = bundle.getString("title");
			showTarget = bundle.getBoolean("showTarget");
		}
	}

	@Override
	protected void setupBackground(LinearLayout ll) {
		// When orgId equals the current user's id, that user's cover image is bound as the
		// background; otherwise a tiled drawable is used.
		if (orgId.equals(String.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid()))) {
			
			String mUid = Integer.valueOf(EyeApplication.getInstance().mAccessTokenManager.getmUid())
					.toString();
			backgroundLoader.bind(ll, mUid,
					EyeApplication.getInstance().mAccessTokenManager.getCover());
			
		} else
			ll.setBackgroundResource(R.drawable.repeat_bg);
	}

	@Override
	protected String getTimeLineUrl() {
		return PropertiesConfig.getApiUrl() + orgId;
	}

}

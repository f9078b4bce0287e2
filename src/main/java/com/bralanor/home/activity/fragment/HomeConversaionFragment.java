/*
 * Points HomeFragment at a board timeline whose path depends on the "tab" argument and on family
 * or class mode. getLabel sets orgId, defaulting to "cylavo", and the header flag. getTimeLineUrl
 * then joins them with the kid or class id.
 */
package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bralanor.home.EyeApplication;
import com.bralanor.utils.Log;
import com.cylavo.PropertiesConfig;

public class HomeConversaionFragment extends HomeFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	// Called for its side effects, so orgId and the header flag are set during onCreate.
     	getLabel();
	}

	@Override
	protected void setupBackground(LinearLayout imageView) {

	}

	@Override
	protected String getTimeLineUrl() {
		// For example, tab "x" in family mode with kid id k gives the API URL + "/boards/x?id=k".
		String url = PropertiesConfig.getApiUrl()+ "/boards/" + getLabel()+getlLableId();
		Log.d("---sb---", url);
		return url;
	}

	@Override
	public String getlLableId() {
		// Family mode uses the kid id. Otherwise the class id is used.
		return PropertiesConfig.isFamily() ? EyeApplication.getInstance().getKidId() : EyeApplication.getInstance().getClassesId();
	}

	public String getLabel() {
		orgId = "cylavo";
		  Bundle bundle=getArguments();
		  if(bundle!=null&& bundle.getString("tab")!=null){
			  orgId = bundle.getString("tab");
		  }
		  setShowHeaderMessage(orgId.equals("cylavo"));
		return  orgId+"?id=";
	}
}

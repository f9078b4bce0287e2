/*
 * Lists news for one tag, taken from the "flagid" argument and defaulting to "0". The tag, newId
 * and lastId are put into the request path. When both ids are 0, the result replaces the current
 * items instead of being added to them.
 */
package com.bralanor.childcare.fragment;

import android.os.Bundle;
import android.util.Log;

import com.bralanor.childcare.ChildMainActivity;

public class FragmentTag extends ChildCareListFragment {
	public String tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null){
			tag = b.getString("flagid");
		}
		if(tag == null) tag = "0";
	}

	@Override
	public String getUrl() {
		Log.i("FragmentTag", "tag=" + tag);
		String url = ChildMainActivity.url + "/api/news/tag/{tag}/newId/{newId}/lastId/{lastId}";
		url = url.replace("{tag}", tag);
		url = url.replace("{newId}", String.valueOf(newId));
		url = url.replace("{lastId}", String.valueOf(lastId));
		return url;
	}
	
	@Override
	public void loadFinish(Object msgObj) {
		if (newId == 0 && lastId == 0 && items != null) {
			items.clear();
		}
		super.loadFinish(msgObj);
	}
}

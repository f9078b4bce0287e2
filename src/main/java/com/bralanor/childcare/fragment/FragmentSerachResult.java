/*
 * Shows search results for the "title" argument. It pages by a page number that starts at 1,
 * instead of the newId/lastId pair. Refresh resets page to 1 and load-more adds one, but only
 * while items already holds results. A response for page 1 replaces the list instead of being
 * appended to it.
 */
package com.bralanor.childcare.fragment;

import android.os.Bundle;
import android.util.Log;

import com.bralanor.childcare.ChildMainActivity;

import java.net.URLEncoder;

/**
 * 搜索结果
 */
public class FragmentSerachResult extends ChildCareListFragment {
	String searchContent ;
	int page = 1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle b = getArguments();
		if (b != null) {
			searchContent= b.getString("title");
		}
		if(searchContent == null){
			searchContent = "";
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getUrl() {
		String key = "";
		Log.i("/api/news/search/", "/api/news/search/");
		try{
			// UTF-8 URL encoding lets spaces and non-ASCII search text sit in the path; if
			// encoding throws, the raw text is used.
			key = URLEncoder.encode(searchContent, "UTF-8");
		}catch (Exception e) {
			e.printStackTrace();
			key = searchContent;
		}
		String url = ChildMainActivity.url + "/api/news/search/" + key + "/page/" + page;
		return url;
	}
	
	@Override
	public void loadFinish(Object msgObj) {
		if (page == 1) {
			items.clear();
		}
		super.loadFinish(msgObj);
	}

	@Override
	public void onListViewRefresh() {
		if (items != null) {
			if (items.size() > 0) {
				page = 1;
			}
		}
		super.onListViewRefresh();
	}

	@Override
	public void onListViewLoad() {
		if (items != null) {
			if (items.size() > 0) {
				page++;
			}
		}
		super.onListViewLoad();
	}
}

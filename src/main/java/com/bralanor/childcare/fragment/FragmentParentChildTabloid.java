/*
 * Lists news items with its own adapter. The request starts from ChildMainActivity.url, or from a
 * fixed host when id is "61club" or "headMaster". newId and lastId go into the path, so the
 * inherited paging picks the slice. Page tracking uses id as the page name, or "babyNewsPaper"
 * when id is null.
 */
package com.bralanor.childcare.fragment;

import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.childcare.adapter.ParentChildTabloidAdaper;
import com.cylavo.UmengUtil;

public class FragmentParentChildTabloid extends ChildCareListFragment {

	@Override
	public void initData() {
		mChildCareItemAdapter = new ParentChildTabloidAdaper(getActivity(), items);
		mListView.setAdapter(mChildCareItemAdapter);
	}

	@Override
	public String getUrl() {
		String url = ChildMainActivity.url;
		if ("61club".equals(id)){
			url = "http://club.news.example/?json_route=";
		}else if ("headMaster".equals(id)){
			url = "http://principal.news.example/?json_route=";
		}
		url = url + "/api/news/newId/{newId}/lastId/{lastId}";
		url = url.replace("{newId}", String.valueOf(newId));
		url = url.replace("{lastId}", String.valueOf(lastId));
		return url;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd((id==null) ? "babyNewsPaper" : id);
		UmengUtil.getInstance().onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart((id==null) ? "babyNewsPaper" : id);
		UmengUtil.getInstance().onResume(getActivity());
	}
	
}

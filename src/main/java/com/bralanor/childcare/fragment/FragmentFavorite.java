/*
 * Shows the user's favorites as a list. It prefers the local copy kept by FavoriteDao and falls
 * back to the inherited network load when that copy is null. On the network path,
 * executeRunnableRun fetches the favorites with the access token, parses them and stores the raw
 * entries locally. It then posts a message to the inherited handler, with what set to 1 on success
 * or 3 on failure. loadFinish turns each entry's stored JSON content into a ChildCareItem.
 * Pull-to-refresh always goes to the network, and load-more is off because getUrl asks for up to
 * 999 entries in one request.
 */
package com.bralanor.childcare.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.costum.android.widget.AutoListView;
import com.bralanor.childcare.FavoriteDao;
import com.bralanor.home.EyeApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.FavoriteData;
import com.cylavo.dto.v2.FavoriteResonse;
import com.cylavo.network.biz.ChildCareNet;

import java.util.ArrayList;

/**
 * 收藏
 */
public class FragmentFavorite extends ChildCareListFragment {
	public String tag;
	private FavoriteDao dao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null){
			tag = b.getString("flagid");
		}
		// When there is no "flagid" argument, tag becomes "0", so it is never null.
		if(tag == null) tag = "0";
		dao = new FavoriteDao(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is rebuilt from the local store each time the page
		// comes back to the foreground.
		loadData();
		UmengUtil.getInstance().onPageStart("ChatContact");
		UmengUtil.getInstance().onResume(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setOnLoadListener(null);
		mListView.setLoadEnable(false);
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// FragmentFavorite.super skips this class's loadData, so a refresh ignores the
				// local store and always fetches from the network.
				FragmentFavorite.super.loadData();
			}
		});
	}

	public void loadData() {
		ArrayList<ChildCareItem> list = dao.getFavoriteList();
		// A null list from the store sends the load to the network, while an empty list is shown
		// as an empty list.
		if(list == null){
			super.loadData();
			return;
		}
		items.clear();
		items.addAll(list);
		mChildCareItemAdapter.notifyDataSetChanged();
		listViewFinish();
	}

	public void executeRunnableRun() {
		String response = ChildCareNet.getFavorites(getUrl(), EyeApplication.getInstance().getAccessToken());
		FavoriteResonse obj = null;
		Gson gson=new Gson();
		try{
			obj=gson.fromJson(response, new TypeToken<FavoriteResonse>(){}.getType());
		}catch(Exception e){
			e.printStackTrace();
		}
		Message msg = new Message();
		// A parse failure leaves obj null with no message text, missing metadata gives a fixed
		// parse-error text, and an unsuccessful result passes on the server's own message.
		if (obj == null) {
			msg.what = 3;
		} else if (obj.get_metadata() == null) {
			msg.obj = "数据解析出错";
			msg.what = 3;
		} else if (obj.get_metadata().isSucessful() == false) {
			msg.obj = obj.get_metadata().getMessage();
			msg.what = 3;
		} else {
			if(obj.getData() != null){
				msg.obj = obj.getData();
				saveData(obj.getData());
			}
			// Whatever was set above, the message carries the whole response, which is the type
			// loadFinish checks for.
			msg.obj = obj;
			msg.what = 1;
		}
		mHandler.sendMessage(msg);
	}
	
	
	private void saveData(ArrayList<FavoriteData> list){
		dao.saveFavoriteList(list);
	}

	@Override
	public void loadFinish(Object msgObj) {
		listViewFinish();
		if(msgObj instanceof FavoriteResonse){
			FavoriteResonse obj = (FavoriteResonse) msgObj;
			if(items == null || obj == null) return ;
			if(obj.getData() == null) return ;
			items.clear();
			// Entries whose content fails to parse are dropped, so the list can be shorter than
			// the response.
			items.addAll(favoriteDataChangeToChildCareItems(obj.getData()));
			mChildCareItemAdapter.notifyDataSetChanged();
		}
	}

	private ArrayList<ChildCareItem> favoriteDataChangeToChildCareItems(ArrayList<FavoriteData> list) {
		ArrayList<ChildCareItem> result = new ArrayList<ChildCareItem>();
		ChildCareItem temp = null;
		Gson gson=new Gson();
		if (list != null && list.size() > 0) {
			for (FavoriteData data : list) {
				try {
				 temp=gson.fromJson(data.getFavoriteContent(), new TypeToken<ChildCareItem>(){}.getType());
				}catch (Exception e) {
				 e.printStackTrace();
				 temp = null;
				}
				if (temp != null) {
					result.add(temp);
				}
			}
		}
		return result;
	}

	@Override
	public String getUrl() {
		Log.i("FragmentFavorite", "tag=" + tag);
		String url = PropertiesConfig
				.getApiUrl()
				+ "/favorites?&last={last}&from={from}&size={size}";
		url = url.replace("{last}", "0");
		url = url.replace("{from}", "0");
		url = url.replace("{size}", "999");
		return url;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("ChatContact");
		UmengUtil.getInstance().onPause(getActivity());
	}
}

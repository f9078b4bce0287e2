/*
 * Shows notices in two lists: important ones ("重要") in listViewHot/hotList and all ones ("全部") in
 * listViewNew/newList, both inherited from FragmentWall. loadNewData, loadHotData and loadData
 * each cancel the previous task for that list and start a LoadMoreDataTask with a paging cursor.
 * The task fetches 20 notices from /me/timeline, adding priority=true for the important list. Back
 * on the UI thread it clears the list when the cursor was "0", appends the new items and stores
 * the returned last id as the next cursor in lastAll or lastPro. It also shows the matching list
 * and restyles the two tab labels. onResume resets both cursors to "0".
 */
package com.bralanor.home.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.bralanor.ui.adapters.NewRefreshTimelineAdapter;
import com.bralanor.utils.ToastShow;
import com.bralanor.wall.FragmentWall;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.TimelineResponse;
import com.cylavo.network.HttpRequest;

public class FragmentNoticeTimeline extends FragmentWall{

	private boolean priority;		//优先,全部
	/**
	 * Paging cursor for the all-notices list, sent as last=; "0" means first page and makes the
	 * arriving result replace the list, any other value appends. It advances from
	 * response.get_lastId().
	 */
	private String lastAll="0";
	/**
	 * Same cursor role as lastAll, but for the priority list.
	 */
	private String lastPro="0";
	/**
	 * The newest task per list is kept so a fresh request can cancel the one still running.
	 */
	LoadMoreDataTask loadALLTask;
	LoadMoreDataTask loadPriorityTask;
	public NewRefreshTimelineAdapter hotAdapter;
	public NewRefreshTimelineAdapter newAdapter;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wall, null);
	}

	@Override
	public void initView() {
		super.initView();
	}
	@Override
	public void initAdpter() {
		hotAdapter = new NewRefreshTimelineAdapter(getActivity(),getActivity(), LayoutInflater.from(getActivity()),hotList,
				AvatarLoader.getInstance(getActivity()),new HttpImageGetter(getActivity()),ThumbnailLoader.getInstance(getActivity()),getActivity().getApplication());
		newAdapter = new NewRefreshTimelineAdapter(getActivity(),getActivity(), LayoutInflater.from(getActivity()),newList,
				AvatarLoader.getInstance(getActivity()),new HttpImageGetter(getActivity()),ThumbnailLoader.getInstance(getActivity()),getActivity().getApplication());
		listViewHot.setAdapter(hotAdapter);
		listViewNew.setAdapter(newAdapter);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		wallHintLiner.setVisibility(View.GONE);
		wallHotText.setText("重要");
		wallNewText.setText("全部");
	}
	@Override
	public void onResume() {
		// Resetting here means a paged load after returning to the screen, even with all=false,
		// starts again from the first page.
		lastAll="0";
		lastPro="0";
		super.onResume();
		UmengUtil.getInstance().onPageStart("notice");
		UmengUtil.getInstance().onResume(getActivity());
	}
	
	@Override
	public void loadNewData(boolean all) {
		// all=true forces "0" to reload from the top. all=false continues: if the previous page
		// returned last id X, the request goes out with last=X and the items are appended.
		String last="0"; 
		if(!all){
			last=lastAll;
		}
		listViewNew.setVisibility(View.VISIBLE);
		listViewHot.setVisibility(View.GONE);
		
		// A task cancelled before it finishes never reaches onPostExecute, so a slower, older
		// response cannot be appended after the newer one.
		if (loadALLTask != null) {
			loadALLTask.cancel(true);
		}
		loadALLTask = new LoadMoreDataTask(last,false);
		loadALLTask.execute();
	}
	@Override
	public void loadHotData(boolean all) {
		String last="0"; 
		if(!all){
			last=lastPro;
		}
		listViewNew.setVisibility(View.GONE);
		listViewHot.setVisibility(View.VISIBLE);
		
		if (loadPriorityTask != null) {
			loadPriorityTask.cancel(true);
		}
		loadPriorityTask = new LoadMoreDataTask(last,true);
		loadPriorityTask.execute();
	}
	
	@Override
	public void loadData() {
		
		// If the all-list already has items and isAll is set, the adapter is reattached and the
		// saved scroll position restored without a fetch. If the all-list has items but isAll is
		// false, neither later branch runs. A fetch from lastAll happens only when neither list
		// has items.
		if(listViewNew != null && newAdapter.getCount()>0){
			if(isAll){
				listViewNew.setAdapter(newAdapter);
				listViewNew.setSelection(currentAllPosition);
			}
		}else if(listViewHot != null && hotAdapter.getCount()>0){
			if(!isAll){
				listViewHot.setAdapter(hotAdapter);
				listViewHot.setSelection(currentPriorityPosition);
			}
		}else{
			if (loadALLTask != null) {
				loadALLTask.cancel(true);
			}
			loadALLTask = new LoadMoreDataTask(lastAll,false);
			loadALLTask.execute();
		}
	
	}
	/**
	 * Ends the loading and refresh indicators on both lists, whichever one made the request.
	 */
	private void updataListView(){
		if(listViewHot != null){
			listViewHot.onLoadComplete();
			listViewHot.onRefreshComplete();
		}
		if(listViewNew !=null ){
			listViewNew.onLoadComplete();
			listViewNew.onRefreshComplete();
		}
	}
	/**
	 * getLast is the cursor for this request; importent selects the priority list and its URL
	 * flag.
	 */
	class LoadMoreDataTask extends  AsyncTask<Void, Void, TimelineResponse> {
		private String getLast;
		private boolean importent;
		public LoadMoreDataTask(String last,boolean importent) {
			this.importent=importent;
			this.getLast=last;
		}
		
		@Override
		protected void onPreExecute() {
			// Cancelling here when offline makes doInBackground return null at once and routes
			// completion to the empty onCancelled instead of onPostExecute.
			if(!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true))
			{
				cancel(true);
			}
		}

		@Override
		protected TimelineResponse doInBackground(Void... params) {
			if(isCancelled()){
				return null;
			}
			TimelineResponse response = null;
			try {
				// Example: getLast "0" with importent true gives
				// ".../me/timeline?last=0&size=20&object=notice&priority=true".
				String url=PropertiesConfig.getApiUrl()+"/me/timeline?last={last}&size=20&object=notice";
				url=url.replace("{last}",getLast);
				if(importent){
					url+="&priority=true";
				}
				HttpRequest httpRequest = HttpRequest.get(url)
						.header("access_token", EyeApplication.getInstance().getAccessToken());
				String body = httpRequest.body();
				Gson gson = new Gson();
				// Any network or parse exception is swallowed, leaving response null, which
				// onPostExecute reports as "服务器连接失败".
				response = gson.fromJson(body, new TypeToken<TimelineResponse>() {
				}.getType());
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(TimelineResponse response) {
			// The fragment's views or activity may be gone by the time the result arrives, so
			// nothing is touched then.
			if(listViewHot == null || listViewNew == null || getActivity() == null){
				return;
			}
			updataListView();
			if( response == null || response.get_metadata() == null){
				ToastShow.show(getActivity(), "服务器连接失败");
			}else if(!response.get_metadata().isSucessful()) {
				ToastShow.show(getActivity(), response.get_metadata().getMessage());
			} else  if(importent){
				// Only a first-page request replaces the old items; later pages add to them.
				if("0".equals(getLast)){
					 hotList.clear();
				}
				if(listViewNew != null){
					listViewNew.setVisibility(View.GONE);
				}
				if(listViewHot != null){
					listViewHot.setVisibility(View.VISIBLE);
				}
				if(response.getData()!=null){
					// The cursor advances only when data came back; with null data the next paged
					// load repeats the same cursor.
					lastPro = response.get_lastId();
					hotList.addAll(response.getData());
					hotAdapter.notifyDataSetChanged();
				}
				// The selected tab gets wall_bg_right with white text and the other becomes
				// transparent with dark gray text.
				if(wallNewText != null){
					wallNewText.setBackgroundColor(getResources().getColor(R.color.transparent));
					wallNewText.setTextColor(getResources().getColor(R.color.dark_gray));
				}
				if(wallHotText != null){
					wallHotText.setBackgroundResource(R.drawable.wall_bg_right);
					wallHotText.setTextColor(getResources().getColor(R.color.white));
				}
			}else {
				// Mirror of the priority branch for the all-notices list, cursor and tab styling.
				if("0".equals(getLast)){
					newList.clear();
				}
				if(listViewNew != null){
					listViewNew.setVisibility(View.VISIBLE);
				}
				if(listViewHot != null){
					listViewHot.setVisibility(View.GONE);
				}
				if(response.getData()!=null){
					lastAll = response.get_lastId();
					newList.addAll(response.getData());
					newAdapter.notifyDataSetChanged();
				}
				if(wallHotText != null){
					wallHotText.setBackgroundColor(getResources().getColor(R.color.transparent));
					wallHotText.setTextColor(getResources().getColor(R.color.dark_gray));
				}
				if(wallNewText != null){
					wallNewText.setBackgroundResource(R.drawable.wall_bg_right);
					wallNewText.setTextColor(getResources().getColor(R.color.white));
				}
			}
				
		}
		
		/**
		 * Cancelled tasks show no toast and leave the lists unchanged.
		 */
		@Override
		protected void onCancelled() {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the "notice" page tracking opened in onResume.
		UmengUtil.getInstance().onPageEnd("notice");
		UmengUtil.getInstance().onPause(getActivity());
	}
	
}

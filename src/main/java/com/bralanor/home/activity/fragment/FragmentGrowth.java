/*
 * Shows the current kid's growth timeline, twenty entries per page, with pull-to-refresh and
 * load-more. Each refresh, load or broadcast sets listViewStata and the lastID cursor, then starts
 * a PullToRefreshDataTask. The task checks the network, fetches JSON with the access token, and
 * parses it with Gson. The task then either replaces or extends the shared data list behind the
 * adapter. The broadcast receiver is registered in onAttach and removed in onDetach, and the
 * arguments read in onCreate are passed on to the adapter.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.costum.android.widget.growth.GrowthViewList;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.adapter.GrowthAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.TimelineResponse;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.network.HttpRequest;

import java.util.ArrayList;

public class FragmentGrowth extends RoboSherlockFragment {
	private GrowthViewList listView;
	private GrowthAdapter adapter;

	/**
	 * Tells onPostExecute whether to replace the data (REFRESH) or append to it (LOAD, or NONE for
	 * the first load).
	 */
	private int listViewStata = NONE;
	public final static int NONE = 0;
	public final static int REFRESH = 1;
	public final static int LOAD = 2;

	/**
	 * Paging cursor taken from the last response; null or empty makes the next request ask from
	 * "0".
	 */
	private String lastID;
	private ArrayList<TimelineResponseData> data = new ArrayList<TimelineResponseData>();
    public String id;
    public String circleId;
    public String circleName;
    public String title;
    public boolean showTarget; 
    public String orgId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.growth_lay_view, null);
	}

	/**
	 * Copies the optional arguments into the public fields that onActivityCreated passes to the
	 * adapter; when no arguments are given, they keep their defaults.
	 */
	public void onCreate(Bundle paramBundle) {
		 Bundle args = getArguments();  
		    if (args != null) {  
		    	orgId = args.getString("orgId");
		        id = args.getString("id"); 
		        
		        circleId  = args.getString("circleId"); 
		        
		        circleName  = args.getString("circleName"); 
		        
		        title  = args.getString("title"); 
		        
		        showTarget  = args.getBoolean("showTarget"); 
		    }  
		super.onCreate(paramBundle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = (GrowthViewList) getView().findViewById(R.id.listview);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The adapter gets the screen width in pixels, read from the default display metrics.
		adapter = new GrowthAdapter(getActivity(), data, dm.widthPixels);
		adapter.setParams(id, circleId, circleName,title , showTarget);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		String picUrl = EyeApplication.getInstance().mAccessTokenManager
				.getKidPic(getActivity());
		String name = EyeApplication.getInstance().mAccessTokenManager
				.getKidName(getActivity());
		// The header shows the kid's name and picture, read from the token manager when the view
		// is created.
		listView.configHeadView(name, picUrl);
		listView.setOnRefreshListener(new GrowthViewList.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listViewStata =FragmentGrowth.REFRESH;
				// Resetting the cursor makes the refresh request start again from "0".
				lastID = "";
				loadData();
			}
		});
		listView.setOnLoadListener(new GrowthViewList.OnLoadListener() {

			public void onLoad() {
				listViewStata = FragmentGrowth.LOAD;
				loadData();
			}
		});
		super.onActivityCreated(savedInstanceState);
		// Starts the first load with listViewStata still NONE, so the result is appended to the
		// empty list.
		loadData();
	}

	public void loadData() {
		new PullToRefreshDataTask().execute();
	}

	@Override
	public void onAttach(Activity activity) {
		// Registering in onAttach pairs with unregistering in onDetach, so the receiver lives
		// exactly as long as the attachment.
		IntentFilter filter = new IntentFilter(
				"com.bralanor.timeline.reresh");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				mMessageReceiver, filter);
		super.onAttach(activity);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			listViewStata = REFRESH;
			lastID = "";
			loadData();

		}
	};

	@Override
	public void onDetach() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDetach();
	}

	class PullToRefreshDataTask extends
			AsyncTask<Void, Void, TimelineResponse> {

		private PullToRefreshDataTask() {
		}

		@Override
		protected void onPreExecute() {
			boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable(
					getSherlockActivity(), true);
			// Without a network the task is cancelled; onCancelled then closes the list
			// indicators.
			if (!isNetworkAvailable) {
				cancel(true);
			}
		}

		@Override
		protected TimelineResponse doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			// 只替换路径模板中的 id，不影响接口地址
			String last = (lastID == null || lastID.length() == 0) ? "0" : lastID;
			String url = PropertiesConfig.getApiUrl()
					+ "/id/timeline"
							.replace("id", EyeApplication.getInstance().getKidId())
					+ "?last=" + last + "&size=20&object=growth";
			TimelineResponse timelineResponse = null;
			String messageJsonData;
			try {
				messageJsonData = HttpRequest
						.get(url)
						.header("access_token",
								EyeApplication.getInstance().getAccessToken())
						.body();
				Gson gson = new Gson();
				timelineResponse = gson.fromJson(messageJsonData,
						new TypeToken<TimelineResponse>() {
						}.getType());
			} catch (Exception e) {
			}
			return timelineResponse;
		}

		@Override
		protected void onPostExecute(TimelineResponse result) {
			// A null result only closes the refresh and load indicators and keeps the current
			// rows.
			if (result == null) {
				notifyUi();
				return;
			}
			if (listView != null) {
				if (result.get_metadata().isSucessful()) {
					if (listViewStata == REFRESH) {
						data.clear();
					} else {
						// When not refreshing, a page is appended only if the server total exceeds
						// the rows already held. For example, with a total of 40 and 40 rows held,
						// nothing is added.
						if (result.get_total() <= data.size()) {
							notifyUi();
							return;
						}
					}
					// The cursor advances only after a successful response, so a failed page can
					// be requested again with the same cursor.
					lastID = result.get_lastId();
					data.addAll(result.getData());
					adapter.notifyDataSetChanged();
				}
			}
			notifyUi();
		}

		@Override
		protected void onCancelled() {
			notifyUi();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
		}

		private void notifyUi() {
			if (listView != null) {
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}

		}

	}

}

/*
 * Shows a paged timeline list fetched from a URL that each subclass supplies through
 * getTimeLineUrl. On view creation a PullToRefreshDataTask loads the first page into the shared
 * elements list, which the adapter displays, and LoadMoreDataTask appends later pages. Both tasks
 * share the lastID paging cursor and the hasMore flag, so the refresh task resets paging and
 * load-more continues from where it stopped. A local broadcast, the refresh menu item and
 * returning from the detail screen each trigger a fresh reload. Tapping a row opens
 * TopicDetailActivity unless its media type starts with "location".
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.mobile.util.AvatarLoader;
import com.bralanor.mobile.util.BackgroundLoader;
import com.bralanor.mobile.util.HttpImageGetter;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.mobile.util.ThumbnailLoader;
import com.bralanor.ui.adapters.NewRefreshTimelineAdapter;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.TimelineResponse;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.network.HttpRequest;
import com.cylavo.pay.util.ToastViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTimeLineFragment extends RoboSherlockFragment {

    
	@Inject
	protected BackgroundLoader backgroundLoader;
	@Inject
	private ApiWebServiceClientImpl webServiceClient;
	@Inject
	protected ThumbnailLoader thumbnailLoader;
	@Inject protected AvatarLoader avatarLoader;
    @Inject protected HttpImageGetter imageGetter;

	/**
	 * Whether the list or empty view is currently visible; setListShown compares against it to
	 * decide whether to fade in, and onDestroyView resets it.
	 */
	protected boolean listShown;

	protected AutoListView listView;
	protected ViewStub empty_view_stub;
	protected ViewStub empty_load_view_stub;
	protected ProgressBar progressBar;
	protected FrameLayout clockLayout;

	static final int SHOW_LOCATION = 98;
	public boolean showTarget;

	protected abstract String getTimeLineUrl();

	private NewRefreshTimelineAdapter adapter;

	/**
	 * Backing list handed by reference to the adapter, so tasks mutate it in place and then call
	 * notifyDataSetChanged; created in onViewCreated, so it is null before the view exists.
	 */
	private List<TimelineResponseData> elements;
	
	/**
	 * False once a response reports no data, a total of zero, or (on load-more) a total no larger
	 * than the rows already held; the load listener then just closes the footer.
	 */
	private boolean hasMore = true;
	
	/**
	 * Any broadcast with the timeline refresh action reloads the first page.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			forceRefresh();
		}
	};
	protected abstract void setupBackground(LinearLayout listview_layout);
	private Activity mActivity;
	public String title;
	public String id;
	public String circleId;
	public String circleName;
	public String orgId;
	/**
	 * elements is created in onViewCreated, which the support library calls before this callback,
	 * so the emptiness check here does not see null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			if (!elements.isEmpty())
				setListShown(true, false);
	}

	/**
	 * Keeps the activity for onViewCreated and for unregistering the receiver in onDetach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity=this.getActivity();
		return inflater.inflate(R.layout.favorite_base_ui, null);
	}

	/**
	 * Clearing view fields lets pending tasks detect a destroyed view: both onPostExecute methods
	 * skip their work when these are null.
	 */
	@Override
	public void onDestroyView() {
		listShown = false;
		empty_view_stub = null;
		empty_load_view_stub = null;
		progressBar = null;
		listView = null;
		clockLayout = null;
		super.onDestroyView();

	}

	/**
	 * Finds the list and stubs, builds the adapter, wires refresh, load-more and click listeners,
	 * then starts the first load.
	 */
	@Override
	public void onViewCreated(View arg0, Bundle arg1) {
		super.onViewCreated(arg0, arg1);
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		empty_load_view_stub = (ViewStub) arg0
				.findViewById(R.id.empty_load_view_stub);
		empty_view_stub = (ViewStub) arg0.findViewById(R.id.empty_view_stub);
		listView = (AutoListView) arg0.findViewById(R.id.favorite_lv);
		// Must be created before configureList, which passes this same list to the adapter.
		elements = new ArrayList<TimelineResponseData>();
		configureList(getActivity(), listView);

		listView.setOnItemClickListener(itemClickListener);
		
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new PullToRefreshDataTask().execute();
			}
		});

		// Load-more only fetches while hasMore is true; otherwise it immediately ends the footer's
		// loading state.
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			public void onLoad() {
				if (hasMore) {
					new LoadMoreDataTask().execute();
				} else {
					listView.onLoadComplete();
				}
			}
		});
		// Replaces the itemClickListener set above; both forward to onListItemClick.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick((ListView) parent, view, position, id);
			}
		});
		// After inflate, setVisibility on a ViewStub is applied to the inflated layout, so later
		// calls on the stub toggle the real empty and loading views.
		empty_view_stub.inflate();// 初始化不显示空视图
		empty_view_stub.setVisibility(View.GONE);
		empty_load_view_stub.inflate();// 初始化显示正在加载视图
		getSherlockActivity().setSupportProgressBarVisibility(true);
		listView.onLoadComplete();
		listView.onRefreshComplete();
		// First load; isFirst is still true, so onPreExecute makes the loading view visible.
		new PullToRefreshDataTask().execute();

	}

	// 注册更新时间轴广播接收者
	@Override
	public void onAttach(Activity activity) {
		// Registered on attach and removed on detach, so refresh broadcasts are only handled while
		// the fragment belongs to an activity.
		IntentFilter filter = new IntentFilter("com.bralanor.timeline.reresh");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				mMessageReceiver, filter);
		super.onAttach(activity);
	}

	// 销毁注册广播接收者
	@Override
	public void onDetach() {
		LocalBroadcastManager.getInstance(mActivity)
				.unregisterReceiver(mMessageReceiver);
		super.onDetach();
	}

	public void forceRefresh() {
		new PullToRefreshDataTask().execute();
	}

	private float[] lastTime = { 0.0f, 0.0f };// 上一时刻所对应的角度

	/**
	 * Builds minute and hour rotations about the view's centre, each lasting 800 ms, starting from
	 * the angles stored in lastTime and ending at the new ones, then records the new angles so the
	 * next call continues from there.
	 */
	private RotateAnimation[] computeAni(int min, int hour) {

		RotateAnimation[] ratate = new RotateAnimation[2];
		
		float[] times = computMinAndHour(min, hour);
		System.out.println("min===" + times[0] + " hour===" + times[1]);

		RotateAnimation minRotate = new RotateAnimation(lastTime[0], times[0],
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		minRotate.setFillAfter(true);
		minRotate.setFillBefore(true);
		minRotate.setDuration(800);
		ratate[0] = minRotate;
		lastTime[0] = times[0];

		RotateAnimation hourRotate = new RotateAnimation(lastTime[1], times[1],
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		hourRotate.setFillAfter(true);
		hourRotate.setFillBefore(true);
		hourRotate.setDuration(800);

		ratate[1] = hourRotate;
		lastTime[1] = times[1];

		return ratate;

	}

	/**
	 * A minute hand turns 6 degrees per minute and an hour hand 30 degrees per hour, e.g. min 15
	 * and hour 3 both give 90 degrees.
	 */
	private float[] computMinAndHour(int min, int hour) {

		float[] ratation = new float[2];

		float minR = 6.0f * min;
		ratation[0] = minR;
		// 小时的角度
		float hourR = 30.0f * hour;
		ratation[1] = hourR;

		return ratation;
	}

	/**
	 * The adapter receives this.elements itself, not a copy, so it must run after elements is
	 * assigned.
	 */
	protected void configureList(final Activity activity,
			final ListView listView) {

		adapter = new NewRefreshTimelineAdapter(getActivity().getApplicationContext(), activity, 
				activity.getLayoutInflater(),
				this.elements, 
				avatarLoader, 
				imageGetter, thumbnailLoader, getActivity().getApplication());
		// id, circleId, circleName, title and showTarget must be set before the view is created
		// for the adapter to receive them.
		adapter.setParams(id, circleId, circleName, title, showTarget);
		this.listView.setAdapter(adapter);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public BaseTimeLineFragment() {
	}

	/**
	 * False once the fragment has no activity; menu handling and setListShown then do nothing.
	 */
	protected boolean isUsable() {
		return getActivity() != null;
	}

	/**
	 * The refresh item reloads the first page; other items fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isUsable())
			return false;

		switch (item.getItemId()) {
		case R.id.m_refresh:
			forceRefresh();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			onListItemClick((ListView) l, v, position, id);
		}
	};

	/**
	 * Rows whose item or item object is null are ignored.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		TimelineResponseData data = (TimelineResponseData) l
				.getItemAtPosition(position);
		if (data != null && data.getObject() != null) {
			
			String type  = data.getObject().getMediaType();
			// Location posts do not open the detail screen; a null media type is skipped as well.
			if(type != null && !type.startsWith("location")){
				Intent intent = new Intent(v.getContext(), TopicDetailActivity.class);
				intent.putExtra("moment", data);
				intent.putExtra("moment_type", "reply");
				intent.putExtra("circleId", circleId);
				intent.putExtra("circleName", circleName);
				intent.putExtra("typeid", this.id);
				intent.putExtra("showTarget", showTarget);
				startActivityForResult(intent,997);
				// animotion
				this.getActivity().overridePendingTransition(
						R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
			}
		}
	}

	/**
	 * Set the list to be shown
	 * 
	 * @param shown
	 * @param animate
	 * @return this fragment
	 */
	public RoboSherlockFragment setListShown(boolean shown, boolean animate) {
		if (!isUsable())
			return this;
		// Unchanged state only re-picks between list and empty view by current contents; a change
		// stores the new state and fades in whichever view applies, or hides both.
		if (shown == listShown) {
			if (shown) {
				if (elements.isEmpty()) {
					hide(listView).show(empty_view_stub);
				} else {
					hide(empty_view_stub).show(listView);
				}

			}

		} else {
			listShown = shown;
			if (shown) {
				if (!elements.isEmpty()) {
					hide(empty_view_stub);
					fadeIn(listView, animate).show(listView);
				} else {
					hide(listView);
					fadeIn(empty_view_stub, animate).show(empty_view_stub);
				}

			} else {
				hide(listView).hide(empty_view_stub);
			}
		}
		return this;
	}

	/**
	 * Returns this without using text.
	 */
	protected BaseTimeLineFragment setEmptyText(String text) {
		return this;
	}

	/**
	 * Without animate, any running animation on the view is cleared instead of starting a fade.
	 */
	private BaseTimeLineFragment fadeIn(View view, boolean animate) {
		if (view != null)
			if (animate)
				view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_in));
			else
				view.clearAnimation();
		return this;
	}

	private BaseTimeLineFragment show(View view) {
		ViewUtils.setGone(view, false);
		return this;
	}

	private BaseTimeLineFragment hide(View view) {
		ViewUtils.setGone(view, true);
		return this;
	}

	/**
	 * Any result, whatever the request code, sets isFirst to show the loading view again and
	 * reloads from the first page with the list hidden.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isFirst = true;
		if(listView!=null){
			listView.setVisibility(View.GONE);
			new PullToRefreshDataTask().execute();
		}
	}

	/**
	 * Page-start and resume events are recorded only for the "post" id, under the name
	 * "timeLiner(title)" with a null title treated as empty.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if ("post".equals(this.id)) {
			UmengUtil.getInstance().onPageStart(
					"timeLiner(" + (title == null ? "" : title) + ")");
			UmengUtil.getInstance().onResume(this.getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ("post".equals(this.id)) {
			UmengUtil.getInstance().onPageEnd(
					"timeLiner(" + (title == null ? "" : title) + ")");
			UmengUtil.getInstance().onPause(this.getActivity());
		}
	}

	/**
	 * Paging cursor shared by both tasks: "" means restart, a server id means continue after it,
	 * and null is set when no more pages remain.
	 */
	private String lastID = "";

	/**
	 * Reloads from the first page and replaces elements with the result.
	 */
	class PullToRefreshDataTask extends AsyncTask<Void, Void, TimelineResponse> {

		@Override
		protected void onPreExecute() {
			// Cancelling before execution makes doInBackground return null and onCancelled run
			// instead of onPostExecute; the lines below still run.
			if (!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true)) {
				cancel(true);
			}
			// Resetting the cursor is what makes this task fetch the first page rather than
			// continue paging.
			lastID = "";
			if (isFirst) {
				isFirst = false;
				empty_load_view_stub.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected TimelineResponse doInBackground(Void... params) {
			TimelineResponse response = null;
			if (!isCancelled()) {
				final String url = getTimeLineUrl();
				try {
					String saveUrl;
					// Appends last and size=20 to the URL, choosing '?' or '&' by whether it
					// already has a query, e.g. "/timeline" becomes "/timeline?last=0&size=20" on
					// the first page.
					if (lastID != null && lastID.length() > 0) {
						StringBuilder sb = new StringBuilder(url);
						if (url.contains("?")) {
							sb.append("&last=").append(lastID);
						} else {
							sb.append("?last=").append(lastID);
						}
						sb.append("&size=").append(String.valueOf(20));
						saveUrl=sb.toString();
					} else {
						// On a restart the empty cursor is sent as "0".
						if (lastID == "") {
							lastID = "0";
						}
						StringBuilder sb = new StringBuilder(url);
						if (url.contains("?")) {
							sb.append("&last=").append(lastID);
						} else {
							sb.append("?last=").append(lastID);
						}
						sb.append("&size=").append(String.valueOf(20));
						saveUrl=sb.toString();
					}
					// Any failure while fetching or parsing is swallowed, leaving response null so
					// onPostExecute shows the error path.
					String moments = HttpRequest.get(saveUrl)
							.header("access_token", EyeApplication.getInstance().getAccessToken()).body();
					Gson gson = new Gson();
					response = gson.fromJson(moments,
							new TypeToken<TimelineResponse>() {
							}.getType());
				} catch (Exception e) {

				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(TimelineResponse newResponse) {
			// A null loading stub means onDestroyView has run, so nothing is touched.
			if (empty_load_view_stub != null) {
				show(listView);
				// On failure the list is hidden and the loading view removed, but elements keeps
				// its previous rows.
				if (newResponse == null) {
					ToastViewUtil.toastView(getActivity(), newResponse);
					setListShown(false, false);
					empty_load_view_stub.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

				if (null != newResponse && listView != null) {
					// Missing data or a zero total ends paging; otherwise the server's last id
					// becomes the cursor for load-more.
					if (lastID != null
							&& (null == newResponse.getData() || newResponse
									.get_total() == 0)) {
						hasMore = false;
						lastID = null;
					} else {
						lastID = newResponse.get_lastId();
						if (newResponse.get_total() == 0) {
							hasMore = false;
							lastID = null;
						} else {
							hasMore = true;
						}
					}
					// Cleared even when the response is unsuccessful, so a failed refresh with a
					// parsed response shows the empty view.
					elements.clear();
					if (newResponse.get_metadata().isSucessful()
							&& null != newResponse.getData()
							&& !newResponse.getData().isEmpty()) {
						
						for (TimelineResponseData newElement : newResponse
								.getData()) {
							elements.add(newElement);
						}
					}
					
					if (!elements.isEmpty()) {
						setListShown(true, false);
						empty_load_view_stub.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						setListShown(false, false);
						empty_load_view_stub.setVisibility(View.GONE);
					}
					// Empty results hide the list and show the empty view; otherwise the empty
					// view is hidden.
					if (elements.size() != 0 && elements.size() > 0) {
						empty_view_stub.setVisibility(View.GONE);
					} else {
						hide(listView);
						empty_view_stub.setVisibility(View.VISIBLE);
					}
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
							false);

				}
				if(listView!=null){
					listView.onRefreshComplete();
					listView.onLoadComplete();
				}
			}
		}

		/**
		 * Runs when the network check cancelled the task; it ends the pull-to-refresh state and
		 * stops the progress indicator.
		 */
		@Override
		protected void onCancelled() {
			if (listView != null)
				listView.onRefreshComplete();
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false); 
		}
	}

	/**
	 * True only until a refresh's onPreExecute consumes it, so the full loading view appears on
	 * the first load and after returning from the detail screen.
	 */
	boolean isFirst = true;
	/**
	 * Fetches the page after lastID and appends it to elements.
	 */
	class LoadMoreDataTask extends AsyncTask<Void, Void, TimelineResponse> {

		@Override
		protected void onPreExecute() {
			// Cancels when paging is finished or there is no network; cancellation leads to
			// onCancelled, which ends the footer.
			if (!hasMore) {
				cancel(true);
				listView.onLoadComplete();
			}
			if (!NetworkHelper.isNetworkAvailable(getSherlockActivity(), true)) {
				cancel(true);
			}
		}

		@Override
		protected TimelineResponse doInBackground(Void... params) {
			TimelineResponse response = null;
			if (!isCancelled()) {
				try {
					final String url = getTimeLineUrl();
					String saveUrl = url;
					if (lastID != null && lastID.length() > 0) {
						StringBuilder sb = new StringBuilder(url);
						if (url.contains("?")) {
							sb.append("&last=").append(lastID);
						} else {
							sb.append("?last=").append(lastID);
						}
						sb.append("&size=").append(String.valueOf(20));
						saveUrl=sb.toString();
					} else {
						if (lastID == "") {
							lastID = "0";
						}
						StringBuilder sb = new StringBuilder(url);
						if (url.contains("?")) {
							sb.append("&last=").append(lastID);
						} else {
							sb.append("?last=").append(lastID);
						}
						sb.append("&size=").append(String.valueOf(20));
						saveUrl=sb.toString();
					}
					String moments = HttpRequest.get((saveUrl)).header("access_token", EyeApplication.getInstance().getAccessToken()).body();
					Gson gson = new Gson();
					response = gson.fromJson(moments,
							new TypeToken<TimelineResponse>() {
							}.getType());
				} catch (Exception e) {

				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(TimelineResponse newResponse) {
			if (listView != null) {
				listView.onLoadComplete();
				if (null != newResponse) {
					if (newResponse != null && listView != null) {
						ToastViewUtil.toastView(getActivity(), newResponse);
						// Checked before appending: with 40 rows held and a total of 40 paging
						// stops, while a total of 45 moves the cursor to the server's last id.
						if (lastID != null
								&& (null == newResponse.getData()
										|| newResponse.get_total() == 0 || newResponse
										.get_total() <= elements
										.size())) {
							hasMore = false;
							lastID = null;
						} else {
							lastID = newResponse.get_lastId();
							if (newResponse.get_total() == 0) {
								hasMore = false;
								lastID = null;
							} else {
								hasMore = true;
							}
						}
						// Rows are appended only when the total exceeds the rows already held,
						// e.g. 45 against 40.
						if (newResponse.get_metadata().isSucessful()
								&& null != newResponse.getData()
								&& !newResponse.getData().isEmpty()
								&& newResponse.get_total() > elements.size()) {
							for (TimelineResponseData newElement : newResponse
									.getData()) {
								elements.add(newElement);
							}

						}
						if (!elements.isEmpty()) {
							setListShown(true, false);
							adapter.notifyDataSetChanged();
						} else {
							setListShown(false, false);
						}
						listView.onLoadComplete();
						getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
								false);
					}

				}
			}
		}

		/**
		 * Writes the given rows as JSON to media/cylavo_cache/timeline_cache.json on external
		 * storage, only when it is mounted, creating the folder if needed.
		 */
		protected void saveCatch(List<TimelineResponseData> cache) {
			Gson gson = new Gson();
			String json = gson.toJson(cache);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File fileDir = new File(Environment.getExternalStorageDirectory(),
						"media/cylavo_cache");
				if (!fileDir.isDirectory()) {
					fileDir.mkdirs();
				}

				String fileUrl = "timeline_cache.json";
				File file = new File(fileDir, fileUrl);
				// The old file is deleted first, so the cache always holds only the latest list.
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream sb = null;
				try {
					sb = new FileOutputStream(file);
					sb.write(json.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (sb != null) {
						try {
							sb.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Ends the load-more footer and stops the progress indicator when the task was cancelled.
		 */
		@Override
		protected void onCancelled() {
			listView.onLoadComplete();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	

}

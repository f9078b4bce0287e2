/*
 * Shows a paged, pull-to-refresh list of homework entries in an AutoListView, loading each page
 * through ClassHomeWorkListLoader with the "parameters" argument. Every fetch calls initLoader
 * with a fresh id from count, so a new loader is created each time, and onLoadFinished destroys it
 * by id once its result is merged. lastID is the paging cursor shared by onCreateLoader and
 * onLoadFinished: when it is empty the result replaces the list, otherwise results are appended. A
 * local broadcast, a retry tap, a pull-to-refresh or an OK activity result each reset the cursor
 * and load again.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.ClassHomeWorkAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v3.HomeWorkEntity;
import com.cylavo.dto.v3.HomeWorkResponseEntity;
import com.cylavo.loader.ClassHomeWorkListLoader;
import com.cylavo.pay.util.ToastViewUtil;
import com.cylavo.views.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomeWork extends RoboSherlockFragment implements
		LoaderManager.LoaderCallbacks<HomeWorkResponseEntity> {
	protected boolean listShown;
	protected RelativeLayout retryLayout, emptyDataView;
	protected AutoListView listView;
	protected LoadingImageView loadingImageView;
	protected TextView loadingText, retryConnectButtonId;
	private FragmentHomeWork mContext;
	/**
	 * Captured in onCreateView; the show methods and the menu intent read it, so they need
	 * onCreateView to have run.
	 */
	private Activity mActivity;
	/**
	 * Set by onLoadFinished and read only there, together with refreshing, to decide the
	 * end-of-list scroll and toast.
	 */
	private boolean mHasMoreData = true;
	private ClassHomeWorkAdapter mAdapter;
	private List<HomeWorkEntity> elements;
	/**
	 * lastID is the cursor given to the paging loader; empty marks a first page, and
	 * onLoadFinished may set it to null. pageSize is sent as a string.
	 */
	private String lastID = "", pageSize = "20";
	/**
	 * Next loader id, incremented on every request so initLoader never reuses an id; only the
	 * first request gets 0.
	 */
	private int count = 0;
	/**
	 * True for loads started by the initial load, a refresh or reLoad, so onLoadFinished skips the
	 * end-of-list toast for them; cleared after each finished load.
	 */
	private boolean refreshing = true;
	private String mParameters;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

			onListItemClick((ListView) parent, view, position, id);
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingText = (TextView) getView().findViewById(
				R.id.webview_loading_text);
		loadingImageView = (LoadingImageView) getView().findViewById(
				R.id.loading_imageView);
		retryLayout = (RelativeLayout) getView().findViewById(
				R.id.viewpager_retry_layout);
		emptyDataView = (RelativeLayout) getView().findViewById(
				R.id.empty_data_view);
		retryConnectButtonId = (TextView) getView().findViewById(
				R.id.retry_connect_button_id);

		listView = (AutoListView) getView().findViewById(R.id.list_lv);
		listView.setBackgroundColor(getActivity().getResources().getColor(
				R.color.navpage));
		mContext = this;
		elements = new ArrayList<HomeWorkEntity>();
		// The adapter is bound to elements, so changes to that list appear only after
		// notifyDataSetChanged.
		configureList(getActivity(), listView);
		if (getArguments() != null) {
			// Without this argument onCreateLoader returns no loader, so nothing loads.
			mParameters = getArguments().getString("parameters");
		}
		setHasOptionsMenu(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more keeps lastID, and any id from 1 up makes onCreateLoader page on from
				// that cursor.
				getLoaderManager().initLoader(count++, null,
						FragmentHomeWork.this);
			}

		});
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Emptying the cursor makes the result replace the list; refreshing suppresses the
				// end-of-list toast.
				refreshing = true;
				lastID="";
				listView.onLoadComplete();
				if (getLoaderManager() != null)
					getLoaderManager().initLoader(count++, null,
							FragmentHomeWork.this);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				onListItemClick((ListView) parent, view, position, id);
			}

		});

		// Offline start shows the retry layout instead of loading; the retry tap switches to the
		// loading view and reloads.
		if (!NetworkHelper.isNetworkAvailable(getActivity(), false)) {
			showNoNetwork();
			retryConnectButtonId
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showLoadingData();
							reLoad();
						}
					});
		} else {
			// Id 0 makes onCreateLoader clear lastID and use the loader without a cursor.
			getLoaderManager().initLoader(count++, null, this);
		}
		listView.onLoadComplete();
		listView.onRefreshComplete();
	}

	/**
	 * Restarts from the first page: empty cursor, refreshing set, fresh loader id.
	 */
	public void reLoad() {
		refreshing = true;
		lastID="";
		getLoaderManager().initLoader(count++, null, this);
	}

	/**
	 * Reuses the empty-data view to show loading text while the list and retry layout are hidden.
	 */
	private void showLoadingData() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingText.setText(mActivity.getResources().getString(
				R.string.sns_loading));
	}

	/**
	 * Shown when a first-page load returns no data.
	 */
	private void showNoData() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingImageView.startAnimation();
		loadingImageView.setBackgroundResource(R.drawable.myapp_non_download_img);
		loadingText.setText(mActivity.getResources().getString(
				R.string.no_news));
	}

	private void showNoNetwork() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		emptyDataView.setVisibility(View.GONE);
		loadingImageView.startAnimation();
		loadingText.setText(mActivity.getResources().getString(
				R.string.no_news));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mActivity = getActivity();
		View v = inflater.inflate(R.layout.fragment_contact_list, null);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Views are nulled here while the broadcast receiver stays registered until onDestroy.
		listShown = false;

		retryLayout = null;
		emptyDataView = null;
		listView = null;
		loadingText = null;
		loadingImageView = null;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSherlockActivity().getSupportActionBar();
		// onActivityCreated later calls setHasOptionsMenu(true), and onCreateOptionsMenu checks
		// family mode again before inflating.
		setHasOptionsMenu(! PropertiesConfig.isFamily());
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("com.bralanor.timeline.reresh"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Restarts paging from an empty cursor but leaves refreshing unchanged, so the end-of-list
	 * toast can still appear for this load.
	 */
	public void forceRefresh() {
		mHasMoreData = true;
		lastID = "";
		getLoaderManager().initLoader(count++, null, this);
	}

	protected void configureList(Activity activity, ListView listView) {

		mAdapter = new ClassHomeWorkAdapter(getActivity()
				.getApplicationContext(), activity, elements);
		this.listView.setAdapter(mAdapter);
	}

	protected boolean isUsable() {
		return getActivity() != null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (! PropertiesConfig.isFamily()) {
			inflater.inflate(R.menu.main_menu, menu);
			MenuItem homeMenu = menu.findItem(R.id.home_action);
			homeMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Request code 997 is shared with the detail screen; any OK result reloads the
					// list in onActivityResult.
					Intent intent = new Intent(mActivity, NewContainerActivity.class);
					intent.putExtra("key", "falseall");
					intent.putExtra("title", "请选择要发布亲子互动的时间");
					intent.putExtra("type", "topictype");
					FragmentHomeWork.this.startActivityForResult(intent, 997);
					return true;
				}
			});
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// The item comes from the list view and is cast to HomeWorkEntity; a null item is ignored.
		HomeWorkEntity entity = (HomeWorkEntity) l.getItemAtPosition(position);
		if (entity != null) {
			Intent intent = new Intent(v.getContext(),
					NewContainerActivity.class);
			intent.putExtra("key", String.valueOf(entity.getId()));
			intent.putExtra("title", entity.getTitle());
			intent.putExtra("type", "homeworkdetail");
			this.startActivityForResult(intent, 997);
			getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
					R.anim.nux_slide_out_right);
		}

	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After onDestroyView the views are null, so only the reload runs.
			if (listView != null && retryLayout != null && emptyDataView != null) {
				showLoadingData();
			}
			reLoad();
		}
	};

	@Override
	public Loader<HomeWorkResponseEntity> onCreateLoader(int args0, Bundle args) {
		if (TextUtils.isEmpty(mParameters)) {
			ToastShow.show(getActivity(),"获取参数失败，请重新登录");
			return null;
		}
		Loader<HomeWorkResponseEntity> emptyLoader = null;
		// Id 0 clears the cursor and falls through to the cursorless loader; ids below 0 cannot
		// occur because count starts at 0.
		if (args0 == 0) {
			lastID = "";
		} else if (args0 >= 1) {
			// Later loader ids page on from the last loaded id
			return new ClassHomeWorkListLoader(getActivity(), lastID,
					pageSize,mParameters);
		}
		emptyLoader = new ClassHomeWorkListLoader(getActivity(), mParameters);
		return emptyLoader;
	}

	@Override
	public void onLoadFinished(Loader<HomeWorkResponseEntity> arg0,
							   HomeWorkResponseEntity response) {
		if (getActivity() != null) {
			ToastViewUtil.toastView(getActivity(), response);
			// Success needs a response, non-empty data and successful metadata.
			if (null != response && null != response.getData()
					&& response.getData().size() != 0&&response.get_metadata().isSucessful()) {
				emptyDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Paging state follows the cursor held before this response: a cursor plus zero
				// total ends paging and nulls the cursor; an empty cursor is a first page, so the
				// list is cleared and the response's lastId becomes the cursor; otherwise the
				// response's lastId moves the cursor on and more data is expected.
				if (!TextUtils.isEmpty(lastID) && response.get_total() == 0) {
					mHasMoreData = false;
					lastID = null;
				} else if (TextUtils.isEmpty(lastID)) {
					elements.clear();
					mHasMoreData = false;
					lastID = response.get_lastId();
				} else if (response.get_total() == 0) {
					mHasMoreData = false;
					if (!"0".equals(response.get_lastId()))
						lastID = response.get_lastId();
				} else {
					mHasMoreData = true;
					lastID = response.get_lastId();
				}
				// With a cursor, the page is appended only while total exceeds the items held
				// (total 45 with 40 held adds it, total 40 with 40 held adds nothing); with no
				// cursor this response replaces the list.
				if (lastID != null && lastID.length()!=0) {
					if(response.get_total() > elements.size()){
					elements.addAll(response.getData());
					}
					int position = elements.size() - 1;
				}else{
					elements.clear();
					elements.addAll(response.getData());
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// Data with unsuccessful metadata is not merged; the list is kept as it was and
				// paging stops.
				if (null != response && null != response.getData()
						&& response.getData().size() != 0) {
					mHasMoreData = false;
					emptyDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				} else {
					// No data with a cursor of exactly "" shows the no-data view; with a null or
					// non-empty cursor the list stays shown and paging stops.
					if ("".equals(lastID)) {
						showNoData();
					} else {
						mHasMoreData = false;
						emptyDataView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
			listView.onRefreshComplete();
			listView.onLoadComplete();
			// End-of-list handling only for non-refresh loads: with 25 items and no more data, the
			// list scrolls to position 24 and a toast appears.
			if (mHasMoreData == false && elements.size() > 0 && !refreshing) {
				listView.setSelection(elements.size() - 1);
				ToastShow.show(getActivity(), "没有更多数据了");
			}
			refreshing = false;
			// Each request uses a new id, so the finished loader is destroyed by id.
			getLoaderManager().destroyLoader(arg0.getId());
		}
	}

	@Override
	public void onLoaderReset(Loader<HomeWorkResponseEntity> arg0) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, shows loading and reloads from the first page.
		if (resultCode == Activity.RESULT_OK) {
			showLoadingData();
			reLoad();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking for this list is paired between onPause and onResume.
		UmengUtil.getInstance().onPageEnd("HomeworkList");
		UmengUtil.getInstance().onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("HomeworkList");
		UmengUtil.getInstance().onResume(getActivity());
	}
}

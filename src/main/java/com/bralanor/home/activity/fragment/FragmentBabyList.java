/*
 * Shows a pull-to-refresh list filled by BaBayListLoader, with separate views for loading, no data
 * and no network. Loader id 0 serves the first load and pull-to-refresh, and id 1 serves load-more
 * from the list footer. Both paths replace the whole element list with the loader's result and
 * notify the adapter. With no network at start, loading waits for a retry button that starts
 * loader 0. View references are set in onActivityCreated and cleared in onDestroyView.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.R;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.home.adapter.BabayListAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v3.BabayListResponseEntity;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.loader.BaBayListLoader;
import com.cylavo.views.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentBabyList extends RoboSherlockFragment implements
		LoaderManager.LoaderCallbacks<BabayListResponseEntity> {

	/**
	 * Captured in onCreateView and used for string lookups by the show helpers.
	 */
	private Activity mActivity;

	private List<CirlceDTO> elements;
	protected boolean listShown;
	protected RelativeLayout retryLayout;
	protected RelativeLayout emptyDataView;
	protected AutoListView listView;
	protected TextView loadingText;
	protected LoadingImageView loadingImageView;
	protected TextView retryConnectButtonId;
	/**
	 * Self reference so the anonymous listeners can pass this fragment as the loader callbacks.
	 */
	private FragmentBabyList mContext;

	/**
	 * Gates the load-more path; it starts true and forceRefresh sets it true again.
	 */
	private boolean mHasMoreData = true;
	private String lastID = "";

	private BabayListAdapter mAdapter;
	private String pageSize = "20";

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

		mContext = this;
		elements = new ArrayList<CirlceDTO>();
		configureList(getActivity(), listView);
		// This listener is replaced a few lines below; both route clicks to onListItemClick.
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// restartLoader drops any existing loader 0, so pull-to-refresh always fetches
				// anew.
				getLoaderManager().restartLoader(0, null, mContext);
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (mHasMoreData) {
					// initLoader reuses loader 1 once it exists, so later load-more calls
					// redeliver its last result instead of fetching again.
					getLoaderManager().initLoader(1, null, mContext);
				} else {
					listView.onLoadComplete();
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick((ListView) parent, view, position, id);
			}
		});

		// A missing connection shows the retry layout and defers loading until the button is
		// tapped.
		if (NetworkHelper.isNetworkAvailable(getActivity(), false) == false) {
			showNoNetwork();
			retryConnectButtonId.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showLoadingData();
					reLoad();
				}
			});
		} else {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	/**
	 * Uses initLoader, so if loader 0 already exists its last result is delivered rather than a
	 * new request being made.
	 */
	public void reLoad() {
		getLoaderManager().initLoader(0, null, this);
	}

	private void showLoadingData() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingText.setText(mActivity.getResources().getString(
				R.string.sns_loading));
	}

	private void showNoData() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingImageView.startAnimation();
		loadingImageView
				.setBackgroundResource(R.drawable.myapp_non_download_img);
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
		return inflater.inflate(R.layout.fragment_baby_list, null);
	}

	@Override
	public void onDestroyView() {

		listShown = false;
		retryLayout = null;
		emptyDataView = null;
		listView = null;
		loadingText = null;
		loadingImageView = null;
		super.onDestroyView();
	}

	/**
	 * Resets the paging state and restarts loader 0, whose result then replaces the list.
	 */
	public void forceRefresh() {
		mHasMoreData = true;
		lastID = "";
		getLoaderManager().restartLoader(0, null, this);
	}

	protected void configureList(final Activity activity,
			final ListView listView) {
		mAdapter = new BabayListAdapter(
				getActivity().getApplicationContext(), activity, elements);
		listView.setAdapter(mAdapter);
	}

	/**
	 * False once the fragment is detached; the options handler then returns false without acting.
	 */
	protected boolean isUsable() {
		return getActivity() != null;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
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

	/**
	 * View action to take when an item is clicked on
	 * 
	 * @param list
	 * @param v
	 * @param position
	 * @param id
	 */
	public void onListItemClick(ListView list, View v, int position, long id) {

		// Only timeline items that have an object with a media type open the detail screen, using
		// request code 997; other rows do nothing.
		Object item = list.getItemAtPosition(position);
		if (!(item instanceof TimelineResponseData))
			return;
		TimelineResponseData dto = (TimelineResponseData) item;
		if (dto.getObject() == null
				|| dto.getObject().getMediaType() == null)
			return;

		Intent intent = new Intent(v.getContext(), TopicDetailActivity.class);
		intent.putExtra("moment", dto);
		this.startActivityForResult(intent, 997);

		this.getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
				R.anim.nux_slide_out_right);
	}

	@Override
	public Loader<BabayListResponseEntity> onCreateLoader(int id, Bundle args) {
		// Loader 0 clears lastID; both ids build the same loader type.
		if (id == 0) {
			lastID = "";
		}
		return new BaBayListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<BabayListResponseEntity> loader,
			BabayListResponseEntity data) {

		if (loader.getId() == 0) {
			listView.onRefreshComplete();
		} else {
			listView.onLoadComplete();
		}

		// A null response, a null data list or unsuccessful metadata shows the empty view and
		// hides the list, leaving the old elements in the adapter.
		if (data == null || data.getData() == null
				|| !data.get_metadata().isSucessful()) {
			emptyDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Every successful result, from refresh or load-more, replaces the list rather than
			// appending to it.
			elements.clear();
			elements.addAll(data.getData());
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onLoaderReset(Loader<BabayListResponseEntity> arg0) {
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View v,
				final int position, final long id) {
			onListItemClick((ListView) parent, v, position, id);
		}
	};

}

/*
 * Shows a paged list of homebooks, loaded through a LoaderManager loader from a path built for
 * either a family's student or a teacher's class. Loader id 0 loads the first page and replaces
 * the list, and loader id 1 appends the next page using the lastID cursor. onLoadFinished updates
 * the cursor and the more-data flag, picks the list, empty or no-network view, and scrolls to the
 * row marked as current. Tapping a row opens the detail screen. Teachers also get a menu action to
 * create a homebook.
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.ClassHomeBookAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.HomeBookDetailEntity;
import com.cylavo.dto.v3.HomeBookResponseEntity;
import com.cylavo.loader.ClassHomeBookListLoader;
import com.cylavo.pay.util.ToastViewUtil;
import com.cylavo.views.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomeBookList extends RoboSherlockFragment implements
		LoaderManager.LoaderCallbacks<HomeBookResponseEntity> {

	private ClassHomeBookAdapter mAdapter;

	/**
	 * Only ever reset here; it is not read in this class.
	 */
	protected boolean listShown;

	protected TextView loadingText;

	protected LoadingImageView loadingImageView;

	protected RelativeLayout retryLayout;

	protected RelativeLayout emptyDataView;

	protected TextView retryConnectButtonId;

	protected AutoListView listView;

	private Activity mActivity;

	/**
	 * Created once in onActivityCreated and handed to the adapter. onLoadFinished then clears and
	 * extends this same list in place, so notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<HomeBookDetailEntity> elements;

	/**
	 * Lets the anonymous load listener pass the fragment itself as the loader callbacks.
	 */
	private FragmentHomeBookList mContext;
	private boolean mHasMoreData = true;

	/**
	 * Paging cursor. An empty string means the next load is a first page, null means no more
	 * pages, and any other value is the last id returned by the server.
	 */
	private String lastID = "";
	private String pageSize = "20";
	/**
	 * Despite its name this holds a path prefix, either the student's or the class's homebooks
	 * path.
	 */
	private String mHomeBookId = "";

	protected boolean isUsable() {
		return getActivity() != null;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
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

		mContext = this;

		elements = new ArrayList<HomeBookDetailEntity>();

		// In family mode the path uses the child id; otherwise it uses the class id.
		if (PropertiesConfig.isFamily()) {
			mHomeBookId = "/students/{id}/homebooks/"
					.replace("{id}", EyeApplication.getInstance().getKidId());
		} else {
			mHomeBookId = "/classes/{classid}/homebooks/"
					.replace("{classid}", EyeApplication.getInstance()
							.getClassesId());
		}

		// 初始化并加载适配器
		configureList(getActivity(), listView);
		// Only teachers get the create-homebook menu.
		if (PropertiesConfig.isFamily()) {
			setHasOptionsMenu(false);

		} else {
			setHasOptionsMenu(true);

		}
		listView.setOnItemClickListener(itemClickListener);

		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Loader id 1 keeps the current lastID, so the next page is requested after it.
				if (mHasMoreData) {
					getLoaderManager().restartLoader(1, null, mContext);
				} else {

					listView.onLoadComplete();
				}
			}
		});

		// Both item listeners route to onListItemClick.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick((ListView) parent, view, position, id);
			}
		});

		// With no network the retry view is shown. The retry button then starts the first load,
		// which is otherwise started straight away.
		if (!NetworkHelper.isNetworkAvailable(getActivity(), false)) {
			showNoNetwork();
			retryConnectButtonId.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLoadingData();
					reLoad();

				}
			});
		} else {
			getLoaderManager().initLoader(0, null, this);
		}

	}

	/**
	 * initLoader reuses an existing loader with id 0 if there is one. forceRefresh uses
	 * restartLoader instead to force a new fetch.
	 */
	public void reLoad() {

		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * 显示正在加载中
	 */

	private void showLoadingData() {

		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingText.setText(mActivity.getResources().getString(
				R.string.sns_loading));

	}

	/**
	 * 显示没有数据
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

	/**
	 * 无网络
	 */

	private void showNoNetwork() {

		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		emptyDataView.setVisibility(View.GONE);
		loadingImageView.startAnimation();
		loadingText.setText(mActivity.getResources()
				.getString(R.string.no_news));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Captured here because the show methods and menu handlers use mActivity rather than
		// getActivity().
		mActivity = getActivity();

		return inflater.inflate(R.layout.fragment_contact_list, null, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.main_menu, menu);

		MenuItem item = menu.findItem(R.id.home_action);

		// Opens the create screen for the current class with request code 997.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(mActivity,
						NewContainerActivity.class);
				intent.putExtra("key", EyeApplication.getInstance()
						.getClassesId());
				intent.putExtra("title", "新建");
				intent.putExtra("type", "newhomebook");
				startActivityForResult(intent, 997);
				mActivity.overridePendingTransition(R.anim.nux_slide_in_right,
						R.anim.nux_slide_out_right);

				return true;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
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
	 * Resets paging and restarts loader 0, which clears lastID again and replaces the list.
	 */
	public void forceRefresh() {

		mHasMoreData = true;
		lastID = "";
		getLoaderManager().restartLoader(0, null, this);

	}

	protected void configureList(Activity activity, ListView listView) {

		mAdapter = new ClassHomeBookAdapter(getActivity()
				.getApplicationContext(), activity, elements);
		listView.setAdapter(mAdapter);

	}

	public void onListItemClick(ListView l, View v, int position, long id) {

		HomeBookDetailEntity item = (HomeBookDetailEntity) l
				.getItemAtPosition(position);
		if (item != null) {
			Intent itemIntent = new Intent(v.getContext(),
					NewContainerActivity.class);
			itemIntent.putExtra("title", item.getName());
			// Teachers get the book id as a string under "key". Family users get the raw id under
			// "id", with status 4 and the student detail type.
			if (!PropertiesConfig.isFamily()) {
				itemIntent.putExtra("key",
						String.valueOf(item.getId()));
				itemIntent.putExtra("type", "homebookdetail");
			} else {
				itemIntent.putExtra("id",
						item.getId());
				itemIntent.putExtra("stata", 4);
				itemIntent.putExtra("type", "homebookstudentdetail");
			}

			startActivityForResult(itemIntent, 997);

			getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
					R.anim.nux_slide_out_right);
		}
	}

	/**
	 * When the fragment is detached nothing is handled and false is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (isUsable()) {
			switch (item.getItemId()) {
			case R.id.m_refresh:
				forceRefresh();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
			}
		}
		return consumed;
	}

	@Override
	public Loader<HomeBookResponseEntity> onCreateLoader(int id, Bundle args) {
		// A first-page load always starts from an empty cursor.
		if (id == 0) {
			lastID = "";
		}
		return new ClassHomeBookListLoader(getActivity(), lastID, pageSize,
				mHomeBookId);
	}

	@Override
	public void onLoadFinished(Loader<HomeBookResponseEntity> loader,
			HomeBookResponseEntity dto) {

		if ((dto != null) && (dto.getData() != null)
				&& (dto.get_metadata().isSucessful())) {
			
			ToastViewUtil.toastView(getActivity(), dto);
			
			emptyDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// 如果加载没有数据
			if (lastID != null && dto.get_total() == 0) {
				mHasMoreData = false;
				lastID = null;
			} else {
				lastID = dto.get_lastId();
				if (dto.get_total() == 0) {
					mHasMoreData = false;
					lastID = null;
				} else {
					mHasMoreData = true;
				}
			}

			// Loader 0 replaces the rows and loader 1 appends to them.
			if (loader.getId() == 0) {
				elements.clear();
				elements.addAll(dto.getData());
				listView.onLoadComplete();
			} else {
				elements.addAll(dto.getData());
				listView.onLoadComplete();
			}
			mAdapter.notifyDataSetChanged();
		} else if ((dto != null) && (dto.getData() != null)
				&& dto.getData().size() != 0) {
			mHasMoreData = false;
			emptyDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			listView.onLoadComplete();
		}

		else {
			// A failure on the first page (cursor still "") shows the no-data view. A failure on a
			// later page only stops paging and keeps the rows already shown.
			if (lastID != null && lastID.length() == 0) {
				mHasMoreData = false;

				mAdapter.notifyDataSetChanged();
				listView.onLoadComplete();
				showNoData();
			} else {
				mHasMoreData = false;
				emptyDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				listView.onLoadComplete();
			}
		}

		// Finds the first row marked current. Row 0 needs no scroll, so setSelection is called
		// only for positions above 0.
		int currentPos = 0;
		if ((elements != null) && (elements.size() > 0)) {
			for (int i = 0, size = elements.size(); i < size; i++) {
				HomeBookDetailEntity homeBookDetailEntity = elements.get(i);
				if (homeBookDetailEntity.isCurrent() == 1) {
					currentPos = i;
					break;
				}
			}
		}
		if (listView != null) {
			listView.onLoadComplete();
			if (currentPos > 0) {
				listView.setSelection(currentPos);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<HomeBookResponseEntity> loader) {

	}

}

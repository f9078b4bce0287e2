/*
 * Shows one home-contact book's list of per-student feedback entries, loaded by a loader built
 * from the book id in the fragment arguments, and opens a detail screen for a tapped entry, for
 * the entries picked via the commit button, or for status-1 entries via the menu.
 * onActivityCreated finds the views, builds the adapter over the shared elements list, then shows
 * the retry view when offline or starts loader 0. onLoadFinished copies the start, end and class
 * id from the response, refills elements and shows the commit button when any entry has status 0.
 * A screen launched with request 107 that returns RESULT_OK triggers a reload through a new loader
 * id.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.ClassHomeBookFeedbackListAdatper;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.utils.DataUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.HomeBookDetailResponseEntity;
import com.cylavo.dto.v3.HomeBookFeedbackEntity;
import com.cylavo.loader.ClassHomeBookDetailLoader;
import com.cylavo.pay.util.ToastViewUtil;
import com.cylavo.views.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomeBookDetail extends RoboSherlockFragment implements
		LoaderManager.LoaderCallbacks<HomeBookDetailResponseEntity> {
	private boolean mHasMoreData = true;
	/**
	 * Holds "" before the first successful load and null after it, since onLoadFinished nulls it
	 * on success; both count as empty for TextUtils.isEmpty.
	 */
	private String lastID = "";
	private String pageSize = "20";
	private String mHomeBookId = "";
	private String mTitle = "";
	/**
	 * start and end come from the arguments but are replaced by formatted response times after
	 * each successful load; classid comes only from the response, so launches before that pass a
	 * null extra.
	 */
	private String start;
	private String end;
	private String classid ;

	protected TextView loadingText;
	protected TextView retryConnectButtonId;
	protected RelativeLayout retryLayout;
	protected RelativeLayout emptyDataView;
	protected LoadingImageView loadingImageView;
	private FragmentHomeBookDetail mContext;
	/**
	 * Captured in onCreateView so the show* methods can read string resources.
	 */
	private Activity mActivity;

	protected AutoListView listView;
	protected boolean listShown;
	private List<HomeBookFeedbackEntity> elements;

	private ClassHomeBookFeedbackListAdatper mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mHomeBookId = getArguments().getString("key");
			mTitle = getArguments().getString("title");
			start = getArguments().getString("start");
			end = getArguments().getString("end");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has inflated the layout, and dropped again
		// in onDestroyView.
		loadingText = (TextView) getView().findViewById(R.id.webview_loading_text);
		loadingImageView = (LoadingImageView) getView().findViewById(R.id.loading_imageView);
		retryLayout = (RelativeLayout) getView().findViewById(R.id.viewpager_retry_layout);
		emptyDataView = (RelativeLayout) getView().findViewById(R.id.empty_data_view);
		retryConnectButtonId = (TextView) getView().findViewById(R.id.retry_connect_button_id);

		listView = (AutoListView) getView().findViewById(R.id.listview_homework_item);
		listView.setBackgroundResource(R.drawable.bubble);
		mContext = this;
		// configureList passes this list to the adapter constructor, so it must exist before that
		// call; later loads change it in place.
		elements = new ArrayList<HomeBookFeedbackEntity>();
		configureList(getActivity(), listView);

		listView.setOnItemClickListener(itemClickListener);

		// This replaces the listener set just above; both route taps to onListItemClick.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick((AutoListView) parent, view, position, id);
			}
		});

		// Offline, only the retry view is shown and no loader starts until the retry button is
		// pressed.
		if (!NetworkHelper.isNetworkAvailable(getActivity(), false)) {
			showNoNetwork();
			retryConnectButtonId.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentHomeBookDetail.this.showLoadingData();
					FragmentHomeBookDetail.this.reLoad();
				}
			});
		} else {
			getLoaderManager().initLoader(0, null, this);
		}

		// Hidden until onLoadFinished finds an entry with status 0.
		Button button = (Button) getView().findViewById(R.id.home_book_detail_commit);
		button.setText("下一步");
		button.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					ArrayList<HomeBookFeedbackEntity> elements = mAdapter.getSelectItem();
					// An empty or null selection shows a toast instead of opening a screen.
					if(elements!=null&&elements.size()>0){
						next(elements);
					} else {
						ToastShow.show(getActivity(), "您当前没有选择孩子");
					}
				}
			}
		});
		// Pull-to-refresh and load-more only close their indicators; neither fetches data.
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listView.onRefreshComplete();
			}
		});

		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				listView.onLoadComplete();
			}
		});
		listView.onLoadComplete();
		listView.onRefreshComplete();
	}

	/**
	 * initLoader creates loader 0 if it does not exist yet, as on the offline retry path, but
	 * reuses an existing loader 0 rather than starting a new load.
	 */
	public void reLoad() {
		getLoaderManager().initLoader(0, null, FragmentHomeBookDetail.this);
	}

	/**
	 * Hides the list and retry views and shows the empty view with the loading text while a retry
	 * is running.
	 */
	private void showLoadingData() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingText.setText(mActivity.getResources().getString(R.string.sns_loading));
	}

	private void showNoData() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		emptyDataView.setVisibility(View.VISIBLE);
		loadingImageView.startAnimation();
		loadingImageView.setBackgroundResource(R.drawable.myapp_non_download_img);
		loadingText.setText(mActivity.getResources().getString(R.string.no_news));
	}

	/**
	 * Unlike showNoData, this shows the retry layout and hides the empty view.
	 */
	private void showNoNetwork() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		emptyDataView.setVisibility(View.GONE);
		loadingImageView.startAnimation();
		loadingText.setText(mActivity.getResources().getString(R.string.no_news));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_home_work_detail, null);
	}

	@Override
	public void onDestroyView() {
		// Releases the view references of the destroyed hierarchy; onActivityCreated looks them up
		// again.
		listShown = false;
		retryLayout = null;
		emptyDataView = null;
		listView = null;
		loadingText = null;
		loadingImageView = null;
		super.onDestroyView();
	}

	/** Forces the listview to refresh its data; call this to refresh the list. */
	public void forceRefresh() {
		// restartLoader drops any existing loader 0 and starts a fresh load, unlike reLoad's
		// initLoader.
		mHasMoreData = true;
		lastID = "";
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Prepares the list's adapter. Override this method to customize the list adapter you have created.
	 * 
	 * @param activity
	 *            the owning activity
	 * @param av
	 *            the list view
	 */
	protected void configureList(Activity activity, AutoListView av) {
		mAdapter = new ClassHomeBookFeedbackListAdatper(activity.getApplicationContext(), elements);
		listView.setAdapter(mAdapter);
	}

	protected boolean isUsable() {
		return (getActivity() != null);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onListItemClick((AutoListView) parent, view, position, id);
		}
	};

	public void onListItemClick(AutoListView parent, View v, int position, long id) {
		// The item comes from the list view's own adapter lookup rather than
		// elements.get(position); a null item does nothing.
		HomeBookFeedbackEntity feedback = (HomeBookFeedbackEntity) parent.getItemAtPosition(position);

		if (feedback != null) {

			// An entry without a student shows an error toast and opens nothing.
			if (feedback.getStudent() == null) {
				ToastShow.show(getActivity(), "数据错误，请与示例客户联系");
				return;
			}
			Intent intent = new Intent(v.getContext(), NewContainerActivity.class);
			ArrayList<String> ids = new ArrayList<String>();
			// A single id is sent; next() opens the same screen type with several ids.
			ids.add(String.valueOf(feedback.getStudent().getId()));
			intent.putStringArrayListExtra("ids", ids);
			intent.putExtra("stata", getShowStatus(feedback.getStatus()));
			intent.putExtra("title", mTitle);
			intent.putExtra("type", "homebookstudentdetail");
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			intent.putExtra("classid", classid);
			intent.putExtra("bookid", mHomeBookId);
			intent.putExtra("id", String.valueOf(feedback.getId()));
			intent.putExtra("is_up_time", isUpdataTime());
			// Request code 107 is the one onActivityResult reloads on.
			startActivityForResult(intent, 107);
			getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
		}
	}
	
	/**
	 * Maps a feedback status to the screen mode sent as "stata": in family builds always 4;
	 * otherwise 0 gives 1, 1 gives 2, 2 or 3 give 3, and any other value keeps 4. Example: status
	 * 3 outside family builds gives 3, status 5 gives 4.
	 */
	private int getShowStatus(int status){
		int stata = 4 ; //查看
		if(!PropertiesConfig.isFamily()){
		switch (status) {
			case 0:
				stata = 1 ; //请写反馈
				break;
	
			case 1:
				stata =  2 ; //请发布讯息
				break;
			case 2:
			case 3:
				stata =  3 ; //请修改反馈
				break;
	
			default:
				break;
			}
		}
		return stata ;
	}

	/**
	 * Loader id for reloads after a returned screen; starting at 1 and growing each time, so
	 * initLoader always creates a new loader instead of reusing loader 0's result. Example: the
	 * first return uses id 1 and leaves count at 2.
	 */
	int count = 1;
	@Override
	public Loader<HomeBookDetailResponseEntity> onCreateLoader(int id, Bundle args) {
		// Only loader 0 resets lastID; the loader itself is built from mHomeBookId alone and
		// ignores args.
		if (id == 0) {
			lastID = "";
		}
		return new ClassHomeBookDetailLoader(getActivity(), mHomeBookId);
	}

	@Override
	public void onLoadFinished(Loader<HomeBookDetailResponseEntity> loader, HomeBookDetailResponseEntity data) {
		listView.onRefreshComplete();
		listView.onLoadComplete();

		ToastViewUtil.toastView(getActivity(), data);
		if (data != null && data.getData() != null && data.get_metadata().isSucessful()) {
			// The response times are multiplied by 1000L to get milliseconds before formatting,
			// e.g. 1500 becomes 1500000.
			start = DataUtil.getDATA_TYPE_2(data.getData().getStartTime() * 1000L);
			end = DataUtil.getDATA_TYPE_2(data.getData().getEndTime() * 1000L);
			classid = data.getData().getClassId() ;
			emptyDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// After this block lastID is always null, so the check below is false and every
			// successful load clears elements before adding the new items.
			if (lastID != null) {
				mHasMoreData = false;
				lastID = null;
			}

			if (lastID != null && lastID.length() != 0) {
				elements.addAll(data.getData().getFeedbacks().getItems());
			} else {
				elements.clear();
				elements.addAll(data.getData().getFeedbacks().getItems());
			}
			mAdapter.clearCount();
			mAdapter.notifyDataSetChanged();

		} else if (data != null && data.getData() != null) {
			mHasMoreData = false;
			emptyDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();

		} else {
			// With no data and lastID empty or null, the no-data view replaces the list.
			if (TextUtils.isEmpty(lastID)) {
				mHasMoreData = false;
				mAdapter.clearCount();
				mAdapter.notifyDataSetChanged();
				showNoData();
			} else {
				mHasMoreData = false;
				emptyDataView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				mAdapter.clearCount();
				mAdapter.notifyDataSetChanged();
			}

		}
		
		// Status 0 is the case getShowStatus maps to mode 1, the same mode next() sends, so the
		// button appears only while such entries exist.
		boolean isShowCommitButton = false ;
		if(elements!=null){
			int size = elements.size() ;
			for (int i = 0; i < size; i++) {
				if(elements.get(i).getStatus() == 0){
					isShowCommitButton = true ; //没提交
				}
			}
		}
		
		// getView may be null here, so the button is looked up again instead of being kept in a
		// field.
		if(getView()!=null){
			View view = 	getView().findViewById(R.id.home_book_detail_commit) ;
			view.setVisibility(isShowCommitButton?View.VISIBLE:View.GONE);
		}
		
	}

	/**
	 * Nothing is released on reset; elements keep the last loaded entries.
	 */
	@Override
	public void onLoaderReset(Loader<HomeBookDetailResponseEntity> loader) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feedback, menu);
		MenuItem addFeedbackItem = menu.findItem(R.id.action_feedback);
		addFeedbackItem.setTitle("草稿箱");
		addFeedbackItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The status-1 entries are handed over through a static field of
				// FragmentHomeBookDetailFeed, not the intent, whose ids list stays empty.
				FragmentHomeBookDetailFeed.elements = getUnCommitList();
				if(FragmentHomeBookDetailFeed.elements.size() ==0){
					ToastShow.show(getActivity(), "草稿箱中的家园联系册为空");
					// With no such entries a toast is shown and the click is reported as not
					// handled.
					return false ; 
				}
				ArrayList<String> ids =  new ArrayList<String>();
				Intent intent = new Intent(getActivity(), NewContainerActivity.class);
				intent.putStringArrayListExtra("ids", ids);
				intent.putExtra("title", "草稿箱");
				intent.putExtra("type", "homebookdetailfeed");
				intent.putExtra("bookid", mHomeBookId);
				intent.putExtra("classid", classid);
				startActivityForResult(intent, 107);
				getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
				return true;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Collects the entries with status 1, in list order, into a new list; returns an empty list
	 * when elements is null.
	 */
	public List<HomeBookFeedbackEntity> getUnCommitList() {
		List<HomeBookFeedbackEntity> uncommitElements = new ArrayList<HomeBookFeedbackEntity>();
		if(elements!=null){
			int size = elements.size() ;
			for (int i = 0; i < size; i++) {
				if(elements.get(i).getStatus() == 1){
					uncommitElements.add(elements.get(i));
				}
			}
		}
		
		return uncommitElements;
	}

	/**
	 * Collects a student id for each selected entry; if any entry has no student, a toast is shown
	 * and nothing is launched, even if earlier ids were added.
	 */
	public void next(ArrayList<HomeBookFeedbackEntity> feedbacks){
		Intent intent = new Intent(getActivity(), NewContainerActivity.class);
		ArrayList<String> ids = new ArrayList<String>() ;
		int size = feedbacks.size() ;
		for (int i = 0; i < size; i++) {
			if (feedbacks.get(i).getStudent() == null) {
				ToastShow.show(getActivity(), "数据错误，请与示例客户联系");
				return;
			}
			ids.add(feedbacks.get(i).getStudent().getId());
		}
		
		intent.putStringArrayListExtra("ids", ids);
		intent.putExtra("title", mTitle);
		intent.putExtra("type", "homebookstudentdetail");
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		// Always opens in mode 1, the mode getShowStatus gives for status 0.
		intent.putExtra("stata", 1);
		intent.putExtra("bookid", mHomeBookId);
		intent.putExtra("classid", classid);
		intent.putExtra("is_up_time", isUpdataTime());
		startActivityForResult(intent, 107);
		getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 107 reloads; any other result leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 107:
				getLoaderManager().initLoader(count++, null, this);
				break;
			}
		}
	}
	
	/**
	 * Returns false as soon as one entry has non-empty feedback text, otherwise true, including
	 * when elements is null or empty. Example: three entries where only the second has text give
	 * false.
	 */
	public boolean isUpdataTime(){
		if(elements!=null&&elements.size()>0){
			for (HomeBookFeedbackEntity fe : elements) {
				if (!TextUtils.isEmpty( fe.getFeedback())) {
					return false ;
				}
			}
			return true ;
		}
		return true ;
		
	} 
}

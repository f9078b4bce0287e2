/*
 * Shows the students' feedback for one homebook, lets a teacher tick some or all of them, and
 * publishes the ticked ones to the server. The book id, title and class id come from the fragment
 * arguments in onCreate. Row state lives in the static elements list, which the adapter, the
 * select-all menu and the commit step all read. Committing builds a JSON list of ticked ids, sends
 * it by PUT in a background task, and on success broadcasts a change, sets RESULT_OK and finishes
 * the activity. Tapping a row opens the student's detail screen.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.BookFeedbackListAdatper;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.dto.v3.HomeBookFeedbackEntity;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.network.PrefUtils;
import com.cylavo.pay.util.ToastViewUtil;
import com.cylavo.views.LoadingImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentHomeBookDetailFeed extends RoboSherlockFragment  {

	private BookFeedbackListAdatper mAdapter;

	protected TextView loadingText;

	protected LoadingImageView loadingImageView;

	protected RelativeLayout retryLayout;

	protected RelativeLayout emptyDataView;

	protected TextView retryConnectButtonId;

	protected AutoListView listView;

	/**
	 * Shared static list of feedback rows. Each row's checked flag is what the select-all menu
	 * sets and what commitHomeBookFeedbackEntity reads, so the adapter, the menu and the commit
	 * step must all see the same instance.
	 */
	public static List<HomeBookFeedbackEntity> elements;

	/**
	 * These start as empty strings so they are usable when no arguments are passed.
	 * Bundle.getString returns null for a missing key, so a bundle without a key replaces the
	 * default with null.
	 */
	private String mHomeBookId = "";
	private String mTitle = "";
	private String classid = "";
	Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so onCreateOptionsMenu runs and adds the select-all action.
		setHasOptionsMenu(true);

		if (getArguments() != null) {
			mHomeBookId = getArguments().getString("bookid");
			mTitle = getArguments().getString("title");
			classid = getArguments().getString("classid");
		}
	}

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
		listView = (AutoListView) getView().findViewById(
				R.id.listview_homework_item);
		listView.setBackgroundResource(R.drawable.bubble);
		// This must run after listView is assigned, because configureList works on this.listView
		// and emptyDataView rather than on its parameter.
		configureList(getActivity(), listView);

		getView().findViewById(R.id.home_book_detail_commit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						commitHomeBookFeedbackEntity();
					}
				});
		

		// The rows are not fetched here, so refresh and load only close their indicators straight
		// away.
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
		 // Clears any indicator the list may be showing when it is first attached.
		 listView.onLoadComplete();
		 listView.onRefreshComplete();
	}

	private void commitHomeBookFeedbackEntity() {
		if (getActivity() == null) {
			return;
		}
		// Without the shared list there is nothing to publish, so the user gets a toast and no
		// request is sent.
		if (elements == null || elements.size() == 0) {
			ToastShow.show(getActivity(), "没有获取到班级的学生列表");
			return;
		}

		// Collects the ids of ticked rows as Long values, in list order. For example, if rows with
		// ids 5 and 9 are ticked, ids is [5, 9].
		ArrayList ids = new ArrayList();
		for (int i = 0, size = elements.size(); i < size; i++) {
			HomeBookFeedbackEntity entity = elements.get(i);
			if (entity.isChecked()) {
				ids.add(Long.valueOf(entity.getId()));
			}
		}
		if (ids.size() == 0) {
			ToastShow.show(getActivity(), "请选择要发布的学生");
			return;
		}
		// Kept in a field so that onPostExecute can dismiss it once the request returns.
		progressDialog = DialogUtil.show(getActivity(), "正在发布",
				"请稍候");

		HomeBookFeedbackEntityJson feedbackEntityJson = new HomeBookFeedbackEntityJson(
				ids);

		// Gson writes the wrapper's public ids field, so the request body is an object with a
		// single ids array.
		String json = new Gson().toJson(feedbackEntityJson);
		new putHomeBookFeedbackEntityTask(json).execute();

	}

	/**
	 * 显示正在加载中
	 */

	private void showLoadingData() {
		// Does nothing when the fragment is detached, because the views and resources may not be
		// available then.
		if (getActivity() == null) {
		} else {
			listView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			emptyDataView.setVisibility(View.VISIBLE);
			loadingText.setText(getActivity().getResources().getString(
					R.string.sns_loading));
		}
	}

	
	private void showNoData() {
		if (getActivity() == null) {
		} else {
			listView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			emptyDataView.setVisibility(View.VISIBLE);
			loadingImageView.startAnimation();
			loadingImageView
					.setBackgroundResource(R.drawable.myapp_non_download_img);
			loadingText.setText(getResources().getString(R.string.no_news));
		}
	}


	private void showNoNetwork() {
		if (getActivity() == null) {
		} else {
			listView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);

			emptyDataView.setVisibility(View.GONE);
			loadingImageView.startAnimation();
			loadingText.setText(getResources().getString(R.string.no_news));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.fragment_home_work_detail, null, false);
	}

	@Override
	public void onDestroyView() {

		retryLayout = null;
		emptyDataView = null;
		listView = null;

		loadingText = null;
		loadingImageView = null;

		super.onDestroyView();
	}

	/**
	 * The adapter receives this fragment so its rows can call back into onListItemClick. Loading
	 * more is switched off because this screen has no paging.
	 */
	protected void configureList(Activity activity, AutoListView listView) {
		mAdapter = new BookFeedbackListAdatper(activity
				.getApplicationContext(), elements, this);
		this.listView.setAdapter(mAdapter);

		this.listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				listView.onRefresh();
			}
		});

		this.listView.setLoadEnable(false); 

		emptyDataView.setVisibility(View.GONE);
	}

	protected boolean isUsable() {
		return getActivity() != null;
	}

	/**
	 * Rows without a student object are refused with a toast. Otherwise the detail screen is
	 * opened with the student id as a one-element list, the mapped status, and the book and class
	 * ids. Request code 107 identifies the result.
	 */
	public void onListItemClick(HomeBookFeedbackEntity entity) {
		if (entity != null) {

			if (entity.getStudent() == null) {
				ToastShow.show(getActivity(), "数据错误，请与星禾客户联系");
				return;
			}

			Intent itemIntent = new Intent(getActivity(),
					NewContainerActivity.class);
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(String.valueOf(entity.getStudent().getId()));
			itemIntent.putStringArrayListExtra("ids", arrayList);
			itemIntent.putExtra("stata", getShowStatus(entity.getStatus()));
			itemIntent.putExtra("title", mTitle);
			itemIntent.putExtra("type", "homebookstudentdetail");
			itemIntent.putExtra("classid", classid);
			itemIntent.putExtra("id", String.valueOf(entity.getId()));
			itemIntent.putExtra("bookid", mHomeBookId);
			// True only while no row has any feedback text; isUpdataTime explains the rule.
			itemIntent.putExtra("is_up_time", isUpdataTime());
			
			startActivityForResult(itemIntent, 107);
			getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
					R.anim.nux_slide_out_right);
		}
	}

	

	/**
	 * Maps a row status to the display state passed as "stata". In family mode the result is
	 * always 4. Otherwise 0 gives 1, 1 gives 2, 2 or 3 give 3, and any other value keeps 4.
	 */
	private int getShowStatus(int status){
		int stata = 4;
		if (!PropertiesConfig.isFamily()) {
			switch (status) {
			case 0:
				stata = 1;
				break;
			case 1:
				stata = 2;
				break;
			case 2:
			case 3:
				stata = 3;
				break;
			}
		}
		
		return stata;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.feedback, menu);
		final MenuItem actionItem = menu.findItem(R.id.action_feedback);
		actionItem.setTitle("全选");
		actionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The action's current title doubles as the toggle state. While it reads
						// the select-all text, a click ticks every row and switches the title to
						// the cancel text. The next click unticks every row and switches it back.
						boolean cheched = "全选".equals(actionItem.getTitle());
						actionItem.setTitle(cheched ? "取消" : "全选");
						setElementsStatus(cheched);
						mAdapter.notifyDataSetChanged();
						// Returning false leaves the click unconsumed, so other handlers may still
						// see it.
						return false;
					}
				});
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void setElementsStatus(boolean checked) {
		if (elements != null) {
			for (HomeBookFeedbackEntity entity : elements) {
				entity.setChecked(checked);
			}
		}
	}

	/**
	 * Sends the ids JSON off the UI thread and handles the server reply on the UI thread.
	 */
	class putHomeBookFeedbackEntityTask extends
			AsyncTask<Void, Void, CommentResponse> {
		String json;

		public putHomeBookFeedbackEntityTask(String json) {
			super();
			this.json = json;
		}

		@Override
		protected void onPostExecute(CommentResponse dto) {

			if (getActivity() == null) {
				return;
			}
			// Success requires a reply, its metadata and a successful flag. Anything else,
			// including a null from doInBackground, shows the failure toast.
			boolean has = (dto != null) && (dto.get_metadata() != null)
					&& (dto.get_metadata().isSucessful());
			DialogUtil.dismiss(progressDialog);
			if (has) {

				ToastViewUtil.toastView(getActivity(), dto);

				// Local broadcast so other screens in the app holding homebook data can update.
				Intent broadcast = new Intent("com.bralanor.teacher.homebook.changge");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						broadcast);
				//发布作业成功
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else {
				ToastShow.show(getActivity(), "提交失败");
			}
		}

		@Override
		protected CommentResponse doInBackground(Void... params) {
			String jsonResult = null;
			try {
				if (getActivity() == null) {
					return null;
				}
				// The book id is put into the path, for example
				// "/homebooks/42/feedbacks/published" when mHomeBookId is "42".
				String url = "/homebooks/{id}/feedbacks/published";
				url = url.replace("{id}", mHomeBookId);
				jsonResult = CylaVoRestClient.put(url, json,
						PrefUtils.getAccessToken(getActivity()));
				Type type = new TypeToken<CommentResponse>() {
				}.getType();
				CommentResponse dto = new Gson().fromJson(jsonResult, type);

				return dto;

			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Request body holder whose only field, ids, becomes the JSON array.
	 */
	public class HomeBookFeedbackEntityJson {
		public HomeBookFeedbackEntityJson(ArrayList<String> ids) {
			super();
			this.ids = ids;
		}

		public ArrayList<String> getIds() {
			return ids;
		}

		public void setIds(ArrayList<String> ids) {
			this.ids = ids;
		}

		public ArrayList<String> ids;
	}

	/**
	 * Returns true when the list is null or empty, or when every row has empty feedback. It
	 * returns false as soon as one row has feedback text.
	 */
	public boolean isUpdataTime() {
		boolean isUpdata = true;
		if (elements != null && elements.size() > 0) {
			for (HomeBookFeedbackEntity tt : elements) {
				if (!TextUtils.isEmpty(tt.getFeedback())) {
					isUpdata = false;
					break;
				}
			}
		}
		return isUpdata;
	}
}

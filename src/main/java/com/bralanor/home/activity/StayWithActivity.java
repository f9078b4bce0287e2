/*
 * Lets the user choose the circles that may see a post and hands the choice back to the caller.
 * onCreate builds its own web client and Gson, binds a StayWithContacterAdapter to cirlceDTOList,
 * and starts getFriends. getFriends downloads the circles in the background, filters them through
 * getList, and refreshes the adapter. The ok menu item reads the selections from the adapter and
 * returns them with RESULT_OK.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.NetworkHelper;
import com.bralanor.ui.adapters.StayWithContacterAdapter;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v2.CirlceDTOData;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class StayWithActivity                    extends
																RoboSherlockActivity {
	protected Context context;
	RelativeLayout mLoadingProgressBar;
	protected StayWithContacterAdapter adapter;
	/**
	 * The adapter keeps this same list instance, so it is updated in place with clear and addAll
	 * rather than reassigned.
	 */
	protected List<CirlceDTO> cirlceDTOList = new ArrayList<CirlceDTO>();
	ListView listview_select_contacter;
	RoboAsyncTask loadDataTask;
	private ApiWebServiceClientImpl webServiceClient;
	Gson gson;
	protected List<Integer> selectedUserList = new ArrayList<Integer>();// 存放选中用户的id
	protected List<String> selectedUserNameList = new ArrayList<String>();// 存放选中用户的Name

	public static final String ISSHOW = "ISSHOW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacter);
		findViewById(R.id.search_bar).setVisibility(View.GONE);
		webServiceClient = new ApiWebServiceClientImpl();
		gson = new Gson();

		listview_select_contacter = ((ListView) findViewById(R.id.listview_select_contacter));
		mLoadingProgressBar = ((RelativeLayout) findViewById(R.id.pb_loadingProgressBar));
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);// 标题是否显示
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);// 图标是否显示
		bar.setTitle("选择可见范围");
		context = StayWithActivity.this;
		adapter = new StayWithContacterAdapter(context, cirlceDTOList);
		listview_select_contacter.setAdapter(adapter);
		getFriends();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		// The superclass gets the first chance at every item; only items it leaves unhandled reach
		// the switch.
		if (b = super.onOptionsItemSelected(item))
			return b;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			b = true;
			break;

		case R.id.m_ok:

			// These locals hide the same-named fields; the selection is taken from the adapter,
			// not from the fields.
			List<Integer> selectedUserList = adapter.getSelectedUserList();
			List<String> selectedUserNameList = adapter
					.getSelectedUserNameList();

			if (selectedUserList != null && selectedUserList.size() != 0) {
				Intent intent = new Intent(StayWithActivity.this,
						FeedActivity.class);
				// Both lists travel as their toString text, which for an ArrayList of ids 3 and 7
				// would be "[3, 7]", so the receiver gets strings rather than arrays.
				intent.putExtra("selectedUser", selectedUserList.toString());
				intent.putExtra("selectedUserName",
						selectedUserNameList.toString());
				StayWithActivity.this.setResult(RESULT_OK, intent);
				StayWithActivity.this.finish();
			} else {
				ToastShow.show(StayWithActivity.this, "请选择可见范围");
				// With nothing selected the screen stays open and the user is prompted to choose.
				return false;
			}

			break;

		default:

			break;
		}

		return b;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_and_select, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void getFriends() {
		// Without a network nothing is requested, and the list stays empty.
		if (NetworkHelper.isNetworkAvailable(this, true)) {
			final AlertDialog dialog = LightProgressDialog
					.create(this, R.string.loading_news);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadDataTask != null) {
						loadDataTask.cancel(true);
					}
				}
			});
			dialog.show();
			loadDataTask = new RoboAsyncTask<CirlceDTOData>(this) {

				@Override
				public CirlceDTOData call() throws Exception {
					String resultString = null;

					resultString = webServiceClient.getCircles();// 获取 群组列表
					return gson.fromJson(resultString,
							new TypeToken<CirlceDTOData>() {
							}.getType());

				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					dialog.dismiss();
					ToastShow.show(StayWithActivity.this, "加载失败，请稍后重试");
				}

				@Override
				public void onSuccess(CirlceDTOData data) {
					dialog.dismiss();
					// The check uses the unfiltered count, so a reply holding only circles with id
					// 0 still hides the progress bar and shows an empty list when ISSHOW is not
					// set.
					if (data.getData().size() > 0) {
						cirlceDTOList.clear();
						cirlceDTOList.addAll(getList(data.getData()));
						adapter.notifyDataSetChanged();
						mLoadingProgressBar.setVisibility(View.GONE);
					} else {
						// The empty case shows the loading view instead of a message.
						mLoadingProgressBar.setVisibility(View.VISIBLE);
					}

				}
			};
			loadDataTask.execute();
		}

	}

	public List<CirlceDTO> getList(List<CirlceDTO> data) {

		// ISSHOW defaults to false, so callers have to opt in to see every circle.
		boolean isShow = getIntent().getBooleanExtra(ISSHOW, false);
		if (!isShow) {
			// Without ISSHOW, circles with id 0 are left out
			List<CirlceDTO> dto = new ArrayList<CirlceDTO>();
			// A null or empty input gives an empty list on this path, while the ISSHOW path
			// returns the input unchanged, null included; for example ids [0, 5, 8] become [5, 8]
			// here.
			if (data != null && data.size() > 0) {
				int size = data.size();
				for (int i = 0; i < size; i++) {
					if (data.get(i).getId() != 0) {
						dto.add(data.get(i));
					}

				}
			}
			return dto;
		}
		return data;
	}

}

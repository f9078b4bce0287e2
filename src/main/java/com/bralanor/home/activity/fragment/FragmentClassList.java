/*
 * Shows the signed-in user's classes in a pull-to-refresh list, with a header that holds the
 * user's photo and name. Once the activity exists, onActivityCreated wires up the list, the header
 * and the adapter over the shared elements list, then calls LoadData. LoadData fills elements at
 * once from the cached login data in EyeApplication when that exists. In every case it then starts
 * a background login with the name and password kept in the eye_config preferences. On success it
 * stores the new token and login data, refreshes the header and replaces the list contents. The
 * adapter must exist before LoadData runs, because LoadData notifies it.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.ClassesAdapter;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.CirlceDTO;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.dto.v2.LoginResponseData;
import com.cylavo.network.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class FragmentClassList extends RoboSherlockFragment {

	protected RelativeLayout emptyDataView;

	protected RelativeLayout retryLayout;

	protected TextView loadingText;

	protected TextView retryConnectButtonId;

	protected AutoListView listView;

	@SuppressWarnings("unused")
	private boolean mHasMoreData = true;
	@SuppressWarnings("unused")
	private String lastID = "";
	@SuppressWarnings("unused")
	private String pageSize = "20";

	private Activity mActivity;

	/**
	 * Backing list shared with mAdapter; LoadData and onSuccess clear and refill it in place, and
	 * notifyDataSetChanged then redraws the list without rebuilding the adapter.
	 */
	private List<CirlceDTO> elements;

	private ClassesAdapter mAdapter;

	/**
	 * Attach to list view once the view hierarchy has been created.
	 */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the list_main
		// layout, which must contain an AutoListView with this id.
		listView = (AutoListView) getView().findViewById(R.id.medicine_list);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh callback can fire after the fragment is detached, and LoadData needs
				// the activity for its dialog, task and preferences.
				if (getActivity() != null) {
					LoadData();
				}
			}
		});
		// Paging is off, so pull-to-refresh is the only way the list reloads.
		listView.setLoadEnable(false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_class_list, null);
		// The header is added before configureList sets the adapter; older ListView versions
		// require headers to be added first.
		listView.addHeaderView(view);
		listView.setBackgroundColor(getResources().getColor(R.color.navpage));
		headerPhoto = (ImageView) view.findViewById(R.id.my_header_image);
		headerName = (TextView) view.findViewById(R.id.my_name);
		headerPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NewContainerActivity.class);
				// Without cached login data there is no id to open the profile with, so a toast is
				// shown instead of starting the activity.
				if (EyeApplication.getInstance().initialData != null) {
					intent.putExtra("key", EyeApplication.getInstance().initialData.getId());
					intent.putExtra("type", "teacher");
					intent.putExtra("title", "我");
					startActivity(intent);
				} else {
					ToastShow.show(getActivity(), "请重新登录");
				}
			}
		});
		mContext = this;
		// elements must exist before configureList hands it to the adapter and before LoadData
		// fills it.
		elements = new ArrayList<CirlceDTO>();
		configureList(getActivity(), listView);

		LoadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// headerPhoto and headerName are looked up only in onActivityCreated, so this guard keeps
		// initUserInfo from touching null views.
		if (getActivity() != null && headerPhoto != null) {
			initUserInfo();
		}
	}

	/**
	 * Fills the header from the token manager held by EyeApplication; the full name is shown in
	 * parentheses after a fixed prefix, so a name X gives prefix(X).
	 */
	private void initUserInfo() {
		ImageLoaderUtil.load(getActivity(), EyeApplication.getInstance().mAccessTokenManager.getPic(), headerPhoto);
		headerName.setText("老师"+"("
				+ EyeApplication.getInstance().mAccessTokenManager
						.getmFullName() + ")");
	}

	private void LoadData() {
		// The dialog is created on every call but shown only when nothing is cached, so a start
		// with cached data fills the list silently while the login still runs.
		final android.app.AlertDialog progressDialog = LightProgressDialog
				.create(getActivity(), R.string.sign_in_progress_login);

		LoginResponseData loginData = EyeApplication.getInstance().initialData;
		if (loginData != null) {
			elements.clear();
			relative = "老师";
			headerName.setText(relative + 	"("+ EyeApplication.getInstance().mAccessTokenManager.getmFullName() + ")");
			ImageLoaderUtil.load(getActivity(), EyeApplication.getInstance().mAccessTokenManager.getPic(), headerPhoto);
			// Shows the cached class list at once; the background login below replaces it again on
			// success.
			elements.addAll(loginData.getMyClass());
		} else {
		    progressDialog.setCancelable(true);
		    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// The field holds the task from the latest LoadData call, so cancelling the
					// dialog cancels that login.
					if (authenticationTask != null) {
						authenticationTask.cancel(true);
					}
				}
			});
		    
			progressDialog.show();
		}
		
		
		
		// The task is started whether or not cached data existed, so every refresh logs in again
		// with the stored credentials.
		authenticationTask = new RoboAsyncTask<LoginResponseData>(getActivity()) {
			public LoginResponseData call() throws Exception {

				LoginResponseData loginData = null;
					
					// The user type sent to login depends on PropertiesConfig.isFamily().
					String userType = PropertiesConfig.isFamily()?"eye.home":"eye.teacher";
					ApiWebServiceClientImpl mApiImpl = new ApiWebServiceClientImpl();
					
					SharedPreferences params = getActivity().getSharedPreferences("eye_config", Context.MODE_PRIVATE);
					
					// When the preferences hold no credentials, both values are null and are
					// passed to login as null.
					String name = params.getString("eye_config_name", null);
					String pwd = params.getString("eye_config_pwd", null);
					

					LoginResponse res = mApiImpl.login(name, pwd, userType);
					// A null response or unsuccessful metadata is turned into an exception, so
					// onException shows its message and onSuccess does not run.
					if (res == null) {
						throw new Exception("登录错误!");
					}

					if (!res.get_metadata().isSucessful()) {
						throw new Exception(res.get_metadata().getMessage());
					}

					loginData = res.getData();

				return loginData;
			}

			protected void onException(Exception e) throws RuntimeException {
				// The dialog is dismissed whether or not it was shown; the toast is skipped once
				// the fragment is detached.
				progressDialog.dismiss();
				if (getActivity() != null) {
					ToastShow.show(getActivity(), e.getMessage());
				}
			}

			public void onSuccess(LoginResponseData data) {
				progressDialog.dismiss();
			
				// A null data object leaves the list and the stored login state unchanged.
				if (data != null) {
					EyeApplication.getInstance().mAccessTokenManager.storeAccessToken(data);
					//保存accessToken
					PrefUtils.setAccessToken(EyeApplication.getInstance().getApplicationContext(), data.getAccessToken());
					// Caching the data here lets the header click and the next LoadData use it
					// without waiting for a login.
					EyeApplication.getInstance().initialData = data;
					
					//更新用户信息
					initUserInfo();
					
               //更新班级列表
					elements.clear();
					elements.addAll(data.getMyClass());
					listView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();

				}
			}
		};

		// execute returns at once, so the next two lines end the refresh indicator and redraw with
		// whatever elements holds now: the cached classes, or the previous contents when nothing
		// was cached.
		authenticationTask.execute();
		listView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
	
	}


	/**
	 * Latest login task; the dialog's cancel listener reads it.
	 */
	private RoboAsyncTask<LoginResponseData> authenticationTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		return inflater.inflate(R.layout.list_main, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void configureList(Activity activity, final ListView listView) {

		// The adapter is given the elements list that LoadData later clears and refills.
		mAdapter = new ClassesAdapter(getActivity()
				.getApplicationContext(), activity, elements);
		this.listView.setAdapter(mAdapter);

	}

	protected boolean isUsable() {
		return getActivity() != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A detached fragment leaves the menu event unhandled.
		if (!isUsable())
			return false;

		// Any menu action first stops the refresh indicator.
		listView.onRefreshComplete();

		switch (item.getItemId()) {
		case R.id.m_refresh:
			// The refresh item is consumed here without reloading and without setting a result.
			return true;
		case android.R.id.home:		
			Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
			getActivity().setResult(Activity.RESULT_OK, homeIntent);
			break;
		}
		// Every other item, home included, sets RESULT_OK with a HomeActivity intent before
		// passing the event to the superclass.
		Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
		getActivity().setResult(Activity.RESULT_OK, homeIntent);
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Prefix written into the header by LoadData.
	 */
	private String relative;

	private FragmentClassList mContext;

	private ImageView headerPhoto;

	private TextView headerName;

	protected boolean listShown;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}

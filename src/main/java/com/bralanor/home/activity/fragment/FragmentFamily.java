/*
 * Shows the family members of the logged-in account: a header holds father and mother slots, and
 * the list below holds the other members. loadData shows a loading dialog and fetches the family
 * on a pool thread. It posts a Message to the handler, and the handler passes the members to
 * initData, which splits them between the header and the shared elements list behind the adapter.
 * Pull-to-refresh and two local broadcast actions all go through loadData again. configureList
 * must run before the first load, because initData clears the list that configureList creates.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.FamilyAdapter;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.dto.v2.Actor;
import com.cylavo.dto.v2.FamilyResponseData;
import com.cylavo.network.biz.SafeApiServiceClientImpl;

import java.util.ArrayList;
import java.util.List;

public class FragmentFamily extends RoboSherlockFragment {

	private SafeApiServiceClientImpl client;

	private boolean mHasMoreData = true;

	private Activity mActivity;

	private String lastID = "";
	private String pageSize = "20";
	@SuppressWarnings("unused")
	private String relative;
	private TextView headerFatherName;
	/**
	 * Holds the id of the actor titled FATHER from the last load, or null when none was found. The
	 * photo click uses null to decide between opening the detail screen and showing a toast.
	 */
	private String father;
	private ImageView headerFatherPhoto;
	private TextView headerMatherName;
	private String mather;
	private ImageView headerMatherPhoto;
	private Dialog loadingDialog;
	/**
	 * Created once in configureList and handed to the adapter. initData clears and refills it in
	 * place, so the adapter keeps seeing the same list object.
	 */
	private List<Actor> elements;
	private FamilyAdapter mAdapter;

	private FragmentFamily mContext;
	// 登录用户的头像
	private ImageView loginUserImage;

	/**
	 * Registered for two actions in onActivityCreated; either action triggers a full reload.
	 */
	private BroadcastReceiver mKidReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	/**
	 * Receives the outcome posted by loadData's worker: what 1 means no response, and what 2
	 * carries the member list. The dialog is dismissed and the refresh header is closed before the
	 * switch, so both stop on every outcome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismiss(loadingDialog);
			listView.onRefreshComplete();
			switch (msg.what) {
			case 1:
				ToastShow.show(getActivity(), "获取数据失败");
				break;
			case 2:
				List<Actor> elements = (List<Actor>) msg.obj;
				// A null or empty list returns early, so the header and list keep what the
				// previous load showed.
				if (elements == null || elements.size() == 0) {
					ToastShow.show(getActivity(), "获得的家庭成员为空");
					return;
				}
				initData(elements);
				break;
			default:
				break;
			}
		}
	};
	protected AutoListView listView;
	protected TextView retryConnectButtonId;
	protected TextView loadingText;
	protected RelativeLayout emptyDataView;
	protected boolean listShown;
	protected RelativeLayout retryLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 下拉刷新
		listView = (AutoListView) getView().findViewById(R.id.medicine_list);
		// The whole family arrives in one request, so only pull-to-refresh is enabled and there is
		// no paging.
		listView.setLoadEnable(false);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 数据重现加载
				loadData();
			}
		});

		// ListView头部View
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View headerView = inflater.inflate(R.layout.fragment_family, null);
		// The header is added here, before configureList calls setAdapter; older ListView versions
		// reject headers added after an adapter is set.
		listView.addHeaderView(headerView);
		headerFatherPhoto = (ImageView) headerView
				.findViewById(R.id.father_header_image);
		headerFatherName = (TextView) headerView
				.findViewById(R.id.father_name);
		headerMatherPhoto = (ImageView) headerView
				.findViewById(R.id.mather_header_image);
		headerMatherName = (TextView) headerView
				.findViewById(R.id.mather_name);
		headerFatherPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NewContainerActivity.class);
				// Father is null until a load has found a FATHER actor, and after any load that
				// found none.
				if (father != null) {
					intent.putExtra("key", father);
					intent.putExtra("type", "father");
					intent.putExtra("title", "爸爸");
					startActivity(intent);
				} else {
					ToastShow.show(getActivity(), "爸爸未开通");
				}
			}
		});
		headerMatherPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NewContainerActivity.class);
				if (mather != null) {
					intent.putExtra("key", mather);
					intent.putExtra("type", "mother");
					intent.putExtra("title", "妈妈");
					startActivity(intent);
				} else {
					ToastShow.show(getActivity(), "初始化妈妈信息失败");
				}
			}
		});
		mContext = this;
		// This must come before loadData; otherwise the handler's initData would clear a list that
		// does not exist yet.
		configureList(getActivity(), listView);

		client = new SafeApiServiceClientImpl();

		// 加载数据
		loadData();
		// 监听孩子设置变更，重新加载数据
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mKidReceiver,
				new IntentFilter("com.bralanor.home.kidsetting.changge"));
		// The same receiver takes a second filter; the single unregisterReceiver in onDestroy
		// removes it for both actions.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mKidReceiver, new IntentFilter("com.bralanor.home.setting.change"));

	}

	@Override
	public void onResume() {
		super.onResume();
		// loginUserImage is set only after initData has matched the stored uid to a parent. The
		// picture is reloaded from the token manager each time the fragment resumes, so the
		// current picture is shown.
		if (getActivity() != null && loginUserImage != null) {
			ImageLoaderUtil.load(getActivity(), EyeApplication.getInstance().mAccessTokenManager.getPic(), R.drawable.touxiang_moren,loginUserImage);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mKidReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mKidReceiver);
		}
	}

	/**
	 * Dismisses any dialog left by an earlier call before showing a new one. The network call then
	 * runs on a pool thread, and its result reaches the UI only through the handler.
	 */
	private void loadData() {

		if (loadingDialog != null) {
			DialogUtil.dismiss(loadingDialog);
		}
		loadingDialog = DialogUtil.show(getActivity());
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				FamilyResponseData family = client.getFamily(EyeApplication
						.getInstance().getAccessToken());
				Message msg = new Message();
				msg.what = 2;
				// A null response becomes what 1; otherwise the members list, which may itself be
				// null or empty, is left for the handler to check.
				if (family == null) {
					msg.what = 1;
				} else {
					List<Actor> elements = family.getMembers();
					msg.obj = elements;
				}
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Rebuilds the header and list from one load. The fragment's own list is cleared first, and
	 * the parameter (which shadows the field) is read from.
	 */
	private void initData(List<Actor> elements) {
		this.elements.clear();
		if (getActivity() != null) {
			// 自己的ID
			String uid = String.valueOf(getActivity()
					.getSharedPreferences("eye_config",Context.MODE_PRIVATE)
					.getInt("eye_config_uid", 0));
			boolean isSetFather = false, isSetMather = false;
			for (int i = 0, len = elements.size(); i < len; i++) {
				Actor actor = elements.get(i);
				// Actors with no title go to the list. A titled actor is shown only when its title
				// is FATHER or MOTHER, compared case-insensitively; any other title is left out of
				// both the header and the list.
				if (TextUtils.isEmpty(actor.getTitle())) {
					this.elements.add(actor);
				} else {
					if ("FATHER".equalsIgnoreCase(actor.getTitle())) {
						father = actor.getId();
						headerFatherName
								.setText("爸爸(" + (actor.getFullName() == null ? "" : actor.getFullName()) + ")");
						ImageLoaderUtil.load(getActivity(), actor.getPic(),
								R.drawable.touxiang_moren, headerFatherPhoto);// 加载图片
						// For example, a stored uid of 42 becomes "42". A father whose id is "42"
						// makes headerFatherPhoto the login user's image, and his name gets the
						// highlight colour.
						if (actor.getId().equals(uid)) {
							// 自己的头像
							loginUserImage = headerFatherPhoto;
							initLoginUserShow(headerFatherName);// 对比颜色
						}
						isSetFather = true;
					}
					if ("MOTHER".equalsIgnoreCase(actor.getTitle())) {
						mather = actor.getId();
						headerMatherName.setText("妈妈("+ (actor.getFullName() == null ? "" : actor.getFullName()) + ")");
						ImageLoaderUtil.load(getActivity(), actor.getPic(),
								R.drawable.touxiang_moren, headerMatherPhoto);
						if (actor.getId().equals(uid)) {
							// 自己的头像
							loginUserImage = headerMatherPhoto;
							initLoginUserShow(headerMatherName);// 对比颜色
						}
						isSetMather = true;
					}
				}
			}
			// Clears a parent id kept from an earlier load, so the click handler shows the toast
			// instead of opening a stale member.
			if (!isSetFather) {
				father = null;
				headerFatherName.setText("爸爸（未开通）");
			}
			if (!isSetMather) {
				mather = null;
				headerMatherName.setText("妈妈（未开通）");
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Marks the logged-in user's name by giving it the tab bar text colour.
	 */
	public void initLoginUserShow(TextView name){
		 name.setTextColor(getResources().getColor(R.color.tabbar_text_color));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.list_main, null);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Creates the shared elements list and the adapter over it; initData and the handler depend on
	 * both existing.
	 */
	protected void configureList(Activity activity, ListView listView) {
		elements = new ArrayList<Actor>();
		mAdapter = new FamilyAdapter(this.getActivity()
				.getApplicationContext(), activity, elements);
		listView.setAdapter(mAdapter);
	}

	/**
	 * The fragment counts as usable only while it is attached to an activity.
	 */
	protected boolean isUsable() {
		return getActivity() != null;
	}

	/**
	 * Home hands RESULT_OK with an intent for HomeActivity back to the caller and finishes the
	 * activity. The refresh item is consumed without starting a load.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isUsable())
			return false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();			
			break;
		case R.id.m_refresh:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

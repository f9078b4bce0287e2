/*
 * Shows the students of one class, whose id arrives as the "key" argument. LoadData shows a
 * progress dialog and fetches the class on a thread-pool thread using the school id and access
 * token. It then posts message 1 on failure, or 2 with the student list, to mHandler, which ends
 * the refresh, dismisses the dialog and refills the adapter's list. Pull-to-refresh reruns
 * LoadData and load-more is disabled. Tapping a student opens a container screen for that student,
 * and page start and end are reported to analytics in onResume and onPause.
 */
package com.bralanor.home.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.ClassdetailListAdapter;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.MyClassDTO;
import com.cylavo.dto.v2.MyClassData;
import com.cylavo.network.biz.SafeApiServiceClientImpl;

import java.util.ArrayList;
import java.util.List;

public class FragmentClassDetail extends RoboSherlockFragment implements
		AdapterView.OnItemClickListener {

	ClassdetailListAdapter mAdapter;

	private AutoListView listView;

	Dialog loadingDialog;

	private static final String ARG_PARAM1 = "key";

	SafeApiServiceClientImpl client;

	List<MyClassDTO> elements;

	private String mParam1;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (AutoListView) getView().findViewById(R.id.medicine_list);
		listView.setLoadEnable(false);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				LoadData();
			}
		});
		client = new SafeApiServiceClientImpl();
		configureList();
		LoadData();
	}

	private void LoadData() {
		// A new dialog is shown on each call and stored here, so mHandler dismisses the most
		// recent one.
		loadingDialog = DialogUtil.show(getActivity());
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {

				Message message = new Message();
				String classId = mParam1;
				String schoolId = EyeApplication.getInstance().getSchoolId();
				String accessToken = EyeApplication.getInstance()
						.getAccessToken();
				MyClassData myClassData = client.getClasses(schoolId, classId,
						accessToken);
				// A null result becomes message 1; otherwise message 2 carries getStudents(),
				// which the handler uses only if it is a List.
				if (myClassData == null) {
					message.what = 1;
				} else {
					message.what = 2;
					message.obj = myClassData.getStudents();
				}
				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		client = new SafeApiServiceClientImpl();
		return inflater.inflate(R.layout.list_main, null);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (!isUsable())
			return false;

		 switch (item.getItemId()) {
		 case R.id.m_refresh:

		 return true;
		 default:
		 return super.onOptionsItemSelected(item);
		 }
	}

	protected boolean isUsable() {
		return getActivity() != null;
	}

	/**
	 * Must run after listView is found; elements is the list the adapter was built on, and later
	 * loads refill it in place.
	 */
	protected void configureList() {
		elements = new ArrayList<MyClassDTO>();
		mAdapter = new ClassdetailListAdapter(getActivity()
				.getApplicationContext(), elements);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setBackgroundResource(R.drawable.bubble);
		listView.setDivider(getResources().getDrawable(
				R.drawable.liner_shixian));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The adapter index is the clicked position minus one, so a tap at position 3 opens
		// element 2.
		MyClassDTO dto = mAdapter.getItem(position-1);
		Intent intent = new Intent(getActivity(), NewContainerActivity.class);
		intent.putExtra("key", String.valueOf(dto.getId()));
		intent.putExtra("type", "studnet");
		intent.putExtra("title", dto.getDisplayName());
		startActivity(intent);
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.onRefreshComplete();
			switch (msg.what) {
			case 1:
				DialogUtil.dismiss(loadingDialog);
				// On failure the toast appears only when nothing was loaded before, so earlier
				// data stays on screen without a message.
				if (elements == null || elements.size() == 0) {
					ToastShow.show(getActivity(), "获取数据失败");
				}
				break;
			case 2:
				DialogUtil.dismiss(loadingDialog);
				// The list is cleared and refilled in place because the adapter was built on this
				// same list.
				if (msg.obj instanceof List<?>) {
					List<MyClassDTO> list = (List<MyClassDTO>) msg.obj;
					elements.clear();
					elements.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The page name reported here pairs with onPageEnd in onPause.
		UmengUtil.getInstance().onPageStart("classBabys");
		UmengUtil.getInstance().onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("classBabys");
		UmengUtil.getInstance().onPause(getActivity());
	}

}

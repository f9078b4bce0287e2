/*
 * Lists the child's vaccines, filled from the local VaccineDao on each resume and from the server
 * on create and on pull-to-refresh. The network call runs on the shared thread pool, saves a
 * non-empty result to the DAO and posts it to a handler that swaps the list contents in place. A
 * row tap opens the detail screen in NewContainerActivity with the vaccine id under "key".
 */
package com.bralanor.vaccine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.costum.android.widget.AutoListView;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.VaccineData;
import com.cylavo.dto.v2.VaccineResponse;
import com.cylavo.network.biz.ChildCareNet;

import java.util.ArrayList;

public class FragmentVaccineList extends RoboSherlockFragment {
	public final static int FAIL = 0x2;
	public final static int FINISH = 0x1;
	private AutoListView listView;
	private VaccineAdapter adapter;
	private TextView tipHint;
	private ArrayList<VaccineData> vaccines;
	private VaccineDao vaccineDao;

	/**
	 * The fetch starts in onCreate, before initViews creates the list and adapter, so a reply may
	 * arrive while they are still null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh and load indicators stop on every reply, success or failure.
			if (listView != null) {
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
			switch (msg.what) {
			case FINISH:
				if (vaccines != null) {
					vaccines.clear();
					vaccines.addAll((ArrayList<VaccineData>) msg.obj);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case FAIL:
				ToastShow.show(getActivity(), (String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than with the views because fetchVaccines needs it right away.
		vaccineDao = new VaccineDao(getActivity());
		fetchVaccines();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_care_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("vaccine");
		UmengUtil.getInstance().onResume(getActivity());
		loadLocalVaccines();
	}

	/**
	 * Called from onResume, after onActivityCreated has built vaccines and the adapter.
	 */
	private void loadLocalVaccines() {
		// The local list shadows the field; an empty cache leaves the current rows untouched.
		ArrayList<VaccineData> vaccines = vaccineDao.getVaccineData();
		if (vaccines.size() > 0) {
			this.vaccines.clear();
			this.vaccines.addAll(vaccines);
			adapter.notifyDataSetChanged();
		}
	}

	private void fetchVaccines() {
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				String apiUrl = PropertiesConfig.getApiUrl() + "/students/{id}/vaccines";
				apiUrl = apiUrl.replace("{id}", EyeApplication.getInstance().getKidId());
				VaccineResponse model = ChildCareNet.getVaccines(apiUrl, EyeApplication
						.getInstance().getAccessToken());
				Message msg = new Message();
				if (model == null) {
					msg.obj = "服务器连接失败";
					msg.what = FAIL;
				} else if (model.get_metadata() == null) {
					msg.obj = "服务器连接失败";
					msg.what = FAIL;
				} else if (!model.get_metadata().isSucessful()) {
					msg.obj = model.get_metadata().getMessage();
					msg.what = FAIL;
				} else if (model.get_metadata().isSucessful()
						&& (model.getData() == null || model.getData().size() == 0)) {
					// A successful call with no data counts as a failure and shows the
					// no-more-data text, keeping the current rows.
					msg.obj = "没有更多数据了";
					msg.what = FAIL;
				} else {
					msg.obj = model.getData();
					msg.what = FINISH;
					// Saved to the DAO on the worker thread, so later resumes load these rows from
					// the DAO.
					vaccineDao.saveVaccineList(model.getData());
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void initViews() {
		View view = getView();
		// The adapter holds this same list, so the handler and loadLocalVaccines change it in
		// place and notify, rather than replacing it.
		vaccines = new ArrayList<VaccineData>();
		adapter = new VaccineAdapter(getActivity(), vaccines);
		tipHint = (TextView) view.findViewById(R.id.tip_hint);
		listView = (AutoListView) view.findViewById(R.id.child_care_ListView);
		listView.setAdapter(adapter);
		// Only pull-to-refresh is on; loading more is turned off.
		listView.setLoadEnable(false);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchVaccines();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
				// The id comes from VaccineAdapter.getItemId, which returns the index into
				// vaccines; an id of -1 is ignored.
				if (getActivity() == null || id == -1) {
					return;
				}
				VaccineData vaccineData = vaccines.get((int) id);
				Intent intent = new Intent(getActivity(), NewContainerActivity.class);
				intent.putExtra("key", vaccineData.getId());
				intent.putExtra("title", vaccineData.getVaccineName());
				intent.putExtra("type", "fragmentvaccinedetail");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPageEnd("vaccine");
		UmengUtil.getInstance().onPause(getActivity());
	}

}

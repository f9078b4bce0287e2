/*
 * Lists attendance records for every child in the current class on one day and opens the detail
 * screen for a tapped child. The day string arrives as the title extra. onCreate wires an
 * AutoListView to a SafeListAdapter over a shared list, and onResume and pull-to-refresh both call
 * LoadData. LoadData queries the server on a pool thread and posts the result to mHandler.
 * mHandler refills the list in place or shows the empty or network-failure view.
 */
package com.bralanor.home.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.adapter.SafeListAdapter;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.bralanor.view.NetFailView;
import com.cylavo.dto.v3.SafeData;
import com.cylavo.network.biz.SafeApiServiceClientImpl;

import java.util.ArrayList;
import java.util.List;

public class SafeListActivity extends ChatBaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String TITLE = "title";
	private AutoListView lv;
	private SafeListAdapter adapter;
	private List<SafeData> list;
	private SafeApiServiceClientImpl clinet;
	private Dialog loadDialog;
	private NetFailView noDataBg;
	String title="";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DialogUtil.dismiss(loadDialog);
			lv.onRefreshComplete();
			switch (msg.what) {
			case 1:
				// The adapter shares this list object, so it is cleared and refilled rather than
				// replaced.
				list.clear();
				List<SafeData> res = (List<SafeData>) msg.obj;
				list.addAll(res);
				if (list.size() == 0) {
					noDataBg.setNoData();
					lv.setVisibility(View.GONE);
				} else {
					noDataBg.setVisible(false);
					lv.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// A failure keeps rows that are already loaded on screen; the failure view appears
				// only when nothing has been shown yet.
				if (list == null || list.size() == 0) {
					noDataBg.setNetFail();
					ToastShow.show(SafeListActivity.this,"获取数据失败");
					lv.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_main);
		ActionBar mActionBar = getSupportActionBar();  
		mActionBar.setDisplayHomeAsUpEnabled(true);  
		mActionBar.setDisplayShowTitleEnabled(true);  
		mActionBar.setDisplayUseLogoEnabled(true);  
		mActionBar.setDisplayShowHomeEnabled(true);
		if (savedInstanceState == null) {
			title = getIntent().getStringExtra(TITLE);
		} else {
			title = savedInstanceState.getString(TITLE);
		}
		String t=getTitleByIntent();
		// Drops everything up to and including the year character, so a title like Y年M月D日 shows as
		// M月D日; with no such character indexOf gives -1, and the whole title is kept.
		mActionBar.setTitle(t.substring(t.indexOf("年")+1));
		list = new ArrayList<SafeData>();
		lv = (AutoListView) findViewById(R.id.medicine_list);
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LoadData();
			}
		});
		// Only pull-to-refresh is enabled; the list does not load further pages.
		lv.setLoadEnable(false);
		adapter = new SafeListAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setBackgroundResource(R.drawable.medicine_item_background);
		lv.setDivider(getResources().getDrawable(R.drawable.liner_shixian));
		noDataBg = (NetFailView) findViewById(R.id.no_data_bg);
		noDataBg.init(this, getWindowManager().getDefaultDisplay());
		clinet = new SafeApiServiceClientImpl();
	}

	private void LoadData() {
		// Closes any dialog left from an earlier load, so a refresh during a load does not stack
		// dialogs.
		if (loadDialog != null) {
			DialogUtil.dismiss(loadDialog);
		}
		loadDialog = DialogUtil.show(this);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = clinet.getBabysAttendanceByTime(
						getCurrentClassID(), getTitleByIntent(),
						EyeApplication.getInstance().getAccessToken());
				// A null response is reported as failure (2) and anything else as success (1).
				msg.what = msg.obj == null ? 2 : 1;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	protected String getCurrentClassID() {
		return EyeApplication.getInstance().getClassesId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before indexing the adapter, so row 1 maps to
		// item 0.
		SafeData safe = adapter.getItem(position - 1);
		Intent intent = new Intent(this, SafeDetailActivity.class);
		intent.putExtra(SafeDetailActivity.DATA, safe);
		// The detail screen gets the same day string that was used for this list's query.
		intent.putExtra(SafeDetailActivity.TIME, getTitleByIntent());
		intent.putExtra(SafeDetailActivity.TITLE, safe.getName());
		startActivity(intent);
	}
	
	public String getTitleByIntent(){
		return title;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the launching Intent's title extra, which onCreate read into title on first start.
		outState.putString(TITLE, getIntent().getStringExtra(TITLE));
	}

	public static void action(Context context, String title) {
		Intent intent = new Intent(context, SafeListActivity.class);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!super.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			}
			return false;
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate does not load data, so the first fetch happens here, and it repeats every time
		// the screen resumes.
		LoadData();
	}
}

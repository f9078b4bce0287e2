/*
 * Shows one child's attendance record for a given day and lets the user edit its remark. onCreate
 * reads the title, the SafeData record and the day string from the launching Intent, or from the
 * saved state after recreation. It then binds the views in initView, fills them from the record in
 * initData, and loadData fetches fresh check-in data on a pool thread. The result reaches the main
 * thread through mHandler. dealWithData copies the fetched times, status and remark into the same
 * record, reveals the status tags and runs initData again to redraw. initView must run before
 * initData because initData writes into the views it looks up.
 */
package com.bralanor.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.bralanor.view.BabyAttendanceStatusTextView;
import com.google.gson.Gson;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.SafeData;
import com.cylavo.network.biz.SafeApiServiceClientImpl;

public class SafeDetailActivity extends ChatBaseActivity {

	/**
	 * Record being displayed; it starts as the one passed in and dealWithData updates it in place,
	 * so onSaveInstanceState keeps the latest values.
	 */
	private SafeData safe;
	private BabyAttendanceStatusTextView tagTeacher;
	private BabyAttendanceStatusTextView tagHome;
	private TextView nameTeacher;
	private TextView nameHome;
	private TextView come;
	private TextView back;
	private ImageView iv;
	private View teacherView;
	private View homeView;
	private Dialog loadDialog;
	private SafeApiServiceClientImpl clinet;
	/**
	 * Day passed as TIME and sent to the server in loadData; the remark editor reads the day from
	 * the Intent again instead of this field.
	 */
	private String time;
	private TextView remarks;
	private LinearLayout remarksLiner;
	public static final String TIME = "time";
	public static final String DATA = "data";
	public static final String TITLE = "title";
	String title = "";

	/**
	 * Runs on the main thread, and both outcomes close the loading dialog first; what 1 carries
	 * the fetch result, which may be null, and what 2 only shows a failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismiss(loadDialog);
			switch (msg.what) {
			case 1:
				dealWithData(msg.obj);
				break;
			case 2:
				ToastShow.show(SafeDetailActivity.this, "获取打卡时间失败");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_detail);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		if (savedInstanceState == null) {
			title = getIntent().getStringExtra(TITLE);
			safe = (SafeData) getIntent().getSerializableExtra(DATA);
			time = getIntent().getStringExtra(TIME);
		} else {
			title = savedInstanceState.getString(TITLE);
			safe = (SafeData) savedInstanceState.getSerializable(DATA);
			time = savedInstanceState.getString(TIME);
		}
		mActionBar.setTitle(title);
		initView();
		clinet = new SafeApiServiceClientImpl();
		initData();
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TITLE, title);
		outState.putString(TIME, time);
		outState.putSerializable(DATA, safe);
	}

	/**
	 * id1 and id2 are visibility values, where 0 is View.VISIBLE and 8 is View.GONE; family builds
	 * show the home layout and hide the teacher layout, and other builds swap them. Every text
	 * field falls back to an empty string when the record holds null. Nothing happens when no
	 * record was passed in. It runs again after each fetch, so the click listener is registered
	 * again too.
	 */
	private void initData() {
		int id1 = 0;
		int id2 = 8;
		if (safe != null) {
			if (!PropertiesConfig.isFamily()) {
				id1 = 8;
				id2 = 0;
			}
			homeView.setVisibility(id1);
			teacherView.setVisibility(id2);
			ImageLoaderUtil.load(this, safe.getPicUrl(),
					R.drawable.touxiang_moren, iv);
			String name = safe.getName();
			nameTeacher.setText(name == null ? "" : name);
			nameHome.setText(R.string.safe_state);
			String comeL = safe.getCheckInTime();
			come.setText(comeL == null ? "" : comeL);
			String backL = safe.getCheckOutTime();
			back.setText(backL == null ? "" : backL);
			String remarksS = safe.getRemark();
			remarks.setText(remarksS == null ? "" : remarksS);
			tagHome.setBabyAttendanceStatus(safe.getStatus());
			tagTeacher.setBabyAttendanceStatus(safe.getStatus());
			remarksLiner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turns a date written with the year, month and day characters into a dashed
					// form: Y年M月D日 becomes Y-M-D, and the trailing day character is dropped.
					String date = getIntent().getStringExtra(TIME);
					date = date.replace("年", "-").replace("月", "-")
							.replace("日", "").trim();
					Gson m=new Gson();
					SafePostData data=new SafePostData();
					data.setBabyId(safe.getBabyId());
					data.setEveryday(date);
					data.setRemark("{json}");
					Intent intent = new Intent(SafeDetailActivity.this,
							UserActivity.class);
					intent.putExtra("modle", "updata_safe_remark");
					intent.putExtra(
							"content",
							remarks != null ? remarks.getText()
									.toString() : "");
					intent.putExtra("title", "备注");
					intent.putExtra("id", safe.getBabyId());
					intent.putExtra("json", m.toJson(data));
					// Request code 1 is matched in onActivityResult to pick up the edited remark.
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the remark editor started with code 1 is handled; its new text comes back under the
		// extra named updata_safe_remark.
		if (resultCode == RESULT_OK && requestCode == 1) {
			remarks.setText(data.getStringExtra("updata_safe_remark"));
		}
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.safe_item_iv);
		tagTeacher = (BabyAttendanceStatusTextView) findViewById(R.id.safe_item_tag);
		tagHome = (BabyAttendanceStatusTextView) findViewById(R.id.safe_tag);
		// Status tags stay hidden until dealWithData has applied the fetched status.
		tagHome.setVisibility(View.INVISIBLE);
		tagTeacher.setVisibility(View.INVISIBLE);
		nameTeacher = (TextView) findViewById(R.id.safe_item_name);
		nameHome = (TextView) findViewById(R.id.safe_name);
		come = (TextView) findViewById(R.id.safe_come);
		back = (TextView) findViewById(R.id.safe_back);
		homeView = findViewById(R.id.sefa_detail_home);
		teacherView = findViewById(R.id.sefa_detail_teacher);
		remarks = (TextView) findViewById(R.id.safe_remarks);
		remarksLiner = (LinearLayout) findViewById(R.id.safe_remarks_liner);
	}

	/**
	 * The request always posts what 1, even when the client returns null, and dealWithData turns a
	 * null result into message 2. safe must be non-null here because its baby id is read.
	 */
	private void loadData() {
		loadDialog = DialogUtil.show(this);
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = clinet.getBabyAttendanceByTime(safe.getBabyId(),
						time, EyeApplication.getInstance().getAccessToken());
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Copies only the check-in time, check-out time, status and remark from the response; the
	 * passed-in record keeps its own name and picture.
	 */
	protected void dealWithData(Object obj) {
		if (obj == null) {
			mHandler.sendEmptyMessage(2);
		} else {
			SafeData res = (SafeData) obj;
			safe.setCheckInTime(res.getCheckInTime());
			safe.setCheckOutTime(res.getCheckOutTime());
			safe.setStatus(res.getStatus());
			safe.setRemark(res.getRemark());
			tagHome.setVisibility(View.VISIBLE);
			tagTeacher.setVisibility(View.VISIBLE);
			initData();
		}
	}

	/**
	 * Starts this screen with the three extras that onCreate expects.
	 */
	public static void action(Context context, String title, SafeData data,
			String time) {
		Intent intent = new Intent(context, SafeDetailActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(DATA, data);
		intent.putExtra(TIME, time);
		context.startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes the screen unless the base class already handled the item.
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

	/**
	 * Request body that Gson turns into the json extra for the remark editor: baby id, dashed day
	 * and remark.
	 */
	public class SafePostData {
		private String babyId;
		private String everyday;
		private String remark;

		public String getBabyId() {
			return babyId;
		}

		public void setBabyId(String babyId) {
			this.babyId = babyId;
		}

		public String getEveryday() {
			return everyday;
		}

		public void setEveryday(String everyday) {
			this.everyday = everyday;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

	}

}

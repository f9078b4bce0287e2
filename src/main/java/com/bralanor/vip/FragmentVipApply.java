/*
 * Collects a kindergarten VIP application (city, school, principal's name and contact) and posts
 * it as JSON. The city comes back from CityActivity through onActivityResult. The submit menu item
 * hides the keyboard and runs checkNull; when nothing is missing, it sends getJson on a
 * RoboAsyncTask while a progress dialog shows. A successful reply closes the activity and stores 2
 * under the "vipcoomit" preference, which HomeCylavoNotVipFragment reads to choose its
 * already-submitted prompt.
 */
package com.bralanor.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.velriro.city.CityActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.utils.BaiduLocUtil;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.biz.SafeApiServiceClientImpl;

import roboguice.util.RoboAsyncTask;

public class FragmentVipApply extends RoboSherlockFragment {
	private EditText shoolNameEt, leaderNameEt, methodEt;
	private TextView cityTV;
	Dialog dialog;
	/**
	 * Holds the pending submission so commitData can cancel it before starting another.
	 */
	RoboAsyncTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up through the activity, so this relies on the fragment's inflated
		// layout already being in the activity's view hierarchy.
		shoolNameEt = (EditText) getActivity().findViewById(R.id.shool_name);
		leaderNameEt = (EditText) getActivity().findViewById(R.id.leader_name);
		methodEt = (EditText) getActivity().findViewById(R.id.lianxi_method);
		cityTV = (TextView) getActivity().findViewById(R.id.city_text);

		getActivity().findViewById(R.id.city_liner).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								CityActivity.class);
						// Request code 1 isn't checked in onActivityResult: any returned result
						// with a non-empty "city" extra updates the label.
						startActivityForResult(intent, 1);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_vip_apply, null);
		return fragmentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feedback, menu);
		MenuItem item = menu.findItem(R.id.action_feedback);
		item.setTitle("提交");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {

				closeBoard(getActivity());
				commitData();

				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Proceeds only when checkNull reports nothing missing. Any earlier task is cancelled and its
	 * dialog dismissed before a new one is shown, so repeated taps leave one progress dialog and
	 * one pending request.
	 */
	private void commitData() {

		if (!checkNull()) {
			if (task != null) {
				task.cancel(true);
				task = null;
			}

			DialogUtil.dismiss(dialog);
			dialog = DialogUtil.show(getActivity(), "正在提交vip申请", "请稍后");
			task = new RoboAsyncTask<CommentResponse>(getActivity()
					.getApplicationContext()) {
				@Override
				public CommentResponse call() throws Exception {
					// Sends the form JSON with the application's access token. The reply or any
					// exception arrives in onSuccess or onException.
					return SafeApiServiceClientImpl.postVipApplay(getJson(),
							EyeApplication.getInstance().getAccessToken());
				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					DialogUtil.dismiss(dialog);
					ToastShow.show(getActivity(), e.getMessage());
				}

				@Override
				public void onSuccess(CommentResponse t) {
					// The dialog is dismissed in every case. Nothing more is shown if the fragment
					// has lost its activity, or if the reply has metadata that is null.
					DialogUtil.dismiss(dialog);
					if (getActivity() != null) {
						if (t == null) {

							ToastShow.show(getActivity(), "访问服务器失败");
						} else if (t.get_metadata() != null
								&& t.get_metadata().isSucessful()) {
							getActivity().finish();
							ToastShow.show(getActivity(), "提交申请成功");
							// Value 2 makes HomeCylavoNotVipFragment's hint dialog show the
							// already-submitted text instead of the apply prompt.
							SharedPreferences preferences = getActivity()
									.getSharedPreferences("vipcoomit", 0);
							// 2已经提交
							preferences.edit().putInt("vipcoomit", 2).commit();
						} else if (t.get_metadata() != null) {

							ToastShow.show(getActivity(), t.get_metadata()
									.getMessage());
						}
					}
				}
			};
			task.execute();
		}

	}

	/**
	 * Needs onActivityCreated to have run first, since it reads the three EditText fields.
	 */
	private void closeBoard(FragmentActivity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(shoolNameEt.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(leaderNameEt.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(methodEt.getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(city)) {
				cityTV.setText(city);
			}
		}

	}

	/**
	 * Builds the request body from the current form text. position defaults to "0.0,0.0". When a
	 * location fix exists, it becomes the two values from getLocFormSelf joined by a comma, except
	 * that a first value of 1000 resets both to 0. province is never set, and Gson leaves out null
	 * fields by default, so it doesn't appear in the JSON.
	 */
	public String getJson() {
		VipPost post = new VipPost();
		post.setCity(cityTV.getText().toString());
		post.setSchoolname(shoolNameEt.getText().toString());
		post.setLeadername(leaderNameEt.getText().toString());
		post.setLeaderphone(methodEt.getText().toString());

		double[] loc = new double[2];
		if (BaiduLocUtil.getInstance().isLocation()) {
			loc = BaiduLocUtil.getInstance().getLocFormSelf();
			if (loc[0] == 1000) {
				loc[0] = 0;
				loc[1] = 0;
			}
		}
		post.setPosition(loc[0] + "," + loc[1]);

		Gson gson = new Gson();
		return gson.toJson(post);
	}

	/**
	 * Serialized by Gson with field names as JSON keys, so renaming a field changes the request
	 * body.
	 */
	public class VipPost {
		private String city;
		private String province;
		private String leadername;
		private String leaderphone;
		private String position;
		private String schoolname;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getLeadername() {
			return leadername;
		}

		public void setLeadername(String leadername) {
			this.leadername = leadername;
		}

		public String getLeaderphone() {
			return leaderphone;
		}

		public void setLeaderphone(String leaderphone) {
			this.leaderphone = leaderphone;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getSchoolname() {
			return schoolname;
		}

		public void setSchoolname(String schoolname) {
			this.schoolname = schoolname;
		}

	}

	/**
	 * Returns true when a required field is empty, after toasting the message for the first empty
	 * one in the order city, school, principal, contact. Returns false only when all four are
	 * filled.
	 */
	private boolean checkNull() {
		String msg = "";
		if (TextUtils.isEmpty(cityTV.getText())) {
			msg = "请选择所在城市";
		} else if (TextUtils.isEmpty(shoolNameEt.getText())) {
			msg = "请填写宝宝所在幼儿园";
		} else if (TextUtils.isEmpty(leaderNameEt.getText())) {
			msg = "请填写园长名字";
		} else if (TextUtils.isEmpty(methodEt.getText())) {
			msg = "请填写园方联系方式";
		}
		if (!TextUtils.isEmpty(msg)) {
			ToastShow.show(getActivity(), msg);
			return true;
		}
		return false;
	}

}

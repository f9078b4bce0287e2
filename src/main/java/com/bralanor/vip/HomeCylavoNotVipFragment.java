/*
 * Shows the screen offered to users without VIP service. One button opens a configurable web page
 * for VIP registration, and the two hint areas open a prompt whose content depends on the
 * "vipcoomit" preference. The preference reads 1 when unset; FragmentVipApply sets it to 2 after a
 * successful application, and the vip_qx button here sets it to 0. A value of 0 turns the hint
 * into a toast, 1 offers the application form, and any other value shows the already-submitted
 * notice.
 */
package com.bralanor.vip;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import cylavo.adkcore.SystemConfigManager;

public class HomeCylavoNotVipFragment extends RoboSherlockFragment implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_cylavo_not_vip,
				null);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.click_hint1).setOnClickListener(this);
		getActivity().findViewById(R.id.click_hint2).setOnClickListener(this);
		// Both hint views and the register button share onClick, and every id other than
		// regist_vip goes to showHint.
		getActivity().findViewById(R.id.regist_vip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_vip:
			registVip("VipService");

			break;
		default:
			showHint();
			break;
		}
	}

	private void showHint() {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"vipcoomit", 0);
		int result = preferences.getInt("vipcoomit", 1);

		if (result == 0) {
			ToastShow.show(getActivity(), "此功能暂时不能用");
		} else {
			MyDialog builder = new MyDialog(getActivity(), result);
			builder.setTitle("提示");
			builder.setCancelable(true);
			builder.show();
		}

	}

	/**
	 * Opens WebViewActivity by explicit component name. The page URL, title and permission come
	 * from SystemConfigManager under keys built from the prefix, such as "VipService.weburl".
	 */
	private void registVip(String name) {
		ComponentName comp = new ComponentName("com.bralanor.home",
				"com.bralanor.home.activity.WebViewActivity");
		Intent intent = new Intent();
		intent.setComponent(comp);
		intent.putExtra("weburl", SystemConfigManager.getInstance()
				.AppSettings(name + ".weburl"));
		intent.putExtra("title", SystemConfigManager.getInstance()
				.AppSettings(name + ".title"));
		intent.putExtra("permission", SystemConfigManager.getInstance()
				.AppSettings(name + ".permission"));
		startActivity(intent);
	}

	/**
	 * A non-static inner class, so startActivity and getActivity inside it are the enclosing
	 * fragment's. flag is the preference value from showHint: only 1 gets the apply text and
	 * action, and any other value gets the submitted text.
	 */
	public class MyDialog extends Dialog implements View.OnClickListener {
		Context context;
		int flag;

		public MyDialog(Context context, int flag) {
			super(context);
			this.context = context;
			this.flag = flag;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.vip_dialog);
			TextView textView = (TextView) findViewById(R.id.content);
			Button sq = (Button) findViewById(R.id.vip_sq);
			Button qx = (Button) findViewById(R.id.vip_qx);
			if (flag == 1) {
				textView.setText("您好，您宝宝的幼儿园还没有开通童桥服务，请提供联系方式，我们尽快联系幼儿园开通服务");
				sq.setText("填写vip申请");
				qx.setText("算了吧");

			} else {
				textView.setText("您好，您的申请已经提交，我们会尽快联系幼儿园开通服务");
				sq.setText("知道了");
				qx.setText("不再提示");
			}

			findViewById(R.id.vip_sq).setOnClickListener(this);
			findViewById(R.id.vip_qx).setOnClickListener(this);
			findViewById(R.id.vip_js).setOnClickListener(this);
		}

		/**
		 * Every button ends in cancel(), so the dialog closes even when the button does nothing
		 * for the current flag.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.vip_sq:
				if (flag == 1) {
					Intent intent = new Intent(getContext(),
							NewContainerActivity.class);
					intent.putExtra("title", "申请vip");
					intent.putExtra("type", "fragmentvipapply");
					startActivity(intent);
				}
				break;
			case R.id.vip_qx:
				// Storing 0 makes later hint taps show only the unavailable toast.
				if (flag != 1) {
					SharedPreferences preferences = getActivity()
							.getSharedPreferences("vipcoomit", 0);
					preferences.edit().putInt("vipcoomit", 0).commit();
				}
				break;
			case R.id.vip_js:
				// The intro button opens a fixed page with permission "1", whatever the flag.
				Intent intent = new Intent(getContext(), WebViewActivity.class);
				intent.putExtra("weburl",
						"http://dev.app.example/mobile/intro/vipservice");
				intent.putExtra("title", "VIP功能介绍");
				intent.putExtra("permission", "1");
				startActivity(intent);
				break;
			default:
				break;
			}
			cancel();
		}

	}

}

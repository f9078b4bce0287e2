/*
 * Shows a VIP membership screen: onCreate reads a VipInfo, a key string and an avatar path from
 * the fragment arguments, and onActivityCreated binds the avatar, expiry date, status panels and a
 * remotely configured background image. The product list is fetched on a RoboAsyncTask with the
 * stored access token and parsed with Gson. The results go into the payproductses list that
 * PayproductsAdapter shares, followed by notifyDataSetChanged. Tapping a product opens the
 * payment-method screen with that product's id, but only when the terms box is checked and the VIP
 * status is not -1. The service and terms links open an external WebViewActivity whose extras come
 * from SystemConfigManager, which onActivityCreated initialises. onDestroyView cancels any pending
 * load.
 */
package com.cylavo.pay.Fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralanor.utils.DataUtil;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.Payproducts;
import com.cylavo.dto.v2.PayproductsResponse;
import com.cylavo.dto.v2.VipInfo;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.pay.MainActivity;
import com.cylavo.pay.adapter.PayproductsAdapter;
import com.cylavo.pay.util.IdentifierUtil;
import com.cylavo.pay.util.ToastViewUtil;
import com.squareup.picasso.Picasso;

import cylavo.adkcore.SystemConfigManager;

import java.util.ArrayList;

import roboguice.util.RoboAsyncTask;

public class FragmentVip extends Fragment implements View.OnClickListener {

	private int vip1;
	private int vip2;
	private int vipView;
	private int vipDetailid;
	private String path;

	private BaseAdapter adapter;
	/**
	 * The adapter holds this same list reference, so onSuccess refills it in place with clear and
	 * addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<Payproducts> payproductses = new ArrayList<Payproducts>();
	private ListView listView;

	private CheckBox agreenVipBox;
	private String key;
	private VipInfo vip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments may be absent; then vip, key and path stay null, and onActivityCreated skips
		// the avatar load and the whole VIP status block.
		Bundle data = getArguments();
		if (data != null) {
			vip = (VipInfo) data.getSerializable("data");
			key = data.getString("key");
			path = data.getString("path");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(IdentifierUtil.getInstance().getLayout(
				getActivity(), "fragment_vip"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Ids are resolved by name at runtime through IdentifierUtil and kept in fields, so
		// onClick can match clicked views against them.
		vipView = IdentifierUtil.getInstance().getID(getActivity(), "vip_view");
		listView = (ListView) getView().findViewById(
				IdentifierUtil.getInstance().getID(getActivity(), "listView"));
		adapter = new PayproductsAdapter(getActivity(), payproductses);
		listView.setAdapter(adapter);

		// These lookups go through getActivity(), so the ids are searched in the whole activity
		// window, not only in this fragment's view.
		getActivity().findViewById(vipView).setOnClickListener(this);
		vipDetailid = IdentifierUtil.getInstance().getID(getActivity(),
				"vip_content");
		TextView contentView = (TextView) getActivity().findViewById(
				vipDetailid);
		contentView.setOnClickListener(this);
		// Wraps the existing text in <u> tags so the terms link renders underlined.
		contentView.setText(Html.fromHtml("<u>" + contentView.getText() + "</u>"));
		agreenVipBox = (CheckBox) getActivity().findViewById(
				IdentifierUtil.getInstance().getID(getActivity(), "vip_box"));
		// The box starts checked, so product taps go through unless the user unchecks it.
		agreenVipBox.setChecked(true);

		// userphoto
		ImageView imageView = (ImageView) getActivity().findViewById(
				IdentifierUtil.getInstance().getID(getActivity(), "vip_image"));

		if (!TextUtils.isEmpty(path)) {
			Picasso.with(getActivity()).load(path).placeholder(IdentifierUtil.getInstance().getDrawable(getActivity(), "touxiang_moren")).into(imageView);
		}

		// vip_data vip_count
		TextView vip_data = (TextView) getActivity().findViewById(
				IdentifierUtil.getInstance().getID(getActivity(), "vip_data"));
		TextView vip_count = (TextView) getActivity().findViewById(
				IdentifierUtil.getInstance().getID(getActivity(), "vip_count"));
		if (vip != null) {
			Long.valueOf(vip.getExpiredTime());
			// The expiry value is multiplied by 1000 before formatting, i.e. it is treated as
			// seconds: 1700000000 becomes 1700000000000 milliseconds.
			vip_data.setText(DataUtil.getDATA_TYPE_2(Long.valueOf(vip
					.getExpiredTime()) * 1000) + "到期");
			vip_count.setText(key);

			boolean isExpired = vip.isVip();
			TextView vip_none = (TextView) getActivity().findViewById(
					IdentifierUtil.getInstance().getID(getActivity(),
							"vip_none"));

			// Status -1 is left out here and also blocks purchases in the item click handler; any
			// other non-VIP status gets the renewal label.
			if (!vip.isVip() && vip.getStatus() != -1) {
				vip_none.setText("待续费");
			}
			// isExpired holds vip.isVip(), so VIP users see vip_have and everyone else sees
			// vip_none; exactly one of the two is visible.
			getActivity()
					.findViewById(
							IdentifierUtil.getInstance().getID(getActivity(),
									"vip_have"))
					.setVisibility(isExpired ? View.VISIBLE : View.GONE);
			getActivity()
					.findViewById(
							IdentifierUtil.getInstance().getID(getActivity(),
									"vip_none"))
					.setVisibility(!isExpired ? View.VISIBLE : View.GONE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!agreenVipBox.isChecked()) {
					Toast.makeText(getActivity(), "请查看支付条款",
							Toast.LENGTH_SHORT).show();
				} else {
					// A null vip also blocks payment, as does status -1, and both show the same
					// toast.
					if (vip != null && vip.getStatus() != -1) {
						if (payproductses != null
								&& payproductses.get(position) != null) {
							String id1 = payproductses.get(position).getId();
							MainActivity.actionStart(getActivity(),
									"FragmentPayMethods", id1, null, "支付方式",
									vip);
						}
					} else {
						Toast.makeText(getActivity(), "提示未开通VIP不能付款",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		loadPayproducts();

		// bg_image
		final ImageView bg_image = (ImageView) getActivity().findViewById(
				IdentifierUtil.getInstance().getID(getActivity(),
						"vip_bg_Image"));

		// The remote config value is skipped when it is empty or the literal string "null", so the
		// layout's own image stays in place.
		String vip_bg_image = UmengUtil.getInstance().getConfigParams(
				getActivity(), "vip_bg_image");
		if (!TextUtils.isEmpty(vip_bg_image) && !"null".equals(vip_bg_image)) {
			Picasso.with(getActivity()).load(vip_bg_image).placeholder(IdentifierUtil.getInstance().getDrawable(getActivity(), "banner")).into(bg_image);
		}
		// buildWebViewIntent reads SystemConfigManager.getInstance(), so this init must run before
		// any link can be clicked.
		SystemConfigManager.init(getActivity());
	}

	ProgressDialog pd;
	RoboAsyncTask task;
	private void loadPayproducts() {

		pd = new ProgressDialog(getActivity());
		pd.setTitle("努力加载中...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// The dialog becomes cancellable only after show(); dismissing it with back does not stop
		// the task.
		pd.setCancelable(true);

		// Cancelling the earlier task keeps at most one load in flight from this fragment.
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		// The task gets the application context, so it does not hold on to the activity. call()
		// runs off the UI thread and checks getActivity() again, because the fragment may have
		// been detached; in that case it returns null.
		task = new RoboAsyncTask<PayproductsResponse>(getActivity().getApplicationContext()) {
			public PayproductsResponse call() throws Exception {
				PayproductsResponse payproductsResponse = null;
				if (getActivity() != null) {
					String localAccesstoken = getActivity()
							.getSharedPreferences("eye_config", 0).getString(
									"eye_config_accesstoken", null);
					String vipInfo = CylaVoRestClient
							.getPayProducts(localAccesstoken);

					Gson gson = new Gson();
					payproductsResponse = gson.fromJson(vipInfo,
							new TypeToken<PayproductsResponse>() {
							}.getType());
				}
				return payproductsResponse;
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// The dialog is dismissed even when the fragment is detached; only the toast needs
				// an attached activity.
				pd.dismiss();
				if (getActivity() == null)
					return;
				ToastShow.show(getActivity(), e.getMessage());
			}

			@Override
			public void onSuccess(PayproductsResponse result) {
				pd.dismiss();
				if (getActivity() == null)
					return;
				// The list is replaced only when the metadata reports success. Otherwise the
				// server message is shown; a null result, from a detached fragment for example,
				// shows nothing.
				if (result != null && result.get_metadata() != null
						&& result.get_metadata().isSucessful()) {
					ToastViewUtil.toastView(getActivity(), result);
					payproductses.clear();
					payproductses.addAll(result.getData());
					adapter.notifyDataSetChanged();
				} else {
					if (result != null && result.get_metadata() != null)
						ToastShow.show(getActivity(), result.get_metadata()
								.getMessage());
				}
			}
		};
		task.execute();

	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops the callbacks from touching a torn-down view, and the dialog is
		// dismissed so its window does not outlive the view.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (vip1 == v.getId()) {
			if (!agreenVipBox.isChecked()) {
				Toast.makeText(getActivity(), "请查看支付条款", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), "pay vip1", Toast.LENGTH_SHORT)
						.show();

			}
		} else if (vip2 == v.getId()) {
			if (!agreenVipBox.isChecked()) {
				Toast.makeText(getActivity(), "请查看支付条款", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), "pay vip2", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (vipView == v.getId()) {
			// vip_view opens the VipService page and vip_content opens the PayTerms page.
			startActivity(buildWebViewIntent("VipService"));
		} else if (vipDetailid == v.getId()) {
			startActivity(buildWebViewIntent("PayTerms"));
		}
	}
	/**
	 * Builds an explicit intent for WebViewActivity in the com.bralanor.home package. The extras
	 * are read from settings keyed by s; for example "PayTerms" reads PayTerms.weburl,
	 * PayTerms.title and PayTerms.permission.
	 */
	public Intent buildWebViewIntent(String s) {
		ComponentName componentname = new ComponentName("com.bralanor.home",
				"com.bralanor.home.activity.WebViewActivity");
		Intent intent = new Intent();
		intent.setComponent(componentname);
		intent.putExtra("weburl",
				SystemConfigManager.getInstance().AppSettings(s + ".weburl"));
		intent.putExtra("title",
				SystemConfigManager.getInstance().AppSettings(s + ".title"));
		// For VIP users on the VipService page, permission comes from the setting key "0" instead
		// of VipService.permission.
		if (s.equals("VipService") && vip != null && vip.isVip()) {
			intent.putExtra("permission",
					SystemConfigManager.getInstance().AppSettings("0"));
		} else {
			intent.putExtra("permission",
					SystemConfigManager.getInstance().AppSettings(s+ ".permission"));
		}

		return intent;
	}
}

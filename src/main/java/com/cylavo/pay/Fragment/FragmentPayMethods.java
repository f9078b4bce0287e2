/*
 * Fetches the payment methods for the signed-in user and lists them; tapping one opens a web view
 * activity with that method's URL and filled-in parameters. onCreate restores the VipInfo and
 * product id, and loadData then starts a RoboAsyncTask. The task reads an access token from shared
 * preferences, calls CylaVoRestClient.getPayMethod and parses the JSON with Gson. On success it
 * refills the list instance that the adapter was given in onActivityCreated and notifies the
 * adapter. A progress dialog stays up until the task succeeds or fails.
 */
package com.cylavo.pay.Fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.dto.v2.PayMethod;
import com.cylavo.dto.v2.PayMethodResponse;
import com.cylavo.dto.v2.VipInfo;
import com.cylavo.network.CylaVoRestClient;
import com.cylavo.pay.adapter.MethodAdapter;
import com.cylavo.pay.util.IdentifierUtil;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class FragmentPayMethods extends Fragment implements View.OnClickListener{

	/**
	 * Holds the current fetch so that onDestroy and a repeated loadData can cancel it.
	 */
	RoboAsyncTask task;
	ProgressDialog pd;
	private List<PayMethod> list = new ArrayList<PayMethod>();
	private ListView methodsListView;
	private MethodAdapter adapter;
	private VipInfo vip;
	private String productid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments after recreation; with neither present,
		// vip and productid stay null.
		if(savedInstanceState != null){
			vip = (VipInfo)savedInstanceState.getSerializable("data");
			productid = savedInstanceState.getString("key");
		}else if(getArguments()!=null){
			vip = (VipInfo)getArguments().getSerializable("data");
			productid = getArguments().getString("key");
		}
		// loadData runs on every create, so a recreated fragment fetches the methods again, and
		// task and pd are always set before onDestroy uses them.
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", vip);
		outState.putString("key", productid);
	}

	@Override
	public void onDestroy() {
		task.cancel(true);
		pd.dismiss();
		super.onDestroy();
	}
	
	private void loadData(){
		pd = new ProgressDialog(getActivity());
		pd.setTitle("努力加载中...");
        pd.setMessage("请稍候.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
        pd.setCancelable(true);
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		// Built with the application context; call() runs off the main thread, while onSuccess and
		// onException are delivered on it.
		task = new RoboAsyncTask<PayMethodResponse>(getActivity().getApplicationContext()) {
			@Override
			public PayMethodResponse call() throws Exception {
				PayMethodResponse result = null;
				// A detached fragment yields a null result, which onSuccess ignores apart from
				// dismissing the dialog.
				if (getActivity() != null) {
					SharedPreferences preferences = getActivity().getSharedPreferences("eye_config",
							Context.MODE_PRIVATE);
					// A missing token is passed on to the client as null.
					String accesstoken = preferences.getString("eye_config_accesstoken", null);
					String resultResponse = CylaVoRestClient.getPayMethod(accesstoken);
					Gson gson = new Gson();
					result = gson.fromJson(resultResponse, new TypeToken<PayMethodResponse>() {
					}.getType());
				}
				return result;
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				pd.dismiss();
				ToastShow.show(getActivity(), e.getMessage());
			}

			@Override
			public void onSuccess(PayMethodResponse onListResponse) {
				pd.dismiss();
				// The list is replaced only when the metadata reports success. A response with
				// unsuccessful metadata shows the server message instead. notifyDataSetChanged
				// needs the adapter that is created in onActivityCreated.
				if (onListResponse != null && onListResponse.get_metadata() != null && onListResponse.get_metadata().isSucessful()) {
					ToastViewUtil.toastView(getActivity(), onListResponse);
					list.clear();
					list.addAll(onListResponse.getData());
					adapter.notifyDataSetChanged();
				}else if(onListResponse!=null &&onListResponse.get_metadata()!=null){
					ToastShow.show(getActivity(), onListResponse.get_metadata().getMessage());
				}
			}

		};
		task.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(IdentifierUtil.getInstance().getLayout(getActivity(),"fragment_paymethods"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		methodsListView = (ListView) getView().findViewById(IdentifierUtil.getInstance().getID(getActivity(),"list_pay_method"));
		adapter = new MethodAdapter(getActivity(), list, IdentifierUtil.getInstance().getLayout(getActivity(),"listitem_methods"));
		methodsListView.setAdapter(adapter);
		methodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check ignores taps on positions the current list does not cover, for
				// example after it was cleared.
				if(list!=null && list.size()>position){
					String weburl = list.get(position).getPaymentUrl();
					// Placeholders in the method's parameter template are filled in: a template
					// "uid={userid}&pid={productid}" with user id "42" and product id "p1" gives
					// "uid=42&pid=p1". This needs vip and productid to be non-null.
					String postParams =list.get(position).getUrlParams().replace("{userid}", vip.getUserId()).replace("{productid}", productid);
					Intent intent = new Intent();
					// WebViewActivity is addressed by a component name built from the package
					// name, and it receives the page URL, the method name as title and the filled
					// parameters as extras.
					intent.setComponent(new ComponentName(getActivity().getPackageName(), getActivity().getPackageName()+".activity.WebViewActivity"));
					intent.putExtra("weburl", weburl);
					intent.putExtra("title",list.get(position).getName());
					intent.putExtra("postParams", postParams);
					startActivity(intent);
				}
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}
}

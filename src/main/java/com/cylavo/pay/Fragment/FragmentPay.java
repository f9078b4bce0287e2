/*
 * Shows the recharge screen and opens the pay-method list by calling MainActivity.actionStart with
 * "FragmentPayMethods" when the button resolved by the name "pay_bt" is clicked.
 */
package com.cylavo.pay.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylavo.pay.MainActivity;
import com.cylavo.pay.util.IdentifierUtil;

public class FragmentPay extends Fragment implements View.OnClickListener{

	private int pay_bt;
	private int shop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(IdentifierUtil.getInstance().getLayout(getActivity(),"fragment_pay"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The id is found through the activity, so the button must be in the activity's view
		// hierarchy by the time onActivityCreated runs.
		pay_bt = IdentifierUtil.getInstance().getID(getActivity(),"pay_bt");
		getActivity().findViewById(pay_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(pay_bt==v.getId()){
			MainActivity.actionStart(getActivity(), "FragmentPayMethods", null, null , "充值方式", null);
		}
	}
}

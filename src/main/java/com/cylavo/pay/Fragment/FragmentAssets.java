/*
 * Shows an assets screen with three tappable views and routes their clicks. The pay view opens the
 * "FragmentPay" screen through MainActivity.actionStart, and the other two only show a short
 * toast. Each view id is resolved by its resource name through IdentifierUtil, kept in an int
 * field, and compared with the clicked view's id in onClick.
 */
package com.cylavo.pay.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cylavo.pay.MainActivity;
import com.cylavo.pay.util.IdentifierUtil;

public class FragmentAssets extends Fragment implements View.OnClickListener{

	private int pay;
	private int explain;
	private int shop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		return inflater.inflate(IdentifierUtil.getInstance().getLayout(getActivity(),"fragment_assets"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lookup and listener setup wait until onActivityCreated because both go through
		// getActivity(), and the views are searched in the whole activity hierarchy.
		pay = IdentifierUtil.getInstance().getID(getActivity(),"pay_tag");
		explain = IdentifierUtil.getInstance().getID(getActivity(),"explain_tag");
		shop = IdentifierUtil.getInstance().getID(getActivity(),"shop_tag");
		getActivity().findViewById(pay).setOnClickListener(this);
		getActivity().findViewById(explain).setOnClickListener(this);
		getActivity().findViewById(shop).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(pay==v.getId()){
			MainActivity.actionStart(getActivity(), "FragmentPay", null, null , "充值", null);
		}else if(explain==v.getId()){
			Toast.makeText(getActivity(), "go to explain", Toast.LENGTH_SHORT).show();
		}else if(shop==v.getId()){
			Toast.makeText(getActivity(), "go to shop", Toast.LENGTH_SHORT).show();
		}
	}
}

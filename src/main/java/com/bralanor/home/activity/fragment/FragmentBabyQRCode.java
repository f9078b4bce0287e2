package com.bralanor.home.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.QRCodeLoader;

/**
 * 宝宝二维码 (NewContainerActivity type "babyqrcode", from the settings): the kid's QR code through QRCodeLoader.
 */
public class FragmentBabyQRCode extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baby_qrcode, container, false);
		new QRCodeLoader(getActivity()).bind(view.findViewById(R.id.qr_code), EyeApplication.getInstance().getKidId());
		return view;
	}
}

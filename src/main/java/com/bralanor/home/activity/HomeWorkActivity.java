package com.bralanor.home.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentHomeWork;

/**
 * 家庭作业: the homework tile's screen. Hosts FragmentHomeWork with the tile's list address ("parameters", with
 * {last} and {size} left for the list to fill in).
 */
public class HomeWorkActivity extends ChatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Fragment fragment = new FragmentHomeWork();
			Bundle args = new Bundle();
			args.putString("key", getIntent().getStringExtra("key"));
			args.putString("type", getIntent().getStringExtra("type"));
			args.putString("title", getIntent().getStringExtra("title"));
			args.putString("parameters", getIntent().getStringExtra("parameters"));
			fragment.setArguments(args);
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.vp_pages, fragment);
			tx.commit();
		}
	}
}

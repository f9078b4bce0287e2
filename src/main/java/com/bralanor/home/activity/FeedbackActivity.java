/*
 * Shows the feedback screen by placing the factory's "feedback" fragment into the page container
 * under the title 意见反馈.
 */
package com.bralanor.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentFactory;

/**
 * 意见反馈 (settings → feedback): shows FragmentFeedback, FragmentFactory's type "feedback".
 */
public class FeedbackActivity extends ChatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		// After recreation the fragment manager restores the fragment itself, so it is only placed
		// on a fresh start; replacing it again would discard the restored one and its state.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.vp_pages, FragmentFactory.createInstanceFragment("feedback"));
			ft.commit();
		}
	}
}

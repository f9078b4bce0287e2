package com.bralanor.childcare;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bralanor.chat.activity.ChatBaseActivity;

/**
 * Searching childcare articles. Not written yet beyond its starter: a bare screen so that its caller compiles
 * (see README).
 */
public class SearchActivity extends ChatBaseActivity {

	public static void activityStart(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, SearchActivity.class));
	}
}

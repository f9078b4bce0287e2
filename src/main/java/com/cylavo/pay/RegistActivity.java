/*
 * Hosts one step of a registration-style flow, choosing the fragment by the name in the launching
 * intent and showing a title bar with a back button and an optional right-hand action. actionStart
 * and actionStartForResult pack the fragment name, key, title, right-button text and a
 * serializable payload into the intent. onCreate reads these values back, preferring saved state,
 * and creates the fragment through FragmentFactory with the same values as arguments. Taps on the
 * right-hand text go to the current fragment's onRightClick. For key "setnick", both the back
 * button and the back key return to the login activity instead of only closing this screen.
 */
package com.cylavo.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylavo.pay.Fragment.FragmentPass;
import com.cylavo.pay.Fragment.FragmentPhone;
import com.cylavo.pay.Fragment.FragmentPhonePassBass;
import com.cylavo.pay.Fragment.FragmentSetUser;
import com.cylavo.pay.util.ActivityManager;
import com.cylavo.pay.util.IdentifierUtil;

import java.io.Serializable;

public class RegistActivity extends FragmentActivity {

	private String mKey = "";
	private String mTitle = "";
	private String mFragmentName = "";
	private Serializable mData = null;
	/**
	 * The fragment in the "contain" view that receives right-button clicks: either the one
	 * restored by the fragment manager or a new one from FragmentFactory.
	 */
	private FragmentPhonePassBass currentFragment;
	TextView titleTextView;
	TextView nextTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IdentifierUtil.getInstance().getLayout(this, "activity_main_pay"));
		// Registered with ActivityManager, whose finishAll is called at the end of the flow in
		// FragmentPass and in setNickBack.
		ActivityManager.create().add(this);
		mKey = getIntent().getStringExtra("key");
		mTitle = getIntent().getStringExtra("title");
		mFragmentName = getIntent().getStringExtra("fragmentName");
		if (getIntent().hasExtra("data")) {
			mData = getIntent().getSerializableExtra("data");
		}
		// Saved values replace the intent extras field by field, including any that were saved as
		// null. The "next" text is not saved and is always read again from the intent in
		// initTitle.
		if (savedInstanceState != null) {
			mKey = savedInstanceState.getString("key");
			mTitle = savedInstanceState.getString("title");
			mFragmentName = savedInstanceState.getString("fragmentName");
			mData = savedInstanceState.getSerializable("data");
		}
		initTitle();
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager has already put the previous fragment back in the
        // container, so reusing it and returning avoids adding a second copy.
        if (savedInstanceState != null) {
            currentFragment = (FragmentPhonePassBass) fm.findFragmentById(IdentifierUtil.getInstance().getID(this, "contain"));
            if (currentFragment != null) {
                return;
            }
        }
        FragmentTransaction transaction = fm.beginTransaction();
			// The factory knows only "FragmentPhone", "FragmentPass" and "FragmentSetUser" and
			// returns null for any other name.
			currentFragment = FragmentFactory.createInstanceFragment(mFragmentName);
		
        // The same key, name, title and payload are handed to the fragment as its arguments.
        Bundle bundle = new Bundle();
		bundle.putString("key", mKey);
        bundle.putString("fragmentName", mFragmentName);
        bundle.putString("title", mTitle);
		if (mData != null) {
			bundle.putSerializable("data", mData);
		}
		currentFragment.setArguments(bundle);
        transaction.replace(IdentifierUtil.getInstance().getID(this, "contain"), currentFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	public void initTitle() {
		titleTextView = (TextView) findViewById(IdentifierUtil.getInstance().getID(this, "title"));
		nextTextView = (TextView) findViewById(IdentifierUtil.getInstance().getID(this, "next"));
		titleTextView.setText(mTitle == null ? "" : mTitle);
		setRightTitle(getIntent().getStringExtra("next"));
		findViewById(IdentifierUtil.getInstance().getID(this, "back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("setnick".equals(mKey)){
					setNickBack();
				}else{
					finish();
				}
			}
		});
	}

	public void setRightTitle(String title) {
		// Empty or null text hides the view with INVISIBLE, so it keeps its layout space, and no
		// click listener is attached.
		if (TextUtils.isEmpty(title)) {
			nextTextView.setVisibility(View.INVISIBLE);
		} else {
			nextTextView.setVisibility(View.VISIBLE);
			nextTextView.setText(title);
			nextTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightOnClick();
				}
			});
		}
	}

	public void onRightOnClick(){
		currentFragment.onRightClick();
	}
	
	public static class FragmentFactory {

		public static FragmentPhonePassBass createInstanceFragment(String fragmentName) {
			FragmentPhonePassBass fragment = null;
			if ("FragmentPhone".equals(fragmentName)) {
				fragment = new FragmentPhone();
			} else if ("FragmentPass".equals(fragmentName)) {
				fragment = new FragmentPass();
			} else if ("FragmentSetUser".equals(fragmentName)) {
				fragment = new FragmentSetUser();
			}

			return fragment;
		}
	}

	/**
	 * Launches with no right-hand text, so the new screen's right action is hidden.
	 */
	public static void actionStart(Activity activity, String actionName, String key, String title,
			Serializable data) {
		actionStart(activity, actionName, key, title, null, data);
	}

	public static void actionStart(Activity activity, String actionName, String key, String title, String next,
			Serializable data) {
		if (activity != null) {
			Intent intent = new Intent(activity, RegistActivity.class);
			intent.putExtra("fragmentName", actionName);
			intent.putExtra("key", key);
			intent.putExtra("title", title);
			intent.putExtra("next", next);
			intent.putExtra("data", data);
			activity.startActivity(intent);
		}
	}

	/**
	 * The result goes to the given fragment's onActivityResult because the fragment starts the
	 * activity; the activity only supplies the intent context and the null check.
	 */
	public static void actionStartForResult(Activity activity, Fragment fragment, int RequestCode, String actionName, String key, String title,
			String next, Serializable data) {
		if (activity != null) {
			Intent intent = new Intent(activity, RegistActivity.class);
			intent.putExtra("fragmentName", actionName);
			intent.putExtra("key", key);
			intent.putExtra("title", title);
			intent.putExtra("next", next);
			intent.putExtra("data", data);
			fragment.startActivityForResult(intent, RequestCode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match those read in onCreate, so a recreated activity sees the same fragment name,
		// key, title and payload.
		outState.putSerializable("data", mData);
		outState.putString("key", mKey);
		outState.putString("title", mTitle);
		outState.putString("fragmentName", mFragmentName);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For key "setnick" the back key is consumed after returning to login. Any other back
		// press calls finish() and still passes the event on to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if("setnick".equals(mKey)){
				setNickBack();
				return true;
			}else{
			 finish();
		    }
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens LoginActivity by component name built from the package name, then calls disMissHome
	 * and finishAll on ActivityManager.
	 */
	public void setNickBack() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), getPackageName()+".activity.LoginActivity"));
		startActivity(intent);
		ActivityManager.create().disMissHome();
		ActivityManager.create().finishAll();
	}
}

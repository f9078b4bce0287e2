/*
 * Shows one curriculum screen whose fragment is chosen by the module string. onCreate reads the
 * title, content and module from the launching Intent on first start, or from the saved Bundle
 * after recreation. It then sets the action bar and builds the fragment through FragmentFactory,
 * passing module, content, course and work-rest strings as arguments. onSaveInstanceState writes
 * the three fields back. Menu selections reach the fragment first, and only unhandled ones fall
 * through to the up handling here.
 */
package com.bralanor.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentFactory;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

public class CurriculumActiviy extends ChatBaseActivity {
	/**
	 * Keys shared by the launching Intent extras, the saved-state Bundle and the fragment
	 * arguments, so one name must mean the same value in all three places.
	 */
	public static final String CONTENT = "content";
	public static final String COURSE = "course";
	public static final String TITLE = "title";
	public static final String MODLE = "modle";
	public static final String WORKREST = "workrest";
	private RoboSherlockFragment currentFragment;

	public interface ModuleInterface {
		String CURRICULUM_MAIN = "curriculum_main";
		String CURRICULUM_DETAIL = "curriculum_detail";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_container);

		// A null Bundle means a first launch, so values come from the Intent; otherwise they come
		// from the state saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			mTitle = getIntent().getStringExtra(TITLE);
			mContent = getIntent().getStringExtra(CONTENT);
			mModle = getIntent().getStringExtra(MODLE);
		} else {
			mTitle = savedInstanceState.getString(TITLE);
			mContent = savedInstanceState.getString(CONTENT);
			mModle = savedInstanceState.getString(MODLE);
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(mTitle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		currentFragment = FragmentFactory.createCurriculumFragmentInstance(mModle);

		Bundle mbundle = new Bundle();
		mbundle.putString(MODLE, mModle);
		mbundle.putString(CONTENT, mContent);
		// Course and work-rest are not saved in onSaveInstanceState, so they are always re-read
		// from the Intent, which the activity keeps across recreation.
		mbundle.putString(COURSE, getIntent().getStringExtra(COURSE));
		mbundle.putString(WORKREST, getIntent().getStringExtra(WORKREST));

		currentFragment.setArguments(mbundle);

		// replace swaps out any fragment the FragmentManager restored in super.onCreate, so after
		// recreation the new instance is the one shown.
		transaction.replace(R.id.vp_pages, currentFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The fragment gets the first chance at every item; when it consumes one, the switch below
		// is skipped.
		if (currentFragment.onOptionsItemSelected(item)) {
			return result;
		}

		switch (item.getItemId()) {

		// 返回
			case android.R.id.home:
				finish();
				break;

			default:
				result = false;
		}

		return result;
	}

	/**
	 * These defaults are overwritten in onCreate, and getStringExtra returns null when an extra is
	 * absent.
	 */
	private String mTitle = "";
	private String mContent = "";
	private String mModle = "";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(TITLE, mTitle);
		outState.putString(CONTENT, mContent);
		outState.putString(MODLE, mModle);
	}
}

/*
 * Hosts one user-profile editing fragment chosen by the MODLE extra. onCreate reads the title,
 * content and module from the launching intent, asks FragmentFactory for the matching fragment,
 * passes those values plus the "id" and "json" extras as arguments, and places it in vp_pages.
 * Menu events go to that fragment before the activity handles them. ModuleInterface holds the
 * module keys, and Util.callPhone starts a phone call.
 */
package com.bralanor.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentFactory;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.UmengUtil;

public class UserActivity                    extends
				ChatBaseActivity {

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String MODLE = "modle";
	private RoboSherlockFragment currentFragment;
	private String mTitle = "";// 标题
	private String mContent = "";// 内容
	private String mModle = "";// MODLE 类型

	/**
	 * Module keys a caller can put under MODLE; FragmentFactory.createUserFragmentInstance is what
	 * maps them to fragments.
	 */
	public interface ModuleInterface {
		public static final String UPDATA_USER_ADRESS = "updata_user_adress";
		public static final String UPDATA_USER_NAME = "updata_user_name";
		public static final String UPDATA_USER_NAME2 = "updata_user_name2";
		public static final String UPDATA_USER_MAIL = "updata_user_mail";
		public static final String UPDATA_USER_PHONE = "updata_user_phone";
		public static final String UPDATA_USER_JJ_PHONE = "updata_user_jj_phone";
		public static final String UPDATA_USER_JJ_PHONE2 = "updata_user_jj_phone2";
		public static final String UPDATA_USER_SEX = "updata_user_sex";
		public static final String UPDATA_USER_QQ = "updata_user_qq";
		public static final String UPDATA_SAFE_REMARK = "updata_safe_remark";
		public static final String UPDATA_USER_JIANHUREN = "updata_user_jianhuren";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_container);

		if (getIntent() != null) {

			// A missing extra returns null and replaces the empty-string defaults, so the title,
			// the arguments and the factory lookup can all receive null.
			mTitle = getIntent().getStringExtra(TITLE);
			mContent = getIntent().getStringExtra(CONTENT);
			mModle = getIntent().getStringExtra(MODLE);

		}

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);// 标题是否显示
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);// 图标是否显示
		bar.setTitle(mTitle);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		currentFragment = FragmentFactory.createUserFragmentInstance(mModle);

		Bundle args = new Bundle();
		args.putString(MODLE, mModle);
		args.putString(CONTENT, mContent);
		args.putString(TITLE, mTitle);
		args.putString("id", getIntent().getStringExtra("id"));
		args.putString("json", getIntent().getStringExtra("json"));
		// The fragment reads its inputs from these arguments, so the keys must match what the
		// fragments look up.
		currentFragment.setArguments(args);

		// replace discards whatever fragment is already in vp_pages, so there is only one page at
		// a time.
		transaction.replace(R.id.vp_pages, currentFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		transaction.commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The fragment gets the first chance at every item; home closes the activity only if the
		// fragment left it unhandled, and any other unhandled item returns false.
		if (!currentFragment.onOptionsItemSelected(item)) {

			switch (item.getItemId()) {
			case android.R.id.home:
				finish();

				break;

			default:
				result = false;
				break;

			}
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("User");
		UmengUtil.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.getInstance().onPause(this);
		UmengUtil.getInstance().onPageEnd("User");
	}

	public static class Util {

		public static void callPhone(Activity activity, String phoneNumber) {
			// ACTION_CALL dials the number at once instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + phoneNumber));
			activity.startActivity(phoneIntent);

		}
	}

}

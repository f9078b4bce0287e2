package com.bralanor.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bralanor.chat.HXUtil;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.HomeConversaionFragment;
import com.bralanor.home.activity.fragment.HomeCylavoFragment;
import com.bralanor.ui.adapters.MenuViewAdapter;
import com.bralanor.ui.adapters.MenuViewFamilyAdatper;
import com.bralanor.ui.adapters.UserPagerAdapter;
import com.bralanor.vip.HomeCylavoNotVipFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.LoginResponseData;
import com.cylavo.pay.util.ActivityManager;
import com.valvavia.cyvelix.HelpCenterActivity;

import java.util.ArrayList;
import java.util.List;

import cylavo.adkcore.SystemConfigManager;

/**
 * The home screen: the tabs of UserPagerAdapter (the kindergarten's board, the baby's or the class's board, and the
 * public board or, for a school that is not a VIP yet, its placeholder) and the side menu of the flavour.
 */
public class HomeActivity extends ChatBaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CHANGE = 1;

	private DrawerLayout drawer;
	private ViewPager pager;

	/** Log-out from the settings: the token is cleared and the home screen closes. */
	private final BroadcastReceiver exit = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EyeApplication.getInstance().mAccessTokenManager.clearAccessToken();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitle(getString(R.string.app_name));
		ActivityManager.create().addHomeActivity(this);
		SystemConfigManager.init(this);
		HXUtil.login(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(exit, new IntentFilter("com.bralanor.home.setting.exit"));

		drawer = (DrawerLayout) findViewById(R.id.home_drawer);
		pager = (ViewPager) findViewById(R.id.home_pager);
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new UserPagerAdapter(this, tabs()));

		int width = getResources().getDisplayMetrics().widthPixels;
		BaseAdapter menuAdapter = PropertiesConfig.isFamily() ? new MenuViewFamilyAdatper(this, width)
				: new MenuViewAdapter(this, width, true);
		ListView menu = (ListView) findViewById(R.id.home_menu);
		menu.setAdapter(menuAdapter);
		menu.setOnItemClickListener(this);
	}

	private List<Fragment> tabs() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new HomeConversaionFragment());
		HomeConversaionFragment own = new HomeConversaionFragment();
		Bundle args = new Bundle();
		args.putString("tab", PropertiesConfig.isFamily() ? "baby" : "class");
		own.setArguments(args);
		fragments.add(own);
		LoginResponseData data = EyeApplication.getInstance().initialData;
		boolean vip = data != null && data.getVipInfo() != null && data.getVipInfo().isVip();
		fragments.add(vip ? new HomeCylavoFragment() : new HomeCylavoNotVipFragment());
		return fragments;
	}

	/** The action bar's home button opens the side menu instead of closing the screen. */
	@Override
	public void onFinish() {
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			drawer.openDrawer(GravityCompat.START);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		drawer.closeDrawer(GravityCompat.START);
		Intent intent = null;
		switch (position) {
		case 0:
			pager.setCurrentItem(0);
			break;
		case 1:
			intent = PropertiesConfig.isFamily() ? container("family", "家庭") : container("classlist", "班级");
			break;
		case 2:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("weburl", PropertiesConfig.getMallUrl(this));
			intent.putExtra("title", SystemConfigManager.getInstance().AppSettings("Mall.title"));
			intent.putExtra("permission", SystemConfigManager.getInstance().AppSettings("Mall.permission"));
			break;
		case 3:
			intent = container("settings", "设置");
			break;
		case 4:
			intent = new Intent(this, HelpCenterActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CHANGE);
		}
	}

	private Intent container(String type, String title) {
		Intent intent = new Intent(this, NewContainerActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("key", "");
		return intent;
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(exit);
		super.onDestroy();
	}

	/** A child or class chosen in the family or class list, or changed settings: the boards load again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK) {
			recreate();
		}
	}
}

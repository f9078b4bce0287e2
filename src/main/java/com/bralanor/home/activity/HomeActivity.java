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

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.ServerUtilities;
import com.bralanor.chat.HXUtil;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.common.DeviceInfomation;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.HomeConversaionFragment;
import com.bralanor.home.activity.fragment.HomeCylavoFragment;
import com.bralanor.ui.adapters.MenuViewAdapter;
import com.bralanor.ui.adapters.MenuViewFamilyAdatper;
import com.bralanor.ui.adapters.UserPagerAdapter;
import com.bralanor.vip.HomeCylavoNotVipFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.dto.v2.LoginResponseData;
import com.cylavo.network.PrefUtils;
import com.cylavo.pay.RegistActivity;
import com.cylavo.pay.util.ActivityManager;
import com.cyvelix.api.RequestCallBack;
import com.cyvelix.init.UserInfo;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.utils.SDKPreference;
import com.google.inject.Inject;
import com.valvavia.cyvelix.HelpCenterActivity;

import java.util.ArrayList;
import java.util.List;

import cylavo.adkcore.SystemConfigManager;
import roboguice.util.RoboAsyncTask;

/**
 * The home screen: the tabs of UserPagerAdapter (the kindergarten's board, the baby's or the class's board, and the
 * public board or, for a school that is not a VIP yet, its placeholder) and the side menu of the flavour.
 */
public class HomeActivity extends ChatBaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CHANGE = 1;

	private DrawerLayout drawer;
	private ViewPager pager;
	/** The child (parent) or class (teacher) the boards were loaded for. */
	private String boardId;
	@Inject
	private ApiWebServiceClientImpl webServiceClient;

	/** Log-out from the settings: the token is cleared and the home screen closes. */
	private final BroadcastReceiver exit = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			EyeApplication.getInstance().mAccessTokenManager.clearAccessToken();
			// a signed-out device gets no more pushes
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerUtilities.unregister(context, DeviceInfomation.id(context));
				}
			}).start();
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
		boardId = boardId();

		int width = getResources().getDisplayMetrics().widthPixels;
		BaseAdapter menuAdapter = PropertiesConfig.isFamily() ? new MenuViewFamilyAdatper(this, width)
				: new MenuViewAdapter(this, width, true);
		ListView menu = (ListView) findViewById(R.id.home_menu);
		menu.setAdapter(menuAdapter);
		menu.setOnItemClickListener(this);
		registerDevice();
		checkBindPhone();
		initHelpCenter();
	}

	/**
	 * The help centre's user (SDKPreference.saveUserInfo): the help desk's address and the app's id there from the
	 * settings, the signed-in user's email and name; the desk's sign-in then keeps the user's jwt token, which the
	 * help centre's requests carry.
	 */
	private void initHelpCenter() {
		LoginResponseData data = EyeApplication.getInstance().initialData;
		if (data == null) {
			return;
		}
		UserInfo info = new UserInfo();
		info.setHelpAddress(PropertiesConfig.getAPPConfig("help_address"));
		info.setAppId(PropertiesConfig.getAPPConfig("help_appid"));
		info.setEmail(data.getEmail());
		info.setName(data.getDisplayName());
		SDKPreference.saveUserInfo(info, this);
		NetCloud.getUserInfo(this, new RequestCallBack() {
			@Override
			public void requestSuccess() {
				SDKPreference.setLoginSuccess(true, HomeActivity.this);
			}

			@Override
			public void requestFailure(String message) {
				SDKPreference.setLoginSuccess(false, HomeActivity.this);
				SDKPreference.saveFailureInfo(message, HomeActivity.this);
			}
		});
	}

	/**
	 * A user whose phone is not bound yet (getIsNotBindPhone() true) sets a nickname and binds a phone first: RegistActivity's
	 * "setnick" flow, which marks eye_config[{token}isbindphone] when done.
	 */
	private void checkBindPhone() {
		if (getSharedPreferences("eye_config", 0).getBoolean(PrefUtils.getAccessToken(this) + "isbindphone", false)) {
			return;
		}
		new RoboAsyncTask<Boolean>(this) {
			@Override
			public Boolean call() throws Exception {
				return webServiceClient.getIsNotBindPhone();
			}

			@Override
			protected void onSuccess(Boolean notBound) throws Exception {
				if (notBound) {
					RegistActivity.actionStart(HomeActivity.this, "FragmentSetUser", "setnick", "设置昵称", "下一步", null);
				}
			}
		}.execute();
	}

	/**
	 * This device at the server: its push registration is refreshed (POST /me/device), or made when the server does
	 * not know the device yet (ServerUtilities.register, GET /me/device); then the signed-in user's data is read
	 * again for this device (GET /me). The app has no push SDK (CommonUtilities.SENDER_ID is a placeholder), so the
	 * installation's id stands for the registration id.
	 */
	private void registerDevice() {
		new RoboAsyncTask<LoginResponse>(this) {
			@Override
			public LoginResponse call() throws Exception {
				EyeApplication app = EyeApplication.getInstance();
				String regId = DeviceInfomation.id(HomeActivity.this);
				if (!webServiceClient.refreshDevice(app.getmDeviceId(), app.getmOsVersion(), app.getmScreenWidth(),
						app.getmScreenHeight(), regId)) {
					ServerUtilities.register(HomeActivity.this, regId);
				}
				return webServiceClient.getme(app.getmDeviceId(), app.getmOsVersion(), app.getmScreenWidth(),
						app.getmScreenHeight());
			}

			@Override
			protected void onSuccess(LoginResponse me) throws Exception {
				if (me != null && me.get_metadata() != null && me.get_metadata().isSucessful() && me.getData() != null) {
					EyeApplication.getInstance().initialData = me.getData();
				}
			}
		}.execute();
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

	/**
	 * A child or class chosen in the family or class list (those screens close without a result), or changed
	 * settings: the boards load again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHANGE && (resultCode == RESULT_OK || !boardId().equals(boardId))) {
			recreate();
		}
	}

	private static String boardId() {
		return String.valueOf(PropertiesConfig.isFamily() ? EyeApplication.getInstance().getKidId()
				: EyeApplication.getInstance().getClassesId());
	}
}

/*
 * Settings screen that shows the app version and cache size and routes taps on each settings row
 * to a screen or an action. onCreateView inflates the layout, keeps the three text views and
 * registers this fragment as the click listener for every row. onActivityCreated then shows the
 * installed version, starts a background version check and shows the cache size. checkVersion runs
 * the request on ThreadPoolUtil and posts the result to handler, which feeds it to initVersion.
 * initVersion stores the result as version's tag and toggles versionNew, and onClick later reads
 * both to decide whether the update screen may open.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.AccountChangePasswordActivity;
import com.bralanor.home.activity.CheckAppVersionActivity;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.FeedbackActivity;
import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.SettingsActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ManageCache;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.Version;
import com.cylavo.dto.v2.VersionDTO;

import java.lang.reflect.Type;

public class FragmentSettingSummary extends Fragment implements
		View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private Activity mActivity;
	TextView versionNew;
	TextView version;
	TextView cacheSize;
	private Dialog dialog;
    private ApiWebServiceClientImpl client;
    private int currentVersionCode;
    private String currentVersionName;

	View.OnClickListener selectTopicListner = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(mActivity, FeedActivity.class);
			intent.putExtra("topic", (String) view.getTag());
			intent.putExtra("timeline", "home");
			startActivityForResult(intent, 1);
			mActivity.finish();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initVersion(null) has to run before checkVersion, because it fills currentVersionCode
		// and currentVersionName, which the background request sends.
		mActivity = getActivity();
		//显示app的版本信息
		initVersion(null);
		//从服务器上检测是否有新的版本可以更新。
		checkVersion();
		//初始化显示App的缓存占用了多少内存空间。
		initCacheSize();
	}

	/**
	 * Looks up the PackageInfo once and caches it in info together with its name and code. A null
	 * argument only refreshes the label. A Version with returnCode "0" hides versionNew (INVISIBLE
	 * keeps its space), and any other code shows it.
	 */
	private void initVersion(Version aVersion) {
		if (info == null) {
			try {
				info = getActivity().getPackageManager().getPackageInfo(
						getActivity().getApplicationContext().getPackageName(),
						0);
                currentVersionName=info.versionName;
                currentVersionCode=info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (aVersion != null && info != null) {
			int status = "0".equals(aVersion.getReturnCode()) ? View.INVISIBLE
					: View.VISIBLE;
			versionNew.setVisibility(status);
			version.setTag(aVersion);
		}
		if (info != null) {
			version.setText("V" + currentVersionName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public FragmentSettingSummary() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
	}

	/**
	 * 检测该app是否有新的版本
	 */
	private void checkVersion() {
        client =new ApiWebServiceClientImpl();
        // The progress dialog is closed only by handler. The message is sent outside the try, so
        // it arrives and the dialog closes even when the request fails.
        dialog = DialogUtil.show(getActivity());
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Message message = new Message();
                message.what = 1;
                Version version = null;
                String appName = null;
                // The app name sent to the server depends on which build flavour PropertiesConfig
                // reports.
                if (PropertiesConfig.isFamily()) {
                    appName = "eye-home";
                } else {
                    appName = "eye-teacher";
                }
                try {
                    String checkVersion = client.checkVersion("ANDROID", appName,String.valueOf(currentVersionCode),currentVersionName);
                    // An empty reply, unsuccessful metadata or an exception leaves message.obj
                    // null, and handler then just refreshes the version text.
                    if (checkVersion.length() > 0) {
                        Type type = new TypeToken<VersionDTO>() {
                        }.getType();
                        VersionDTO versionDTO = gson.fromJson(checkVersion, type);
                        if (versionDTO.get_metadata().isSucessful()) {
                            version = versionDTO.getData();
                            message.obj = version;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        });
	}

	/**
	 * A Handler built with no looper argument binds to the creating thread's looper, so the UI
	 * work in handleMessage runs there, not on the pool thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DialogUtil.dismiss(dialog);
			Version version = null;
			// The instanceof test alone already rejects null, and any non-Version object is
			// treated as "no result".
			if (msg.obj != null && msg.obj instanceof Version) {
				version = (Version) msg.obj;
			}
			initVersion(version);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);
		// These views are assigned here, before onActivityCreated runs, which initVersion and
		// initCacheSize rely on.
		versionNew = (TextView) view.findViewById(R.id.verion_new);
		version = (TextView) view.findViewById(R.id.verion_app);
		cacheSize = (TextView) view.findViewById(R.id.cacheSize_text);
		initOnClickListener(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	private void initOnClickListener(View view) {
		view.findViewById(R.id.setting_about).setOnClickListener(this);
		view.findViewById(R.id.setting_check_vision).setOnClickListener(this);
		view.findViewById(R.id.setting_exit).setOnClickListener(this);
		view.findViewById(R.id.setting_help).setOnClickListener(this);
		view.findViewById(R.id.setting_feedback).setOnClickListener(this);
		view.findViewById(R.id.setting_pass).setOnClickListener(this);
		view.findViewById(R.id.setting_qr_code).setOnClickListener(this);
        view.findViewById(R.id.setting_notify).setOnClickListener(this);

        view.findViewById(R.id.setting_picture).setOnClickListener(this);
		view.findViewById(R.id.setting_clear_cache).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// i stays null for rows that act directly (picture settings, clear cache, exit), so the
		// final startActivity is skipped for them.
		Intent i = null;
		switch (view.getId()) {
			case R.id.setting_pass:
				i = new Intent(getActivity(), AccountChangePasswordActivity.class);
				// Without initialData no password screen opens, only a toast asking the user to
				// log in again.
				if (EyeApplication.getInstance().initialData == null) {
					ToastShow.show(getActivity(), "获取登录用户信息失败，请重新登录");
					return;
				}
				//账号
				i.putExtra("account",EyeApplication.getInstance().initialData.getName());
				break;
            case R.id.setting_notify:
                i=new Intent().setClass(getActivity(), SettingsActivity.class);
                break;
            case R.id.setting_picture:
                Intent picture=new Intent(getActivity(), NewContainerActivity.class);
                picture.putExtra("type","picturesetting");
                startActivity(picture);
                break;
			case R.id.setting_check_vision:
				// The update screen opens only when the last check stored a Version and its
				// returnCode was not "0", since only then is versionNew visible.
				Object tag = version.getTag();
				if (tag != null && versionNew.getVisibility() == View.VISIBLE) {
					i = new Intent(getActivity(),
							CheckAppVersionActivity.class);
					i.putExtra("version", (Version) tag);

				} else {
					ToastShow.show(getActivity(), "没有检测到最新版本");
					return;
				}
				break;
			case R.id.setting_about:
				i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("weburl", "http://io.vendor.example/about.html");
                i.putExtra("title", "关于童桥");
				break;
			case R.id.setting_clear_cache:
				clearCache();
                break;
			case R.id.setting_feedback:
				i = new Intent(getActivity(), FeedbackActivity.class);
				break;
			case R.id.setting_help:
				i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("weburl", "http://io.vendor.example/help.html");
				i.putExtra("title", "使用帮助");
				break;
			case R.id.setting_qr_code:
				i = new Intent(getActivity(), NewContainerActivity.class);
				i.putExtra("key", "");
				i.putExtra("title", "宝宝二维码");
				i.putExtra("type", "babyqrcode");
				break;
			case R.id.setting_exit:
				exit();
				break;

			default:
				break;
		}
		if (i != null) {
			startActivity(i);
		}

	}
    /**
     * PackageInfo cached by the first initVersion call so that later calls skip the PackageManager
     * lookup.
     */
    PackageInfo info = null;



    private void initCacheSize() {
		float cacheSize2 = ManageCache.calculateCacheSize(EyeApplication
				.getInstance());
		// The size from ManageCache is shown as a plain float followed by " MB".
		cacheSize.setText(String.valueOf(cacheSize2) + " MB");
	}

	/**
	 * Trims the app cache, deletes the WebView databases and clears the shared static mWebView if
	 * one exists. The label is then set to "0 MB" without measuring again.
	 */
	private void clearCache() {

		ManageCache.trimCache(EyeApplication.getInstance());
		// 清除webview历史。
		mActivity.deleteDatabase("webview.db");
		mActivity.deleteDatabase("webviewCache.db");
		if (WebViewActivity.mWebView != null) {
			WebViewActivity.mWebView.clearFormData();
			WebViewActivity.mWebView.clearHistory();
			WebViewActivity.mWebView.clearCache(true);
		}
		Toast.makeText(getActivity().getApplicationContext(), "已经成功清除缓存",
				Toast.LENGTH_SHORT).show();
		cacheSize.setText("0 MB");
	}


	public void exit() {
		// 发送一个关闭动作，确认后跳到登陆界面
		final Intent after = new Intent("com.bralanor.home.setting.exit");
		Intent backWard = new Intent(getActivity(), LoginActivity.class);
		DialogUtil
				.showSelectDailog(mActivity,
						"如果您离开，将会中断会话。是否确定要注销？", "退出童桥",
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭当前界面并跳到登陆界面
								LocalBroadcastManager.getInstance(mActivity).sendBroadcast(after);
								getActivity().finish();
								startActivity(backWard);
							}
						});

	}
}

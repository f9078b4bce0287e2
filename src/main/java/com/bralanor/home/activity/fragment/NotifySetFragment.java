/*
 * Runs the settings screen: it shows the installed app version, asks the server in the background
 * whether a newer one exists, and sends taps on the settings rows to other screens. onCreateView
 * binds the two version TextViews and registers this fragment as the click listener.
 * onActivityCreated then calls initVersion(null) to read the package info, and checkVersion to
 * start the server query on a pool thread. That thread posts a Message to handler, which dismisses
 * the progress dialog and calls initVersion again with the parsed Version. initVersion stores the
 * Version as the tag of the version view, and onClick reads that tag back when the check row is
 * tapped.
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

import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.AccountChangePasswordActivity;
import com.bralanor.home.activity.CheckAppVersionActivity;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.FeedbackActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.SettingsActivity;
import com.bralanor.home.activity.WebViewActivity;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.Version;
import com.cylavo.dto.v2.VersionDTO;

public class NotifySetFragment extends Fragment implements View.OnClickListener{

	private ApiWebServiceClientImpl client;
	/**
	 * Filled from PackageInfo by initVersion and sent to the server by checkVersion; they stay 0
	 * and null if the package lookup fails.
	 */
	private int currentVersionCode;
	private String currentVersionName;
	/**
	 * Progress dialog opened by checkVersion and closed by handler, whether or not the check
	 * succeeded.
	 */
	private Dialog dialog;
	/**
	 * versionNew is the "newer version" marker; version shows "V" plus the version name and
	 * carries the latest Version as its tag.
	 */
	TextView versionNew, version;
	
	/**
	 * Loads PackageInfo at most once into info, retrying on later calls only if an earlier lookup
	 * failed. A return code of "0" hides the marker (INVISIBLE keeps its space); any other code
	 * shows it. For example, a code of "1" makes the marker visible, so tapping the check row
	 * opens CheckAppVersionActivity.
	 */
	private void initVersion(Version result){
		if (info == null) {
			try {
				// ---get the package info---  
				info = getActivity().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);  
				currentVersionName = info.versionName;
				currentVersionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Without package info nothing is shown, even if the server returned a Version.
		if (result != null && info != null) {
			int visible = View.VISIBLE;
			if ("0".equals(result.getReturnCode())) {
				visible = View.INVISIBLE;
			} 
			versionNew.setVisibility(visible);
			version.setTag(result);
		}
		if (info != null) {
			version.setText("V"+currentVersionName);
		}
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this fragment, so
	 * handleMessage runs there and not on the pool thread. msg.obj is a Version only when the
	 * server call succeeded; otherwise data stays null and the tag from an earlier check is kept.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.dismiss(dialog);
            Version data = null;
            if (msg.obj != null) {
            	if (msg.obj instanceof Version) {
            		data = (Version) msg.obj;
				}
            }
            initVersion(data);
        }
    };
   
	private Activity mActivity;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	
	
	/**
	 * Cached PackageInfo; null means it has not been loaded yet or the lookup failed.
	 */
	PackageInfo info = null;

	private String mParam1;
	private String mParam2;
	
	/**
	 * The tapped view's tag must be a String topic, or the cast throws. The host activity is
	 * finished right after the feed screen is started.
	 */
	View.OnClickListener selectTopicListner = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(mActivity,FeedActivity.class);
			String tag = (String) view.getTag();
			intent.putExtra("topic", tag);
			intent.putExtra("timeline", "home");
			startActivityForResult(intent, 1);
			mActivity.finish();
		}
	};
	
	
	/**
	 * mActivity must be set here before exit() uses it. initVersion(null) must run before
	 * checkVersion so the version code and name are filled before the worker thread reads them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initVersion(null);
		checkVersion();
	}

	public NotifySetFragment() {
		// Required empty public constructor
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The optional arguments param1 and param2 are read only when arguments were supplied.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	/**
	 * The app key is "eye-home" when PropertiesConfig.isFamily() is true and "eye-teacher"
	 * otherwise. An empty reply, an unsuccessful metadata flag, or any exception leaves msg.obj
	 * null.
	 */
	private void checkVersion() {
		client = new ApiWebServiceClientImpl();
		dialog = DialogUtil.show(getActivity());
		Runnable infoUserRunnable = new Runnable() {
			@Override
			public void run() {				
				Gson gson = new Gson();
				Message msg = new Message();
				msg.what = 1;
				String platform = "ANDROID";
				String appKey = "eye-home";
				if(!PropertiesConfig.isFamily()){
					appKey = "eye-teacher";
				}
				String result;
				try {
					result = client.checkVersion(platform, appKey, String.valueOf(currentVersionCode), currentVersionName);
					// A null reply throws here; the catch below handles it, so the message is
					// still sent with no data.
					if(result.length()>0) {
						VersionDTO dto = gson.fromJson(result, new TypeToken<VersionDTO>(){}.getType());
						if(dto.get_metadata().isSucessful()){
							msg.obj = dto.getData();
						} 
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This line is outside the try, so a message is always posted and the dialog is
				// always dismissed.
				handler.sendMessage(msg);
			}
		};
		ThreadPoolUtil.execute(infoUserRunnable);
	}



	/**
	 * The two version views must be bound here because onActivityCreated, which runs later, writes
	 * to them at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		versionNew = (TextView)view.findViewById(R.id.verion_new);
		version = (TextView)view.findViewById(R.id.verion_app);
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

	private void initOnClickListener(View v) {
		v.findViewById(R.id.setting_about).setOnClickListener(this);
		v.findViewById(R.id.setting_check_vision).setOnClickListener(this);
		v.findViewById(R.id.setting_exit).setOnClickListener(this);
		v.findViewById(R.id.setting_help).setOnClickListener(this);
		v.findViewById(R.id.setting_feedback).setOnClickListener(this);
		v.findViewById(R.id.setting_pass).setOnClickListener(this);
		v.findViewById(R.id.setting_qr_code).setOnClickListener(this);
		v.findViewById(R.id.setting_notify).setOnClickListener(this);
		v.findViewById(R.id.setting_picture).setOnClickListener(this);
	}
	
	/**
	 * Branches that launch their own screen or return early leave intent null, so the final
	 * startActivity runs only for the rows that built one.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.setting_check_vision:
			Version version = (Version) this.version.getTag();
			// A newer version is offered only when a Version tag exists and the marker is visible;
			// otherwise a toast is shown.
			if (null == version || versionNew.getVisibility() != View.VISIBLE) {
				ToastShow.show(getActivity(), "没有检测到最新版本");
				return;
			} else {
				intent  = new Intent(getActivity(), CheckAppVersionActivity.class);
				intent.putExtra("version", version);
			}
			break;
		case R.id.setting_about:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("weburl", "http://info.example/about.html");
			intent.putExtra("title", "关于童桥");
			break;
		case R.id.setting_feedback:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			break;
			
		case R.id.setting_help:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("weburl", "http://info.example/help.html");
			intent.putExtra("title", "使用帮助");
			break;
		case R.id.setting_notify:
			intent = new Intent().setClass(getActivity(), SettingsActivity.class);
			break;
			
		case R.id.setting_picture:
			// This branch starts its own intent, so intent stays null and the screen is not
			// launched twice.
			Intent intentp = new Intent(getActivity(), NewContainerActivity.class);
			intentp.putExtra("type", "picturesetting");
			startActivity(intentp);
			break;

		case R.id.setting_qr_code:
			intent = new Intent(getActivity(),	NewContainerActivity.class);
			intent.putExtra("key","");
			intent.putExtra("title", "宝宝二维码");
			intent.putExtra("type","babyqrcode");
			break;
		case R.id.setting_pass:
			intent = new Intent(getActivity(), AccountChangePasswordActivity.class);
			// The password screen needs the logged-in account name; without initialData a toast
			// asks the user to log in again and nothing is launched.
			if (EyeApplication.getInstance().initialData != null) {
				intent.putExtra("account", EyeApplication.getInstance().initialData.getName());
			} else {
				ToastShow.show(getActivity(), "获取登录用户信息失败，请从新登录");
				return;
			}
			break;
		case R.id.setting_exit:
			exit();
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Only the confirm button has a listener. On confirm, the host activity gets RESULT_OK and is
	 * finished, and then the local broadcast "com.bralanor.home.setting.exit" is sent so
	 * in-process receivers can react.
	 */
	public void exit() {
		DialogUtil.showSelectDailog(mActivity,"如果您离开，将会中断会话。是否确定要注销？", "退出童桥", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.setResult(Activity.RESULT_OK, new Intent(mActivity, HomeActivity.class));
				mActivity.finish();
				Intent intent = new Intent("com.bralanor.home.setting.exit");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		});
	}
}

/*
 * Shows a web page in a WebView at an address taken from the launching intent, after filling
 * {token}, {cid} and {sid} placeholders from the application's login data. onCreate builds the URL
 * and sets up caching and settings. handleWebView then shows a loading dialog and loads the page
 * by GET or POST through loadUrl. It also installs clients that send tel: links to a call, hand
 * downloads to other apps and dismiss the dialog at full progress. The WebView sits in a static
 * field shared by the clear-cache receiver, the refresh dialog and the lifecycle methods, which
 * re-read it in onResume and clear it in onDestroy.
 */
package com.bralanor.home.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.PupButtomDialog;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;

import org.apache.http.util.EncodingUtils;

import roboguice.inject.InjectView;

import ww.logging.LogWrapper;

public class WebViewActivity extends RoboSherlockActivity {
	/**
	 * Static so that code outside this instance can reach the current page view. onResume re-reads
	 * it from the layout, and onDestroy clears it only when it still points at this activity's
	 * view, so an older instance's destruction does not wipe a newer instance's value.
	 */
	public static WebView mWebView;
	private static final LogWrapper logger = new LogWrapper();
	 private Handler handler = new Handler();
	 private Dialog dialogShow;
	// 缓存目录
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private String urlString;
	private String titleString;
	/**
	 * Optional POST body; when null, loadUrl fetches the page with GET.
	 */
	private String postParams;
	private PupButtomDialog dialog;
	@InjectView(R.id.web_back) ImageButton web_back;
	@InjectView(R.id.web_refresh) ImageButton web_refresh;
	ClearCacheReceiver clearCacheReceiver;
	LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		 mWebView = (WebView) findViewById(R.id.content_webview);
		 localBroadcastManager = LocalBroadcastManager.getInstance(this);
		 toRegisterReceiver();
		 PropertiesConfig.init(this);
		 try {
			Intent intent = getIntent();
			// A missing weburl extra leaves urlString null, so the contains call below throws, the
			// catch swallows the exception and the screen stays empty.
			urlString = intent.getStringExtra("weburl");
			postParams=intent.getStringExtra("postParams");
			// 参数缺失时的提示信息，非空则不加载页面
			String errorMessage = "";
			// The current token from the token manager wins, then the initial data's token. With
			// neither, the placeholder becomes an empty string and errorMessage stops the load.
			// Example: "?t={token}" with token "abc" becomes "?t=abc".
			if(urlString.contains("{token}")) {
				String initData = "";
	 			if (EyeApplication.getInstance().mAccessTokenManager != null
						&& !TextUtils.isEmpty(EyeApplication.getInstance().mAccessTokenManager.getmAccessToken())
						) {
	 				initData = EyeApplication.getInstance().mAccessTokenManager.getmAccessToken();
				} else if(EyeApplication.getInstance().initialData != null){
					initData = EyeApplication.getInstance().initialData.getAccessToken();
				}else
	 			{
					errorMessage = "获取token 为空，请重新登录";
				}
				urlString = urlString.replace("{token}", initData);
			}
			// The class id is looked up in the same order: getClassesId when the token manager
			// exists and the id is non-empty, otherwise initialData. errorMessage is never reset,
			// so an error from any placeholder blocks the load.
			if(urlString.contains("{cid}")) {
				String initData = "";
	 			if (EyeApplication.getInstance().mAccessTokenManager != null
						&& !TextUtils.isEmpty(EyeApplication.getInstance().getClassesId())
						) {
					initData = EyeApplication.getInstance().getClassesId();
				} else if(EyeApplication.getInstance().initialData != null){
					initData = EyeApplication.getInstance().initialData.getClassId();
				}else
	 			{
					errorMessage = "获取班级id 为空，请重新登录";
				}
				urlString = urlString.replace("{cid}", initData);
			}
			if(urlString.contains("{sid}")) {
				String initData = "";
	 			if (EyeApplication.getInstance().mAccessTokenManager != null
						&& !TextUtils.isEmpty(EyeApplication.getInstance().getSchoolId())
						) {
					initData = EyeApplication.getInstance().getSchoolId();
				} else if(EyeApplication.getInstance().initialData != null){
					initData = EyeApplication.getInstance().initialData.getSchoolId();
				}else
	 			{
					errorMessage = "获取班级id 为空，请重新登录";
				}
				urlString = urlString.replace("{sid}", initData);
			}
			titleString = intent.getStringExtra("title");
			ActionBar mActionBar=getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Pages whose URL contains m.portal.example keep the WebView's default cache mode. All
			// other pages use cached copies when present, even stale ones, and keep DOM storage,
			// databases and the app cache in the app's files directory plus "/webcache".
			if (!urlString.contains("m.portal.example")) {
				// 开启应用程序缓存功能
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setDatabaseEnabled(true);
				String cacheDirPath = getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;
				logger.debug("cacheDirPath="+cacheDirPath);
				mWebView.getSettings().setDatabasePath(cacheDirPath);
				mWebView.getSettings().setAppCachePath(cacheDirPath);
				mWebView.getSettings().setAppCacheEnabled(true);
			}
			mActionBar.setTitle(titleString == null ? "" : titleString);
			// A non-empty errorMessage only shows a toast, so JavaScript, the viewport settings,
			// the page load and both buttons are never set up.
			if (!TextUtils.isEmpty(errorMessage)) {
				ToastShow.show(this, errorMessage);
			} else {
				mWebView.getSettings().setJavaScriptEnabled(true);
				// 设置如太宽屏幕里诶面装不下，则设置此项
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				handleWebView(urlString);
				web_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				web_refresh.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mWebView.reload();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Registered through LocalBroadcastManager, so only CLEAR_CACHE broadcasts sent inside this
	 * app reach the receiver. onDestroy unregisters it.
	 */
	private void toRegisterReceiver(){
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("com.bralanor.home.action.CLEAR_CACHE");
		mFilter.addCategory(Intent.CATEGORY_DEFAULT);
		clearCacheReceiver=new ClearCacheReceiver();
		localBroadcastManager.registerReceiver(clearCacheReceiver, mFilter);
		
	}
	/**
	 * On a CLEAR_CACHE broadcast, clears form data, back history and the cache including files on
	 * disk, or reports the cache as already clear when no WebView is live.
	 */
	class ClearCacheReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mWebView!=null) {
				mWebView.clearFormData();
				mWebView.clearHistory();
				mWebView.clearCache(true);
				Toast.makeText(getApplicationContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getApplicationContext(), "缓存已经清空", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(clearCacheReceiver);
		if (mWebView == findViewById(R.id.content_webview)) {
			mWebView = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The permission extra decides the single action item. "1" makes it a VIP application
		// entry that opens NewContainerActivity; any other value, or none, makes it open the
		// bottom refresh dialog. Both listeners return false, so the click is not marked as
		// consumed.
		if ("1".equals(getIntent().getStringExtra("permission"))) {
			getSupportMenuInflater().inflate(R.menu.main_menu, menu);
			MenuItem menuItem = menu.findItem(R.id.home_action);
			menuItem.setTitle("VIP申请");
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent intent = new Intent(WebViewActivity.this, NewContainerActivity.class);
					intent.putExtra("title", "申请vip");
					intent.putExtra("type", "fragmentvipapply");
					WebViewActivity.this.startActivity(intent);
					return false;
				}
			});
		}else {
			getSupportMenuInflater().inflate(R.menu.main_menu, menu);
			MenuItem menuItem = menu.findItem(R.id.home_action);
			menuItem.setTitle("更多");
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					showDialog();
					return false;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 *显示对话框 
	 */
	private void showDialog(){
		// The dialog lists one item, so only position 0 acts. It shows a new loading dialog, kept
		// in dialogShow so onProgressChanged can dismiss it. It then wipes form data, history and
		// cache before reloading, so the reload cannot be served from the cleared cache.
		dialog = new PupButtomDialog(new String[] { "刷新"}, this, new PupButtomDialog.PupEvent() {
			@Override
			public void itemOnClick(PupButtomDialog itemDialog, View view, int position) {
				switch (position) {
				case 0:
					dialogShow=getDialog();
					mWebView.clearFormData();
					mWebView.clearHistory();//清除当前webview访问的历史记录
					mWebView.clearCache(true);
					mWebView.reload();
					break;
				default:
					break;
				}
				itemDialog.dismiss();
			}
		});
		dialog.showAtLocation(findViewById(R.id.webview_keyboard_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The up arrow, enabled in onCreate, closes the page just like the back button.
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public void handleWebView(String url) {
		// The loading dialog and the indeterminate progress indicator stay up until
		// onProgressChanged reports 100. The page loaded is the urlString field prepared in
		// onCreate.
		dialogShow=getDialog();
		loadUrl(urlString);
		setSupportProgressBarIndeterminateVisibility(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Any URL containing "tel:" becomes a direct call to the trimmed text after its
				// first occurrence, so "tel: 10086" dials "10086". ACTION_CALL needs the
				// CALL_PHONE permission. Every other URL loads in this same WebView, and returning
				// true keeps the system from opening it elsewhere.
				if (url.indexOf("tel:") != -1) { //webview拨打电话功能
					String newtel = url.substring(url.indexOf("tel:") + 4, url.length()).trim();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + newtel));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			/**
			 * 页面加载完成后关闭加载对话框
			 */
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress reaches 100 at the end of every load, including followed links and
				// reloads, so the current dialog and the progress indicator close each time.
				if (progress == 100) {
					if (dialogShow != null) {
						dialogShow.dismiss();
					}
					setSupportProgressBarIndeterminateVisibility(false);
				}
				super.onProgressChanged(view, progress);
			}

		});
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	/**下载链接交给外部应用打开*/ 
	class MyWebViewDownLoadListener implements DownloadListener {
		private MyWebViewDownLoadListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) { 
		Uri uri = Uri.parse(url); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		startActivity(intent); 
		} 
	 } 

	/**
	 * GET when the launching intent carried no postParams, POST otherwise, so one screen serves
	 * both kinds of page.
	 */
	private void loadUrl(String urlString) {
		if(postParams==null)
			mWebView.loadUrl(urlString);
		else
			{
				mWebView.postUrl(urlString, EncodingUtils.getBytes(postParams, "base64"));
			}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
	protected void onPause() { 
		super.onPause();
		// Pauses the WebView's processing while the activity is hidden; onResume resumes it.
		mWebView.onPause();

        // Page timing ends under the title, or "WebView" when none was given, matching the name
        // onResume starts it under.
        UmengUtil.getInstance().onPageEnd(titleString == null ? "WebView" : titleString);  
    	UmengUtil.getInstance().onPause(this);  
	}
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
	protected void onResume() {
		super.onResume();
		// Re-read from this activity's layout because the static field may have been nulled, or
		// pointed at another instance's view, while this activity was in the background.
		mWebView = (WebView) findViewById(R.id.content_webview);
		mWebView.onResume();

        UmengUtil.getInstance().onPageStart(titleString == null ? "WebView" : titleString);  
    	UmengUtil.getInstance().onResume(this);  
	}
	/**
	 * Creates, shows and returns a cancelable loading dialog so the caller can dismiss it later.
	 * The cancel listener does nothing, so backing out only hides the dialog while the page keeps
	 * loading.
	 */
	public AlertDialog getDialog() {
		AlertDialog dialog = LightProgressDialog.create(this, R.string.generic_loading);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
		return dialog;
	}
}

/*
 * Loads one web page, whose URL comes from the launching intent's "url" extra, into a WebView
 * inside a screen whose layout and view ids are looked up by name at runtime. onCreate sets the
 * layout, shows a progress dialog and wires up the WebView. The chrome client hides the dialog
 * once loading reaches 100, and the view client shows it again for every followed link and hides
 * it on an error. Downloads are handed to another app through an ACTION_VIEW intent, and the back
 * key walks the WebView history before it closes the screen.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ProgressDialogView;

/*******************************************************************************
 * <strong>功能：</strong> 链接打开 <br/>
 ******************************************************************************/
public class LinkUrlActivity extends Activity implements View.OnClickListener {
	private static final String layoutName = "activity_link_url";
	private ImageView returnImg;
	private WebView webView;
	private String url;
	private ProgressDialogView progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Runs before any of the name-based lookups below so that they resolve against this
		// context.
		ResourceIDFinder.init(this);

		int layoutId = ResourceIDFinder.getResLayoutID(layoutName);
		// A non-positive id means the layout was not found; only a toast is shown, and url, the
		// dialog and the WebView stay unset.
		if (layoutId > 0) {
			setContentView(layoutId);
			url = getIntent().getStringExtra("url");
			progressDialog = new ProgressDialogView(this);
			// Shown before loading starts; it is closed only by ProgressChromeClient at 100 or by
			// onReceivedError.
			showProgressDialog();
			initViews();
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialogView(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void initViews() {
		// The ids are resolved one at a time, and a zero id shows a toast and stops, so a missing
		// return_img also leaves the WebView unconfigured and nothing loaded.
		int imgId = ResourceIDFinder.getResIdID("return_img");
		if (imgId == 0) {
			Utils.showIDToast(this, layoutName, "return_img", "ImageView");
		} else {
			returnImg = (ImageView) findViewById(imgId);
			returnImg.setOnClickListener(this);
			int webId = ResourceIDFinder.getResIdID("webview");
			if (webId == 0) {
				Utils.showIDToast(this, layoutName, "webview", "WebView");
			} else {
				webView = (WebView) findViewById(webId);

				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);


				WebSettings webSettings = webView.getSettings();
				webSettings.setBuiltInZoomControls(false);
				// DOM storage, the database and the app cache let loaded pages keep data in the
				// browser.
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setAppCacheEnabled(true);
				webSettings.setLoadsImagesAutomatically(true);//设置是否加载图片
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webView.setWebViewClient(new PageViewClient());
				webView.setWebChromeClient(new ProgressChromeClient());
				webView.setDownloadListener(new DownloadStartListener());
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == returnImg) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the WebView has history, the key steps back one page and the method falls through to
		// return false, so the event is not consumed; with no history the screen closes and the
		// event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
				return true;
			}
		}

		return false;
	}

	class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The dialog is dismissed only when progress is exactly 100.
			if (newProgress == 100) {
				dismissProgressDialog();
			}
		}

	}

	class PageViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each followed link shows the dialog again, and returning true after loading it here
			// keeps navigation inside this WebView.
			showProgressDialog();
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Closes the dialog so it does not stay up after a failed load.
			dismissProgressDialog();
		}
	}

	class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// The download is not handled in this screen; its URL goes to whichever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this link, so the download is not started.
			}

		}
	}

}

/*
 * Shows a help-center list of categories or, after a search, of matching articles, and opens the
 * next screen for a tapped entry. onCreate inflates the layout by name, then initViews wires the
 * controls and loadForums requests the list; both depend on that layout lookup succeeding first.
 * requestForums sends a GET through the activity's request queue and refills the shared helpItems
 * list the adapter shows, reading either the "forums" or the "posts" array. The fromSearch flag
 * set by search decides whether a tap opens MyHelpCenterTypeChildActivity or
 * MyHelpCenterTypeDetailsActivity. Requests carry the activity as tag so onDestroy can cancel
 * them.
 */
package com.example.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.cyvelix.LookFeedBackActivity;
import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelpCenterTypeActivity extends Activity implements View.OnClickListener {
	/**
	 * Layout resource name resolved at runtime; also quoted in the toasts shown for missing ids.
	 */
	private static final String LAYOUT_NAME = "activity_help_center";
	private ListView listView;
	private EditText searchEdit;
	/**
	 * Filled in place by each response; the adapter is built on this same list, so it is cleared
	 * and refilled instead of replaced.
	 */
	private List<HelpCenterItem> helpItems = new ArrayList<HelpCenterItem>();
	private HelpCenterAdapter adapter;
	private TextView connectUsView,titleView;
	private ImageView returnImage,deleteImage;
	private ProgressDialogView progressDialog;
	/**
	 * Same object as this; used as the Context for dialogs, toasts and intents.
	 */
	private Activity activity;
	private RelativeLayout searchLayout;
	// 网络请求队列
	private KF5RequestQueue requestQueue;
	// 判断当前访问是否为搜索
	private boolean fromSearch=false;
	// 帮助中心索引父布局
	private LinearLayout searchReminderLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		ResourceIDFinder.init(activity);
		int layoutId = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
		// A layout id of zero or less means the name did not resolve; then nothing else is set up
		// and only a toast appears.
		if (layoutId > 0) {
			setContentView(layoutId);
			// The queue must exist before loadForums, which adds the first request to it.
			requestQueue = KF5Volley.newRequestQueue(activity);
			initViews();
			// Runs after initViews because it sets the adapter and item click listener on
			// listView.
			loadForums();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by this activity's tag stops pending list requests from delivering results
		// after the activity is destroyed.
		if (requestQueue != null)
			requestQueue.cancelAll(this);
	}

	// 依次查找控件，遇到未定义的id时提示并停止
	private void initViews() {
		int searchId = ResourceIDFinder.getResIdID("search_content_edittext");
		if (searchId == 0) {// 当前id未定义
			Utils.showIDToast(activity, LAYOUT_NAME, "search_content_edittext", "EditText");
		} else {
			searchEdit = (EditText) findViewById(searchId);
			searchEdit.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A blank or whitespace-only query only empties the field; otherwise the
					// keyboard is hidden and the search runs.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (TextUtils.equals(searchEdit.getText().toString(), null)
								|| TextUtils.equals(searchEdit.getText().toString().trim(), "")) {
							searchEdit.setText("");
						} else {
							Utils.hideSoftInput(activity, searchEdit);
							search();
						}

					}
					// Returning false lets the key event continue to the field's default handling.
					return false;
				}
			});
			int listViewId = ResourceIDFinder.getResIdID("help_center_listview");
			if (listViewId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "help_center_listview", "ListView");
				return;
			} else {
				listView = (ListView) findViewById(listViewId);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Any change in scroll state hides the soft keyboard.
						Utils.hideSoftInput(activity, searchEdit);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});
			}

			int connectId = ResourceIDFinder.getResIdID("help_center_connect_us");
			if (connectId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "help_center_connect_us", "TextView");
				return;
			} else {
				connectUsView = (TextView) findViewById(connectId);
				if (connectUsView != null) {
					connectUsView.setOnClickListener(this);
				}
			}
			int returnImageId = ResourceIDFinder.getResIdID("return_img");
			if (returnImageId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "return_img", "ImageView");
				return;
			} else {
				returnImage = (ImageView) findViewById(returnImageId);
				returnImage.setOnClickListener(this);
			}
			int searchReminderLayoutId = ResourceIDFinder.getResIdID("serch_reminder_layout");
			if (searchReminderLayoutId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "serch_reminder_layout", "LinearLayout");
				return;
			} else {
				searchReminderLayout = (LinearLayout) findViewById(searchReminderLayoutId);
				searchReminderLayout.setOnClickListener(this);
			}

			int searchLayoutId = ResourceIDFinder.getResIdID("search_layout_content");
			if (searchLayoutId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "search_layout_content", "RelativeLayout");
				return;
			} else {
				searchLayout = (RelativeLayout) findViewById(searchLayoutId);
			}

			int deleteImageId = ResourceIDFinder.getResIdID("img_delete_content");
			if (deleteImageId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "img_delete_content", "ImageView");
				return;
			} else {
				deleteImage = (ImageView) findViewById(deleteImageId);
				deleteImage.setOnClickListener(this);
			}

			int titleId = ResourceIDFinder.getResIdID("title");
			if (titleId == 0) {
				Utils.showIDToast(activity, LAYOUT_NAME, "title", "TextView");
			} else {
				titleView = (TextView) findViewById(titleId);
				// Uses the title passed in the intent when present, otherwise the default category
				// heading.
				if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
					titleView.setText(getIntent().getStringExtra("title"));
				} else {
					titleView.setText("文档分类");
				}
			}

		}
	}

	// 执行搜索动作
	private void search() {
		// The trimmed query is URL-encoded before being placed in the search URL; the app id and
		// JWT token from stored preferences are appended as extra query parameters.
		String url = NewSDKInterface.getSearchDocument(URLEncoder.encode(searchEdit.getText().toString().trim()),
				activity) + "&appid=" + SDKPreference.getUserInfo(activity).getAppId() 
				+"&jwttoken="+SDKPreference.getUser(activity).getJwtToken();
		requestForums(url, "posts");
		// After the request is queued the field is cleared and fromSearch is set; nothing here
		// resets the flag, so later taps in this activity open article details.
		searchEdit.setText("");
		fromSearch=true;
	}

	/**
	 * Creates the dialog lazily and reuses it; when it is already showing, the new message is
	 * ignored.
	 */
	public void showDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialogView(activity);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setText(msg);
		}
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	public void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 加载文章专辑
	 */
	private void loadForums() {
		// The adapter wraps helpItems once here; later responses only refill that list and notify.
		adapter = new HelpCenterAdapter(helpItems, activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ForumItemClickListener());
		String url = "";
		// With an id extra, the forums under that id are requested; without one, the full ordered
		// forum list.
		if (!TextUtils.equals(getIntent().getStringExtra("id"), null)) {
			url = NewSDKInterface.getOrderForumsById(getIntent().getStringExtra("id"), activity) + "&appid="
					+ SDKPreference.getUserInfo(activity).getAppId() 
					+"&jwttoken="+SDKPreference.getUser(activity).getJwtToken();
			requestForums(url, "forums");
		} else {
			url = NewSDKInterface.getOrderForumsList(activity) + "appid=" + SDKPreference.getUserInfo(activity).getAppId() 
					+"&jwttoken="+SDKPreference.getUser(activity).getJwtToken();
			requestForums(url, "forums");
		}
	}

	/**
	 * 请求列表数据，并从返回结果的 elementType 数组中读取条目
	 * @param url
	 */
	private void requestForums(String url, final String elementType) {
		// The loading dialog is closed by whichever listener runs, success or error.
		showDialog("正在加载...");
		// 0 为 GET 请求
		KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "", new KF5Response.Listener() {

			@Override
			public void onResponse(Object response) {
				// The response is cast to JSONObject before handling; a null response skips every
				// update.
				handleResponse((JSONObject) response);
			}

			public void handleResponse(JSONObject response) {
				closeDialog();
				try {
					if (response != null) {
						// A response carrying an error key shows its message in a dialog and
						// leaves the current list untouched.
						if (!response.has("error")) {
							JSONArray entitysObject = response.getJSONArray(elementType);
							// Old entries are dropped only after the array is read, so a missing
							// array key lands in the catch with the list unchanged.
							helpItems.clear();
							if (entitysObject.length() > 0) {
								for (int i = 0; i < entitysObject.length(); i++) {
									JSONObject entityObject = entitysObject.getJSONObject(i);
									HelpCenterItem helpCenterItem = new HelpCenterItem();
									// Each entry keeps its id as key and its title as value;
									// ForumItemClickListener passes both on as the id and title
									// extras.
									helpCenterItem.setKey(KFSDKEntityBuilder.safeGet(entityObject, "id"));
									helpCenterItem.setValue(KFSDKEntityBuilder.safeGet(entityObject, "title"));
									helpItems.add(helpCenterItem);
								}
							} else {
								// An empty array still clears the list, so the screen goes blank
								// alongside the no-results toast.
								Toast.makeText(getApplicationContext(), "没有合适的搜索结果", Toast.LENGTH_SHORT).show();
							}
							adapter.notifyDataSetChanged();
						} else {
							String errorMsg = response.getString("message");
							new MessageBox(activity).setTitle("温馨提示").setMessage(errorMsg).setButton1("确定", null).show();
						}
					}
				} catch (JSONException e) {
					// On a parse error the adapter is refreshed with whatever the list holds at
					// that point, which may be partly refilled.
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new KF5Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors only close the dialog; no message appears and the list keeps its
				// contents.
				closeDialog();
			}
		});
		// This tag is what the cancelAll call in onDestroy matches.
		request.setTag(this);
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initViews; taps on any other
		// view are ignored.
		if (v == returnImage) {
			finish();
		} else if (v == connectUsView) {// 联系我们(问题反馈)
			activity.startActivity(new Intent(activity, LookFeedBackActivity.class));
		} else if (v == searchReminderLayout) {
			// Tapping the search hint hides the search content layout, focuses the field and opens
			// the keyboard.
			searchReminderLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			searchEdit.requestFocus();
			Utils.showSoftInput(activity, searchEdit);
		}else if (v==deleteImage) {
			searchEdit.setText("");
		}
	}

	class ForumItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// The tapped entry's id and title become the extras the next screen receives, the same
			// extra names this activity reads itself.
			HelpCenterItem helpCenterItem = adapter.getItem(position);
			intent.putExtra("id", helpCenterItem.getKey());
			intent.putExtra("title", helpCenterItem.getValue());
			// Category lists lead to the child list screen; after any search in this activity,
			// taps open the article details screen.
			if (!fromSearch) {
				intent.setClass(activity, MyHelpCenterTypeChildActivity.class);
			} else {
				intent.setClass(activity, MyHelpCenterTypeDetailsActivity.class);
			}
			activity.startActivity(intent);
		}
	}
}

/*
 * Shows the user's feedback requests page by page in a pull-to-refresh list, fetched as JSON with
 * the app id and JWT token from SDKPreference. The shared page field drives paging: it starts at
 * 1, is replaced by the response's next_page, and the values 1 and -100 both count as having no
 * further page when the user scrolls to the footer. Pull-to-refresh resets it to 1, stopping on
 * the footer loads the next page, and each response clears the list for page 1 or -100 before it
 * appends. Tapping a row opens its details and records its unread badge as read in the local
 * database; the contact link opens a feedback screen, either directly or through a support class
 * found by reflection.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.adapter.FeedBackAdapter;
import com.cyvelix.api.onScrollChange;
import com.cyvelix.api.onScrollState;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Requester;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ProgressDialogView;
import com.cyvelix.view.RefreshListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * <strong>功能：</strong> 查看反馈 <br/>
 ******************************************************************************/
public class LookFeedBackActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 列表视图 */
	private RefreshListView listView;
	/** 数据适配器 */
	private FeedBackAdapter adapter;
	private TextView connectUsView;
	/** 一个Activity对应的ListView item的list */
	private List<Requester> requests;
	private Activity activity;
	private String layoutName = "activity_look_feed_back";
	private ProgressDialogView progressDialog;
	/**
	 * Set in onScroll and compared with requests.size() to tell when the footer row is the last
	 * one visible.
	 */
	private int lastVisibleIndex;// 可见的最后一个索引
	/**
	 * Used to collapse the footer one second after the "no data" tip is shown.
	 */
	private Timer timer;
	/**
	 * The footer's measured height, applied as negative top padding to push the footer out of
	 * view.
	 */
	private int footerHeight;
	/**
	 * The page the next load asks for: 1 on a fresh load, then the server's next_page; 1 and -100
	 * mean there is no page left to fetch.
	 */
	private int page = 1;
	/**
	 * Holds the queue created on the first load, which onDestroy cancels.
	 */
	private KF5RequestQueue requestQueue;
	private LinearLayout footerView;
	private ProgressBar footerProgressBar;
	private TextView footerTips;
	private KF5SDKtoHelper dbHelper;

	/**
	 * Created in a field initializer on the main thread, so the timer thread can post to it to
	 * change views. Message 0 hides the footer spinner and sets a negative top padding equal to
	 * the footer's height; a 120 px footer gets -120 and collapses.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				footerProgressBar.setVisibility(View.GONE);
				footerHeight = footerView.getMeasuredHeight();
				footerView.setPadding(0, -1 * footerHeight, 0, 0);
				break;
			default:
				break;
			}
		}
	};
	private ImageView backImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		ResourceIDFinder.init(activity);
		int layoutId = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutId > 0) {
			setContentView(layoutId);
			// The timer and the database helper are created only when the layout is found.
			timer = new Timer();
			dbHelper = new KF5SDKtoHelper(activity);
			initViews();
		} else {
			Toast.makeText(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadFeedBacks() {
		// The queue is created on the first load and reused for refreshes and later pages.
		if (requestQueue == null) {
			requestQueue = KF5Volley.newRequestQueue(activity);
		}
		// Method code 0 with an empty body. The query is appended straight after the order-list
		// base with no separator, so that base must already end ready for parameters; page 2 gives
		// "...appid=<id>&jwttoken=<token>&page=2".
		KF5JsonObjectRequest jsObjRequest = new KF5JsonObjectRequest(0,
				NewSDKInterface.getOrderList(activity) + "appid" + "=" + SDKPreference.getUserInfo(activity).getAppId() + "&"
						+ "jwttoken" + "=" + SDKPreference.getUser(activity).getJwtToken() + "&page=" + page, "",
				new com.kf5.support.async.http.volley.KF5Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleFeedBackResponse(response);

					}

					private void handleFeedBackResponse(JSONObject response) {
						// Each successful response ends the refresh header and hides the footer
						// before it parses anything.
						listView.onRefreshComplete();
						footerHeight = footerView.getMeasuredHeight();
						footerView.setPadding(0, -1 * footerHeight, 0, 0);
						closeDialog();
						try {
							if (response != null) {
								// Page 1 (first load or refresh) and -100 replace the list; any
								// other page appends to it.
								if (page == 1 || page == -100) {
									requests.clear();
								}
								JSONArray ticketArray = KFSDKEntityBuilder.safeArray(response, "requests");
								if (ticketArray != null) {
									for (int i = 0; i < ticketArray.length(); i++) {
										Requester requester = KFSDKEntityBuilder.buildRequest(ticketArray.getJSONObject(i));
										requests.add(requester);
									}
								}

								// Becomes the page for the next scroll-triggered load: after page
								// 2 returns next_page 3, the next stop on the footer requests page
								// 3.
								page = KFSDKEntityBuilder.safeInt(response, "next_page");
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					}
				}, new com.kf5.support.async.http.volley.KF5Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog, refresh header and footer are closed; the list
						// and page stay as they were.
						listView.onRefreshComplete();
						footerHeight = footerView.getMeasuredHeight();
						footerView.setPadding(0, -1 * footerHeight, 0, 0);
						closeDialog();
					}
				});
		jsObjRequest.setTag(this);
		requestQueue.add(jsObjRequest);
	}

	private View createFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (LinearLayout) inflater.inflate(ResourceIDFinder.getResLayoutID("listview_footerview"), null);
		footerProgressBar = (ProgressBar) footerView.findViewById(ResourceIDFinder.getResIdID("footer_progressBar"));
		footerTips = (TextView) footerView.findViewById(ResourceIDFinder.getResIdID("footer_tips"));
		// The footer starts fully visible, with zero padding.
		footerView.setPadding(0, 0, 0, 0);
		return footerView;
	}

	public void showDialog(String title) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialogView(activity);
		}
		if (!progressDialog.isShowing()) {
			// The title is set only when the dialog is newly shown, so a call while it is already
			// open keeps the old text.
			progressDialog.show();
			progressDialog.setText(title);
		}
	}

	public void closeDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void initViews() {
		int listViewId = ResourceIDFinder.getResIdID("look_feed_back_listview");
		if (listViewId == 0) {
			Utils.showIDToast(activity, layoutName, "look_feed_back_listview", "ListView");
		} else {
			listView = (RefreshListView) findViewById(listViewId);
			// Added before setAdapter, which older Android versions require for footer views.
			listView.addFooterView(createFooterView());
			listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A refresh restarts from page 1 and shows the footer again before it reloads.
					page = 1;
					footerView.setPadding(0, 0, 0, 0);
					loadFeedBacks();
				}
			});
			listView.setOnScrollChange(new onScrollChange() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The last visible position minus one for the refresh header. With 10
					// requests, the header is at 0, the items are at 1 to 10 and the footer is at
					// 11; first 5 plus count 7 minus 2 gives 10, which equals size, so the footer
					// is showing.
					lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
				}
			});
			listView.setOnScrollState(new onScrollState() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires only once scrolling has stopped with the footer as the last visible
					// row.
					if (lastVisibleIndex == (requests.size()) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (page != -100 && page != 1) {
							footerProgressBar.setVisibility(View.VISIBLE);
							footerTips.setText(getString(ResourceIDFinder.getResStringID("loading")));
							footerView.setPadding(0, 0, 0, 0);
							footerView.setVisibility(View.VISIBLE);
							loadFeedBacks();
						} else {
							footerProgressBar.setVisibility(View.GONE);
							footerTips.setText(getString(ResourceIDFinder.getResStringID("no_datas")));
							footerView.setPadding(0, 0, 0, 0);
							footerView.setVisibility(View.VISIBLE);
							// The TimerTask runs on the timer's own thread, so instead of touching
							// views it sends message 0 to handle.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 0;
									handle.sendMessage(message);
								}
							}, 1000);
						}
					}
				}
			});
			// The adapter wraps this same list object, so filling it and calling
			// notifyDataSetChanged updates the rows.
			requests = new ArrayList<Requester>();
			adapter = new FeedBackAdapter(requests, activity, dbHelper);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			int backId = ResourceIDFinder.getResIdID("return_img");
			if (backId == 0) {
				Utils.showIDToast(activity, layoutName, "return_img", "ImageView");
			} else {
				backImg = (ImageView) findViewById(backId);
				backImg.setOnClickListener(this);

				int connectUsId = ResourceIDFinder.getResIdID("look_feed_back_connect_us");
				if (connectUsId == 0) {
					Utils.showIDToast(activity, layoutName, "look_feed_back_connect_us", "TextView");
				} else {
					connectUsView = (TextView) findViewById(connectUsId);
					connectUsView.setOnClickListener(this);
					// Only the first load shows the dialog, and it starts only after every view
					// has been found; refreshes and paging rely on the header and footer instead.
					showDialog("正在加载...");
					loadFeedBacks();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.cancelAll(this);
			requestQueue.stop();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backImg) {
			finish();
		} else if (view == connectUsView) {
			try {
				// If the support class is present, it is built with its no-argument constructor
				// and addParams() decides whether its addParamsInFeedBackListActivity(Context)
				// handles the click or FeedBackActivity opens. If the class is absent,
				// FeedBackActivity opens. Any other reflection failure is only printed, and
				// nothing opens.
				Class<?> cs = Class.forName("com.kf5.support.KF5Support");
				Object obj;
				obj = cs.newInstance();
				Method met = cs.getDeclaredMethod("addParams");
				boolean flag = (Boolean) met.invoke(obj);
				if (flag) {
					Method faq = cs.getDeclaredMethod("addParamsInFeedBackListActivity", new Class[] { Context.class });
					faq.invoke(obj, new Object[] { activity });
				} else {
					Intent intent = new Intent(activity, FeedBackActivity.class);
					startActivity(intent);
				}
			} catch (ClassNotFoundException e) {
				Intent intent = new Intent(activity, FeedBackActivity.class);
				startActivity(intent);
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the refresh header and adapter.getCount() + 1 is the footer. With 5 items,
		// positions 1 to 5 map to items 0 to 4 and position 6 is ignored.
		int headerViewsCount = 1;// 头部个数
		int footerViewCount = 1;// 尾部个数
		if (position != 0 && position != adapter.getCount() + footerViewCount) {
			Intent intent = new Intent();

			Requester requester = (Requester) adapter.getItem(position - headerViewsCount);
			intent.putExtra("id", requester.getId());
			intent.putExtra("title", requester.getTitle());
			intent.putExtra("status", requester.getStatus());
			intent.setClass(activity, FeedBackDetailsActivity.class);

			// getChildAt counts only visible rows, so the position is made relative to the first
			// visible one; a row that is off screen gives null and is not marked.
			View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
			if (v != null) {
				ImageView updateImg = (ImageView) v.findViewById(ResourceIDFinder.getResIdID("look_feed_back_listitem_update"));
				// A visible badge means the request is unread; it is hidden at once and the
				// request id is stored as read.
				if (updateImg.getVisibility() == View.VISIBLE) {
					updateImg.setVisibility(View.INVISIBLE);
					com.cyvelix.model.Message message = new com.cyvelix.model.Message();
					message.setRead(true);
					message.setId(requester.getId());
					dbHelper.updateBoolRead(message);
				}
			}

			// The details screen opens whether or not the row was marked.
			startActivity(intent);
		}
	}
}

/*
 * Shows a school wall feed in two lists, one sorted "hot" and one sorted "date", and the two tab
 * texts switch between them. Each page is fetched on a pool thread by loadData(sort), which builds
 * the request from that list's cursor, parses the JSON into a TimelineResponse, moves the cursor
 * forward and posts a Message to mHandler. The handler ends both lists' refresh and load-more
 * states, then appends to or replaces the matching list. initView must run before any load because
 * it creates the lists, adapters and listeners; onActivityCreated does this before onResume starts
 * the first load.
 */
package com.bralanor.wall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.AutoListView;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.TopicDetailActivity;
import com.bralanor.home.activity.fragment.FragmentNoticeTimeline;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.TimelineResponse;
import com.cylavo.dto.v3.TimelineResponseData;
import com.cylavo.network.biz.ChildCareNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子圈 ClassName:FragmentWall .
 */
public class FragmentWall extends RoboSherlockFragment {

	/**
	 * Back the two adapters; only mHandler adds to or clears them, so the adapters are notified
	 * after each change.
	 */
	public List<TimelineResponseData> hotList;
	public List<TimelineResponseData> newList;
	public BaseAdapter hotAdapter;
	public BaseAdapter newAdapter;
	public TextView wallHotText;
	public TextView wallNewText;
	public ImageView delHintImage;
	public LinearLayout wallHintLiner;

	public AutoListView listViewHot;
	public AutoListView listViewNew;
	/**
	 * Paging cursors per list, where "0" means the first page; only the last values are put into a
	 * request, and all four are overwritten by each successful response.
	 */
	public String sincehot;
	public String lasthot;
	public String sinceNew;
	public String lastNew;
	public String orgId;

	public String circleId;
	public String circleName;
	public String id;// 公开照片来的
	public String title;
	public String flag;
	public boolean showTarget;

	/**
	 * Static, so they are shared by every instance; item clicks set them, and isAll is true after
	 * a click in the date list and false after one in the hot list.
	 */
	public static int currentAllPosition = 0, currentPriorityPosition = 0;
	public static boolean isAll = true;

	/**
	 * Values of Message.what passed from loadData's task to mHandler.
	 */
	public static final int FINISH = 1, FAIL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 用来标记获取数据的最后位置,刷新时要置为初始值
		lastNew = "0";
		sinceNew = "0";
		sincehot = "0";
		lasthot = "0";
		Bundle agument = getArguments();
		if (agument != null) {
			circleId = agument.getString("circleId");
			circleName = agument.getString("circleName");
			id = agument.getString("id");
			title = agument.getString("title");
			showTarget = agument.getBoolean("showTarget");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wall, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	public void initView() {
		hotList = new ArrayList<TimelineResponseData>();
		newList = new ArrayList<TimelineResponseData>();
		View view = getView();
		wallHotText = (TextView) view.findViewById(R.id.wall_hot);
		wallNewText = (TextView) view.findViewById(R.id.wall_new);
		wallHintLiner = (LinearLayout) view
				.findViewById(R.id.wall_hint_liner);

		// The hint row starts hidden in the family configuration and can otherwise be closed by
		// the delete image below.
		wallHintLiner.setVisibility(PropertiesConfig.isFamily() ? View.GONE : View.VISIBLE);
		delHintImage = (ImageView) view.findViewById(R.id.wall_hint_del);
		listViewHot = (AutoListView) view.findViewById(R.id.wall_list_hot);
		listViewNew = (AutoListView) view.findViewById(R.id.wall_list_new);
		delHintImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wallHintLiner.setVisibility(View.GONE);
			}
		});

		// Adapters are bound to the lists here, so they exist before any tab click or refresh can
		// trigger a load.
		initAdpter();

		wallHotText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				wallNewText
						.setBackgroundColor(getResources().getColor(
								R.color.transparent));
				wallNewText.setTextColor(getResources().getColor(
						R.color.dark_gray));
				wallHotText.setBackgroundResource(R.drawable.wall_bg_right);
				wallHotText.setTextColor(getResources()
						.getColor(R.color.white));
				listViewHot.setVisibility(View.VISIBLE);
				listViewNew.setVisibility(View.GONE);

				// A tab only loads when its list is empty; switching back to a filled tab keeps
				// the data and cursor it already has.
				if (hotList.size() == 0) {
					loadHotData(true);
				}
			}
		});
		wallNewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				wallNewText.setBackgroundResource(R.drawable.wall_bg_left);
				wallNewText.setTextColor(getResources()
						.getColor(R.color.white));
				wallHotText.setBackgroundResource(R.color.transparent);
				wallHotText.setTextColor(getResources().getColor(
						R.color.dark_gray));
				listViewHot.setVisibility(View.GONE);
				listViewNew.setVisibility(View.VISIBLE);

				if (newList.size() == 0) {
					loadNewData(true);
				}
			}
		});

		// Pull-to-refresh passes true to reset the cursor to "0", while load-more passes false to
		// continue from the last id.
		listViewHot.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHotData(true);
				isAll = false;
			}
		});

		listViewNew.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNewData(true);
				isAll = true;
			}
		});

		listViewHot.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadHotData(false);
			}
		});
		listViewNew.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNewData(false);
			}
		});
		listViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id is cast to int, but onListItemClick does not use rowId.
				onListItemClick(parent, view, position, (int) id);
				currentPriorityPosition = position;
				isAll = false;
			}
		});
		listViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(parent, view, position, (int) id);
				currentAllPosition = position;
				isAll = true;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// 判断是否是开放照片进入的
		if ("opusWall".equals(id)) {
			UmengUtil.getInstance().onPageStart("FragmentWall");
			UmengUtil.getInstance().onResume(getActivity());
		}
		// Runs on every resume, but loadData() only fetches when the hot adapter is empty.
		loadData();

	}

	public void onListItemClick(AdapterView<?> list, View v, int position,
			int rowId) {
		if (getActivity() != null) {
			TimelineResponseData moment = (TimelineResponseData) list
					.getAdapter().getItem(position);
			if (moment != null) {
				Intent detailIntent = new Intent(getActivity(),
						TopicDetailActivity.class);
				detailIntent.putExtra("moment", moment);
				detailIntent.putExtra("moment_type", "reply");
				detailIntent.putExtra("circleId", circleId);
				detailIntent.putExtra("circleName", circleName);
				detailIntent.putExtra("typeid", id);
				detailIntent.putExtra("showTarget", showTarget);
				// Instances of the notice timeline subclass also ask the detail screen for its
				// read or unread list.
				if (FragmentWall.this instanceof FragmentNoticeTimeline) {
					detailIntent.putExtra("showlistreadorunread", true);
				}
				getActivity().startActivity(detailIntent);
				getActivity().overridePendingTransition(R.anim.nux_slide_in_right,
						R.anim.nux_slide_out_right);
			}
		}
	}

	public void initAdpter() {
		hotAdapter = new WallAdapter(getActivity(), hotList);
		newAdapter = new WallAdapter(getActivity(), newList);
		listViewHot.setAdapter(hotAdapter);
		listViewNew.setAdapter(newAdapter);
	}

	public void loadData() {
		// Example: on the first resume the hot adapter has count 0, so the date list is refreshed
		// from cursor "0"; the hot list is loaded only when its tab is tapped or refreshed.
		if (hotAdapter == null || hotAdapter.getCount() <= 0)
			loadNewData(true);
	}

	public void loadNewData(boolean isFresh) {
		if (isFresh) {
			sinceNew = "0";
			lastNew = "0";
		}
		// Guards a call made before initView has found the views; loadHotData has no such guard
		// and relies on initView having run.
		if (listViewHot != null) {
			listViewNew.setVisibility(View.VISIBLE);
			listViewHot.setVisibility(View.GONE);
			loadData("date");
		}
	}

	public void loadHotData(boolean isFresh) {
		if (isFresh) {
			sincehot = "0";
			lasthot = "0";
		}
		listViewNew.setVisibility(View.GONE);
		listViewHot.setVisibility(View.VISIBLE);
		loadData("hot");
	}

	/**
	 * Created without a Looper argument, so messages are handled on the thread that constructed
	 * the fragment, not on the pool thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment is detached is dropped, which also avoids
			// getResources() without an activity.
			if (getActivity() == null) {
				return;
			}
			// Both lists end their loading states whichever list sent the request.
			if (listViewHot != null) {
				listViewHot.onLoadComplete();
				listViewHot.onRefreshComplete();
			}
			if (listViewNew != null) {
				listViewNew.onLoadComplete();
				listViewNew.onRefreshComplete();
			}
			switch (msg.what) {
			case FINISH:
				if (msg.obj instanceof TimelineResponse) {
					TimelineResponse wallResp = (TimelineResponse) msg.obj;
					// arg1 is 1 for the hot list and 2 for the date list, and arg2 is 1 when the
					// old rows must be replaced instead of appended.
					if (msg.arg1 == 1) {
						if (msg.arg2 == 1) {
							hotList.clear();
						}
						hotList.addAll(wallResp.getData());
						hotAdapter.notifyDataSetChanged();

						wallNewText.setBackgroundColor(getResources()
								.getColor(R.color.transparent));
						wallNewText.setTextColor(getResources().getColor(
								R.color.dark_gray));
						wallHotText.setBackgroundResource(R.drawable.wall_bg_right);
						wallHotText.setTextColor(getResources()
								.getColor(R.color.white));
					} else {
						if (msg.arg2 == 1) {
							newList.clear();
						}
						newList.addAll(wallResp.getData());
						newAdapter.notifyDataSetChanged();

						wallHotText.setBackgroundColor(getResources()
								.getColor(R.color.transparent));
						wallHotText.setTextColor(getResources().getColor(
								R.color.dark_gray));
						wallNewText
								.setBackgroundResource(R.drawable.wall_bg_left);
						wallNewText.setTextColor(getResources().getColor(
								R.color.white));

					}
				}
				break;

			case FAIL:
				// A failure without a text message, such as a null response, shows an empty toast.
				String errorinfo = "";
				if (msg.obj != null && msg.obj instanceof String) {
					errorinfo = (String) msg.obj;
				}

				ToastShow.show(getActivity(), errorinfo);
				break;
			default:
				break;
			}

		};
	};

	public void loadData(final String sort) {
		ThreadPoolUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Each request asks for at most 10 items from the school wall, with the school id
				// and token taken from the application.
				String loadurl = PropertiesConfig.getApiUrl()
						+ "/schools/{id}/wall?since={since}&last={last}&size=10&sort={sort}";
				// Any sort other than "date" reads the hot cursor.
				String last = lasthot;
				if (sort.equals("date")) {
					last = lastNew;
				}
				String url = loadurl.replace("{id}",
						EyeApplication.getInstance().getSchoolId());
				url = url.replace("{sort}", sort);
				url = url.replace("{last}", last);
				// since is always sent as "0"; the list pages only through last.
				url = url.replace("{since}", "0");

				Gson gson = new Gson();
				TimelineResponse wallResp = null;
				// A network or parse exception leaves wallResp null, which becomes FAIL with no
				// text.
				try {
					wallResp = gson
							.fromJson(
									ChildCareNet.getWall(url,
											EyeApplication.getInstance()
													.getAccessToken()),
									new TypeToken<TimelineResponse>() {
									}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				android.os.Message msg = new android.os.Message();
				if (wallResp == null) {
					msg.what = FAIL;
				} else {
					// A body that parses without metadata is reported as a parse error.
					if (wallResp.get_metadata() == null) {
						msg.obj = "数据解析出错";
						msg.what = FAIL;
					} else {
						if (wallResp.get_metadata().isSucessful()) {
							msg.obj = wallResp;
							msg.what = FINISH;
							if (sort.equals("hot")) {
								// Example: a refresh sets lasthot to "0" and ten items come back,
								// so arg2 is 1 and the handler clears the list before adding them;
								// an empty first page leaves arg2 at 0 and the old rows stay.
								if ("0".equals(last) && wallResp.getData() != null
										&& wallResp.getData().size() > 0) {
									msg.arg2 = 1;// make clear old data
								}
								// Cursors are written here on the pool thread, before the handler
								// has shown the page they belong to.
								sincehot = wallResp.get_sinceId();
								lasthot = wallResp.get_lastId();
								msg.arg1 = 1;
							} else {
								if ("0".equals(last) && wallResp.getData() != null
										&& wallResp.getData().size() > 0) {
									msg.arg2 = 1;// make clear old data
								}
								sinceNew = wallResp.get_sinceId();
								lastNew = wallResp.get_lastId();
								msg.arg1 = 2;
							}
						} else {
							msg.obj = wallResp.get_metadata().getMessage();
							msg.what = FAIL;
						}
					}
				}
				// Every path ends by posting exactly one message, so the lists' loading states are
				// always closed.
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Mirrors onResume: analytics end only for the "opusWall" entry.
		super.onPause();

		// 判断是否是开放照片进入的
		if ("opusWall".equals(id)) {
			UmengUtil.getInstance().onPageEnd("FragmentWall"); // 保证 onPageEnd 在 onPause 之前调用
			UmengUtil.getInstance().onPause(getActivity());
		}
	}
}

/*
 * Shows a weekly timetable grid and lets the user step between weeks. Loading runs in a fixed
 * chain: loadLeftContent fetches the daily schedule rows. initLeftContent builds the left label
 * column and one blank cell per row in each of the seven day containers. loadPlanContent then
 * fetches the plan for the start–end week, and initPlanData paints each entry into the cell chosen
 * by its row index and column flag. The fields start, end and nowStart hold the displayed and
 * current week and are shared by the navigation clicks and every plan request. A request id makes
 * late answers for an abandoned week get ignored.
 */
package com.bralanor.home.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.CurriculumActiviy;
import com.bralanor.utils.DataUtil;
import com.bralanor.utils.DensityUtil;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.bralanor.view.CurriculumItemView;
import com.bralanor.view.CustomHScrollView;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.CurriculumLeftData;
import com.cylavo.dto.v2.CurriculumLeftItemData;
import com.cylavo.dto.v2.CurriculumPlanData;
import com.cylavo.dto.v2.CurriculumPlanItem;
import com.cylavo.dto.v2.CurriculumPlanResponse;
import com.cylavo.dto.v2.DailyschedulerResponse;
import com.cylavo.network.biz.CurriculumApiServiceClient;
import com.cylavo.network.sync.log.LogUtil;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.util.RoboAsyncTask;

/**
 * 课程主页面
 */
public class FragmentCurriculumMain extends RoboSherlockFragment implements
		View.OnClickListener, CustomHScrollView.ScrollViewListener {

	/**
	 * The header row (tab) and the grid (content) scroll horizontally together through
	 * onScrollChanged.
	 */
	CustomHScrollView tab;
	CustomHScrollView content;
	/**
	 * Left column of row labels. Each label's tag is its row's column flag, which a clicked cell
	 * uses to read back its row label.
	 */
	private LinearLayout catalogContainer;
	private LinearLayout mondayContainer;
	private LinearLayout tuesdayContainer;
	private LinearLayout wednesdayContainer;
	private LinearLayout thursdayContainer;
	private LinearLayout fridayContainer;
	private LinearLayout saturdayContainer;
	private LinearLayout sundayContainer;
	/**
	 * Fixed header row of day names, filled once by iniweekContainer.
	 */
	private LinearLayout weekContainer;
	private TextView nextWeek;
	private TextView lastWeek;
	private TextView weekTime;
	/**
	 * Jumps back to the week held in nowStart.
	 */
	private LinearLayout nowWeek;
	/**
	 * 左上角以下的内容的标签
	 */
	private String tags[];
	/**
	 * 周日到周六布局的集合
	 */
	private List<LinearLayout> layouts = new ArrayList<LinearLayout>();
	/**
	 * Progress dialog for leftContentTask. Both callbacks dismiss it.
	 */
	private Dialog dialogLeft;
	/**
	 * A single task instance created with the fragment. It reads client only when it runs, so it
	 * must execute after onActivityCreated assigns client; loadLeftContent is reached only from
	 * there.
	 */
	private RoboAsyncTask leftContentTask = new RoboAsyncTask<DailyschedulerResponse>(
			EyeApplication.getInstance()) {

		@Override
		public DailyschedulerResponse call() throws Exception {

			return client.getLeftContent(EyeApplication.getInstance()
					.getSchoolId(), EyeApplication.getInstance()
					.getAccessToken());
		}

		// On failure the dialog is closed and the error is logged. initLeftContent(null) then
		// shows the schedule-failure toast.
		protected void onException(Exception e)
				throws RuntimeException {
			DialogUtil.dismiss(dialogLeft);
			LogUtil.upLoadLogE(getActivity(), "get DailyScheduler  errror",
					e.getStackTrace(), e.getClass().getSimpleName(),
					"FragmentCurriculumMain",
					"FragmentCurriculumMain.leftContentTask.call");
			initLeftContent(null);
		}

		public void onSuccess(DailyschedulerResponse result) {
			DialogUtil.dismiss(dialogLeft);
			ToastViewUtil.toastView(FragmentCurriculumMain.this.getActivity(),
					result);
			// A null response or null data both go down initLeftContent's failure path.
			initLeftContent(result == null ? null : result.getData());
		}
	};
	CurriculumApiServiceClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Runs before any view exists, so start and end are already set when onActivityCreated
		// writes the week label.
		initTime();
	}

	private Dialog dialogPlan;
	/**
	 * 服务端返回的开始时间的换算单位
	 */
	private int cell = 1;

	/**
	 * 创建的时候请求数据的时间范围
	 */
	private void initTime() {
		Calendar ca = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6. Sunday (0)
		// steps back 6 days. Any other day adds 1 - d; for Wednesday, d = 3, adding -2 lands on
		// Monday.
		int day_of_week = ca.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week == 0) {
			day_of_week -= 6;
			ca.add(Calendar.DATE, day_of_week);
		} else {
			ca.add(Calendar.DATE, 1 - day_of_week);
		}
		// 获取当前周时间
		nowStart = CommonUtil.covertDateToRecipe(ca.getTime());
		start = nowStart;
		// The end date is six days after start. start is parsed to milliseconds, 6 × 86,400,000 is
		// added, and the sum is divided by 1000 before converting back to a date string.
		end = CommonUtil.convertTimeInMillis2DateForRecipe(String
				.valueOf((DataUtil.getLongDateFormatToType2(start) + 6 * Day) / 1000));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// client must exist before any task runs, since both tasks call it from their background
		// step.
		client = new CurriculumApiServiceClient(getActivity());
		tab = (CustomHScrollView) getActivity().findViewById(
				R.id.curriculum_toptab);
		content = (CustomHScrollView) getActivity().findViewById(
				R.id.curriculum_content);
		tab.setScrollViewListener(FragmentCurriculumMain.this);
		content.setScrollViewListener(FragmentCurriculumMain.this);
		nextWeek = (TextView) getActivity().findViewById(R.id.week_next);
		lastWeek = (TextView) getActivity().findViewById(R.id.week_last);
		weekTime = (TextView) getActivity().findViewById(R.id.week_time);
		nowWeek = (LinearLayout) getActivity().findViewById(R.id.week_now);
		nextWeek.setOnClickListener(this);
		lastWeek.setOnClickListener(this);
		nowWeek.setOnClickListener(this);
		weekTime.setText(getShowWeekTIme(start, end));
		weekContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_week);
		catalogContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_catalog);
		mondayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_monday);
		tuesdayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_tuesday);
		wednesdayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_wednesday);
		thursdayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_thursday);
		fridayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_friday);
		saturdayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_saturday);
		sundayContainer = (LinearLayout) getActivity().findViewById(
				R.id.curriculum_sunday);
		LinearLayout headItemLayout = (LinearLayout) getActivity()
				.findViewById(R.id.curriculum_top_empty);
		int width = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// The top-left spacer takes 20% of the screen width and 35 dip of height. This matches the
		// 0.2 width given to the left-column labels, so the day columns line up with the grid
		// below.
		headItemLayout.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (width * 0.2f),
				com.bralanor.utils.DensityUtil.dip2px(getActivity(), 35)));
		CurriculumItemView view = creatCurriculumItemView("", Color.WHITE,
				0.26666668f, "0", 35, false, true);
		headItemLayout.addView(view);
		// Must come after every container is found, because it fills them and starts the data
		// load.
		initContainer();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获取顶部显示时间
	 */
	private String getShowWeekTIme(String start, String end) {
		// Guards the substring below, which would throw on a string shorter than five characters.
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
			return "";
		}
		// Drops the first five characters of each date and joins the two parts with "至".
		return start.substring(5) + "至" + end.substring(5);
	}

	/**
	 * 初始化周布局
	 */
	private void initContainer() {
		iniweekContainer();
		layouts.clear();
		// This order fixes what a plan entry's row index means: 0 is the Sunday container, 1
		// Monday, and so on to 6 for Saturday.
		layouts.add(sundayContainer);
		layouts.add(mondayContainer);
		layouts.add(tuesdayContainer);
		layouts.add(wednesdayContainer);
		layouts.add(thursdayContainer);
		layouts.add(fridayContainer);
		layouts.add(saturdayContainer);
		// Starts the load chain. The plan request only follows once the schedule rows have
		// arrived.
		loadLeftContent();
	}

	private void iniweekContainer() {
		// Every header cell gets the tag "0".
		String week[] = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
		for (String string : week) {
			CurriculumItemView view = creatCurriculumItemView(string, Color.WHITE,
					0.26666668f, "0", 35, false, true);
			weekContainer.addView(view);
		}
	}

	/**
	 * The tag is stored as the view tag so findCurriculumItemViewByTag can later find this cell by
	 * its row's column flag.
	 */
	private CurriculumItemView creatCurriculumItemView(String string,
			int background, float widthPercent, String tag, int heightDip,
			boolean secondShow, boolean lineHShow) {
		CurriculumItemView view = new CurriculumItemView(getActivity(),
				heightDip);
		view.setConfig(string, background, widthPercent);
		view.setCanClick(true);
		view.setTag(tag);
		view.setLinerShow(secondShow, lineHShow);
		return view;
	}

	/**
	 * Same as the full overload, but with a fixed height of 50 dip.
	 */
	private CurriculumItemView creatCurriculumItemView(String string,
			int background, float widthPercent, String tag, boolean secondShow,
			boolean lineHShow) {
		CurriculumItemView view = creatCurriculumItemView(string, background,
				widthPercent, tag, 50, secondShow, lineHShow);
		view.setLinerShow(secondShow, lineHShow);
		return view;
	}

	private void findCurriculumItemViewByTag(final String course,
			final String string, int background, final String tag,
			LinearLayout linearLayout) {
		// findViewWithTag compares tags with equals and searches the container's descendants. If
		// no cell carries the entry's flag, the entry is silently skipped.
		View view = linearLayout.findViewWithTag(tag);
		if (view != null && view instanceof CurriculumItemView) {
			CurriculumItemView cView = (CurriculumItemView) view;
			cView.setConfig(string, background);
			cView.setCanClick(true);
			cView.setTag(tag);
			// The listener is replaced on each fill, so it captures this entry's course, text and
			// row tag.
			cView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof CurriculumItemView) {
						CurriculumItemView curriculumItemView = (CurriculumItemView) v;
						// cleanPlan leaves listeners in place but clears the clickable flag, so
						// cleared cells do nothing when tapped.
						if (curriculumItemView.isCanClick()) {
							Intent mIntent = new Intent(getActivity(),
									CurriculumActiviy.class);
							mIntent.putExtra("title", "课程详情");
							mIntent.putExtra("content", string);
							mIntent.putExtra("course", course);
							mIntent.putExtra("modle", "curriculum_detail");
							// The row label is found by the same tag in the left column. If it is
							// missing, an empty "workrest" value is sent.
							CurriculumItemView itemView = (CurriculumItemView) catalogContainer
									.findViewWithTag(tag);
							mIntent.putExtra("workrest", itemView == null ? ""
									: itemView.getText().toString());
							startActivity(mIntent);
						}
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_curriculum_main, container,
				false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, not just Home, finishes the host activity.
		getActivity().finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollChanged(CustomHScrollView scrollView, int x, int y,
			int oldX, int oldY) {

		// Each scroll is copied onto the other view at the same x and y. View.scrollTo only
		// reports a change when the position actually moves, so the copied scroll does not echo
		// back forever.
		if (scrollView == tab) {
			content.scrollTo(x, y);
		} else {
			tab.scrollTo(x, y);
		}
	}

	public void initPlanData(CurriculumPlanData result) {
		// Holds the toast message. It stays as the failure text for a null result, becomes the
		// no-plan text for an empty list, and is emptied when entries exist, so a filled week
		// shows no toast.
		String content = "获取课程内容失败";
		// Clears first so cells from the previously shown week never survive into this one.
		cleanPlan();
		if (result != null) {
			// 服务端返回当前的周第一天的日期
			if (TextUtils.isEmpty(nowStart) && result.getStartTime() > 0) {
				start = nowStart = CommonUtil
						.convertTimeInMillis2DateForRecipe(String
								.valueOf(result.getStartTime() / cell));
				end = CommonUtil
						.convertTimeInMillis2DateForRecipe(String
								.valueOf((DataUtil
										.getLongDateFormatToType2(start) + 6
										* Day) / 1000));
				weekTime.setText(getShowWeekTIme(start, end));
			}
			// 所有的课程列表
			List<CurriculumPlanItem> planItems = result.getEntries();
			if (planItems != null && planItems.size() > 0) {
				int size = planItems.size();
				content = "";
				for (int i = 0; i < size; i++) {
					CurriculumPlanItem item = planItems.get(i);
					// The row index picks the day container from layouts and must fall in 0–6, or
					// get throws. The column flag then picks the row cell inside that container.
					// getCategory must not be null.
					findCurriculumItemViewByTag(item.getCategory()
							.getCourseName(), item.getCategory().getName(),
							item.getIntColor(), item.getColumnFlag(), layouts
									.get(item.getRowIndex()));
				}
			} else {
				content = "这周没有教学计划";
			}
		}
		if (!TextUtils.isEmpty(content)) {
			ToastShow.show(getActivity(), content);
		}
	}

	/**
	 * 清除原有显示
	 */
	private void cleanPlan() {
		// Only the seven day containers are reset. The header row and the left column keep their
		// content.
		for (LinearLayout layout : layouts) {
			int count = layout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = layout.getChildAt(i);
				if (view instanceof CurriculumItemView) {
					CurriculumItemView curriculumItemView = (CurriculumItemView) view;
					curriculumItemView.setConfig("", 0);
					curriculumItemView.setCanClick(false);
				}
			}
		}
	}

	public void initLeftContent(CurriculumLeftData result) {
		boolean error = true;
		if (result != null) {
			// The left column is rebuilt only when a response exists; on a null result the old
			// labels stay.
			catalogContainer.removeAllViews();
			List<CurriculumLeftItemData> leftItems = result.getEntries();
			if (leftItems != null && leftItems.size() > 0) {
				int size = leftItems.size();
				// tags is replaced with one flag per schedule row and is read later by
				// initPlanItemView.
				tags = new String[size];
				for (int i = 0; i < size; i++) {
					CurriculumLeftItemData data = leftItems.get(i);
					tags[i] = data.getColumnFlag();
					CurriculumItemView view = creatCurriculumItemView(
							data.getTitle(), data.getIntColor(),
							(float) 0.2, tags[i], true, false);
					catalogContainer.addView(view);
				}
				// The cells must exist before the plan request is sent, since initPlanData only
				// fills existing cells.
				initPlanItemView();
				loadPlanContent();
				error = false;
			}
		}
		// error stays true for a null result, a null list or an empty list.
		if (error) {
			ToastShow.show(getActivity(), "获取课程作息失败");
		}
	}

	/**
	 * Adds one blank cell per row tag to each of the seven day containers, so the grid is 7 ×
	 * tags.length cells.
	 */
	private void initPlanItemView() {
		for (LinearLayout layout : layouts) {
			int size = tags.length;
			for (int i = 0; i < size; i++) {
				layout.addView(creatCurriculumItemView("", Color.WHITE,
						0.26666668f, tags[i], true, true));
			}
		}
	}

	private void loadPlanContent() {
		// getActivity is null once the fragment is detached; then nothing is shown or requested.
		if (this.getActivity() != null) {
			DialogUtil.dismiss(dialogPlan);
			dialogPlan = DialogUtil.show(getActivity(), "加载课表", "正在加载课表内容");
			// A new task is built each time because it captures the current start and end.
			// Incrementing planRequestId turns the callbacks of any earlier, still-running task
			// into no-ops.
			planContentTask = createPlanContentTask(start, end, ++planRequestId);
			planContentTask.execute();
		}
	}

	public void loadLeftContent() {
		if (this.getActivity() != null) {
			DialogUtil.dismiss(dialogLeft);
			dialogLeft = DialogUtil.show(getActivity(), "加载课表", "正在加载作息");
			leftContentTask.execute();
		}
	}

	/**
	 * 当前显示周的周一日期，用来计算上周、下周的时间
	 */
	String start = "";
	/**
	 * Sunday date six days after start, recomputed whenever start changes.
	 */
	String end = "";
	/**
	 * 记录本周一的date
	 */
	String nowStart = "";
	/**
	 * 一天的毫秒数
	 */
	long Day = 24 * 60 * 60 * 1000;

	@Override
	public void onClick(View v) {
		// With no current week known, navigation is refused and only the toast is shown; no reload
		// is started.
		if (TextUtils.isEmpty(nowStart)) {
			ToastShow.show(getActivity(), "获取当前时间失败，重新获取本周课表");
		} else {
			if (v == nextWeek) {
				// Next week: start's milliseconds plus 7 × 86,400,000, divided by 1000 and
				// converted back to a date string. The previous-week branch subtracts the same
				// amount.
				start = CommonUtil
						.convertTimeInMillis2DateForRecipe(String
								.valueOf((DataUtil.getLongDateFormatToType2(start) + Day * 7) / 1000));
			} else if (v == lastWeek) {
				start = CommonUtil
						.convertTimeInMillis2DateForRecipe(String
								.valueOf((DataUtil.getLongDateFormatToType2(start) - Day * 7) / 1000));
			} else if (v == nowWeek) {
				// Already on the current week, so the reload is skipped.
				if (nowStart.equals(start)) {
					return;
				} else {
					start = nowStart;
				}
			}
			// Each branch that gets this far recomputes end from the new start and reloads the
			// plan.
			end = CommonUtil
					.convertTimeInMillis2DateForRecipe(String
							.valueOf((DataUtil.getLongDateFormatToType2(start) + 6
									* Day) / 1000));
			weekTime.setText(getShowWeekTIme(start, end));
			loadPlanContent();
		}
	}

	/**
	 * Increased once per plan request. Only the task whose captured id equals this value may touch
	 * the UI.
	 */
	private int planRequestId = 0;

	/**
	 * Field initialisers run in textual order, so this first task captures start and end as "" and
	 * id 0. loadPlanContent swaps in a new task before any execute in this class.
	 */
	public RoboAsyncTask planContentTask = createPlanContentTask(start, end,
			planRequestId);

	private RoboAsyncTask createPlanContentTask(final String planStart,
			final String planEnd, final int requestId) {
		return new RoboAsyncTask<CurriculumPlanResponse>(
			EyeApplication.getInstance()) {

		@Override
		public CurriculumPlanResponse call() throws Exception {
			return client.getPlanContent(EyeApplication.getInstance()
					.getClassesId(), planStart, planEnd, EyeApplication.getInstance()
					.getAccessToken());
		}

		protected void onException(Exception e)
				throws RuntimeException {
			// A stale answer returns before dismissing dialogPlan, so the newer request's dialog
			// stays open.
			if (requestId != planRequestId) {
				return;
			}
			DialogUtil.dismiss(dialogPlan);
			LogUtil.upLoadLogE(getActivity(), "get curriCulum plan errror",
					e.getStackTrace(), e.getClass().getSimpleName(),
					"FragmentCurriculumMain",
					"FragmentCurriculumMain.planContentTask.call");
			// Goes down initPlanData's null path: the grid is cleared and the failure toast shows.
			initPlanData(null);
		}

		public void onSuccess(CurriculumPlanResponse result) {
			if (requestId != planRequestId) {
				return;
			}
			DialogUtil.dismiss(dialogPlan);
			ToastViewUtil.toastView(FragmentCurriculumMain.this.getActivity(),
					result);
			initPlanData(result == null ? null : result.getData());
		}
	};
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page label as onResume, so each start call is paired with an end call.
		UmengUtil.getInstance().onPageEnd("timetable (课表)");
		UmengUtil.getInstance().onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.getInstance().onPageStart("timetable (课表)");
		UmengUtil.getInstance().onResume(getActivity());
	}
}

/*
 * Lets the user pick one of three topic kinds (news, notice, homework), plus a date range for
 * homework, then opens FeedActivity with that choice and finishes the host activity.
 * onActivityCreated tags each kind's row with the string it stands for and wires the listeners.
 * Picking a row stores that tag in objectType, highlights the row through setSelectStatus, shows
 * its extra panel through setHidShowItem and turns on the options menu. The menu's home_action
 * item calls onRightClick, which checks the range and builds the intent. Dates live only as text
 * in startTime and endTime, which the picker listeners rewrite and onRightClick parses back.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.utils.DataUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class FragmentSelectTopicType extends RoboSherlockFragment {
	/**
	 * Argument key read into mParam1; the value "falseall" switches the screen to homework-only
	 * mode in onActivityCreated.
	 */
	private static final String ARG_PARAM1 = "key";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private Activity mActivity;
	LinearLayout classNews;
	LinearLayout classNotices;
	LinearLayout classHomework;
	TextView startTime;
	TextView endTime;
	/**
	 * Tag of the selected row: "post", "notice" or "homework". It stays null until a row is
	 * clicked, unless homework-only mode presets it. It is sent as both the objectType and id
	 * extras.
	 */
	private String objectType;

	public FragmentSelectTopicType() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		classNews = (LinearLayout) getView().findViewById(R.id.class_news);
		// The tags are the exact values onRightClick compares against, so renaming one breaks the
		// notice and homework branches.
		classNews.setTag("post");
		classNotices = (LinearLayout) getView().findViewById(R.id.class_notices);
		classNotices.setTag("notice");
		classHomework = (LinearLayout) getView().findViewById(R.id.class_homework);
		classHomework.setTag("homework");
		classNotices.setOnClickListener(selectTopicListner);
		classNews.setOnClickListener(selectTopicListner);
		classHomework.setOnClickListener(selectTopicListner);
		startTime = (TextView) getView().findViewById(R.id.select_start_time_content);
		endTime = (TextView) getView().findViewById(R.id.select_end_time_content);
		//初始start时间和end时间。
		long time = System.currentTimeMillis();
		startTime.setText(DataUtil.convert2StringtoType2(time));
		// The default range runs from now to seven days later: 7*24*60*60*1000 = 604,800,000 ms,
		// which still fits in int arithmetic.
		endTime.setText(DataUtil.convert2StringtoType2(time + 7 * 24 * 60 * 60 * 1000));
		// The flag picks the dialog callback: true gives DateListener for the start date, false
		// gives OverDateListener for the end date.
		OnTextClickListener listener =  new OnTextClickListener(startTime, true);
		getView().findViewById(R.id.select_start_time).setOnClickListener(listener);
		listener = new OnTextClickListener(endTime, false);
		getView().findViewById(R.id.select_end_time).setOnClickListener(listener);
		// Passing classNews hides both the date rows and the notice checkbox rows. It does not set
		// objectType or enable the menu, so no action is available until a row is clicked.
		setHidShowItem(classNews);
		// Homework-only mode hides the other two kinds, shows the date rows, highlights homework,
		// presets objectType and enables the menu without any click.
		if ("falseall".equals(mParam1) ) {
			getView().findViewById(R.id.class_news_containt).setVisibility(View.GONE);
			getView().findViewById(R.id.class_notices_containt).setVisibility(View.GONE);
			setHidShowItem(classHomework);
			getView().findViewById(R.id.class_homework_containt).setBackgroundResource(R.drawable.bubble1);
			this.setHasOptionsMenu(true);
			objectType = "homework";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments both params stay null and the full three-kind screen is shown.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_select_topic_type, container, false);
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
    public void onCreateOptionsMenu(Menu menu,
    		MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Falls through to super afterwards, so the return value always comes from the base class.
		case R.id.home_action:
			onRightClick();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Extras always carry objectType, timeline "home" and showTarget. Notice adds priority "1" or
	 * "0" from the checkbox. Homework adds start and end as strings of epoch seconds.
	 */
	public  void onRightClick() {
		Intent intent = new Intent(mActivity, FeedActivity.class);
		intent.putExtra("objectType", objectType);
		
		intent.putExtra("timeline", "home");
		intent.putExtra("showTarget", true);
		intent.putExtra("id", objectType);

       if ("notice".equals(objectType)) {
           CheckBox importantBox=(CheckBox)getView().findViewById(R.id.notice_item_select_cb);
           intent.putExtra("priority",importantBox.isChecked() ? "1" : "0");
       }
		if   ("homework".equals(objectType)) {
			 // DataUtil parses the text into milliseconds, and the division turns it into the
			 // seconds that the extras and the checks below use.
			 long startCal = DataUtil.getLongDateFormatToType2(startTime.getText().toString())/1000;
			 long endCal = DataUtil.getLongDateFormatToType2(endTime.getText().toString())/1000;
			 intent.putExtra("startTime", String.valueOf(startCal));
			 intent.putExtra("endTime", String.valueOf(endCal));
           intent.putExtra("id", "homework");

           // On either failed check the method returns before startActivityForResult, so the host
           // stays open and the user can correct the dates.
           if ("homework".equals(objectType) && endCal < startCal) {
			ToastShow.show(getActivity(), "结束时间不能早于开始时间");
			return ;
		}
			// Fifteen days is 1,296,000 s. For example, an end 16 days after the start differs by
			// 1,382,400 s and is rejected.
			if ("homework".equals(objectType) && endCal - startCal > 15 * 24 * 60 * 60) {
				ToastShow.show(getActivity(), "时间范围的选择不能超过半个月");
				return;
			}
		}
		startActivityForResult(intent, 1);

		// The host finishes straight after launching the feed, so this selector leaves the back
		// stack.
		mActivity.finish();
	}
	View.OnClickListener selectTopicListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			objectType = (String) view.getTag();
			// The menu stays hidden until the first pick, so onRightClick cannot run with a null
			// objectType outside homework-only mode.
			FragmentSelectTopicType.this.setHasOptionsMenu(true);
			//设置选中的状态
			setSelectStatus(view);
			setHidShowItem(view);

		}
	};

	/**
	 * Resets all three containers to the plain bubble and then marks only the clicked row with
	 * bubble1. An unknown id leaves none highlighted.
	 */
	public void setSelectStatus(View view) {
		getView().findViewById(R.id.class_homework_containt).setBackgroundResource(R.drawable.bubble);
		getView().findViewById(R.id.class_news_containt).setBackgroundResource(R.drawable.bubble);
		getView().findViewById(R.id.class_notices_containt).setBackgroundResource(R.drawable.bubble);
		
		switch (view.getId()) {
		case R.id.class_news:
			getView().findViewById(R.id.class_news_containt).setBackgroundResource(R.drawable.bubble1);
			break;
		case R.id.class_notices:
			getView().findViewById(R.id.class_notices_containt).setBackgroundResource(R.drawable.bubble1);
			break;
		case  R.id.class_homework:
			getView().findViewById(R.id.class_homework_containt).setBackgroundResource(R.drawable.bubble1);
			break;
		default:
			break;
		}
		
	}
	public void setHidShowItem(View view){
		// Homework shows the four date views, notices shows the two checkbox rows, and any other
		// view hides both groups.
		int status = view == classHomework ? View.VISIBLE : View.GONE;
		int notice = view == classNotices ? View.VISIBLE : View.GONE;

		getView().findViewById(R.id.select_start_time_liner).setVisibility(status);
		getView().findViewById(R.id.select_end_time_liner).setVisibility(status);
		getView().findViewById(R.id.select_start_time).setVisibility(status);
		getView().findViewById(R.id.select_end_time).setVisibility(status);
        getView().findViewById(R.id.notice_liner).setVisibility(notice);
        getView().findViewById(R.id.notice_item).setVisibility(notice);
	}
	/**
	 * Opens a DatePickerDialog for one date field. v is the TextView that the chosen date is
	 * written into.
	 */
	public class OnTextClickListener implements View.OnClickListener{
		private View v;
		private boolean isStartTime;
		
		public OnTextClickListener(View view , boolean isStartTime) {
			this.v = view;
			this.isStartTime = isStartTime;
		}

		@Override
		public void onClick(View v2) {
			DatePickerDialog dialog ;
			String str = startTime.getText().toString();
			// Both pickers are seeded from startTime's text. Text "Y-M-D" gives year Y, month M-1
			// (Calendar months start at zero) and day D.
			String[] split = str.split("-");
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int month = Calendar.getInstance().get(Calendar.MONTH);
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			try {
				year = Integer.valueOf(split[0]);
				month = Integer.valueOf(split[1]) -1;
				day = Integer.valueOf(split[2]);
			} catch (Exception e) {
				year = Calendar.getInstance().get(Calendar.YEAR);
				month = Calendar.getInstance().get(Calendar.MONTH);
				day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			}finally{
				if (isStartTime) {
					 dialog = new DatePickerDialog(getActivity(), new DateListener(v) , year ,month , day);
				}else{
					 dialog = new DatePickerDialog(getActivity(), new OverDateListener(v) , year ,month , day);
				}
				dialog.show();
			}
			
		}
		
	}
	/**
	 * Validates a picked end date against the current start text before writing it.
	 */
	public class OverDateListener implements  DatePickerDialog.OnDateSetListener {
		TextView tv;
		public OverDateListener(View view) {
			if (view instanceof TextView) {
				this.tv = (TextView) view;
			}
		}
		@Override
		public void onDateSet(DatePicker arg0, int year, int monthOfYear,
				int dayOfMonth) {
			StringBuffer sb = new StringBuffer();
			String dateStr =startTime.getText().toString();
			// Here the start is kept in milliseconds, so the fifteen-day limit is 15*24*60*60*1000
			// = 1,296,000,000 ms, still within int range.
			long startCal = DataUtil.getLongDateFormatToType2(dateStr);
			Calendar instance = Calendar.getInstance();
			// The time of day is reset to midnight, so timeInMillis holds only the picked date.
			instance.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			instance.set(Calendar.MILLISECOND, 0);
			long timeInMillis = instance.getTimeInMillis();
			if (timeInMillis < startCal) {
				ToastShow.show(getActivity(), "结束时间不能早于开始时间");
			}else if (timeInMillis  - startCal > 15 * 24 * 60 * 60 * 1000 ) {
				ToastShow.show(getActivity(), "时间范围的选择不能超过半个月");
			}else {
				// Month and day are zero-padded to two digits. For example, month index 2 becomes
				// "03" and day 5 becomes "05".
				sb.append(year).append("-").append(monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0"+(
						monthOfYear+ 1)).append("-").append(dayOfMonth > 9 ? dayOfMonth :"0"+dayOfMonth);
				// tv is null when the listener was built with a non-TextView. The date is then
				// checked but never shown.
				if (tv != null) {
					tv.setText(sb.toString());
				}
			}
		}
		
		
	}
	/**
	 * Validates a picked start date against the current time before writing it.
	 */
	public class DateListener implements  DatePickerDialog.OnDateSetListener {
		TextView tv;
		public DateListener(View view) {
			if (view instanceof TextView) {
				this.tv = (TextView) view;
			}
		}
		@Override
		public void onDateSet(DatePicker arg0, int year, int monthOfYear,
				int dayOfMonth) {
			StringBuffer sb = new StringBuffer();
			Calendar instance = Calendar.getInstance();
			instance.set(year, monthOfYear, dayOfMonth);
			long timeInMillis = instance.getTimeInMillis();
			if ((timeInMillis/1000)/(60*60*24) - (System.currentTimeMillis()/1000)/(60*60*24) < 0) {
				ToastShow.show(getActivity(), "开始时间不能早于当天");
			}
			else if ((timeInMillis/1000) - (System.currentTimeMillis()/1000) > 3600 * 24 * 180){
				ToastShow.show(getActivity(), "开始时间往后不能超过6个月");
			}
			else {
				// The same padding as OverDateListener, giving text that OnTextClickListener can
				// split on "-" again.
				sb.append(year).append("-").append(monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0"+(
						monthOfYear+ 1)).append("-").append(dayOfMonth > 9 ? dayOfMonth :"0"+dayOfMonth);
				if (tv != null) {
					tv.setText(sb.toString());
				}
			}
		}
		
		
	}
	
}

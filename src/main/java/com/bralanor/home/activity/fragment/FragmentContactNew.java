package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.bralanor.utils.DataUtil;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.dto.v3.HomeBookInitialResponseEntity;
import com.cylavo.loader.ClassHomeBookInitialLoader;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.Calendar;

/**
 * 新建家园联系 (NewContainerActivity type "newhomebook"). Opened from a student's page of a book (bookid, start,
 * end): picks the period whose courses the page rates and hands it back (start, end). Opened from a class's list
 * (key = the class id): makes the class's next book and tells the lists that the books changed.
 */
public class FragmentContactNew extends RoboSherlockFragment implements
		LoaderManager.LoaderCallbacks<HomeBookInitialResponseEntity> {

	private String classId;
	private String bookid;
	private TextView startText;
	private TextView endText;
	Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			classId = getArguments().getString("key");
			bookid = getArguments().getString("bookid");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startText = (TextView) getView().findViewById(R.id.contact_new_start);
		endText = (TextView) getView().findViewById(R.id.contact_new_end);
		if (TextUtils.isEmpty(bookid)) {
			getView().findViewById(R.id.contact_new_hint).setVisibility(View.VISIBLE);
			startText.setVisibility(View.GONE);
			endText.setVisibility(View.GONE);
			return;
		}
		startText.setText(getArguments().getString("start"));
		endText.setText(getArguments().getString("end"));
		startText.setOnClickListener(pickDate);
		endText.setOnClickListener(pickDate);
	}

	View.OnClickListener pickDate = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Calendar day = Calendar.getInstance();
			long time = DataUtil.getLongDateFormatToType2(((TextView) v).getText().toString());
			if (time > 0) {
				day.setTimeInMillis(time);
			}
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					Calendar picked = Calendar.getInstance();
					picked.set(year, month, dayOfMonth);
					((TextView) v).setText(DataUtil.getDATA_TYPE_2(picked.getTimeInMillis()));
				}
			}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feedback, menu);
		MenuItem item = menu.findItem(R.id.action_feedback);
		item.setTitle("确定");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (TextUtils.isEmpty(bookid)) {
					progressDialog = DialogUtil.show(getActivity(), "正在新建", "请稍候");
					getLoaderManager().restartLoader(0, null, FragmentContactNew.this);
					return true;
				}
				String start = startText.getText().toString();
				String end = endText.getText().toString();
				if (DataUtil.getLongDateFormatToType2(start) == 0 || DataUtil.getLongDateFormatToType2(end) == 0) {
					ToastShow.show(getActivity(), "请选择开始和结束日期");
				} else if (DataUtil.getLongDateFormatToType2(start) > DataUtil.getLongDateFormatToType2(end)) {
					ToastShow.show(getActivity(), "开始日期不能晚于结束日期");
				} else {
					Intent data = new Intent();
					data.putExtra("start", start);
					data.putExtra("end", end);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public Loader<HomeBookInitialResponseEntity> onCreateLoader(int id, Bundle args) {
		return new ClassHomeBookInitialLoader(getActivity(), classId);
	}

	@Override
	public void onLoadFinished(Loader<HomeBookInitialResponseEntity> loader, HomeBookInitialResponseEntity data) {
		DialogUtil.dismiss(progressDialog);
		if (getActivity() == null) {
			return;
		}
		if (data != null && data.get_metadata() != null && data.get_metadata().isSucessful()) {
			ToastViewUtil.toastView(getActivity(), data);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					new Intent("com.bralanor.teacher.homebook.changge"));
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else {
			ToastShow.show(getActivity(), data != null && data.get_metadata() != null ? data.get_metadata()
					.getMessage() : "新建失败");
		}
	}

	@Override
	public void onLoaderReset(Loader<HomeBookInitialResponseEntity> loader) {
	}
}

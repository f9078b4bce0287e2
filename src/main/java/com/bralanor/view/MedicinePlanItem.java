/*
 * Row showing a medicine name and its plan text, inflated from medicine_plan_item. initData fills
 * the two text views and stores a time string. The getters read the text back, and the plan is
 * split into a "饭前"/"饭后" marker and the part after its last comma.
 */
package com.bralanor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanor.home.R;

public class MedicinePlanItem extends LinearLayout {
	private TextView nameView;
	private TextView planView;
	private String time;
	/**
	 * Shared by every instance. Only the one-argument constructor increments it and uses it as the
	 * view tag, so the first such view gets tag 1001.
	 */
	private static int idCounter = 1000;

	@SuppressLint("NewApi")
	public MedicinePlanItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(null, null, null);
	}

	public MedicinePlanItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(null, null, null);
	}

	public MedicinePlanItem(Context context) {
		super(context);
		idCounter++;
		setTag(idCounter);
		initViews(null, null, null);
	}
	
	public MedicinePlanItem(Context context, String name, String plan,
			String time) {
		super(context);
		initViews(name, plan, time);
	}

	private void initViews(String name, String plan, String time) {
		inflate(getContext(), R.layout.medicine_plan_item, this);

		nameView = (TextView) findViewById(R.id.medicine_paly_medicinename);
		planView = (TextView) findViewById(R.id.medicine_paly_medicineplan);

		initData(name, plan, time);
	}

	/**
	 * A null or empty name or plan leaves the current text unchanged, while time is always
	 * replaced, even with null.
	 */
	public void initData(String name, String plan, String time) {

		if (!TextUtils.isEmpty(name))
			nameView.setText(name);

		if (!TextUtils.isEmpty(plan))
			planView.setText(plan);

		this.time = time;
	}

	public String getName() {
		CharSequence data = nameView.getText();
		String medicineName = data == null ? "" : data
				.toString();
			
		return medicineName;
	}

	public String getRice() {
		CharSequence data = planView.getText();
		String globalPlan = data == null ? "" : data.toString()
				.trim();
		
		String rice;
		// A trimmed plan starting with "饭前" returns "饭前". Anything else, including empty text,
		// returns "饭后".
		if (globalPlan.startsWith("饭前")) {
			rice = "饭前";
		} else {
			rice = "饭后";
		}

		return rice;
	}

	public String getPlan() {
		CharSequence data = planView.getText();
		String globalPlan = data == null ? "" : data.toString()
				.trim();
		String plans = null;

		// Returns the text after the last ASCII comma: "a,b,c" gives "c", and a trailing comma
		// gives an empty string. Plan text with no comma gives null.
		if (globalPlan.contains(",")) {
			plans = globalPlan.substring(globalPlan.lastIndexOf(",") + 1);
		}

		return plans;
	}

	public String getTime() {
		return time;
	}
}

package com.costum.android.widget.growth;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;
import com.costum.android.widget.AutoListView;
import com.costum.android.widget.imageview.CircularImage;

/**
 * The growth record list: an {@link AutoListView} (pull to refresh, load more) with a head row showing the child's
 * avatar and name, set by {@link #configHeadView(String, String)}. Its listeners are AutoListView's.
 */
public class GrowthViewList extends AutoListView {

	private LinearLayout head;

	private CircularImage avatar;

	private TextView name;

	public GrowthViewList(Context context) {
		super(context);
		initHead(context);
	}

	public GrowthViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHead(context);
	}

	public GrowthViewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHead(context);
	}

	private void initHead(Context context) {
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);
		int size = (int) (64 * density);

		LinearLayout container = new LinearLayout(context);
		head = new LinearLayout(context);
		head.setOrientation(LinearLayout.VERTICAL);
		head.setGravity(Gravity.CENTER_HORIZONTAL);
		head.setPadding(padding, padding, padding, padding);

		avatar = new CircularImage(context);
		avatar.setScaleType(CircularImage.ScaleType.CENTER_CROP);
		head.addView(avatar, new LinearLayout.LayoutParams(size, size));

		name = new TextView(context);
		name.setTextColor(Color.DKGRAY);
		name.setTextSize(16);
		name.setGravity(Gravity.CENTER);
		name.setPadding(0, padding / 2, 0, 0);
		head.addView(name);

		container.addView(head, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		head.setVisibility(View.GONE);
		addHeaderView(container, null, false);
	}

	/**
	 * Shows the child in the head row.
	 *
	 * @param childName name shown under the avatar
	 * @param picUrl URL of the avatar; the default avatar when empty
	 */
	public void configHeadView(String childName, String picUrl) {
		name.setText(childName == null ? "" : childName);
		if (TextUtils.isEmpty(picUrl)) {
			avatar.setImageResource(R.drawable.default_avatar);
		} else {
			ImageLoaderUtil.load(getContext(), picUrl, R.drawable.default_avatar, avatar);
		}
		head.setVisibility(View.VISIBLE);
	}
}

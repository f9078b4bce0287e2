package com.velriro.city.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velriro.city.City;
import com.velriro.city.R;
import com.velriro.city.listviewfilter.IIndexBarFilter;

import java.util.ArrayList;

/**
 * 城市列表右侧的字母索引条（layout index_bar_view 的根）。The height inside the margins is
 * split into equal slots, one letter each; touching or sliding over a slot reports that section
 * to the list through IIndexBarFilter. It receives the list's touch events, so y is in the list's
 * coordinates.
 */
public class IndexBarView extends View {
	private ArrayList<City> cities;
	/** List positions of the section title rows, in display order. */
	private ArrayList<Integer> sections;
	private IIndexBarFilter filter;
	private Paint paint;
	private float margin;
	private boolean touching = false;

	public IndexBarView(Context context) {
		super(context);
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(PinnedHeaderListView listView, ArrayList<City> cities, ArrayList<Integer> sections) {
		this.cities = cities;
		this.sections = sections;
		this.filter = listView;
		margin = getResources().getDimension(R.dimen.index_bar_view_margin);
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.color_black));
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.index_bar_view_text_size));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sections != null && sections.size() > 1) {
			float itemHeight = (getMeasuredHeight() - 2 * margin) / sections.size();
			float itemPadding = (itemHeight - (paint.descent() - paint.ascent())) / 2;
			for (int i = 0; i < sections.size(); i++) {
				String name = getSectionName(sections.get(i));
				float x = (getMeasuredWidth() - paint.measureText(name)) / 2;
				canvas.drawText(name, x, margin + i * itemHeight + itemPadding - paint.ascent(), paint);
			}
		}
		super.onDraw(canvas);
	}

	private String getSectionName(int position) {
		return cities.get(position).name;
	}

	private boolean isInsideBar(float x, float y) {
		return x >= getLeft() && y >= getTop() && y <= getTop() + getMeasuredHeight();
	}

	private void selectSectionAt(float y) {
		if (sections == null || sections.isEmpty()) {
			return;
		}
		int index = (int) ((y - getTop() - margin) / ((getMeasuredHeight() - 2 * margin) / sections.size()));
		if (index >= 0 && index < sections.size()) {
			int position = sections.get(index);
			filter.filterList(y, position, getSectionName(position));
		}
	}

	/**
	 * @return true while the touch is on the bar, so the list shows the preview
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInsideBar(event.getX(), event.getY())) {
				touching = true;
				selectSectionAt(event.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching && isInsideBar(event.getX(), event.getY())) {
				selectSectionAt(event.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		default:
			break;
		}
		return false;
	}
}

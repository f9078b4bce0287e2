/*
 * Moves its one header by changing the header's top padding. onTouchEvent drives a four-state
 * machine from the drag distance, and changeHeaderView applies the padding, arrow and text for
 * each state. A pull can begin only when onScroll has recorded the header row as the first visible
 * item. REFRESHING is left only through onRefreshComplete.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelix.api.onScrollChange;
import com.cyvelix.api.onScrollState;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

/**
 * 下拉刷新列表。The header (layout "list_head": ImageView head_arrowImageView, ProgressBar
 * head_progressBar, TextViews head_tipsTextView and head_lastUpdatedTextView) is the list's one
 * header view, hidden above the top until the list at its top is pulled down. Pulled past its own
 * height and released, it stays shown and the OnRefreshListener runs until onRefreshComplete().
 * The list listens to its own scrolling and hands the events on to onScrollChange/onScrollState.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in init, before any layout; it is both the hidden offset and the pull
	 * threshold.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while a pull that began at the top is being tracked from startY.
	 */
	private boolean recording;
	private int startY;
	private int firstVisibleItem;

	private OnRefreshListener refreshListener;
	private onScrollChange scrollChange;
	private onScrollState scrollState;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		ResourceIDFinder.init(context);
		headView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("list_head"), this, false);
		arrowImageView = (ImageView) headView.findViewById(ResourceIDFinder.getResIdID("head_arrowImageView"));
		progressBar = (ProgressBar) headView.findViewById(ResourceIDFinder.getResIdID("head_progressBar"));
		tipsTextView = (TextView) headView.findViewById(ResourceIDFinder.getResIdID("head_tipsTextView"));
		lastUpdatedTextView = (TextView) headView.findViewById(ResourceIDFinder.getResIdID("head_lastUpdatedTextView"));
		// The header has not been laid out yet, so it is measured directly to learn its height.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so taps on the header are ignored.
		addHeaderView(headView, null, false);
		// The list listens to itself. A later setOnScrollListener call would replace this listener
		// and stop firstVisibleItem updating, so outside code uses setOnScrollChange and
		// setOnScrollState.
		super.setOnScrollListener(this);
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnScrollChange(onScrollChange scrollChange) {
		this.scrollChange = scrollChange;
	}

	public void setOnScrollState(onScrollState scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * 刷新完成：收起头部并记下更新时间
	 */
	public void onRefreshComplete() {
		// Resets to DONE from any state, which hides the header again.
		state = DONE;
		lastUpdatedTextView.setText("最近更新: " + Utils.getAllTimeSecond(System.currentTimeMillis()));
		changeHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (scrollChange != null) {
			scrollChange.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.scrollState != null) {
			this.scrollState.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Also starts tracking partway through a gesture, once the list scrolls back to its
			// top, and measures from there.
			if (!recording && firstVisibleItem == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// Finger movement is divided by RATIO: 150 px gives 50, still pull with headHeight
				// 60, while 180 px or more gives release.
				int distance = (y - startY) / RATIO;
				// Release drops back to pull below the threshold, or to DONE at or above startY.
				// Pull moves to release at the threshold, or to DONE at or above startY.
				if (state == RELEASE_TO_REFRESH && distance < headHeight) {
					state = distance > 0 ? PULL_TO_REFRESH : DONE;
					changeHeaderView();
				} else if (state == PULL_TO_REFRESH && (distance >= headHeight || distance <= 0)) {
					state = distance > 0 ? RELEASE_TO_REFRESH : DONE;
					changeHeaderView();
				} else if (state == DONE && distance > 0) {
					state = distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderView();
				}
				// The padding follows the finger: distance 50 with headHeight 60 gives -10, so 50
				// px of header show. setSelection(0) and returning true keep the rows from
				// scrolling during the pull.
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					headView.setPadding(0, distance - headHeight, 0, 0);
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing before the threshold hides the header. Releasing past it keeps the header
			// shown and calls the refresh listener once.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			recording = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 按当前状态设置头部的位置、箭头和提示文字
	 */
	private void changeHeaderView() {
		switch (state) {
		// Pull and release leave the padding alone, because onTouchEvent sets it on every move.
		// The 180-degree arrow marks the threshold as passed.
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 测量头部的高度（尚未布局）
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// No parent size is given: MATCH_PARENT or WRAP_CONTENT become UNSPECIFIED, and a fixed
		// pixel width stays exact.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int heightSpec;
		// A fixed height is measured exactly; otherwise the header takes the height its content
		// needs.
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}
}

package com.bralanor.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bralanor.home.R;

/**
 * A view that displays items in a vertical scrolling list. Can have
 * a panel that appears when the list is scrolled.
 */
public class CopyOfExtendedListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Interface definition for a callback to be invoked when
	 * the currently visible position in the list changes.
	 */
	public interface OnPositionChangedListener {
		

		void onPositionChanged(CopyOfExtendedListView listView, int firstVisiblePosition, View scrollBarPanel);
	}

	private OnPositionChangedListener positionChangedListener;

	// listener to redirect scroll events to
	private OnScrollListener scrollListener = null;
	
	// scrollbar panel
	private View scrollBarPanel = null;
	private int panelOffsetY = 0;
	
	// the last position reported to the position listener
	private int lastPosition = -1;
	
	// panel animations
	private Animation showAnimation = null;
	private Animation hideAnimation = null;

	// the last widthSpec and heightSpec measured (for scrollbar panel)
	private int lastWidthSpec;
	private int lastHeightSpec;
	
	// the handler used to hide the scrollbar panel
	private final Handler handler = new Handler();
	private final Runnable hideScrollBarRunnable = new Runnable() {
		public void run() {
			if (hideAnimation != null) {
				
			}
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// notify listener
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// if we have a scrollbar panel, update the first item in the list
		if (positionChangedListener != null && scrollBarPanel != null && totalItemCount > 0) {
			int scrollBarWidth = getVerticalScrollbarWidth();
			int scrollBarHeight = Math.round((float) getMeasuredHeight() * computeVerticalScrollExtent()/ computeVerticalScrollRange());
			int scrollBarPosition = Math.round((float) (getMeasuredHeight() - scrollBarHeight) * computeVerticalScrollOffset() / (computeVerticalScrollRange() - computeVerticalScrollExtent()));
			int hitSlop = scrollBarHeight < scrollBarWidth * 2 ? scrollBarWidth * 2 : scrollBarHeight;
			int scrollPosition = scrollBarPosition + hitSlop / 2;
			
			int count = getChildCount();

			
			for (int i = 0; i < count; i ++) {
				View child = getChildAt(i);
			
				if (child == null)
					continue;
				if (scrollPosition <= child.getTop() || scrollPosition >= child.getBottom())
					continue;
				if (lastPosition != firstVisibleItem + i) {
					lastPosition = firstVisibleItem + i;
					positionChangedListener.onPositionChanged(this, lastPosition, scrollBarPanel);
					measureChild(scrollBarPanel, lastWidthSpec, lastHeightSpec);
				}
				
				break;
			}
			panelOffsetY = scrollPosition - scrollBarPanel.getMeasuredHeight() / 2;

			int left = getMeasuredWidth() - scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
			scrollBarPanel.layout(
				left, panelOffsetY,
				left + scrollBarPanel.getMeasuredWidth(),
				panelOffsetY + scrollBarPanel.getMeasuredHeight()
			);
		}
		
		// notify listener
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	/**
	 * Sets a listener which receives notifications when
	 * a the position of the scrollbar panel changes.
	 * 
	 * @param listener the listener
	 */
	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionChangedListener = listener;
	}
	
	/**
	 * Sets a listener which receives notifications when
	 * a scroll event occurs on the list. The setScrollListener doesn't set the listener since we attach to its events.
	 * 
	 * @param l the listener
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	/**
	 * Sets the view used as the panel when the list is scrolled.
	 *
	 * @param view the view to use
	 */
	public void setScrollBarPanel(View view) {
		scrollBarPanel = view;
		scrollBarPanel.setVisibility(View.GONE);
		requestLayout();
	}

	/**
	 * Sets the view used as the panel when the list is scrolled.
	 *
	 * @param resId the resource id of the view to use
	 */
	public void setScrollBarPanel(int resId) {
		setScrollBarPanel(LayoutInflater.from(getContext()).inflate(resId, this, false));
	}
	
	/**
	 * Returns the view used as the scroll bar panel
	 * 
	 * @return the view to use as a scroll bar panel
	 */
	public View getScrollBarPanel() {
		return scrollBarPanel;
	}
	
	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		boolean result = super.awakenScrollBars(startDelay, invalidate);
		System.out.println("awakenScrollBars==============startDelay="+startDelay);
		if (result && scrollBarPanel != null) {
			if (scrollBarPanel.getVisibility() == View.GONE) {
				scrollBarPanel.setVisibility(View.VISIBLE);
				
				if (showAnimation != null) {
				}
			}
			
			handler.removeCallbacks(hideScrollBarRunnable);
			handler.postAtTime(hideScrollBarRunnable, AnimationUtils.currentAnimationTimeMillis() + startDelay);
		}
		
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure the list
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// measure the scroll bar panel
		if (scrollBarPanel != null && getAdapter() != null) {
			lastWidthSpec = widthMeasureSpec;
			lastHeightSpec = heightMeasureSpec;
			
			measureChild(scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// layout the list
		super.onLayout(changed, l, t, r, b);
		
		// layout the scroll bar
		if (scrollBarPanel != null) {
			int left = getMeasuredWidth() - scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
			scrollBarPanel.layout(
				left, panelOffsetY,
				left + scrollBarPanel.getMeasuredWidth(),
				panelOffsetY + scrollBarPanel.getMeasuredHeight()
			);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// dispatch draw to list
		super.dispatchDraw(canvas);
		
		// dispatch draw to scroll bar panel
		if (scrollBarPanel != null && scrollBarPanel.getVisibility() == View.VISIBLE)
			drawChild(canvas, scrollBarPanel, getDrawingTime());
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// remove any pending messages from the handler queue
		handler.removeCallbacks(hideScrollBarRunnable);
	}
	
	/**
	 * Constructor used when creating views through code. Initializes list
	 * with style from list view theme.
	 * 
	 * @param context the context in which the list exists
	 */
	public CopyOfExtendedListView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor used when inflating views from an xml. Initializes list
	 * with style from list view theme and attributes set in the xml.
	 * 
	 * @param context the context in which the list exists
	 * @param attrs the attributes set on the list element in the xml
	 */
	public CopyOfExtendedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}
	
	/**
	 * Constructor used when inflating views from an xml. Initializes list
	 * with style from list view theme, default style, and attributes set in the xml.
	 * 
	 * @param context the context in which the list exists
	 * @param attrs the attributes set on the list element in the xml
	 * @param defStyle the default style for the list
	 */
	public CopyOfExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		super.setOnScrollListener(this);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedListView);
		int a_scrollBarPanel = a.getResourceId(0, -1);
		int a_showAnimation = a.getResourceId(1, R.anim.in_animation);
		int a_hideAnimation = a.getResourceId(2, R.anim.out_animation);
		a.recycle();
		
		if (a_scrollBarPanel != -1)
			setScrollBarPanel(a_scrollBarPanel);
		
		  int defaultFadeDuration = ViewConfiguration.getScrollBarFadeDuration();
		if (a_showAnimation > 0) {
			showAnimation = AnimationUtils.loadAnimation(getContext(), a_showAnimation);
		}
		
		if (a_hideAnimation > 0) {
			hideAnimation = AnimationUtils.loadAnimation(getContext(), a_hideAnimation);
			hideAnimation.setDuration(defaultFadeDuration);
			
			hideAnimation.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {
					System.out.println("onAnimationStart======================");
				}
				public void onAnimationRepeat(Animation animation) {
					System.out.println("onAnimationRepeat======================");
				}
				public void onAnimationEnd(Animation animation) {
					System.out.println("onAnimationEnd======================");
					if (scrollBarPanel != null)
						scrollBarPanel.setVisibility(View.GONE);
				}});
		}
	}
}

/*
 * A horizontal scroll view without fading edges that only takes over a touch gesture when it moves
 * more sideways than up or down, and reports each scroll position change to an optional listener.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView {

    public CustomHScrollView(Context context) {
        super(context);
        this.setFadingEdgeLength(0);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFadingEdgeLength(0);
    }

    public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFadingEdgeLength(0);
    }

    private GestureDetector gestureDetector = new GestureDetector(
            new ScrollGestureListener());

    private static final String TAG = "CustomHScrollView";

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * distanceX 10 and distanceY 3 give true; 3 and 10 give false, leaving the gesture to the
         * child views.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // 只拦截水平滚动事件
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The non-short-circuit & makes the detector see every event, including the down it needs
        // to measure distances, and interception happens only when the base class and the detector
        // both agree.
        return super.onInterceptTouchEvent(event)
                & gestureDetector.onTouchEvent(event);
    }

    private ScrollViewListener scrollViewListener = null;

    private View.OnTouchListener touchListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, then the listener, if set, receives the new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        public void onScrollChanged(CustomHScrollView scrollView, int x, int y,
                int oldx, int oldy);
    }
}

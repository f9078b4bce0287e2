/*
 * ScrollView that reports each change of scroll position to a ScrollViewListener and intercepts
 * touches only for mostly vertical drags. Each constructor turns off the fading edge and creates
 * the gesture detector that onInterceptTouchEvent consults.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * Null until setScrollViewListener is called. After that, every onScrollChanged is forwarded
     * to it.
     */
    private ScrollViewListener scrollListener  = null;
    private GestureDetector gestureDetector;
    private View.OnTouchListener touchListener;

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setFadingEdgeLength(0);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setFadingEdgeLength(0);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
    }

    public ObservableScrollView(Context context) {
        super(context);

        this.setFadingEdgeLength(0);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when ScrollView itself would and the detector sees more vertical than
        // horizontal movement, so horizontal drags reach the child views. Because &&
        // short-circuits, the detector receives an event only when the super call returns true.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Runs after the superclass update, so the listener sees the new position.
        if (scrollListener != null)
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: distanceY 12 with distanceX 5 returns true, and equal distances return
            // false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    /**
     * Receives the new and old scroll offsets in pixels.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }

}

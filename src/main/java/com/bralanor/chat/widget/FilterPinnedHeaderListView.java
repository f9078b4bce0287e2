/*
 * List that overlays three optional views on its rows: a pinned section header at the top, an
 * index bar at the right edge and a preview label beside the bar. It measures, lays out and draws
 * them itself after its own children, so they sit above the rows. Touches go to the bar first;
 * when it consumes one, the preview shows and filterList, called back from the bar, moves the
 * preview, sets its text and jumps to the row.
 */
package com.bralanor.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.costum.android.widget.AutoListView;
import com.velriro.city.IdentifierUtil;
import com.velriro.city.listviewfilter.IIndexBarFilter;
import com.velriro.city.listviewfilter.IPinnedHeader;

public class FilterPinnedHeaderListView extends AutoListView implements IIndexBarFilter {

    IPinnedHeader pinnedHeaderAdapter;
    View pinnedHeaderView;
    int pinnedHeaderWidth;
    int pinnedHeaderHeight;
    boolean pinnedHeaderVisible=false;

    View indexBarView;
    int indexBarWidth;
    int indexBarHeight;
    int indexBarMargin;

    View previewView;
    int previewWidth;
    int previewHeight;
    /**
     * Set true only from onTouchEvent and only while an index bar exists, which onLayout relies on
     * when placing the preview against the bar.
     */
    boolean previewVisible=false;
    /**
     * Last touch y in list coordinates, supplied through filterList and used to center the
     * preview.
     */
    float touchY;
    boolean indexBarVisible=true;
    private Context context;
    public FilterPinnedHeaderListView(Context context) {
        super(context);
        this.context=context;
    }

    public FilterPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public FilterPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Throws ClassCastException unless the adapter implements IPinnedHeader.
        pinnedHeaderAdapter = (IPinnedHeader)adapter;
        super.setAdapter(adapter);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;
        if (pinnedHeaderView!=null)
            setFadingEdgeLength(0);
    }

    public void setIndexBarView(View view) {
        // Same margin resource the bar uses internally, applied here as its inset inside the list.
        indexBarMargin=(int) context.getResources().getDimension(IdentifierUtil.getInstance().getIdentifier(getContext(), "dimen", "index_bar_view_margin"));
        this.indexBarView=view;
    }

    public void setPreviewView(View view) {
        previewView=view ;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView!=null) {
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth=pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight=pinnedHeaderView.getMeasuredHeight();
        }
        if (indexBarView!=null && indexBarVisible) {
            measureChild(indexBarView,widthMeasureSpec,heightMeasureSpec);
            indexBarWidth=indexBarView.getMeasuredWidth();
            indexBarHeight=indexBarView.getMeasuredHeight();
        }
        if (previewView!=null && previewVisible) {
            measureChild(previewView, widthMeasureSpec, heightMeasureSpec);
            previewWidth=previewView.getMeasuredWidth();
            previewHeight=previewView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView!=null) {
            pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
        if (indexBarView!=null && indexBarVisible) {
            // The bar hugs the right edge, inset by indexBarMargin on the right, top and bottom.
            indexBarView.layout(getMeasuredWidth()-indexBarMargin-indexBarWidth,indexBarMargin,getMeasuredWidth()-indexBarMargin,getMeasuredHeight()-indexBarMargin);
        }
        if (previewView!=null && previewVisible) {
            // Preview sits left of the bar, centered on touchY; e.g. touchY 200 with height 60
            // spans 170 to 230.
            previewView.layout(indexBarView.getLeft()-previewWidth,(int)touchY-previewHeight/2,indexBarView.getLeft(),(int)(touchY-previewHeight/2)+previewHeight);
        }
    }
    public void setIndexBarVisibility(Boolean visible) {
        // visible must not be null: unboxing it throws NullPointerException.
        if (visible) indexBarVisible=true;
        else indexBarVisible=false;
    }

    private void setPreviewTextVisibility(Boolean visible) {
        if (visible) previewVisible=true;
        else previewVisible=false;
    }

    /**
     * Runs on each layout with the first visible position, and rebinds the header content through
     * configurePinnedHeader whenever it is shown.
     */
    public void configureHeaderView(int position) {
        if (pinnedHeaderView==null) return;
        int state=pinnedHeaderAdapter.getPinnedHeaderState(position);
        switch (state) {
            // header gone
            case 0: {
                pinnedHeaderVisible = false;
                break;
            }

            // header visible
            case 1: {
                // Re-layout only when the header was moved, e.g. after a push-up.
                if (pinnedHeaderView.getTop()!=0) {
                    pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                }
                pinnedHeaderAdapter.configurePinnedHeader(pinnedHeaderView, position);
                pinnedHeaderVisible = true;
                break;
            }

            // header pushed up by the next section
            case 2: {

                View firstView = getChildAt(0);
                int bottom=firstView.getBottom();
                int itemHeight=pinnedHeaderView.getHeight();
                int y;

                // The header is shifted up by its overlap with the first row: bottom 30 and height
                // 48 give y = -18, so its lower 30 px stay visible.
                if (bottom<itemHeight) {
                    y=(bottom-itemHeight);
                } else {
                    y=0;
                }
                if (pinnedHeaderView.getTop()!=y)
                pinnedHeaderView.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight+y);
                pinnedHeaderAdapter.configurePinnedHeader(pinnedHeaderView, position);
                pinnedHeaderVisible = true;
                break;
            }

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the overlays appear on top; later calls draw over earlier ones.
        super.dispatchDraw(canvas);
        if (pinnedHeaderView!=null && pinnedHeaderVisible) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
        if (indexBarView!=null && indexBarVisible) {
            drawChild(canvas,indexBarView,getDrawingTime());
        }
        if (previewView!=null && previewVisible) {
            drawChild(canvas, previewView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The bar receives the list's MotionEvent unchanged, which is why it subtracts its own top
        // from y.
        if (indexBarView!=null && ((FilterIndexBarView)indexBarView).onTouchEvent(ev)) {
            setPreviewTextVisibility(true);
            return true;
        } else{
            // Any event the bar declines, including ACTION_UP, hides the preview and goes to
            // normal list scrolling.
            setPreviewTextVisibility(false);
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void filterList(float touchY,int position, String text) {
        // Stored for the next layout, which places the preview at this y.
        this.touchY=touchY;
        if (previewView instanceof TextView) {
            ((TextView) previewView).setText(text);
        }
        this.setSelection(position);
    }
}

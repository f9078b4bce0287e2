/*
 * Draws a column of section labels and turns touches on it into list jumps. setData must run
 * before drawing or touching, since it supplies the rows, section positions, filter callback and
 * paint. Drawing and hit-testing split the height inside the margins into equal slots, so a touch
 * selects the label drawn at that y and reports its row and name to filterList.
 */
package com.bralanor.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velriro.city.IdentifierUtil;
import com.velriro.city.listviewfilter.IIndexBarFilter;
import com.cylavo.dto.v2.Friend;

import java.util.ArrayList;

public class FilterIndexBarView extends View {

    ArrayList<Friend> friends;
    /**
     * Positions within friends of each section's row, in display order; the bar draws one label
     * per entry.
     */
    public ArrayList<Integer> mListSections;
    Paint paint;
    IIndexBarFilter filter;
    boolean touching=false;
    /**
     * Slot index under the finger, or -1 when no touch is selecting.
     */
    int selectedIndex=-1;
    private Context context;
    float touchY;
    float margin;

    public FilterIndexBarView(Context context) {
        super(context);
        this.context=context;
    }

    public FilterIndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public FilterIndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    public void setData(FilterPinnedHeaderListView filter,ArrayList<Friend> friends, ArrayList<Integer> mListSections) {
        this.friends=friends;
        this.mListSections=mListSections;
        this.filter=filter;
        margin=context.getResources().getDimension(IdentifierUtil.getInstance().getIdentifier(getContext(), "dimen", "index_bar_view_margin"));
        paint=new Paint();
        paint.setColor(context.getResources().getColor(IdentifierUtil.getInstance().getIdentifier(getContext(),"color","color_black")));
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(IdentifierUtil.getInstance().getIdentifier(getContext(), "dimen", "index_bar_view_text_size")));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for zero or one section.
        if (mListSections!=null && mListSections.size()>1) {
            // E.g. height 520, margin 10 and 10 sections give 50 px slots.
            float itemHeight=(getMeasuredHeight()-2*margin)/mListSections.size();
            float itemPadding=(itemHeight-(paint.descent()-paint.ascent()))/2;
            for (int i=0;i<mListSections.size();i++) {
                float paintX=(getMeasuredWidth()-paint.measureText(getSectionName(mListSections.get(i))))/2;
                canvas.drawText(getSectionName(mListSections.get(i)),paintX,margin+i*itemHeight+itemPadding+paint.descent(),paint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * position is an index into friends, not into mListSections.
     */
    private String getSectionName(int position) {
        return friends.get(position).getDisplayName();
    }

    boolean isInsideBar(float x, float y) {
        // Only the left edge bounds x; everything to its right counts as inside.
        return x>=getLeft() && y>=getTop() && y<=getTop()+getMeasuredHeight();
    }

    void selectSectionAt(float y) {
        this.touchY=y;
        // touchY arrives in list coordinates, so the bar's top and margin are subtracted before
        // dividing by the slot height: y 135, top 10, margin 10, 50 px slots gives (135-20)/50 =
        // 2. The int cast truncates toward zero, so y just above the first slot still yields 0.
        selectedIndex=(int) ((this.touchY-getTop()-margin)/((getMeasuredHeight()-2*margin)/mListSections.size()));
        if (selectedIndex>=0 && selectedIndex<mListSections.size()) {
            int position=mListSections.get(selectedIndex);
            String text=friends.get(position).getDisplayName();
            filter.filterList(touchY,position,text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true tells the hosting list the bar consumed the event, which it uses to show
        // the preview.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInsideBar(event.getX(), event.getY())) {
                    touching=true;
                    selectSectionAt(event.getY());
                    return true;
                }
                else selectedIndex=-1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(touching) {
                    touching=false;
                    selectedIndex=-1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (isInsideBar(event.getX(),event.getY())) {
                        selectSectionAt(event.getY());
                        return true;
                    } else selectedIndex=-1;
                }
                break;
        }
        return false;
    }

}

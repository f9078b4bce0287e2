package com.bralanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralanor.home.R;

public class DotPagerView extends LinearLayout
{

    public DotPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DotPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotPagerView(Context context) {
        super(context);
    }
    
    /**
     * Sets the currently selected "dot" in the list. 
     * In the current design, becomes a stroked line to show you the current page. First index starts at 0.
     * @param position the index of the selected dot
     */
    public void setSelectedDot(int position) {
        
        for (int index = 0; index < this.getChildCount(); index++) {
            if (index == position) {
                this.getChildAt(index).setBackgroundResource(R.drawable.moment_dot_now_stroked);
            } else {
                this.getChildAt(index).setBackgroundResource(R.drawable.moment_dot_now);
            }
        }
    }
}

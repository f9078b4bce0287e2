/*
 * Builds one timetable cell from an inflated layout with a text view and right and bottom divider
 * lines, sized from a fraction of the screen width and a fixed dp height, and carrying a click
 * flag for callers.
 */
package com.bralanor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;

public class CurriculumItemView extends LinearLayout {

    private TextView textView;
    private int heightPx;
    private int screenWidth;

    /**
     * 较小的宽度比例
     */
    public static final float SCALE_WIDTH_SAMLL = (float) 6 / 30;
    /**
     * 较大的宽度比例
     */
    public static final float SCALE_WIDTH_LARGER = (float) 8 / 30;

    private boolean canClick = true; // 默认都是可点击的

    /**
     * Height is converted from dp to pixels and the display width read once here; setConfig reuses
     * both.
     */
    public CurriculumItemView(Context context, int heightDp) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.curriculum_item_view,
                this);
        heightPx = DensityUtil.dip2px(getContext(), heightDp);
        screenWidth = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        textView = (TextView) findViewById(R.id.curriculum_item_text);
    }

    /**
     * This constructor inflates nothing, so textView stays null and getText returns an empty
     * string.
     */
    public CurriculumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 
     * @param content
     *            内容
     * @param color
     * @param scale
     *            宽度的比例
     */
    public void setConfig(String content, int color, float scale) {
        // Width is the screen width times the scale, truncated; on a 1080 px screen
        // SCALE_WIDTH_SAMLL gives 216 px and SCALE_WIDTH_LARGER 288 px.
        LayoutParams lp = new LayoutParams((int) (screenWidth * scale),
                heightPx);
        this.setLayoutParams(lp);
        if (content == null) {
            content = "";
        }
        textView.setText(content);
        textView.setBackgroundColor(color);
    }

    /**
     * 设置内容，颜色作为整个视图的背景
     */
    public void setConfig(String content, int color) {
        // Unlike the three-argument form, the layout params are left as they are and the color
        // fills the whole view rather than only the text.
        if (content == null) {
            content = "";
        }
        textView.setText(content);
        this.setBackgroundColor(color);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public boolean isCanClick() {
        return canClick;
    }

    public CharSequence getText() {
        return textView != null ? textView.getText() : "";
    }
    
    /**
     * 控制右边和下边的线显示隐藏
     * @param right
     * @param bottom
     */
    public void setLinerShow(boolean right, boolean bottom) {
        // INVISIBLE rather than GONE keeps the line's space, so hiding it does not shift the cell
        // content.
        findViewById(R.id.curriculum_item_right).setVisibility(right ? VISIBLE : INVISIBLE);
        findViewById(R.id.curriculum_item_bottom).setVisibility(bottom ? VISIBLE : INVISIBLE);
    }

}

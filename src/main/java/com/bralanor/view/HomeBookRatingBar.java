/*
 * Draws a row of star views and tracks an integer rating. init builds starCount + 1 child views
 * tagged 0 to starCount; child 0 has no image and can be hidden. setRate, or a click on a star,
 * passes that star's tag to updateStars, which recolors the stars and notifies the listener only
 * when the rating changes. Star size and margin are held in pixels and apply only to stars built
 * after they are set.
 */
package com.bralanor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralanor.home.R;
import com.bralanor.utils.DensityUtil;

public class HomeBookRatingBar extends LinearLayout implements
        View.OnClickListener {

    /**
     * Field initializers run after the LinearLayout constructor, so getContext works here. The
     * defaults are 20dp stars with a 5dp right margin.
     */
    private int starSize = DensityUtil.dip2px(getContext(), 20);
    private int starMargin = DensityUtil.dip2px(getContext(), 5);
    private OnRatingBarChangeListener changeListener;

    @TargetApi(11)
    public HomeBookRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeBookRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBookRatingBar(Context context) {
        super(context);
    }
    
    public interface OnRatingBarChangeListener{
    	public void onChange(int rate);
    }

    public void init(int starCnt, boolean clickable, boolean hideZeroStar) {
        this.starCount = starCnt;
        this.clickable = clickable;
        this.hideZeroStar = hideZeroStar;
        rebuildStars();
    }

    public OnRatingBarChangeListener getChangeListener() {
		return changeListener;
	}

	public void setChangeListener(OnRatingBarChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Converts dp to pixels. Call it before init, because star views that already exist keep their
	 * old layout params.
	 */
	public void setSizeAndMargin (int size, int margin) {
        this.starSize = DensityUtil.dip2px(getContext(), size);
        this.starMargin = DensityUtil.dip2px(getContext(), margin);
    }

    public void setRate(int rate) {
            updateStars(rate);
    }

    /**
     * Example: init(5, true, true) builds six views tagged 0 to 5 and hides tag 0, which leaves
     * five visible stars.
     */
    private void rebuildStars() {
        removeAllViews();
        for (int i = 0; i <= starCount; i++) {
            View view = createStarView(i);
            addView(view);
        }
    }

    private View createStarView(int i) {
        LayoutParams params = new LayoutParams(starSize, starSize);
        params.setMargins(0, 0, starMargin, 0);
        View view = new View(getContext());
        view.setLayoutParams(params);
        view.setTag(i);
        if (i == 0) {
            if (hideZeroStar) {
                view.setVisibility(View.GONE);
            }
            view.setBackgroundDrawable(null);
        } else {
        	view.setBackgroundDrawable(null);
            view.setBackgroundResource(R.drawable.ic_star);
        }

        // Star 0 also gets the listener, so clicking it while it is visible sets the rating to 0.
        if (clickable) {
            view.setOnClickListener(this);
        }

        return view;
    }

    /**
     * The listener fires before the new rate is stored, so getRate inside onChange still returns
     * the old value. rate starts at 0, so setRate(0) on a new bar changes nothing. Example: rate 3
     * on five stars gives ic_star_click to stars 1 to 3 and ic_star to stars 4 and 5.
     */
    private void updateStars(int rate) {
    	if(this.rate != rate) {
    		if(changeListener != null)
    			changeListener.onChange(rate);
    		this.rate = rate;
    		
    		int chileCount = getChildCount();
        	for (int index = 1; index < chileCount; index++) {
	            if (index == 0)
	                continue;
	            if (rate == 0 || index > rate)
	                getChildAt(index).setBackgroundResource(R.drawable.ic_star);
	            else
	                getChildAt(index).setBackgroundResource(R.drawable.ic_star_click);
	        }
    	}
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in createStarView.
        int rate = (Integer) v.getTag();
        updateStars(rate);
    }

    public int getRate() {
    	return this.rate;
    }
    
    private boolean hideZeroStar;
    private boolean clickable;
    private int starCount;
    private int rate;
}

/*
 * Supplies five welcome pages as fragments, each built by WelcomeImageFragment.createImageFragment
 * from its position plus this adapter's style and animation flag.
 */
package com.bralanor.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bralanor.home.activity.fragment.WelcomeImageFragment;

public class WelcomePreviewAdapter extends FragmentPagerAdapter
{
    
    /**
     * Defaults used by the one-argument constructor: sliding style, with animation enabled.
     */
    private WelcomeImageFragment.FragmentStyle fragmentStyle = WelcomeImageFragment.FragmentStyle.SLIDING;
    private boolean animated = true;

    public WelcomePreviewAdapter(FragmentManager fm) {
        super(fm);
    }
    public WelcomePreviewAdapter(FragmentManager fm, WelcomeImageFragment.FragmentStyle fragmentStyle,boolean animated) {
        super(fm);
        this.fragmentStyle = fragmentStyle;
        this.animated = animated;
    }

    @Override
    public int getCount() { return 5; }

    @Override
    public Fragment getItem(int pos) {
        return WelcomeImageFragment.createImageFragment(pos, fragmentStyle, animated);
    }

}

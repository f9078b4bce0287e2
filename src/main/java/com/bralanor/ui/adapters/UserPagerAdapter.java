/*
 * ViewPager adapter with three pages taken by position from a caller-supplied fragment list, and
 * fixed tab titles. The second tab's title is picked from PropertiesConfig.isFamily() each time it
 * is asked for.
 */
package com.bralanor.ui.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralanor.mobile.ui.FragmentPagerAdapter;
import com.cylavo.PropertiesConfig;

import java.util.List;

public class UserPagerAdapter extends FragmentPagerAdapter {

	private final Resources resources;
	private List<Fragment> mFragments;

	public UserPagerAdapter(SherlockFragmentActivity activity,List<Fragment> fragments) {
		super(activity);
		mFragments = fragments;
		resources = activity.getResources();
	}

	public UserPagerAdapter(SherlockFragmentActivity activity) {
		super(activity);
		resources = activity.getResources();
	}

    @Override
    public Fragment getItem(int position) {
	   // Requires the list given to the two-argument constructor to hold at least three fragments,
	   // because getCount is fixed at 3.
	   return mFragments.get(position);
    }
    
    @Override
    public int getCount() {
	   return 3;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
	  String title = null;
	  // Positions outside 0 to 2 get a null title.
	  switch (position) {
	    case 0:
		   title = "幼儿园";
		   break;
	    case 1:
	    	// The flag is read on every call, so the title follows its current value.
	    	title = (PropertiesConfig.isFamily())?"宝宝":"班级";
	    	break;
	    case 2:
	    	title = "童桥";
    }
	  return title;
    }
    
}

/*
 * Supplies a one-page ViewPager of notices. getItem builds a NoticesFragment whose "objectType"
 * argument is read from the host NoticesActivity's getOrg(). instantiateItem records the tag of
 * each fragment the base adapter returns, and clearAdapter removes those tagged fragments in one
 * FragmentManager transaction and then forgets the tags. Because getItemPosition returns
 * POSITION_NONE, a data-set change makes the pager discard its page, and clearing first lets
 * getItem build the replacement.
 */
package com.bralanor.ui.adapters;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.NoticesActivity;
import com.bralanor.home.activity.fragment.NoticesFragment;
import com.bralanor.mobile.ui.FragmentPagerAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Notices pager adapter
 */
public class NoticesPagerAdapter extends FragmentPagerAdapter {

    private NoticesActivity activity;
    private final Resources resources;

    private final FragmentManager fragmentManager;

    private final Set<String> fragmentTags = new HashSet<String>();

    public NoticesPagerAdapter(SherlockFragmentActivity activity) {
        super(activity);
        // The cast requires the host to be a NoticesActivity, and any other
        // SherlockFragmentActivity throws ClassCastException here, because getItem needs getOrg().
        this.activity = (NoticesActivity) activity;
        fragmentManager =this.activity.getSupportFragmentManager();
        resources = activity.getResources();
    }

    @Override
    public Fragment getItem(int position) {
        NoticesFragment fragment = null;
        // getCount reports one page, so only position 0 is expected, and any other position
        // returns null.
        switch (position) {
            case 0:
                fragment = new NoticesFragment();
                Bundle bundle = new Bundle();
                // getOrg() is read each time a fragment is built, so a re-created page picks up
                // the activity's current value.
                bundle.putString("objectType",activity.getOrg());
                fragment.setArguments(bundle);
                break;
            default:
                break;
        }

        return fragment;
    }



    public NoticesPagerAdapter clearAdapter() {
        // With no recorded tags there is nothing to remove, so no transaction is opened.
        if (!fragmentTags.isEmpty()) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            for (String tag : fragmentTags) {
                Fragment fragment = fragmentManager
                        .findFragmentByTag(tag);
                // A recorded tag may no longer resolve to a fragment, and those entries are
                // skipped rather than passed to remove.
                if (fragment != null)
                    transaction.remove(fragment);
            }
            transaction.commit();
            // Tags are cleared only after the commit, so instantiateItem calls that follow start a
            // fresh record.
            fragmentTags.clear();
        }
        return this;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every object means no existing page keeps its place, so
        // notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object template = super.instantiateItem(container, position);
        if (template instanceof Fragment)
            fragmentTags.add(((Fragment) template).getTag());
        return template;
    }

    @Override
    public int getCount() {
       return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets a null title.
        String title = null;
        switch (position) {
            case 0:
                title = resources.getString(R.string.tab_activity);
                break;

            default:
                break;
        }
        return title;
    }



}

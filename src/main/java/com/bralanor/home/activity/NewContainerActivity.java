package com.bralanor.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.home.activity.fragment.FragmentContactComments;
import com.bralanor.home.activity.fragment.FragmentFactory;
import com.cylavo.network.sync.log.LogUtil;

import java.io.Serializable;

public class NewContainerActivity extends ChatBaseActivity {

    private String mKey = "";
    private String mTitle = "";
    private String mType = "";
    private Serializable mData = null;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogUtil.debug(" kid Activity onCreate");
        setContentView(R.layout.activity_new_container);

        if (savedInstanceState != null) {

            mKey = savedInstanceState.getString("key");
            mTitle = savedInstanceState.getString("title");
            mType = savedInstanceState.getString("type");
            mData = savedInstanceState.getSerializable("data");

        } else {

            mKey = getIntent().getStringExtra("key");
            mTitle = getIntent().getStringExtra("title");
            mType = getIntent().getStringExtra("type");

            if (getIntent().hasExtra("data")) {
                mData = getIntent().getSerializableExtra("data");
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(mTitle);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        currentFragment = FragmentFactory.createInstanceFragment(mType);

        Bundle args = currentFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        if (savedInstanceState != null) {

            args.putString("key", mKey);
            args.putString("type", mType);
            args.putString("title", mTitle);

            args.putDoubleArray("loc", savedInstanceState.getDoubleArray("loc"));

            if ("homebookstudentdetail".equals(mType)) {
                args.putIntegerArrayList("ids", savedInstanceState.getIntegerArrayList("ids"));
                args.putString("classid", savedInstanceState.getString("classid"));
            }

            args.putString("start", savedInstanceState.getString("start"));
            args.putString("end", savedInstanceState.getString("end"));

            args.putString("bookid", savedInstanceState.getString("bookid"));

            args.putBoolean("is_up_time", savedInstanceState.getBoolean("is_up_time", false));

            args.putString("id",savedInstanceState.getString("id"));

            args.putSerializable("spans", savedInstanceState.getSerializable("spans"));

            args.putSerializable("course", savedInstanceState.getSerializable("course"));

            args.putInt("stata", savedInstanceState.getInt("stata", 4));
            args.putString("comment", savedInstanceState.getString("comment"));
            if (mData != null) {
                args.putSerializable("data", mData);
            }

        } else {

            args.putString("key", mKey);
            args.putString("type", mType);
            args.putString("title", mTitle);
            args.putDoubleArray("loc", getIntent().getDoubleArrayExtra("loc"));

            if ("homebookstudentdetail".equals(mType)) {
                args.putIntegerArrayList("ids", getIntent().getIntegerArrayListExtra("ids"));
                args.putString("classid", getIntent().getStringExtra("classid"));
            }

            args.putString("start", getIntent().getStringExtra("start"));
            args.putString("end", getIntent().getStringExtra("end"));

            args.putString("bookid", getIntent().getStringExtra("bookid"));

            args.putBoolean("is_up_time", getIntent().getBooleanExtra("is_up_time", false));

            args.putString("id",getIntent().getStringExtra("id"));

            args.putSerializable("spans", getIntent().getSerializableExtra("spans"));

            args.putSerializable("course", getIntent().getSerializableExtra("course"));

            args.putInt("stata", getIntent().getIntExtra("stata", 4));
            args.putString("comment", getIntent().getStringExtra("comment"));
            if (mData != null) {
                args.putSerializable("data", mData);
            }

        }
        currentFragment.setArguments(args);
        tx.replace(R.id.vp_pages, currentFragment);
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        tx.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean last;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (currentFragment instanceof FragmentContactComments) {
                    ((FragmentContactComments) currentFragment).onOptionsItemSelected(menuItem);
                }
                finish();
                last = true;
                break;
            default:
                last = false;
                break;
        }
        return last;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        if (currentFragment instanceof FragmentContactComments) {
            ((FragmentContactComments) currentFragment).hideKeyboard();
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("key", mKey);
        outState.putString("type", mType);
        outState.putString("title", mTitle);

        outState.putDoubleArray("loc", getIntent().getDoubleArrayExtra("loc"));
        outState.putIntegerArrayList("ids", getIntent().getIntegerArrayListExtra("ids"));
        outState.putString("classid", getIntent().getStringExtra("classid"));
        outState.putString("start", getIntent().getStringExtra("start"));
        outState.putString("end", getIntent().getStringExtra("end"));
        outState.putString("bookid", getIntent().getStringExtra("bookid"));
        outState.putBoolean("is_up_time", getIntent().getBooleanExtra("is_up_time", false));

        outState.putString("id",getIntent().getStringExtra("id"));

        outState.putSerializable("spans", getIntent().getSerializableExtra("spans"));

        outState.putSerializable("course", getIntent().getSerializableExtra("course"));

        outState.putInt("stata",getIntent().getIntExtra("stata", 4));

        outState.putString("comment", getIntent().getStringExtra("comment"));

        outState.putSerializable("data", mData);

    }
}

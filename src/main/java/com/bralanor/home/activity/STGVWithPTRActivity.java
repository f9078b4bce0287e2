package com.bralanor.home.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.android.widget.staggeredgridview.StaggeredGridView;
import com.bralanor.android.widget.staggeredgridview.demo.STGVAdapter;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.cylavo.dto.v2.PhotosWallObject;
import com.cylavo.dto.v2.PhotosWallResponse;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class STGVWithPTRActivity extends ChatBaseActivity {
    PullToRefreshStaggeredGridView ptrstgv;
    STGVAdapter mAdapter;
    View footerView;
    private String url;
    RoboAsyncTask<PhotosWallResponse> readPhotosTask;
    private boolean isHasMore;
    private boolean isLoading;
    @Inject
    private ApiWebServiceClientImpl webServiceClient;

    List<PhotosWallObject> photosWalls = new ArrayList<PhotosWallObject>();
    List<String> photosMediaUrls = new ArrayList<String>();

    private String lastId;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_stgv_with_ptr);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        if (savedInstanceState == null) {
            if (getIntent().getStringExtra("url") != null) {
                url = getIntent().getStringExtra("url");
            }
            if (getIntent().getStringExtra("title") != null) {
                title = getIntent().getStringExtra("title");
            }

        } else {
            if (savedInstanceState.getString("url") != null) {
                url = savedInstanceState.getString("url");
            }
            if (savedInstanceState.getString("title") != null) {
                title = savedInstanceState.getString("title");
            }
        }
        actionBar.setTitle(title);

        lastId = "";

        ptrstgv = (PullToRefreshStaggeredGridView) findViewById(R.id.ptrstgv);
        mAdapter = new STGVAdapter(STGVWithPTRActivity.this, getApplication(), STGVWithPTRActivity.this);

        ptrstgv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_loading_footer, null);
        ptrstgv.getRefreshableView().setFooterView(footerView);
        ptrstgv.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        ptrstgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
            	ptrstgv.onRefreshComplete();
            }
        });

        ptrstgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Load more items at the end of the list

                if (isHasMore && !isLoading) {
                	isLoading = true;
                	footerView.setVisibility(View.VISIBLE);
                    new LoadMoreTask().execute();
                }
            }
        });

        new LoadMoreTask().execute();
    }

    public class LoadMoreTask extends AsyncTask<Void, Void, PhotosWallResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PhotosWallResponse doInBackground(Void... params) {
            try {
                return webServiceClient.getPhotosWallWithRelativeUrl(url, lastId, "20");
            } catch (Exception e) {
                Log.e("STGV getPhotosWall failed: %s", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PhotosWallResponse result) {

            isLoading = false;
            if (result != null) {
                if (result.getData() != null && result.getData().size() > 0) {
                    for (PhotosWallObject photosWall : result.getData()) {
                        photosWalls.add(photosWall);
                        photosMediaUrls.add(photosWall.getUrl());
                    }
                    mAdapter.setItems(photosWalls, photosMediaUrls);
                    lastId = String.valueOf(result.get_lastId());
                    if (!"0".equals(lastId)) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                    }
                }

            }
            mAdapter.notifyDataSetChanged();
            ptrstgv.onRefreshComplete();
            
            footerView.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("url", url == null ? "" : url);
        outState.putString("title", title == null ? "" : title);

        super.onSaveInstanceState(outState);
        Log.d("STGV  onSaveInstanceState");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {

        boolean last;

        switch (menuitem.getItemId()) {

            case android.R.id.home:
                finish();
                last = true;
                break;

            default:
                last = super.onOptionsItemSelected(menuitem);
        }

        return last;

    }
}

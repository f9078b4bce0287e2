/*
 * Shows a paged list of home-book entries for one student or one class, loaded through
 * ClassHomeBookListLoader and drawn by ClassHomeBookAdapter over the shared elements list.
 * onActivityCreated builds the request path and wires pull-to-refresh, load-more and item clicks,
 * then starts the first load or shows a retry screen when offline. Each load calls initLoader with
 * a new id from count. onLoadFinished replaces or appends to elements depending on whether lastID
 * was empty, then sets lastID and mHasMoreData for the next page. A local broadcast triggers a
 * refresh, and tapping an entry opens its detail in NewContainerActivity.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.costum.android.widget.AutoListView;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.adapter.ClassHomeBookAdapter;
import com.bralanor.mobile.util.NetworkHelper;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v3.HomeBookDetailEntity;
import com.cylavo.dto.v3.HomeBookResponseEntity;
import com.cylavo.loader.ClassHomeBookListLoader;
import com.cylavo.views.LoadingImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentContactList extends RoboSherlockFragment implements LoaderManager.LoaderCallbacks<HomeBookResponseEntity> {
    protected boolean listShown;
    protected RelativeLayout retryLayout;
    protected RelativeLayout emptyDataView;
    protected TextView retryConnectButtonId;
    private FragmentContactList mContext;
    protected AutoListView listView;

    private ClassHomeBookAdapter mAdapter;
    private List<HomeBookDetailEntity> elements;
    protected TextView loadingText;
    protected LoadingImageView loadingImageView;
    /**
     * True while another page may exist; cleared when a response reports a zero total or no last
     * id, and set back to true by every refresh.
     */
    private boolean mHasMoreData = true;
    /**
     * Paging cursor given to each new loader: empty asks for the first page, a response's last id
     * asks for the page after it, and null marks that paging has ended.
     */
    private String lastID = "";
    private String pageSize = "20";
    private String url = "";
    /**
     * Next loader id, post-incremented on each load, so the first load uses 1, the next 2, and so
     * on.
     */
    private int count = 1;
    private Activity mActivity;

    /**
     * Refreshes the list when a local broadcast with the home-book change action arrives;
     * registered at the end of onActivityCreated and unregistered in onDetach.
     */
    private BroadcastReceiver mHomeBooKChangge = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listView != null) {
                listView.onRefresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingText = (TextView) getView().findViewById(R.id.webview_loading_text);
        loadingImageView = (LoadingImageView) getView().findViewById(R.id.loading_imageView);
        retryLayout = (RelativeLayout) getView().findViewById(R.id.viewpager_retry_layout);
        emptyDataView = (RelativeLayout) getView().findViewById(R.id.empty_data_view);
        retryConnectButtonId = (TextView) getView().findViewById(R.id.retry_connect_button_id);
        listView = (AutoListView) getView().findViewById(R.id.list_lv);
        listView.setDivider(null);
        mContext = this;
        elements = new ArrayList<HomeBookDetailEntity>();

        // When the "target" extra is present, it replaces the id taken from the application for
        // either path.
        String classesId = getActivity().getIntent().getStringExtra("target");
        // Family builds use the student path filled with the kid id; other builds use the class
        // path filled with the class id.
        if (PropertiesConfig.isFamily()) {
            url = "/students/{id}/homebooks/";
            url = url.replace("{id}", classesId == null ? EyeApplication.getInstance().getKidId() : classesId);
        } else {
            url = "/classes/{classid}/homebooks/";
            url = url.replace("{classid}", classesId == null ? EyeApplication.getInstance().getClassesId() : classesId);
        }
        // Must follow the creation of elements, because the adapter is built over that same list
        // and later shows each change made in onLoadFinished.
        configureList(getActivity(), listView);
        listView.setOnItemClickListener(itemClickListener);
        // With the options menu off, the new-entry action built in onCreateOptionsMenu is not
        // shown while this stays false.
        setHasOptionsMenu(false);
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Once paging has ended, the load-more footer is just closed and no request is
                // made.
                if (mHasMoreData) {
                    getLoaderManager().initLoader(
                            FragmentContactList.this.count++, null,
                            mContext);
                } else {
                    listView.onLoadComplete();
                }
            }
        });


        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes the next loader fetch the first page, and
                // onLoadFinished then replaces the list instead of appending to it.
                mHasMoreData = true;
                lastID = "";
                getLoaderManager().initLoader(
                        FragmentContactList.this.count++, null, mContext);
            }
        });


        lastID = "";

        // Replaces the listener set above; both forward to onListItemClick.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        onListItemClick((ListView) parent, v, position, id);
                    }
                });

        // Clears any refresh or load-more indicator before the first request starts.
        listView.onRefreshComplete();
        listView.onLoadComplete();
        // Offline, the retry layout is shown, and its button starts the same first-page load
        // through reLoad.
        if (NetworkHelper.isNetworkAvailable(getActivity(), false)) {
            getLoaderManager().initLoader(count++, null, mContext);
        } else {
            showNoNetwork();
            retryConnectButtonId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoadingData();
                    reLoad();
                }
            });
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mHomeBooKChangge, new IntentFilter("com.bralanor.teacher.homebook.changge"));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mHomeBooKChangge);
        super.onDetach();
    }

    /**
     * Starts a new loader with the cursor as it stands; it is not reset here, so after an offline
     * start it still requests the first page.
     */
    public void reLoad() {
        getLoaderManager().initLoader(count++, null, mContext);
    }

    private boolean isFirst = true;

    /**
     * Hides the list and retry views. Only the first call also shows the empty view with the
     * loading text; later calls leave the empty view as it was.
     */
    private void showLoadingData() {
        listView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        if (isFirst) {
            isFirst = false;
            emptyDataView.setVisibility(View.VISIBLE);
            loadingText.setText(mActivity.getResources().getString(R.string.sns_loading));
        }
    }

    /**
     * Shows the empty view with the no-download image; mActivity, captured in onCreateView,
     * supplies the string resources here and in the other show methods.
     */
    private void showNoData() {
        listView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        emptyDataView.setVisibility(View.VISIBLE);
        loadingImageView.startAnimation();
        loadingImageView.setBackgroundResource(R.drawable.myapp_non_download_img);
        loadingText.setText(mActivity.getResources().getString(R.string.no_news));
    }

    /**
     * Shows only the retry layout, hiding both the list and the empty view.
     */
    private void showNoNetwork() {
        listView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        emptyDataView.setVisibility(View.GONE);
        loadingImageView.startAnimation();
        loadingText.setText(mActivity.getResources().getString(R.string.no_news));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_contact_list, null);
    }

    @Override
    public void onDestroyView() {
        // Once these views are null, onLoadFinished drops any result that arrives after the view
        // is gone, and the broadcast receiver skips its refresh.
        listShown = false;
        retryLayout = null;
        emptyDataView = null;
        listView = null;
        loadingText = null;
        loadingImageView = null;
        super.onDestroyView();
    }

    /**
     * Force refresh of list contents.
     */
    public void forceRefresh() {
        // Same reset as pull-to-refresh: paging is turned back on and the cursor cleared, so the
        // new loader fetches the first page and replaces the list.
        mHasMoreData = true;
        lastID = "";
        getLoaderManager().initLoader(
                FragmentContactList.this.count++, null, mContext);

    }

    /**
     * Configure list
     *
     * @param activity
     * @param listView
     */
    protected void configureList(final Activity activity,
                                 final ListView listView) {
        // The adapter is set on this.listView and wraps elements by reference, so calling
        // notifyDataSetChanged after editing that list is enough to redraw it.
        mAdapter = new ClassHomeBookAdapter(getActivity().getApplicationContext(), activity, elements);
        this.listView.setAdapter(mAdapter);
    }


    /**
     * Whether or not the fragment is usable
     *
     * @return true if the fragment is attached to an activity
     */
    protected boolean isUsable() {
        return getActivity() != null;
    }

    /**
     * Forwards item clicks to {@link #onListItemClick}.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * Registers when a list item is clicked
     *
     * @param l
     * @param v
     * @param position
     * @param id
     */
    public void onListItemClick(final ListView l, final View v,
                                final int position, final long id) {
        // The item is resolved through the list view's own adapter; a null item opens nothing.
        HomeBookDetailEntity homeBook = (HomeBookDetailEntity) l.getItemAtPosition(position);
        if (homeBook != null) {
            // Entries whose isCurrent() is 2 are not opened.
            if (homeBook.isCurrent() == 2) return;
            Intent viewDetailIntent = new Intent(v.getContext(), NewContainerActivity.class);
            viewDetailIntent.putExtra("title", homeBook.getName());
            // Non-family builds pass the id as "key" with the teacher detail type; family builds
            // pass it as "bookid" with a fixed "stata" of 4 and the student detail type.
            if (!PropertiesConfig.isFamily()) {
                viewDetailIntent.putExtra("key", String.valueOf(homeBook.getId()));
                viewDetailIntent.putExtra("type", "homebookdetail");
            } else {
                viewDetailIntent.putExtra("bookid", String.valueOf(homeBook.getId()));
                viewDetailIntent.putExtra("stata", 4);
                viewDetailIntent.putExtra("type", "homebookstudentdetail");
            }
            startActivityForResult(viewDetailIntent, 997);
            getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.home_action);
        item.setTitle("新建");
        item.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Opens NewContainerActivity in new-entry mode for the application's
                        // current class id, using request code 1 rather than the 997 used for
                        // details.
                        Intent viewDetailIntent = new Intent(getActivity(), NewContainerActivity.class);
                        viewDetailIntent.putExtra("key", EyeApplication.getInstance().getClassesId());
                        viewDetailIntent.putExtra("title", "新建家园联系");
                        viewDetailIntent.putExtra("type", "newhomebook");
                        startActivityForResult(viewDetailIntent, 1);
                        return true;
                    }
                });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<HomeBookResponseEntity> onCreateLoader(int id, Bundle args) {
        // An id of 0 clears the cursor, so that loader asks for the first page.
        if (id == 0) {
            lastID = "";
        }
        // The loader captures the cursor as it is now, which is why each load needs a fresh id:
        // initLoader with an id already in use would hand back the existing loader and its old
        // cursor.
        return new ClassHomeBookListLoader(getActivity(), lastID, pageSize, url);
    }

    @Override
    public void onLoadFinished(Loader<HomeBookResponseEntity> loader, HomeBookResponseEntity homeBookResponseList) {
        // After onDestroyView the list is null, so late results are ignored.
        if (null != listView) {
            listView.onRefreshComplete();
        } else {
            return;
        }
        if (homeBookResponseList != null && homeBookResponseList.getData() != null && homeBookResponseList.get_metadata().isSucessful()) {//网络正常
            // Whether this response is a first page is decided from the cursor before it is
            // updated below.
            boolean firstPage = TextUtils.isEmpty(this.lastID);
            emptyDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A reported total of 0 ends paging. Otherwise the response's last id becomes the
            // cursor: a page with last id "X" and a non-zero total keeps paging, and the next load
            // sends "X". An empty last id ends paging and sets the cursor to null.
            if (this.lastID != null && homeBookResponseList.get_total() == 0) {
                mHasMoreData = false;
                lastID = null;
            } else {
                this.lastID = homeBookResponseList.get_lastId();
                if (!TextUtils.isEmpty(this.lastID) && (homeBookResponseList.get_total() != 0)) {
                    mHasMoreData = true;
                } else {
                    mHasMoreData = false;
                    lastID = null;
                }
            }

            // A first page replaces the list, so a refresh does not duplicate entries; later pages
            // are appended.
            if (firstPage) {
                elements.clear();
                elements.addAll(homeBookResponseList.getData());
                mAdapter.notifyDataSetChanged();
                listView.onLoadComplete();
            } else {
                elements.addAll(homeBookResponseList.getData());
                mAdapter.notifyDataSetChanged();
                listView.onLoadComplete();
            }
        } else if (homeBookResponseList != null && homeBookResponseList.getData() != null && homeBookResponseList.getData().size() != 0) {
            // Data came back but the metadata did not report success. Paging stops, and the list
            // keeps what it already held without adding this data.
            mHasMoreData = false;
            emptyDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        } else if (this.lastID == null) {//数据为空
            // Failed or empty response after paging had ended (cursor null): the no-data view
            // replaces the list.
            mHasMoreData = false;
            mAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
            showNoData();
        } else {
            // Failed response while a cursor is still set: paging stops, but the current list
            // stays visible.
            mHasMoreData = false;
            emptyDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }
        // Scrolls to the first entry whose isCurrent() is 1; with values 0, 0, 1 it selects
        // position 2. An index of 0 means either the first entry matched or none did, and in both
        // cases the position is left alone.
        if (elements != null && elements.size() > 0) {
            int index = 0;
            int size = elements.size();
            for (int i = 0; i < size; i++) {
                if (elements.get(i).isCurrent() == 1) {
                    index = i;
                    break;
                }
            }
            if (index > 0 && null != listView) {
                listView.setSelection(index);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HomeBookResponseEntity> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs onPageStart and onResume here with onPageEnd and onPause in onPause, both under
        // the page name "homebook".
        UmengUtil.getInstance().onPageStart("homebook");
        UmengUtil.getInstance().onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.getInstance().onPageEnd("homebook");
        UmengUtil.getInstance().onPause(getActivity());
    }
}

/*
 * Main child care page: a list of category news items under a header with a search entry and a
 * grid of tag flags. onActivityCreated builds the views, then initData wires adapters and
 * listeners and starts loadFlags and loadCareItems on ThreadPoolUtil. Both loaders read a cached
 * copy through SharedPreferenceHelper, may fetch from the network, and post to the shared
 * mHandler; loadFinish tells results apart by payload type. onResume and onPause report the page
 * to UmengUtil.
 */
package com.bralanor.childcare.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.costum.android.widget.AutoListView;
import com.costum.android.widget.NoneScrollGridView;
import com.bralanor.childcare.ChildCareDetailActvity;
import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.childcare.ComentUtil;
import com.bralanor.childcare.SearchActivity;
import com.bralanor.childcare.adapter.ChildCareFlagAdapter;
import com.bralanor.childcare.adapter.ChildCareItemAdapter;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.SharedPreferenceHelper;
import com.bralanor.utils.ThreadPoolUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.ChildCareFlag;
import com.cylavo.dto.v2.ChildCareFlagsResponse;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.ChildCareItemsResponse;
import com.cylavo.network.biz.ChildCareNet;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentChildCareMain extends BaseFragment {

    private ChildCareItemAdapter mChildCareItemAdapter;
    private ChildCareFlagAdapter mChildCareFlagAdapter;
    private AutoListView listView;
    /**
     * Page cursors: both zero request and replace the first page; a nonzero lastId asks for the
     * items after that ID. newId is only ever set to zero here.
     */
    private long lastId = 0;
    private long newId = 0;
    private ArrayList<ChildCareItem> items;
    private ArrayList<ChildCareFlag> flags;
    private View serachlayout;
    private FrameLayout serachView;
    private NoneScrollGridView serachFlagGrid;
    /**
     * Category number placed in both the item URL and the tag URL.
     */
    private static final int TYPE = 1;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_care_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come first because initData attaches adapters to them and starts loading at once.
        // title is read afterwards and is only used on row clicks.
        initView();
        initData();
        Bundle extras = getArguments();
        if (extras != null) {
            title = extras.getString("title");
        }
        if (title == null) {
            title = "";
        }
    }

    public void initData() {
        items = new ArrayList<ChildCareItem>();
        flags = new ArrayList<ChildCareFlag>();
        mChildCareFlagAdapter = new ChildCareFlagAdapter(getActivity(), flags);
        mChildCareItemAdapter = new ChildCareItemAdapter(getActivity(), items);
        listView.setAdapter(mChildCareItemAdapter);
        serachFlagGrid.setAdapter(mChildCareFlagAdapter);

        // items and flags are shared with the adapters by reference, so later clear and addAll
        // calls followed by notifyDataSetChanged update the screen.
        mChildCareFlagAdapter.notifyDataSetChanged();
        mChildCareItemAdapter.notifyDataSetChanged();
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more is ignored while the list is empty, since there is no last ID to
                // continue from.
                if (items != null && items.size() > 0) {
                    newId = 0;
                    lastId = Long.valueOf(items.get(items.size() - 1).getID());
                    loadCareItems();
                }
            }
        });
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (items != null) {
                    newId = 0;
                    lastId = 0;
                    loadCareItems();
                }
            }
        });
        loadFlags();
        loadCareItems();
    }

    /**
     * 获取少儿列表网络数据
     */
    public void loadCareItems() {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                // Example: category 1 with both cursors 0 gives ChildMainActivity.url +
                // /api/news/category/1/newId/0/lastId/0, which is also the cache key.
                String urlString = (ChildMainActivity.url + "/api/news/category/{type}/newId/{newId}/lastId/{lastId}")
                        .replace("{type}", String.valueOf(TYPE)).replace("{newId}", String.valueOf(newId)).replace("{lastId}", String.valueOf(lastId));
                String resultString = SharedPreferenceHelper.getData(getActivity(), "childcare", urlString);
                // A cached response is posted first so the list fills at once. For the first page
                // the network is still queried and a second message follows, which replaces the
                // rows through initdata. For later pages the cached copy is final.
                if (!TextUtils.isEmpty(resultString)) {
                    sendMsg(resultString, urlString);
                    if (lastId != 0) {
                        return;
                    }
                }
                String string = ChildCareNet.getCareList(urlString, EyeApplication.getInstance().getAccessToken());
                sendMsg(string, urlString);

            }
        });

    }
     
    private void sendMsg(String resultString, String urlString) {

        ChildCareItemsResponse response = ChildCareNet.analyzeChildCareItemsResponse(resultString);
        Message msg = new Message();
        if (response == null) {
            msg.what = WAHT_ERROR;
        } else if (response.get_metadata() == null) {

            msg.obj = "数据解析出错";
            msg.what = WAHT_ERROR;
        } else if (!response.get_metadata().isSucessful()) {
            msg.obj = response.get_metadata().getMessage();
            msg.what = WAHT_ERROR;
        } else {
            // Only successful non-empty item responses are saved, under their URL in the childcare
            // store.
            if (response.getData() != null && response.getData().size() > 0) {
                msg.obj = response;
                HashMap<String, Object> datas = new HashMap<String, Object>();
                datas.put(urlString, resultString);
                SharedPreferenceHelper.saveData(getActivity(), "childcare", datas);
            }
            msg.obj = response;
            msg.what = WAHT_FINISH;
        }
        mHandler.sendMessage(msg);
    }

    public void loadFlags() {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                // Tags use the search store, kept apart from the childcare store used for items.
                String urlString = (ChildMainActivity.url + "/api/tag/category/{type}").replace("{type}", String.valueOf(TYPE));
                String resultString = SharedPreferenceHelper.getData(getActivity(), "search", urlString);
                // The cached copy is parsed and posted even when missing. A null result then
                // reaches SendMsg with null url and text, and becomes an error with no toast.
                ChildCareFlagsResponse response = AnalyticalData(resultString);
                SendMsg(response, null, null);
                // When ComentUtil.isTodayRepeat returns true for this URL the network is skipped
                // and the cached tags stay.
                if (ComentUtil.isTodayRepeat(getActivity(), urlString)) {
                    return;
                } else {
                    // Reset so that a failed fetch leaves an empty string, not the cached text.
                    // Gson parses that to null, and SendMsg reports a network failure.
                    resultString = "";
                    try {
                        resultString = ChildCareNet.getFlags(urlString, EyeApplication.getInstance().getAccessToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    response = AnalyticalData(resultString);
                    SendMsg(response, urlString, resultString);
                }
            }
        });
    }

    private void SendMsg(ChildCareFlagsResponse response, String url, String resultString) {

        Message msg = new Message();
        // A parse with data finishes. A null parse with non-null text, such as the empty string
        // after a failed fetch, is a network failure. Anything else is an error.
        if (response != null && response.getData() != null) {
            // Only the network path passes url and text. So only it saves the response and records
            // the current time under the URL in the firstVisit store.
            if (url != null && resultString != null) {
                HashMap<String, Object> datas = new HashMap<String, Object>();
                datas.put(url, resultString);
                SharedPreferenceHelper.saveData(getActivity(), "search", datas);
                HashMap<String, Object> datas1 = new HashMap<String, Object>();
                datas1.put(url, String.valueOf(System.currentTimeMillis()));
                SharedPreferenceHelper.saveData(getActivity(), "firstVisit", datas1);
            }
            msg.what = WAHT_FINISH;
            msg.obj = response;
        } else if (response == null && resultString != null) {
            msg.what = WAHT_NET_FAIL;
        } else {
            msg.what = WAHT_ERROR;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Parse exceptions are caught and printed and give null; a null or empty string also yields
     * null.
     */
    private ChildCareFlagsResponse AnalyticalData(String resultString) {
        Gson gson = new Gson();
        ChildCareFlagsResponse response = null;
        try {
            response = gson.fromJson(resultString, new TypeToken<ChildCareFlagsResponse>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    @Override
    public void loadFinish(Object obj) {
        super.loadFinish(obj);
        // Both loaders share this handler, so a tag result also ends any list refresh or load-more
        // in progress.
        listViewFinish();
        if (obj != null) {
            if (obj instanceof ChildCareItemsResponse) {
                initdata((ChildCareItemsResponse) obj);
            } else if (obj instanceof ChildCareFlagsResponse) {
                initdata((ChildCareFlagsResponse) obj);
            }
        }
    }

    @Override
    public void netFail() {
        super.netFail();
        listViewFinish();
    }

    @Override
    public void error(Object obj) {
        super.error(obj);
        listViewFinish();
    }

    public void initdata(ChildCareFlagsResponse response) {

        if (response == null || response.getData() == null) {

        } else {
            // Tags are replaced wholesale, so the cached copy followed by the network copy never
            // duplicates entries.
            flags.clear();
            flags.addAll(response.getData());
            mChildCareFlagAdapter.notifyDataSetChanged();
        }
    }

    public void initdata(ChildCareItemsResponse response) {

        if (response == null || response.getData() == null) {

        } else {
            // A non-empty first page replaces items; later pages are appended.
            if (newId == 0 && lastId == 0 && response.getData().size() > 0) {
                items.clear();
            }
            items.addAll(response.getData());
            mChildCareItemAdapter.notifyDataSetChanged();
        }
    }

    private void listViewFinish() {
        if (listView != null) {
            listView.onLoadComplete();
            listView.onRefreshComplete();
        }
    }

    public void initView() {
        listView = (AutoListView) getView().findViewById(R.id.child_care_ListView);
        // The header is added before any adapter is set, so it takes list position 0 and every
        // item row is shifted down by one.
        serachlayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_child_care_main_header, null, false);
        listView.addHeaderView(serachlayout);
        serachFlagGrid = (NoneScrollGridView) serachlayout.findViewById(R.id.search_flag);
        // A transparent selector hides the grid's default press highlight.
        serachFlagGrid.setSelector(new ColorDrawable(0));
        serachView = (FrameLayout) serachlayout.findViewById(R.id.search_layout);
        serachView.setOnClickListener(this);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });

        serachFlagGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCridItemClick(parent, view, position, id);

            }
        });

    }
    
        /**
         * 栏目点击子事件处理函数，实现少儿栏目点击栏目名称跳转到list继而跳到
         * 
         * @param parent
         * @param view
         * @param position
         * @param id
         */
        private void onCridItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), ChildMainActivity.class);
            // position indexes flags directly because the grid has no header.
            ChildCareFlag childCareFlag = flags.get(position);
            intent.putExtra("permission", 0);
            intent.putExtra("title", childCareFlag.getName());
            intent.putExtra("flagid", childCareFlag.getId());
            intent.putExtra("modle", "fragmenttag");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.nux_slide_in_right, R.anim.nux_slide_out_right);

        }


    /**
     * list ItemClick
     * 
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header. For item rows the list passes the adapter's id, which is the
        // position minus the header. Example: the first item is position 1 with id 0.
        if (position != 0&&position>0&&id>=0) {
            ChildCareItem childCareItem = items.get((int) id);
            ChildCareDetailActvity.activityStart(getActivity(), childCareItem.getLink(), title, "0", childCareItem, "news");
        }

    }

    /**
     * 头部搜索按钮点击
     * 
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_layout:
                moveToSerachActivity();
                break;
            default:
                break;
        }

    }

    private void moveToSerachActivity() {
        SearchActivity.activityStart(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the two reports
        // pair up.
        UmengUtil.getInstance().onPageEnd("育儿知识（KB）");
        UmengUtil.getInstance().onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.getInstance().onPageStart("育儿知识（KB）");
        UmengUtil.getInstance().onResume(getActivity());
    }
}

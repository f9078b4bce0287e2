/*
 * Shows a paged list of child care news for one column. onActivityCreated reads title and id from
 * the arguments, binds an AutoListView to a ChildCareItemAdapter over items, and calls loadData.
 * The newId and lastId cursors choose the page. Loading runs on ThreadPoolUtil, takes a cached
 * response from the childcare store or the network, parses it and posts the result to mHandler.
 * Its handlers then merge the items and end the list's refresh or load-more state.
 */
package com.bralanor.childcare.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.costum.android.widget.AutoListView;
import com.bralanor.childcare.ChildCareDetailActvity;
import com.bralanor.childcare.ChildMainActivity;
import com.bralanor.childcare.adapter.ChildCareItemAdapter;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.util.SharedPreferenceHelper;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.ChildCareItemsResponse;
import com.cylavo.network.biz.ChildCareNet;

import java.util.ArrayList;
import java.util.HashMap;

public class ChildCareListFragment extends BaseFragment {
    public ChildCareItemAdapter mChildCareItemAdapter;
    public ArrayList<ChildCareItem> items = new ArrayList<ChildCareItem>();
    public AutoListView mListView;
    /**
     * ID of the last item already shown, sent in the URL; with newId it is zero for the first
     * page.
     */
    public long lastId;
    public long newId;
    /**
     * Column id from the arguments; onListItemClick checks it to choose the detail mode.
     */
    public String id;
    private String title;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            title = extras.getString("title");
            id = extras.getString("id");
        }
        if (title == null) {
            title = "";
        }

        // initView must run first: initData sets the adapter on the list view that initView finds.
        // Both need getView, which exists only after onCreateView.
        initView();
        initData();

        loadData();
    }

    /**
     * The dialog is created only when both texts are non-empty; otherwise loadDialog keeps its
     * previous value.
     */
    public void initDialog(String title, String content) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            loadDialog = DialogUtil.show(getActivity(), title, content);
        }
    }

    @Override
    public void loadFinish(Object obj) {
        super.loadFinish(obj);
        listViewFinish();
        if (obj instanceof ChildCareItemsResponse) {
            initdata((ChildCareItemsResponse) obj);
        }
    }

    @Override
    public void error(Object obj) {
        super.error(obj);
        listViewFinish();
    }

    private void initdata(ChildCareItemsResponse response) {
        if (items != null && response != null && response.getData() != null) {
            // A non-empty first page replaces the rows and any later page is appended. An empty
            // refresh leaves the old rows in place.
            if (newId == 0 && lastId == 0 && response.getData().size() > 0) {
                items.clear();
            }

            items.addAll(response.getData());
            mChildCareItemAdapter.notifyDataSetChanged();
        }
    }

    public void listViewFinish() {
        if (mListView != null) {
            mListView.onLoadComplete();
            mListView.onRefreshComplete();
        }
    }

    public void loadData() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                executeRunnableRun();
            }
        });
    }

    public void executeRunnableRun() {
        String urlString = getUrl();
        String resultString = SharedPreferenceHelper.getData(getActivity(), "childcare", urlString);
        Log.i("child", "SharedPreferenceHelper resultString " + resultString);
        // By operator precedence the first page always goes to the network, and later pages do so
        // only when nothing is cached. Example: lastId 0 fetches; lastId 57 with a cached entry
        // reuses it.
        if (newId == 0 && lastId == 0 || TextUtils.isEmpty(resultString)) {
            resultString = ChildCareNet.getCareList(urlString, EyeApplication.getInstance().getAccessToken());
        }
        sendMsg(resultString, urlString);
    }

    private void sendMsg(String resultString, String urlString) {
        Log.i("child", "resultString " + resultString);
        ChildCareItemsResponse response = ChildCareNet.analyzeChildCareItemsResponse(resultString);
        Log.i("child", "resultString " + resultString);
        Message msg = new Message();
        // A null parse posts an error with no text, so no toast appears but the list still leaves
        // its loading state.
        if (response == null) {
            msg.what = WAHT_ERROR;
        } else if (response.get_metadata() == null) {

            msg.obj = "数据解析出错";
            msg.what = WAHT_ERROR;
        } else if (!response.get_metadata().isSucessful()) {
            msg.obj = response.get_metadata().getMessage();
            msg.what = WAHT_ERROR;
        } else {
            // Only successful non-empty responses are saved under their URL, so an empty page
            // never replaces a cached one.
            if (response.getData() != null && response.getData().size() > 0) {
                msg.obj = response;
                HashMap<String, Object> datas = new HashMap<String, Object>();
                datas.put(urlString, resultString);
                SharedPreferenceHelper.saveData(getActivity(), "childcare", datas);
            }
            msg.obj = response;
            msg.what = WAHT_FINISH;
        }
        // Posting through mHandler moves the list and adapter updates off the pool thread onto the
        // handler's thread.
        mHandler.sendMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_care_main, container, false);
    }

    public void initData() {
        mChildCareItemAdapter = new ChildCareItemAdapter(getActivity(), items);
        mListView.setAdapter(mChildCareItemAdapter);
    }

    private void initView() {
        mListView = (AutoListView) getView().findViewById(R.id.child_care_ListView);
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onListViewRefresh();
            }
        });
        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                onListViewLoad();
            }
        });
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * 获取url少儿列表和首页栏目的点击list请求的网络url地址
     * 
     * @return
     */
    public String getUrl() {
        // Example: newId 0 and lastId 57 give ChildMainActivity.url + /api/news/newId/0/lastId/57;
        // this string is also the cache key.
        return (ChildMainActivity.url + "/api/news/newId/{newId}/lastId/{lastId}").replace("{newId}", String.valueOf(newId))
                .replace("{lastId}", String.valueOf(lastId));
    }

    /**
     * list 下拉刷新
     */
    public void onListViewRefresh() {
        if (items != null) {
            newId = 0;
            lastId = 0;
            loadData();
        }
    }

    /**
     * list 加载更多
     */
    public void onListViewLoad() {
        if (items != null && items.size() > 0) {
            newId = 0;
            // The next page is keyed by the last loaded item's ID, which Long.valueOf converts to
            // a number.
            lastId = Long.valueOf(items.get(items.size() - 1).getID());
            loadData();
        }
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
        if (id != -1) {
            // id is used as the index into items because ChildCareItemAdapter returns the position
            // as the item id.
            ChildCareItem childCareItem = items.get((int) id);
            int type = 0;
            // Only these two column ids open the detail with the last argument false; all others
            // pass true.
            if ("61club".equals(this.id)||"headMaster".equals(this.id)) {
                type = 1;// club
            }
            ChildCareDetailActvity.activityStart(getActivity(), childCareItem.getLink(), title, "0", childCareItem, "news", type == 0);
        }

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}

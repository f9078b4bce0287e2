/*
 * Shows the second level of the help centre: a list of forums. These are either the forums of the
 * category whose id arrives as an Intent extra from HelpCenterActivity or, with no id, the full
 * forum list. The screen uses the same layout and view-lookup chain as the top level, takes its
 * title from the title extra, and offers the same keyword search over posts. A searching flag set
 * by the first search switches item taps from HelpCenterTypeChildActivity to
 * HelpCenterTypeDetailsActivity, each receiving the item's id and title. Every reply replaces the
 * contents of one item list shown by the adapter, and one progress dialog covers each request.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心分类界面
 */
public class HelpCenterTypeActivity extends Activity implements View.OnClickListener {
    /**
     * Activity上下文
     */
    private Activity context;
    /**
     * 列表视图
     */
    private ListView listView;
    /**
     * 联系我们
     */
    private TextView connectUsView;
    /**
     * 返回
     */
    private ImageView returnImage;
    /**
     * 搜索提醒
     */
    private LinearLayout reminderLayout;
    /**
     * 搜索关键词
     */
    private EditText searchEdit;
    /**
     * 删除
     */
    private ImageView deleteImage;
    /**
     * 搜索布局
     */
    private RelativeLayout searchLayout;
    /**
     * 列表适配器
     */
    private HelpCenterAdapter adapter;
    /**
     * 数据
     */
    private List<HelpCenterItem> items = new ArrayList<HelpCenterItem>();
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 是否在搜索
     */
    private boolean searching = false;
    /**
     * Same layout resource as HelpCenterActivity, so it must contain every view ID looked up in
     * initViews.
     */
    private static final String LAYOUT_NAME = "activity_help_center";

    /**
     * setupList both binds the adapter and sends the first forums request, so the queue and
     * listView must already exist when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        // Every lookup by name below depends on this initialisation.
        ResourceIDFinder.init(context);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // If the layout name does not resolve, only a toast appears and nothing else is set up.
        if (layoutID > 0) {
            setContentView(layoutID);
            requestQueue = KF5Volley.newRequestQueue(context);
            initViews();
            setupList();
            // The window resizes for the soft keyboard so the list stays visible above it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            Utils.showMessageToast(context, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is missing when onCreate stopped at the layout check, hence the null test.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        closeDialog();
    }

    /**
     * Each view is looked up by name only after the previous one was found. The first missing ID
     * raises a toast and ends the chain, leaving that field and all later ones null. Unlike the
     * top level, this chain sends no request; it ends by choosing the title.
     */
    private void initViews(){
        int searchContentID = ResourceIDFinder.getResIdID("search_content_edittext");
        if (searchContentID == 0){
            Utils.showIDToast(context,LAYOUT_NAME,"search_content_edittext","EditText");
        }else {
            searchEdit = (EditText) findViewById(searchContentID);
            searchEdit
                    .setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View arg0, int arg1, KeyEvent event) {
                            // Acts on the Enter key code only. Returning false keeps the
                            // EditText's own key handling.
                            if (event.KEYCODE_ENTER == arg1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                                // Blank input, such as only spaces, is cleared, and a toast asks
                                // for search text instead of a request being sent.
                                if (!TextUtils.equals(searchEdit.getText().toString(), null) && !TextUtils.equals(searchEdit.getText().toString().trim(), "")) {
                                    Utils.hideSoftInput(context, searchEdit);
                                    performSearch();
                                } else {
                                    searchEdit.setText("");
                                    Utils.showMessageToast(context, "请输入搜索内容...");
                                }
                            }
                            return false;
                        }
                    });
            int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
            if (listViewID == 0){
                Utils.showIDToast(context,LAYOUT_NAME,"help_center_listview","ListView");
            }else {
                listView = (ListView) findViewById(listViewID);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Any scroll state change hides the keyboard.
                        Utils.hideSoftInput(context, searchEdit);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });
                int connectUsViewID = ResourceIDFinder.getResIdID("help_center_connect_us");
                if (connectUsViewID == 0){
                    Utils.showIDToast(context,LAYOUT_NAME,"help_center_connect_us","TextView");
                }else {
                    connectUsView = (TextView) findViewById(connectUsViewID);
                    if (connectUsView != null) {
                        connectUsView.setOnClickListener(this);
                    }

                    int returnImgID = ResourceIDFinder.getResIdID("return_img");
                    if (returnImgID == 0){
                        Utils.showIDToast(context,LAYOUT_NAME,"return_img","ImageView");
                    }else {
                        returnImage = (ImageView) findViewById(returnImgID);
                        returnImage.setOnClickListener(this);

                        int serchReminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
                        if (serchReminderLayoutID == 0){
                            Utils.showIDToast(context,LAYOUT_NAME,"serch_reminder_layout","LinearLayout");
                        }else {
                            reminderLayout = (LinearLayout) findViewById(serchReminderLayoutID);
                            reminderLayout.setOnClickListener(this);
                            int searchLayoutContentID = ResourceIDFinder.getResIdID("search_layout_content");
                            if (searchLayoutContentID == 0){
                                Utils.showIDToast(context,LAYOUT_NAME,"search_layout_content","RelativeLayout");
                            }else {
                                searchLayout = (RelativeLayout) findViewById(searchLayoutContentID);
                                int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
                                if (imgDeleteContentID == 0){
                                    Utils.showIDToast(context,LAYOUT_NAME,"img_delete_content","ImageView");
                                }else {
                                    deleteImage = (ImageView) findViewById(imgDeleteContentID);
                                    deleteImage.setOnClickListener(this);
                                    int titleID = ResourceIDFinder.getResIdID("title");
                                    if (titleID == 0){
                                        Utils.showIDToast(context,LAYOUT_NAME,"title","TextView");
                                    }else {
                                        titleView = (TextView) findViewById(titleID);
                                        // TextUtils.equals against null is true only when the
                                        // extra is absent, so a title passed by the caller takes
                                        // precedence over the built-in default.
                                        if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
                                            titleView.setText(getIntent().getStringExtra("title"));
                                        } else {
                                            titleView.setText("文档分类");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 执行搜索
     */
    private void performSearch() {
        // Restores the hint and hides the search box.
        reminderLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        String key = searchEdit.getText().toString().trim();
        // The trimmed keyword is form-encoded, so "a b" is sent as a+b, and matches are read from
        // the posts array.
        requestList(NewSDKInterface.getSearchDocument(URLEncoder.encode(key), context) + "&" + "appid" + "=" + SDKPreference.getUserInfo(context).getAppId() + "&" + "jwttoken" + "=" + SDKPreference.getUser(context).getJwtToken(), "posts");
        // Cleared after the keyword was read into key.
        searchEdit.setText("");
    }

    /**
     * 提示
     */
    private ProgressDialogView progressDialog;

    /**
     * Builds the dialog on first use and reuses it afterwards. The text is set only when the
     * dialog was hidden, so a call made while it is showing leaves the earlier text.
     */
    public void showDialog(String keyText) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogView(context);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setText(keyText);
        }
    }

    /**
     * A no-op when the dialog was never built or is not showing, which lets both response paths
     * call it freely.
     */
    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 设置列表视图
     */
    private void setupList() {
        // The adapter shares the items list that replies rebuild, so notifyDataSetChanged shows
        // new data.
        adapter = new HelpCenterAdapter(items, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        // If an id extra is present, only the forums of that category are loaded; without one, the
        // full forum list is loaded. Both requests read the forums array and append appid and
        // jwttoken from SDKPreference, with a leading '&' in the id branch and none in the list
        // branch.
        if (!TextUtils.equals(getIntent().getStringExtra("id"), null)) {
            requestList(NewSDKInterface.getOrderForumsById(getIntent().getStringExtra("id"), context) + "&" + "appid" + "=" + SDKPreference.getUserInfo(context).getAppId() + "&" + "jwttoken" + "=" + SDKPreference.getUser(context).getJwtToken(), "forums");
        } else {
            requestList(NewSDKInterface.getOrderForumsList(context) + "appid" + "=" + SDKPreference.getUserInfo(context).getAppId() + "&" + "jwttoken" + "=" + SDKPreference.getUser(context).getJwtToken(), "forums");
        }
    }

    /**
     * 请求队列
     */
    private KF5RequestQueue requestQueue;

    /**
     * 请求网络获取列表数据
     *
     * @param url
     * @param arrayName
     */
    private void requestList(String url, final String arrayName) {
        // Shows the loading dialog, then queues a request with method code 0 for url. A successful
        // reply rebuilds items from the array named arrayName, and every outcome closes the
        // dialog.
        showDialog("正在加载...");
        KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "",
                new KF5Response.Listener() {
                    @Override
                    public void onResponse(Object arg0) {
                        parseResponse((JSONObject) arg0);
                    }

                    // Handles each successful reply. A null object leaves the list untouched once
                    // the dialog has closed.
                    public void parseResponse(JSONObject object) {
                        closeDialog();
                        try {
                            if (object != null) {
                                // A reply with an error key shows its message field in a dialog
                                // instead of changing the list.
                                if (!object.has("error")) {
                                    // A missing array throws here, before the clear, so the old
                                    // items survive and the exception is swallowed below.
                                    JSONArray jsonArray = object
                                            .getJSONArray(arrayName);
                                    // The reply replaces the list rather than appending. For
                                    // example, five forums followed by a search returning one post
                                    // leaves one item.
                                    items.clear();
                                    searching = "posts".equals(arrayName);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObj = jsonArray.getJSONObject(i);
                                        HelpCenterItem item = new HelpCenterItem();
                                        // id and title feed the item key and value that the click
                                        // handler forwards as extras.
                                        item.setKey(KFSDKEntityBuilder.safeGet(jObj, "id"));
                                        item.setValue(KFSDKEntityBuilder.safeGet(jObj, "title"));
                                        items.add(item);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // If message is absent, getString throws, the catch below
                                    // absorbs it, and no dialog is shown.
                                    String string = object.getString("message");
                                    new MessageBox(HelpCenterTypeActivity.this.context).setTitle("温馨提示").setMessage(string + "").setButton1("确定", null).show();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a request error the dialog is closed and the list keeps whatever it showed
                // before.
                closeDialog();
            }
        });
        request.setTag(this);
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the fields found in initViews. A field
        // that stayed null never matches.
        if (v == returnImage) {
            finish();
        } else if (v == connectUsView) {
            startActivity(new Intent(context, LookFeedBackActivity.class));
        } else if (v == reminderLayout) {
            // Swaps the hint for the search box, focuses it and opens the keyboard. performSearch
            // switches them back.
            reminderLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            Utils.showSoftInput(context, searchEdit);
        } else if (v == deleteImage) {
            searchEdit.setText("");
        }
    }

    /**
     * 列表项点击监听
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        public ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            Intent intent = new Intent();
            // The position indexes the adapter, which is backed by items as last loaded.
            HelpCenterItem item = adapter.getItem(arg2);
            intent.putExtra("id", item.getKey());
            intent.putExtra("title", item.getValue());
            // Before any search the item is a forum and opens HelpCenterTypeChildActivity. After a
            // search it is a post and opens the details screen.
            if (!searching) {
                intent.setClass(context, HelpCenterTypeChildActivity.class);
            } else {
                intent.setClass(context, HelpCenterTypeDetailsActivity.class);
            }
            startActivity(intent);
        }
    }
}

/*
 * Shows the top level of a help centre as a list. On creation it finds its views by resource name,
 * fetches the categories from the server and fills an item list that the adapter displays. Tapping
 * the search hint swaps in a search box, and pressing Enter replaces the list with posts that
 * match the trimmed keyword. A searching flag set when search results arrive decides where an item tap
 * leads: HelpCenterTypeActivity before any search, HelpCenterTypeDetailsActivity after one. Both
 * receive the item's id and title as extras. One request queue and one progress dialog serve every
 * request.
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
 * 帮助中心
 */
public class HelpCenterActivity extends Activity implements View.OnClickListener {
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
     * Resource name of the layout, also quoted in the toasts shown when the layout or one of its
     * view IDs cannot be found.
     */
    private static final String LAYOUT_NAME = "activity_help_center";

    /**
     * The setup steps run in a fixed order: window feature, resource lookup, layout, queue, views,
     * adapter and soft input mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        // Initialised with this activity before any lookup by name below, all of which go through
        // ResourceIDFinder.
        ResourceIDFinder.init(context);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // A positive ID means the layout exists. Otherwise only a toast is shown, and no queue,
        // views or adapter are created.
        if (layoutID > 0) {
            setContentView(layoutID);
            // The queue must exist before initViews, which sends the first categories request.
            requestQueue = KF5Volley.newRequestQueue(context);
            initViews();
            // setupList reads listView, so it has to follow initViews. The categories response
            // calls adapter.notifyDataSetChanged, so it depends on arriving after the adapter is
            // created here.
            setupList();
            // Resizing the window keeps the list above the soft keyboard instead of behind it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            Utils.showMessageToast(context, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    /**
     * Finds the views one after another by name. A lookup that returns 0 shows a toast naming the
     * missing ID and its expected widget type, and ends the chain, so that field and every later
     * one stay null. The title is set and the category list requested only when every view has
     * been found.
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
                            // Only the Enter key code is acted on. Returning false leaves the key
                            // to the EditText's normal handling.
                            if (event.KEYCODE_ENTER == arg1) {
                                // Text that is empty or only whitespace, such as three spaces, is
                                // cleared instead of being searched.
                                if (!TextUtils.equals(searchEdit.getText().toString(), null) && !TextUtils.equals(searchEdit.getText().toString().trim(), "")) {
                                    Utils.hideSoftInput(context, searchEdit);
                                    performSearch();
                                } else {
                                    searchEdit.setText("");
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
                        // Any change of scroll state, including the start of a drag, hides the
                        // keyboard.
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
                                        // The title text comes from the string resource named
                                        // area_list, found by name in the same way as the views.
                                        titleView.setText(getString(ResourceIDFinder.getResStringID("area_list")));
                                        // First load: the categories URL gets appid and jwttoken
                                        // from SDKPreference, and items are read from the JSON
                                        // array named categories. The base URL is joined to appid
                                        // with no '&', whereas the search URL adds one.
                                        requestList(NewSDKInterface.getOrderCategoriesList(context) + "appid" + "=" + SDKPreference.getUserInfo(context).getAppId() + "&" + "jwttoken" + "=" + SDKPreference.getUser(context).getJwtToken(), "categories");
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
        // Hides the search box and shows the hint again before the request goes out.
        reminderLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        String key = searchEdit.getText().toString().trim();
        // The keyword is form-encoded before it enters the URL, so "help me" is sent as help+me.
        // Results are read from the posts array.
        requestList(NewSDKInterface.getSearchDocument(URLEncoder.encode(key), context) + "&" + "appid" + "=" + SDKPreference.getUserInfo(context).getAppId() + "&" + "jwttoken" + "=" + SDKPreference.getUser(context).getJwtToken(), "posts");
        // The box is cleared only after the keyword has been read, so the next search starts from
        // an empty field.
        searchEdit.setText("");
    }

    /**
     * 请求网络获取列表数据
     *
     * @param url
     * @param arrayName
     */
    private void requestList(String url, final String arrayName) {
        // One request cycle: show the loading dialog, send the request with method code 0 for url,
        // and on success rebuild items from the array named arrayName. Both the success path and
        // the error path close the dialog first.
        showDialog("正在加载...");
        KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "",
                new KF5Response.Listener() {
                    @Override
                    public void onResponse(Object arg0) {
                        parseResponse((JSONObject) arg0);
                    }

                    // Runs for each successful reply. A null object is ignored once the dialog has
                    // been closed.
                    public void parseResponse(JSONObject object) {
                        closeDialog();
                        try {
                            if (object != null) {
                                // A reply that carries an error key counts as a failure. Its
                                // message field is shown in a dialog, and the current list is left
                                // as it was.
                                if (!object.has("error")) {
                                    // getJSONArray throws if the array is missing, and it does so
                                    // before items is cleared, so such a reply keeps the old list.
                                    JSONArray newCategories = object
                                            .getJSONArray(arrayName);
                                    // Each reply replaces the list rather than appending to it.
                                    // For example, three categories followed by a reply with two
                                    // posts leave two items.
                                    items.clear();
                                    searching = "posts".equals(arrayName);
                                    if (newCategories != null) {
                                        for (int i = 0; i < newCategories.length(); i++) {
                                            JSONObject newCategorie = newCategories.getJSONObject(i);
                                            HelpCenterItem item = new HelpCenterItem();
                                            // Each element's id becomes the item key and its title
                                            // the item value. The click handler later passes both
                                            // on as extras.
                                            item.setKey(KFSDKEntityBuilder.safeGet(
                                                    newCategorie, "id"));
                                            item.setValue(KFSDKEntityBuilder.safeGet(
                                                    newCategorie, "title"));
                                            items.add(item);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // getString throws if message is absent. The exception is
                                    // caught below, and no dialog appears.
                                    String errorString = object.getString("message");
                                    new MessageBox(context).setTitle("温馨提示")
                                            .setMessage(errorString + "")
                                            .setButton1("确定", null).show();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network or parse error only closes the dialog, and the list keeps its previous
                // contents.
                closeDialog();
            }
        });
        request.setTag(context);
        requestQueue.add(request);
    }

    /**
     * 请求队列
     */
    private KF5RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null when the layout was missing, because onCreate then never creates
        // it.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    /**
     * 进度
     */
    private ProgressDialogView progressDialog;

    /**
     * The dialog is created once and reused. The text is applied only when the dialog was not
     * already showing, so an overlapping call keeps the first text.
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
     * Does nothing if the dialog was never created or is already hidden, so both response paths
     * can call it unconditionally.
     */
    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 设置列表
     */
    private void setupList() {
        // The adapter wraps the same items list that responses clear and refill, so
        // notifyDataSetChanged is enough to redraw it.
        adapter = new HelpCenterAdapter(items, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields filled in initViews. A field left null
        // there never matches.
        if (v == returnImage) {
            finish();
        } else if (v == connectUsView) {
            startActivity(new Intent(context, LookFeedBackActivity.class));
        } else if (v == reminderLayout) {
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
            // The position indexes the adapter, which reads from items, so it refers to the list
            // as last loaded.
            HelpCenterItem item = adapter.getItem(arg2);
            intent.putExtra("id", item.getKey());
            intent.putExtra("title", item.getValue());
            // Before any search the tapped item came from the categories array and opens
            // HelpCenterTypeActivity, which reads the id and title extras. After a search it came
            // from posts and opens the details screen.
            if (!searching) {
                intent.setClass(context, HelpCenterTypeActivity.class);
            } else {
                intent.setClass(context, HelpCenterTypeDetailsActivity.class);
            }
            startActivity(intent);
        }
    }
}

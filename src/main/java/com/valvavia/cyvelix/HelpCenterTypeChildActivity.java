/*
 * Shows the third level of the help centre: the posts (documents) of the forum whose id and title
 * arrive as Intent extras from HelpCenterTypeActivity, or every post when no id is given. It uses
 * the same layout and views as the two levels above it, including the contact link and the keyword
 * search over posts. Each reply replaces the posts shown by a PostAdapter, and tapping a post opens
 * the details screen with the post's id and title.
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
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Post;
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
 * 帮助中心文档列表界面
 */
public class HelpCenterTypeChildActivity extends Activity implements View.OnClickListener {
    private static final String LAYOUT_NAME = "activity_help_center";
    private Activity context;
    private ListView listView;
    private TextView connectUsView;
    private ImageView returnImage;
    private LinearLayout reminderLayout;
    private EditText searchEdit;
    private ImageView deleteImage;
    private RelativeLayout searchLayout;
    private TextView titleView;
    private PostAdapter adapter;
    private List<Post> posts = new ArrayList<Post>();
    private KF5RequestQueue requestQueue;
    private ProgressDialogView progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        // ResourceIDFinder is initialised with this activity before any getRes lookup below,
        // because every layout and view id here is found by name rather than through R.
        ResourceIDFinder.init(context);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // Only a positive id counts as a found layout. Otherwise only the toast is shown, and no
        // queue, views or requests are created, so every other field stays null.
        if (layoutID > 0) {
            setContentView(layoutID);
            // The queue must exist before setupList, because setupList sends the first request at
            // once.
            requestQueue = KF5Volley.newRequestQueue(context);
            // setupList uses listView and the intent extras, so the list is loaded only when
            // initViews found every view.
            if (initViews()) {
                setupList();
            }
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the search box and list
            // stay above it instead of being covered.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            Utils.showMessageToast(context, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // cancelAll(this) matches the tag set in requestPosts, so replies still in flight
            // never reach the listeners of a destroyed activity. stop() then ends the queue's
            // worker threads.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    /**
     * Finds the views by name in order; the first missing id shows a toast and stops, in which
     * case nothing is loaded.
     *
     * @return whether every view was found
     */
    private boolean initViews() {
        int id = ResourceIDFinder.getResIdID("search_content_edittext");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "search_content_edittext", "EditText");
            return false;
        }
        searchEdit = (EditText) findViewById(id);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter searches; blank input is cleared with a hint instead.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Trimming makes input of only spaces count as blank: "   " takes the else
                    // branch and is cleared, while " faq " searches for "faq".
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        Utils.hideSoftInput(context, searchEdit);
                        performSearch();
                    } else {
                        searchEdit.setText("");
                        Utils.showMessageToast(context, "请输入搜索内容...");
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // own handling of Enter.
                return false;
            }
        });
        id = ResourceIDFinder.getResIdID("help_center_listview");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "help_center_listview", "ListView");
            return false;
        }
        listView = (ListView) findViewById(id);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a touch drag, closes the
                // keyboard so it does not cover the rows.
                Utils.hideSoftInput(context, searchEdit);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        id = ResourceIDFinder.getResIdID("help_center_connect_us");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "help_center_connect_us", "TextView");
            return false;
        }
        connectUsView = (TextView) findViewById(id);
        // The clickable views all share this activity's onClick, which tells them apart by
        // comparing the view against these fields.
        connectUsView.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("return_img");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "return_img", "ImageView");
            return false;
        }
        returnImage = (ImageView) findViewById(id);
        returnImage.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("serch_reminder_layout");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "serch_reminder_layout", "LinearLayout");
            return false;
        }
        reminderLayout = (LinearLayout) findViewById(id);
        reminderLayout.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("search_layout_content");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "search_layout_content", "RelativeLayout");
            return false;
        }
        searchLayout = (RelativeLayout) findViewById(id);
        id = ResourceIDFinder.getResIdID("img_delete_content");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "img_delete_content", "ImageView");
            return false;
        }
        deleteImage = (ImageView) findViewById(id);
        deleteImage.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("title");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "title", "TextView");
            return false;
        }
        titleView = (TextView) findViewById(id);
        String title = getIntent().getStringExtra("title");
        // When the previous level passed no title, for example when every post is listed, a fixed
        // heading is used instead.
        titleView.setText(title != null ? title : "文档列表");
        return true;
    }

    /**
     * Binds the adapter and loads the posts of the forum in the id extra, or all posts.
     */
    private void setupList() {
        // The adapter is built over the posts field itself, so requestPosts refills that same list
        // and only needs notifyDataSetChanged.
        adapter = new PostAdapter(posts, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Post post = adapter.getItem(position);
                // The target class comes from an overridable method, so a subclass can open its
                // own details screen without repeating this listener.
                Intent intent = new Intent(context, getDetailsActivityClass());
                // The details screen reads these same "id" and "title" extras: the id to fetch the
                // post, and the title to show before the reply arrives.
                intent.putExtra("id", post.getId());
                intent.putExtra("title", post.getTitle());
                startActivity(intent);
            }
        });
        // The presence of the id extra chooses between one forum's posts and the whole list.
        String forumId = getIntent().getStringExtra("id");
        // The app id and JWT token are read from stored preferences and sent as query parameters
        // on every request this screen makes.
        String auth = "appid=" + SDKPreference.getUserInfo(context).getAppId() + "&jwttoken="
                + SDKPreference.getUser(context).getJwtToken();
        if (forumId != null) {
            requestPosts(NewSDKInterface.getOrderPostById(forumId, context) + "&" + auth);
        } else {
            requestPosts(NewSDKInterface.getAllPostsList(context) + auth);
        }
    }

    /**
     * The screen a tapped post opens.
     */
    protected Class<?> getDetailsActivityClass() {
        return HelpCenterTypeDetailsActivity.class;
    }

    /**
     * 搜索文档
     */
    private void performSearch() {
        // Searching hides the input box and shows the reminder bar again. Tapping that bar reopens
        // the box through onClick.
        reminderLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        String key = searchEdit.getText().toString().trim();
        // The keyword is URL-encoded so spaces or '&' cannot break the query string; for example
        // "a b&c" is sent as "a+b%26c".
        requestPosts(NewSDKInterface.getSearchDocument(URLEncoder.encode(key), context) + "&appid="
                + SDKPreference.getUserInfo(context).getAppId() + "&jwttoken="
                + SDKPreference.getUser(context).getJwtToken());
        // The box is emptied after the URL is built, so the next search starts from blank input.
        searchEdit.setText("");
    }

    /**
     * GETs url and replaces the list with the reply's "posts" array; a reply with "error" shows
     * its message instead.
     */
    private void requestPosts(String url) {
        // The loading dialog opens before the request is queued. Both the success and error
        // listeners close it, so it never outlives the reply.
        showDialog("正在加载...");
        // Method 0 is GET in the Volley request methods that this request class builds on.
        KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "",
                new KF5Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        closeDialog();
                        try {
                            // A reply carrying "error" only shows its message in a dialog, and the
                            // posts already on screen stay as they were.
                            if (object.has("error")) {
                                new MessageBox(context).setTitle("温馨提示")
                                        .setMessage(KFSDKEntityBuilder.safeGet(object, "message") + "")
                                        .setButton1("确定", null).show();
                                return;
                            }
                            JSONArray array = object.getJSONArray("posts");
                            // The list is cleared only after the "posts" array was read. A reply
                            // without that key throws before this point and leaves the old rows in
                            // place.
                            posts.clear();
                            for (int i = 0; i < array.length(); i++) {
                                posts.add(KFSDKEntityBuilder.buildPost(array.getJSONObject(i)));
                            }
                            // An empty result still reaches notifyDataSetChanged, so the previous
                            // rows disappear while the toast explains the blank list.
                            if (posts.isEmpty()) {
                                Utils.showMessageToast(context, "没有相关文档");
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new KF5Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeDialog();
                        Utils.showMessageToast(context, "网络请求失败，请稍后重试");
                    }
                });
        // The tag lets onDestroy cancel this request through cancelAll(this).
        request.setTag(this);
        requestQueue.add(request);
    }

    public void showDialog(String keyText) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogView(context);
        }
        // The text is set only when the dialog is newly shown. If it is already showing, the
        // keyText of a second call is ignored.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setText(keyText);
        }
    }

    public void closeDialog() {
        // Both checks make this a no-op when the dialog was never created or is already closed, so
        // every reply path can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Comparing by identity against the fields set in initViews decides what each click does.
        if (v == returnImage) {
            finish();
        } else if (v == connectUsView) {
            startActivity(new Intent(context, LookFeedBackActivity.class));
        } else if (v == reminderLayout) {
            reminderLayout.setVisibility(View.GONE);
            // Showing the box, focusing it and then opening the keyboard lets the user type at
            // once; the order puts the keyboard on the focused EditText.
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            Utils.showSoftInput(context, searchEdit);
        } else if (v == deleteImage) {
            // The delete icon only empties the text; it does not reload the list.
            searchEdit.setText("");
        }
    }
}

/*
 * Lists the field values of one ticket, whose id comes from the "ticket_id" extra. onCreate sets
 * the layout found by name, and initViews looks up the back button and the list, binds an adapter
 * to an empty list, then starts loadUserFields. That fetch is a GET for the ticket's attributes
 * with the app id and JWT token, and its "ticket_field" array is turned into UserField rows that
 * are appended to the bound list. Failures are silent: the error listener does nothing, and a JSON
 * error is only printed.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.adapter.UserFieldAdapter;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.UserField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAttributeActivity extends Activity implements View.OnClickListener {
    private static final String layoutName = "activity_order_attribute";

    /** 当前页面要显示的用户属性 */
    private List<UserField> userFields;
    /** ListView控件 */
    private ListView listView;
    /** 列表数据展示adapter */
    private UserFieldAdapter adapter;
    /** 用来取UI资源的context */
    private Activity activity;
    /** 参数，订单ID */
    private String ticketId;
    private ImageView backImg;
    private KF5RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity   = this;
        ResourceIDFinder.init(activity);
        // A non-positive id means the layout was not found; only a toast is shown and no request
        // is made.
        int layoutId = ResourceIDFinder.getResLayoutID(layoutName);
        if (layoutId > 0) {
            setContentView(layoutId);
            ticketId = getIntent().getStringExtra("ticket_id");
            initViews();
        } else {
            Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    private void initViews() {
        int backId = ResourceIDFinder.getResIdID("activity_order_attr_return_img");
        // A zero id for the back button stops setup, so the list is never bound or loaded.
        if (backId == 0) {
            Utils.showIDToast(activity, layoutName, "backImg", "ImageView");
        } else {
            backImg = (ImageView) findViewById(backId);
            // findViewById returns null when the id is not in this layout; then only the listener
            // is skipped and setup goes on.
            if (backImg != null) {
                backImg.setOnClickListener(this);
            }
            int listViewId = ResourceIDFinder.getResIdID("activity_order_attr_list_view");
            if (listViewId == 0) {
                Utils.showIDToast(activity, layoutName, "activity_order_attr_list_view", "ListView");
            } else {
                listView = (ListView) this.findViewById(listViewId);
                // The adapter holds this same list object, so appending to it and notifying the
                // adapter redraws the rows.
                userFields = new ArrayList<UserField>();
                adapter = new UserFieldAdapter(userFields, activity);
                listView.setAdapter(adapter);
                loadUserFields();
            }
        }
    }

    private void loadUserFields() {
        // A new queue is created for this single request and kept, so it is stopped when the
        // screen is destroyed.
        KF5RequestQueue queue = KF5Volley.newRequestQueue(activity);
        requestQueue = queue;
        // getOrderAttribute takes the ticket id, and the parameters are joined with a leading "&",
        // so that base URL already carries a query string.
        String url = NewSDKInterface.getOrderAttribute(activity, ticketId) + "&" + "appid" + "=" + SDKPreference.getUserInfo(activity).getAppId() + "&" + "jwttoken" + "=" + SDKPreference.getUser(activity).getJwtToken();
        KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "",
                new com.kf5.support.async.http.volley.KF5Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleOrderFieldResponse(response);
                    }

                    private void handleOrderFieldResponse(JSONObject response) {
                        try {
                            // addAll appends rather than replaces; loadUserFields runs once per
                            // onCreate, so the rows are not doubled.
                            userFields.addAll(KFSDKEntityBuilder.buildUserFields(EntityBuilder.safeArray(response, "ticket_field")));
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.kf5.support.async.http.volley.KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backImg) {
            finish();
        }
    }
}

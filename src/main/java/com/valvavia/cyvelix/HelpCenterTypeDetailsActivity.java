/*
 * Shows one help-centre post (document) whose id and title arrive as Intent extras, from the
 * posts list or from a search. The post is fetched once; its title, date and HTML content are
 * shown, and a link in the content opens in LinkUrlActivity.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Post;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心文档详情界面
 */
public class HelpCenterTypeDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * The layout is looked up by this name at runtime, and the name is also shown in the
     * missing-layout toast.
     */
    private static final String LAYOUT_NAME = "activity_help_center_type_details";
    private Activity context;
    private ImageView returnImage;
    private TextView titleView;
    private TextView postTitleView;
    private TextView postDateView;
    private TextView postContentView;
    private KF5RequestQueue requestQueue;
    private ProgressDialogView progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        ResourceIDFinder.init(context);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        if (layoutID > 0) {
            setContentView(layoutID);
            // The queue is created before loadPost, which enqueues the request straight away.
            requestQueue = KF5Volley.newRequestQueue(context);
            // loadPost runs only when every view was found, because showPost writes into
            // postTitleView, postDateView and postContentView.
            if (initViews()) {
                loadPost();
            }
        } else {
            Utils.showMessageToast(context, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // cancelAll(this) matches the tag set in loadPost, so a late reply does not touch this
            // destroyed screen. stop() then ends the queue's threads.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    /**
     * @return whether every view was found; the first missing id shows a toast
     */
    private boolean initViews() {
        int id = ResourceIDFinder.getResIdID("return_img");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "return_img", "ImageView");
            return false;
        }
        returnImage = (ImageView) findViewById(id);
        returnImage.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("title");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "title", "TextView");
            return false;
        }
        titleView = (TextView) findViewById(id);
        // The screen heading is fixed; the post's own title goes into postTitleView.
        titleView.setText("文档详情");
        id = ResourceIDFinder.getResIdID("post_detail_title");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "post_detail_title", "TextView");
            return false;
        }
        postTitleView = (TextView) findViewById(id);
        // The title from the list shows at once; the loaded post replaces it.
        postTitleView.setText(getIntent().getStringExtra("title"));
        id = ResourceIDFinder.getResIdID("post_detail_date");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "post_detail_date", "TextView");
            return false;
        }
        postDateView = (TextView) findViewById(id);
        id = ResourceIDFinder.getResIdID("post_detail_content");
        if (id == 0) {
            Utils.showIDToast(context, LAYOUT_NAME, "post_detail_content", "TextView");
            return false;
        }
        postContentView = (TextView) findViewById(id);
        // LinkMovementMethod is what passes taps on to the ClickableSpans that linkToLinkUrl puts
        // into the content; without it links would not respond.
        postContentView.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }

    /**
     * GETs the post in the id extra; the reply holds it under "post".
     */
    private void loadPost() {
        showDialog("正在加载...");
        // The id extra is the Post id put in by the list screen. The app id and JWT token from
        // preferences are appended as query parameters, as on the list screen.
        String url = NewSDKInterface.getPostDetail(getIntent().getStringExtra("id"), context) + "&appid="
                + SDKPreference.getUserInfo(context).getAppId() + "&jwttoken="
                + SDKPreference.getUser(context).getJwtToken();
        KF5JsonObjectRequest request = new KF5JsonObjectRequest(0, url, "",
                new KF5Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        closeDialog();
                        try {
                            // An error reply shows only its message, and the title from the Intent
                            // stays on screen.
                            if (object.has("error")) {
                                new MessageBox(context).setTitle("温馨提示")
                                        .setMessage(KFSDKEntityBuilder.safeGet(object, "message") + "")
                                        .setButton1("确定", null).show();
                                return;
                            }
                            JSONObject postObject = KFSDKEntityBuilder.safeObject(object, "post");
                            // When no post object is returned, nothing is shown beyond the title
                            // from the Intent; date and content stay empty.
                            if (postObject != null) {
                                showPost(KFSDKEntityBuilder.buildPost(postObject));
                            }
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
        // The tag ties this request to cancelAll(this) in onDestroy.
        request.setTag(this);
        requestQueue.add(request);
    }

    private void showPost(Post post) {
        // A post without a title keeps the title taken from the Intent extra.
        if (post.getTitle() != null) {
            postTitleView.setText(post.getTitle());
        }
        postDateView.setText(post.getCreated_at());
        // Missing content is turned into an empty string, so Html.fromHtml always gets a string
        // and the view shows nothing.
        postContentView.setText(linkToLinkUrl(post.getContent() == null ? "" : post.getContent()));
    }

    /**
     * The HTML as text, with each link opening LinkUrlActivity instead of a browser.
     */
    private CharSequence linkToLinkUrl(String html) {
        // Html.fromHtml turns each <a href> into a URLSpan. Copying the result into a
        // SpannableString gives a text whose spans can be removed and replaced.
        Spannable text = new SpannableString(Html.fromHtml(html));
        // The spans are collected into an array before the loop, so the ClickableSpans added
        // inside it are never visited again.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            final String url = span.getURL();
            // Start and end are read before removeSpan, because a removed span no longer has a
            // position in the text.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Removing the URLSpan stops its own click handling, which would open the URL outside
            // this app, from running alongside the new span.
            text.removeSpan(span);
            // The new span covers exactly the old link range, and EXCLUSIVE_EXCLUSIVE keeps it
            // from growing onto neighbouring text. Tapping it passes the captured url to
            // LinkUrlActivity.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, LinkUrlActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public void showDialog(String keyText) {
        if (progressDialog == null) {
            // The dialog is created on first use and reused for any later loads.
            progressDialog = new ProgressDialogView(context);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setText(keyText);
        }
    }

    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view wired to this listener.
        if (v == returnImage) {
            finish();
        }
    }
}

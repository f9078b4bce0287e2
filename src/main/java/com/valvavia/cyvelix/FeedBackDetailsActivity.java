/*
 * Shows the message thread of one ticket, whose id comes from the launching Intent's "id" extra.
 * It lets the user post a text reply with up to six pictures taken by the camera or picked from
 * the gallery. On creation the views are bound one after another and the existing comments are
 * loaded into the list. A submit either posts the reply at once or first runs UploadThread, which
 * uploads the pictures and then asks the main-thread handler, through message 3, to call
 * sendReply. Upload tokens are cached by file name in attachmentsByName so that a picture is not
 * uploaded twice, and they are reused when a failed comment is resent by a long press.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5.support.async.http.volley.AuthFailureError;
import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.kf5.support.async.http.volley.toolbox.KF5StringRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.kf5.support.imageloader.core.KF5ImageLoader;
import com.kf5.support.imageloader.core.listener.PauseOnScrollListener;
import com.cyvelix.adapter.FeedBackDetailAdapter;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.FileSizeUtil;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话详情页
 */
public class FeedBackDetailsActivity extends Activity implements View.OnClickListener {
    private EditText contentEdit;
    private ListView listView;
    private ImageView chooseImageButton;
    private TextView submitButton;
    private Activity activity;
    private RelativeLayout sendLayout;
    private ImageView returnButton;
    private KF5ImageLoader imageLoader;
    private KF5RequestQueue requestQueue;
    private FeedBackDetailAdapter adapter;
    private List<Comment> comments;
    private ProgressDialogView progressDialog;
    /**
     * Target file for the camera, created in capturePicture before the camera starts;
     * onActivityResult reads it on success and deletes it on cancel.
     */
    private File captureFile;
    /**
     * Pictures picked for the next reply, in order; the selection sheet stops adding once this
     * holds 6, and entries are removed when their thumbnail is deleted.
     */
    private List<File> selectedFiles = new ArrayList<File>();
    private LinearLayout imageContainer,imageLayout;
    /**
     * Attachments whose tokens go into the "uploads" parameter of the next reply; filled by
     * UploadThread and cleared once sendReply has built its parameters.
     */
    private List<Attachment> uploadedAttachments = new ArrayList<Attachment>();
    /**
     * Cache of uploaded attachments keyed by file name, so a file whose name has already been
     * uploaded reuses its token instead of being posted again.
     */
    private Map<String, Attachment> attachmentsByName = new TreeMap<String, Attachment>();
    private ImageView selectImageButton;
    private ImageView backButton;
    private RelativeLayout sendContentLayout;
    private TextView replaceTextView;
    private LinearLayout footerView;
    private ProgressBar footerProgressBar;
    /**
     * Paging values taken from the detail response; they are only stored here.
     */
    private int nextPage;
    private int previousPage;
    private int count;
    private TextView messageDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        if (savedInstanceState != null && savedInstanceState.getString("capture_file") != null) {
            captureFile = new File(savedInstanceState.getString("capture_file"));
        }
        // ResourceIDFinder must be initialised before any resource lookup, because every layout
        // and view id in this class is found by name at runtime.
        ResourceIDFinder.init(activity);
        int id = ResourceIDFinder.getResLayoutID("activity_feed_back_details");
        // A layout id of 0 means the layout was not found; only a toast is shown then, and the
        // queue, the loader and the views stay null.
        if (id > 0) {
            setContentView(id);
            // The queue is created before initViews, because initViews ends in loadOrderDetail,
            // which adds a request to it.
            requestQueue = KF5Volley.newRequestQueue(activity);
            imageLoader = KF5ImageLoader.getInstance();
            initViews();
        } else {
            Utils.showMessageToast(activity, "名为：activity_feed_back_details的布局文件不存在!\n亲检查您的代码");
        }
    }

    /**
     * Layout name passed to every missing-id toast so the message names the layout that lacks the
     * view.
     */
    private String layoutName = "activity_feed_back_details";

    /**
     * Binds the views in a fixed chain: each lookup runs only if the one before it found its id. A
     * missing id shows a toast and stops the chain, so every later view stays null and
     * loadOrderDetail is never called.
     */
    private void initViews() {
        int id = ResourceIDFinder.getResIdID("activity_feed_back_content");
        if (id == 0) {
            Utils.showIDToast(activity, layoutName, "activity_feed_back_content", "EditText");
        } else {
            contentEdit = (EditText) findViewById(id);
            // Makes the reply field focusable in touch mode on the first touch when it has no
            // focus.
            contentEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!contentEdit.hasFocus()) {
                        contentEdit.setFocusableInTouchMode(true);
                    }
                    // Returning false lets the EditText handle the touch as usual, so the cursor
                    // and the keyboard still react.
                    return false;
                }
            });
            id = ResourceIDFinder.getResIdID("send_layout");
            if (id == 0) {
                Utils.showIDToast(activity, layoutName, "send_layout", "RelativeLayout");
            } else {
                sendLayout = (RelativeLayout) findViewById(id);
                id = ResourceIDFinder.getResIdID("return_img");
                if (id == 0) {
                    Utils.showIDToast(activity, layoutName, "return_img", "ImageView");
                } else {
                    returnButton = (ImageView) findViewById(id);
                    returnButton.setOnClickListener(this);
                    id = ResourceIDFinder.getResIdID("activity_feed_back_choice_img");
                    if (id == 0) {
                        Utils.showIDToast(activity, layoutName, "activity_feed_back_choice_img", "ImageView");
                    } else {
                        chooseImageButton = (ImageView) findViewById(id);
                        chooseImageButton.setOnClickListener(this);
                        id = ResourceIDFinder.getResIdID("activity_feed_back_details_listview");
                        if (id == 0) {
                            Utils.showIDToast(activity, layoutName, "activity_feed_back_details_listview", "ListView");
                        } else {
                            listView = (ListView) findViewById(id);

                            // Image loading is paused while the list scrolls, as the two flags
                            // direct, and the inner listener hides the keyboard on every change of
                            // scroll state.
                            listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view,
                                                                 int scrollState) {
                                    Utils.hideSoftInput(activity, contentEdit);
                                }

                                @Override
                                public void onScroll(AbsListView view,
                                                     int firstVisibleItem, int visibleItemCount,
                                                     int totalItemCount) {
                                }
                            }));
                            // A long press offers a resend, but only for comments whose send
                            // failed (the footer row holds none); the press is consumed for every
                            // item because true is always returned.
                            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                                @Override
                                public boolean onItemLongClick(AdapterView<?> arg0,
                                                               View arg1, int arg2, long arg3) {
                                    final Comment comment = (Comment) arg0.getItemAtPosition(arg2);
                                    if (comment != null && comment.getMessageStatu() == MessageStatu.FAILED) {
                                        new MessageBox(activity).setTitle("温馨提示").setMessage("是否重新发送?").setButton1("取消", null)
                                                .setButton2("确定", new MessageBox.onClickListener() {
                                                    @Override
                                                    public void onClick(MessageBox messageBox) {
                                                        messageBox.dismiss();
                                                        // Resends the failed comment with its stored content
                                                        // and attachment tokens, not with what is in the
                                                        // input field now.
                                                        KF5StringRequest request = new KF5StringRequest(
                                                                1,
                                                                NewSDKInterface
                                                                        .replyOrder(activity),
                                                                new KF5Response.Listener<String>() {
                                                                    public void onResponse(String response) {
                                                                        // After any response the pending pictures and their
                                                                        // thumbnails are cleared, even though the resend did
                                                                        // not use them.
                                                                        selectedFiles.clear();
                                                                        imageContainer.removeAllViews();
                                                                        // Any response text containing "error" marks the
                                                                        // comment failed again; otherwise it is marked sent.
                                                                        if (!response.contains("error")) {
                                                                            comment.setMessageStatu(MessageStatu.SUCCESS);
                                                                        } else {
                                                                            comment.setMessageStatu(MessageStatu.FAILED);
                                                                        }
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                }, new KF5Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError arg0) {
                                                                comment.setMessageStatu(MessageStatu.FAILED);
                                                                adapter.notifyDataSetChanged();
                                                            }

                                                        }) {
                                                            @Override
                                                            protected Map<String, String> getParams() throws AuthFailureError {
                                                                Map<String, String> map = new ArrayMap<String, String>();
                                                                map.put("content",
                                                                        comment.getContent());
                                                                // The tokens come from the comment's own
                                                                // attachments, which sendReply filled from
                                                                // attachmentsByName when the comment was first
                                                                // created.
                                                                List<Attachment> list = comment.getList();
                                                                if (list.size() > 0) {
                                                                    JSONArray array = new JSONArray();
                                                                    if (list != null) {
                                                                        int len = list.size();
                                                                        for (int i = 0; i < len; i++) {
                                                                            try {
                                                                                // Each token is put at the same index as its
                                                                                // attachment; for example, two attachments give a
                                                                                // two-element JSON array string in "uploads".
                                                                                array.put(i, list.get(i).getToken());
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                    map.put("uploads",
                                                                            array.toString());
                                                                }
                                                                // The ticket id, app id and JWT token are read again
                                                                // each time the parameters are built, so they
                                                                // reflect the current Intent and stored user.
                                                                map.put("ticket_id", getIntent()
                                                                        .getStringExtra("id"));
                                                                map.put("appid", SDKPreference
                                                                        .getUserInfo(
                                                                                activity)
                                                                        .getAppId());
                                                                map.put("jwttoken", SDKPreference
                                                                        .getUser(
                                                                                FeedBackDetailsActivity.this)
                                                                        .getJwtToken());
                                                                return map;
                                                            }
                                                        };
                                                        // The request is queued first, and then the comment
                                                        // shows as sending right away; the response listener
                                                        // later turns it into sent or failed.
                                                        request.setTag(FeedBackDetailsActivity.this);
                                                        requestQueue.add(request);
                                                        comment.setMessageStatu(MessageStatu.SENDING);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }).show();
                                    }
                                    return true;
                                }
                            });
                            // The list and the adapter share this list, so comments added here or
                            // in sendReply show after notifyDataSetChanged.
                            comments = new ArrayList<Comment>();
                            adapter = new FeedBackDetailAdapter(activity, comments, imageLoader);
                            // The footer is added before setAdapter; on the platform, footers
                            // added after setAdapter are not supported on older releases.
                            listView.addFooterView(createFooterView());
                            listView.setAdapter(adapter);
                            id = ResourceIDFinder.getResIdID("activity_feed_back_submit");
                            if (id == 0) {
                                Utils.showIDToast(activity, layoutName, "activity_feed_back_submit", "TextView");
                            } else {
                                submitButton = (TextView) findViewById(id);
                                submitButton.setOnClickListener(this);
                                id = ResourceIDFinder.getResIdID("image_container_layout");
                                if (id == 0) {
                                    Utils.showIDToast(activity, layoutName, "image_container_layout", "LinearLayout");
                                } else {
                                    imageContainer = (LinearLayout) findViewById(id);
                                    imageContainer.setOnClickListener(this);
                                    id = ResourceIDFinder.getResIdID("image_layout");
                                    if (id == 0) {
                                        Utils.showIDToast(activity, layoutName, "image_layout", "LinearLayout");
                                    } else {
                                        imageLayout = (LinearLayout) findViewById(id);
                                        imageLayout.setOnClickListener(this);
                                        id = ResourceIDFinder.getResIdID("activity_feed_back_select_img");
                                        if (id == 0) {
                                            Utils
                                                    .showIDToast(activity, layoutName, "activity_feed_back_select_img", "ImageView");
                                        } else {
                                            selectImageButton = (ImageView) findViewById(id);
                                            selectImageButton.setOnClickListener(this);

                                            id = ResourceIDFinder.getResIdID("activity_feed_back_back_img");
                                            if (id == 0) {
                                                Utils
                                                        .showIDToast(activity, layoutName, "activity_feed_back_back_img", "ImageView");
                                            } else {
                                                backButton = (ImageView) findViewById(id);
                                                backButton.setOnClickListener(this);

                                                id = ResourceIDFinder.getResIdID("send_content_layout");
                                                if (id == 0) {
                                                    Utils
                                                            .showIDToast(activity, layoutName, "send_content_layout", "RelativeLayout");
                                                } else {
                                                    sendContentLayout = (RelativeLayout) findViewById(id);
                                                    id = ResourceIDFinder.getResIdID("activity_feed_back_replace_tv");
                                                    if (id == 0) {
                                                        Utils.showIDToast(activity, layoutName, "activity_feed_back_replace_tv", "TextView");
                                                    } else {
                                                        replaceTextView = (TextView) findViewById(id);
                                                        id = ResourceIDFinder.getResIdID("message_detail");
                                                        if (id == 0) {
                                                            Utils.showIDToast(activity, layoutName, "message_detail", "TextView");
                                                        } else {
                                                            // Only this view gets a null check; its click opens
                                                            // the ticket attribute screen.
                                                            messageDetailView = (TextView) findViewById(id);
                                                            if (messageDetailView != null) {
                                                                messageDetailView.setOnClickListener(this);
                                                            }
                                                            // Reached only when every view above was found, so
                                                            // the load runs with all fields bound.
                                                            loadOrderDetail();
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
                }
            }
        }
    }

    /**
     * 创建listview的脚布局
     */
    private View createFooterView() {
        // Inflates the footer layout without a parent; the progress bar inside it is kept so a
        // loading state can be shown at the end of the list.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(
                ResourceIDFinder.getResLayoutID("listview_footerview_bar"), null);
        footerProgressBar = (ProgressBar) footerView.findViewById(ResourceIDFinder.getResIdID("footer_progressBar"));
        // Zero padding removes any padding the layout defines.
        footerView.setPadding(0, 0, 0, 0);
        return footerView;
    }

    /**
     * Fetches the whole comment thread of the ticket once and fills the list. The URL is the
     * detail path with "&appid=..." and "&jwttoken=..." appended, so the path must already hold a
     * query string; for example "…?id=5" becomes "…?id=5&appid=A&jwttoken=T". The progress dialog
     * is closed on both success and error.
     */
    private void loadOrderDetail() {
        showDialog("正在加载...");
        String path = NewSDKInterface.getOrderReplyDetail(getIntent()
                .getStringExtra("id"), activity);
        StringBuilder url = new StringBuilder();
        url.append(path);
        url.append("&").append("appid").append("=")
                .append(SDKPreference.getUserInfo(activity).getAppId());
        url.append("&").append("jwttoken").append("=")
                .append(SDKPreference.getUser(activity).getJwtToken());
        KF5JsonObjectRequest request = new KF5JsonObjectRequest(0,
                url.toString(), "", new KF5Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                closeDialog();
                try {
                    // A reply without an "error" key is a success; otherwise its "message" text is
                    // shown in a dialog.
                    if (!jsonObject.has("error")) {
                        JSONArray array = jsonObject.getJSONArray("comments");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Server comments are appended after any already in the list, in
                                // the order the array gives them.
                                Comment comment = KFSDKEntityBuilder.buildComment(array.getJSONObject(i));
                                comments.add(comment);
                            }
                            // When the ticket's request status is "已关闭" (closed), the input bar is
                            // hidden and the replacement text is shown, so no reply can be
                            // written.
                            if (TextUtils.equals(KFSDKEntityBuilder.buildRequest(KFSDKEntityBuilder.safeObject(jsonObject, "request")).getStatus(), "已关闭")
                                    ) {
                                replaceTextView.setVisibility(View.VISIBLE);
                                sendLayout.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            // Scrolls to the newest comment, the last one in the list.
                            listView.setSelection(comments.size() - 1);
                        }
                        // The paging values are read with safe getters, so missing keys do not
                        // throw.
                        nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
                        count = KFSDKEntityBuilder.safeInt(jsonObject, "count");
                        previousPage = KFSDKEntityBuilder.safeInt(jsonObject, "previous_page");
                    } else {
                        String error = KFSDKEntityBuilder.safeGet(jsonObject,
                                "message");
                        new MessageBox(activity).setTitle("温馨提示")
                                .setMessage(error + "").setButton1("确定", null)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new KF5Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                closeDialog();
            }
        });
        request.setTag(FeedBackDetailsActivity.this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null when the layout was missing; otherwise requests tagged with this
        // activity are cancelled so that no callback touches the views after destruction.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) outState.putString("capture_file", captureFile.getAbsolutePath());
    }

    /**
     * Creates the dialog once and reuses it. The hint text is only set when the dialog is shown,
     * so a call while it is already visible keeps the old text.
     */
    public void showDialog(String progressHintText) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogView(activity);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setText(progressHintText);
        }
    }

    /**
     * Safe to call before showDialog; nothing happens if no dialog was ever created.
     */
    public void closeDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Runs on the main thread and receives UploadThread's results: 0 means no network, 2 an upload
     * notice, 3 that uploads are done and the reply can be sent, and 5 a server error JSON in
     * msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // Every message re-enables the picture button, which onClick disables while uploads
            // run.
            chooseImageButton.setOnClickListener(FeedBackDetailsActivity.this);
            submitButton.setOnClickListener(FeedBackDetailsActivity.this);
            switch (msg.what) {
                case 0:
                    Utils.showMessageToast(activity, "网络未连接，请检查网络");
                    break;
                case 2:
                    Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("upload_success")));
                    break;
                case 3:
                    // 发送消息
                    sendReply();
                    break;
                case 5:
                    try {
                        // msg.obj is the raw upload response; its "message" field is shown to the
                        // user.
                        JSONObject object = new JSONObject((String) msg.obj);
                        new MessageBox(activity).setTitle("温馨提示").setMessage(object.getString("message")).setButton1("确定", null).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View view) {
        // Views are matched by identity against the bound fields, so each branch works only if
        // that field was found in initViews.
        if (view == returnButton) {
            finish();
        } else if (view == submitButton) {
            // Text that is empty or only whitespace shows a prompt instead of being sent.
            if (TextUtils.equals(contentEdit.getText().toString(), null) || TextUtils.equals(contentEdit.getText().toString().trim(), "")) {
                Utils.showMessageToast(activity, "请输入内容...");
            } else {
                //判断网络是否连接可用
                if (!Utils.isNetworkUable(activity)) {
                    // Without a network, message 0 shows the no-network toast and nothing is
                    // uploaded or sent.
                    handler.sendEmptyMessage(0);
                    return;
                }
                // With pictures, sending waits for UploadThread, which posts message 3 when it has
                // handled the last file; without pictures the reply is sent at once.
                if (selectedFiles.size() > 0) {
                    // Old tokens are cleared so the upload rebuilds the list for exactly the files
                    // selected now.
                    uploadedAttachments.clear();
                    new UploadThread(new ArrayList<File>(selectedFiles)).start();
                    // Disables the picture and send buttons so the selection is not changed and
                    // no second send starts during the upload; the handler restores them on the
                    // next message.
                    chooseImageButton.setOnClickListener(null);
                    submitButton.setOnClickListener(null);
                } else {
                    sendReply();
                }
            }
        } else if (view == chooseImageButton) {
            //隐藏软键盘
            Utils.hideSoftInput(activity, contentEdit);
            // Swaps the text input for the picture panel; backButton swaps them back.
            imageLayout.setVisibility(View.VISIBLE);
            sendContentLayout.setVisibility(View.GONE);
        } else if (view == selectImageButton) {
            new ActionSheetDialog(activity).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Both camera and gallery refuse a new picture once 6 are
                                    // selected, so at most 6 files go with one reply.
                                    if (selectedFiles.size() < 6) {
                                        capturePicture();
                                    } else {
                                        Utils.showMessageToast(activity, "文件数不能超过6个");
                                    }
                                }
                            }
                    )
                    .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if (selectedFiles.size() < 6) {
                                        chooseFile();
                                    } else {
                                        Utils.showMessageToast(activity, "文件数不能超过6个");
                                    }
                                }
                            }).show();
        } else if (view == backButton) {
            imageLayout.setVisibility(View.GONE);
            sendContentLayout.setVisibility(View.VISIBLE);
        } else if (view == messageDetailView) {
            // Opens the attribute screen for this ticket, passing the same id as "ticket_id".
            Intent intent = new Intent();
            intent.setClass(activity, OrderAttributeActivity.class);
            intent.putExtra("ticket_id", getIntent().getStringExtra("id"));
            startActivity(intent);
        }
    }

    /**
     * 创建要显示的图片
     *
     * @param path 路径
     * @return 真实显示的图片
     */
    private View createImageItem(String path) {
        // Builds one thumbnail for the picture panel; tapping it asks whether to delete that
        // picture.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                ResourceIDFinder.getResLayoutID("item_imageview"), null, false);
        ImageView imageView = (ImageView) layout.findViewById(ResourceIDFinder.getResIdID("item_imageview"));
        KF5ImageLoader.getInstance().displayImage("file://" + path, imageView);
        imageView.setOnClickListener(new DeleteFileListener(layout, path));
        return layout;
    }

    /**
     * 点击图片时触发的监听器
     */
    class DeleteFileListener implements View.OnClickListener {

        /**
         * The thumbnail view to take out of imageContainer when the user confirms.
         */
        private View layout;
        /**
         * Path used to rebuild a File for removing it from selectedFiles; File equality compares
         * paths, so the matching entry is removed.
         */
        private String filePath;

        public DeleteFileListener(View layout, String path) {
            this.layout = layout;
            this.filePath = path;
        }

        /**
         * Nothing is removed unless the user confirms in the dialog.
         */
        @Override
        public void onClick(View v) {
            new MessageBox(activity).setTitle("温馨提示")
                    .setMessage("是否删除当前文件？").setButton1("取消", null)
                    .setButton2("确定", new MessageBox.onClickListener() {
                        @Override
                        public void onClick(MessageBox messageBox) {
                            messageBox.dismiss();
                            imageContainer.removeView(layout);
                            selectedFiles.remove(new File(filePath));
                        }
                    }).show();
        }

    }

    /**
     * 回复消息
     */
    private void sendReply() {
        // Posts the text in the input field as a new reply and at once appends a local comment in
        // the SENDING state. The response listener marks that comment sent or failed, even when
        // later replies were appended after it. Any exception during the build is swallowed, so a
        // failure leaves the list unchanged.
        try {
            // The text is captured now because the field is cleared at the end of this method,
            // before getParams may run.
            final String replyContent = contentEdit.getText().toString();
            final Comment comment = new Comment();
            KF5StringRequest request = new KF5StringRequest(1, NewSDKInterface.replyOrder(activity),
                    new KF5Response.Listener<String>() {
                        public void onResponse(String response) {
                            // After any response the picture panel and the selection are cleared
                            // for the next reply.
                            imageContainer.removeAllViews();
                            selectedFiles.clear();
                            // As with the resend, a response containing "error" marks the comment
                            // failed.
                            if (!response.contains("error")) {
                                comment.setMessageStatu(MessageStatu.SUCCESS);
                            } else {
                                comment
                                        .setMessageStatu(MessageStatu.FAILED);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, new KF5Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    comment.setMessageStatu(MessageStatu.FAILED);
                    adapter.notifyDataSetChanged();
                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The tokens in uploadedAttachments are turned into the "uploads" JSON array
                    // and then cleared, so a later reply without pictures does not send them
                    // again.
                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("content", replyContent);
                    if (uploadedAttachments.size() > 0) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < uploadedAttachments.size(); i++) {
                            try {
                                array.put(i, uploadedAttachments.get(i).getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        map.put("uploads", array.toString());
                        uploadedAttachments.clear();
                    }
                    map.put("ticket_id", getIntent().getStringExtra("id"));
                    map.put("appid",
                            SDKPreference.getUserInfo(activity).getAppId());
                    map.put("jwttoken", SDKPreference.getUser(activity).getJwtToken());
                    return map;
                }
            };
            // The request is queued before the local comment is filled in and appended to the list;
            // the listeners run later, on the main thread.
            request.setTag(FeedBackDetailsActivity.this);
            requestQueue.add(request);
            comment.setContent(contentEdit.getText().toString());
            comment.setAuthor_name(SDKPreference.getUser(activity).getName());
            comment.setCreated_at(Utils.getAllTimeSecond(System.currentTimeMillis()));
            // The comment starts as SENDING; the response listener or a resend from a long press
            // changes it later.
            comment.setMessageStatu(MessageStatu.SENDING);
            // Rebuilds the attachments from the selected files, with local paths for display and
            // tokens from attachmentsByName when the name was uploaded; these tokens are what a
            // resend sends.
            List<Attachment> list = new ArrayList<Attachment>();
            for (int i = 0; i < selectedFiles.size(); i++) {
                Attachment attachment = new Attachment();
                attachment.setContent_url(selectedFiles.get(i).getAbsolutePath());
                attachment.setName(selectedFiles.get(i).getName());
                if (attachmentsByName.containsKey(selectedFiles.get(i).getName())) {
                    attachment.setToken(attachmentsByName.get(selectedFiles
                            .get(i).getName()).getToken());
                }
                list.add(attachment);
            }
            comment.setList(list);
            comments.add(comment);
            adapter.notifyDataSetChanged();
            // Scrolls to the new comment, which is the last item.
            listView.setSelection(comments.size() - 1);
            // Clearing the field is the last step, so the text is read before this point both for
            // the parameters and for the comment.
            contentEdit.setText("");
        } catch (Exception e) {
        }
    }

    /**
     * Background upload of the selected pictures, one file per request. Each file whose name is
     * already in attachmentsByName reuses its cached attachment; every other file is posted with
     * the app id and JWT token. After the last file it posts message 3, and the handler then calls
     * sendReply on the main thread.
     */
    class UploadThread extends Thread {

        /**
         * The list passed in is selectedFiles itself, not a copy.
         */
        private List<File> files;

        public UploadThread(List<File> files) {
            this.files = files;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();
            // The index matters: message 3 is sent only when i is the last index. For example,
            // with [a.jpg cached, b.jpg new], a.jpg is reused at i = 0 and b.jpg is uploaded at i
            // = 1, which then sends 3.
            for (int i = 0; i < files.size(); i++) {
                if (attachmentsByName.containsKey(files.get(i).getName())) {
                    uploadedAttachments.add(attachmentsByName.get(files.get(i)
                            .getName()));
                    if (i == files.size() - 1) {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    // One request per file, with the file name as the form key and the file as its
                    // value.
                    Map<String, File> map = new ArrayMap<String, File>();
                    map.put(files.get(i).getName(), files.get(i));
                    Map<String, String> map2 = new ArrayMap<String, String>();
                    map2.put("appid", SDKPreference
                            .getUserInfo(activity).getAppId());
                    map2.put("jwttoken", SDKPreference
                            .getUser(activity).getJwtToken());
                    try {
                        String result = HttpUpload.post(
                                NewSDKInterface.uploadAttachment(activity), map,
                                map2);
                        // An empty response ends the whole run and is reported as message 5.
                        if (result.length() < 1) {
                            handler.obtainMessage(5, result).sendToTarget();
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object != null) {
                                // A nonzero "error" code sends the raw response as message 5 and
                                // stops; files after this one are not uploaded.
                                int code = EntityBuilder.safeInt(object, "error");
                                if (code != 0) {
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                    return;
                                }

                                // Each attachment in "datas" is added to the outgoing list and
                                // cached under its name, so a later submit with the same file name
                                // skips the upload.
                                JSONArray attachments = object.getJSONArray("datas");
                                if (attachments != null) {
                                    for (int j = 0; j < attachments.length(); j++) {
                                        Attachment attachment = KFSDKEntityBuilder.buildAttachment(attachments.getJSONObject(j));
                                        uploadedAttachments.add(attachment);
                                        // Removing before put leaves one entry per name that holds
                                        // the newest attachment.
                                        if (attachmentsByName.containsKey(attachment.getName())) {
                                            attachmentsByName.remove(attachment.getName());
                                        }
                                        attachmentsByName.put(attachment.getName(), attachment);
                                    }
                                    // Message 3 is posted only after the "datas" array was read
                                    // for the last file.
                                    if (i == files.size() - 1) {
                                        handler.sendEmptyMessage(3);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            handler.obtainMessage(5, result).sendToTarget();
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Request codes that tell onActivityResult whether a camera picture or a gallery pick came
     * back.
     */
    private static final int REQUEST_CODE_CAPTURE = 200;
    private static final int REQUEST_CODE_CHOOSE_FILE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the returned file is checked against a size limit; files at or above it are
        // replaced by the result of ByteArrayUtil.needFile.
        if (resultCode == Activity.RESULT_OK) {
            File f = null;
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_FILE:
                    // A gallery result without data is ignored, and f stays null.
                    if (data != null) {
                        String path = FilePathUtils.getPath(activity, data
                                .getData());
                        // The size is measured in the unit chosen by the second argument and
                        // compared with 1024 * 30.
                        double size = FileSizeUtil.getFileOrFilesSize(path, 1);
                        if (size < 1024 * 30) {
                            f = new File(path);
                        } else {
                            f = ByteArrayUtil.needFile(path);
                        }
                    }
                    break;
                case REQUEST_CODE_CAPTURE:
                    double size = FileSizeUtil.getFileOrFilesSize(captureFile.getAbsolutePath(), 1);
                    if (size < 1024 * 30) {
                        f = captureFile;
                    } else {
                        f = ByteArrayUtil.needFile(captureFile
                                .getAbsolutePath());
                    }
                    break;
            }
            // Only a file that exists is added to the selection and shown as a thumbnail.
            if (f != null && f.exists()) {
                // 记录图片
                selectedFiles.add(f);
                // 显示图片
                imageContainer.addView(createImageItem(f.getAbsolutePath()));
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE && captureFile != null) {
            // When the camera is cancelled or fails, the file made in advance is deleted so no
            // empty file is left behind.
            captureFile.delete();
        }
    }

    /**
     * 拍照
     */
    public void capturePicture() {
        // A random UUID gives each capture its own file in the external storage root; the file is
        // created first so the camera has a target.
        captureFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
        try {
            if (!captureFile.exists()) {
                captureFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the picture to captureFile, so onActivityResult reads the file rather
        // than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    /**
     * 选择系统图库
     */
    public void chooseFile() {
        Intent innerIntent = new Intent();
        // Restricts the picker to images; the chosen item comes back as a content URI that
        // FilePathUtils turns into a path.
        innerIntent.setType("image/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(innerIntent, REQUEST_CODE_CHOOSE_FILE);
    }

}

/*
 * Collects a feedback message and up to six image attachments from the camera or gallery, then
 * files them as a ticket with the server. When the user submits, any picked files are uploaded one
 * by one on an UploadThread. That thread fills uploadedAttachments, and reuses entries in
 * attachmentCache for files that were already uploaded. When the last file is done, the thread
 * posts code 3 to messageHandler, which runs submitFeedback on the UI thread. submitFeedback sends
 * the text, the attachment tokens and the stored credentials through the request queue.
 * messageHandler also carries error messages and switches the submit button's enabled state as the
 * text box fills or empties.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf5.support.async.http.volley.AuthFailureError;
import com.kf5.support.async.http.volley.KF5RequestQueue;
import com.kf5.support.async.http.volley.KF5Response;
import com.kf5.support.async.http.volley.VolleyError;
import com.kf5.support.async.http.volley.toolbox.KF5StringRequest;
import com.kf5.support.async.http.volley.toolbox.KF5Volley;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Attachment;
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
 * One onClick serves the return image, the submit button and the attach image, telling them apart
 * by comparing the clicked view's identity with the stored fields.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

    //等同于点击相册
    private final static int REQUEST_CHOOSE_FILE = 100;
    //等同于点击相机
    private final static int REQUEST_CAPTURE_IMAGE = 200;

    /**
     * 点击添加附件的图片
     */
    private ImageView chooseImageView;
    /**
     * 返回按钮
     */
    private ImageView returnImage;
    /**
     * 取消
     */
    private TextView cancelButton;
    /**
     * 提交
     */
    private TextView submitButton;
    /**
     * 输入信息的内容
     */
    private EditText contentEditText;
    /**
     * 添加的附件
     */
    private LinearLayout attachLayout;
    /**
     * 记录添加的文件集合
     */
    private List<File> pickedFiles = new ArrayList<File>();
    /**
     * 添加到attachLayout布局中的View的布局参数
     */
    private LinearLayout.LayoutParams attachLayoutParams = null;
    /**
     * 存储当前需要在datas数组中的附件信息
     */
    private List<Attachment> uploadedAttachments = new ArrayList<Attachment>();
    /**
     * 已经上传的附件
     */
    private TreeMap<String, Attachment> attachmentCache = new TreeMap<String, Attachment>();
    /**
     * Created in onCreate only when the layout resource is found, so it can still be null when
     * onDestroy runs.
     */
    private KF5RequestQueue requestQueue;
    /**
     * 进度条对话框
     */
    private ProgressDialogView progressDialog;
    /**
     * 相机拍摄的照片缓存文件
     */
    private File captureFile;
    /**
     * Holds this activity as a Context so the anonymous listeners and the upload thread can reach
     * it without qualifying this.
     */
    private Activity activity;
    /**
     * 布局文件名称
     */
    private String layoutName = "activity_feed_back";
    /**
     * 判断是否有内容控制发送按钮颜色
     */
    private boolean hasContent = false;
    /**
     * Raw string from the "field_content" intent extra; it is sent as custom_fields only when it
     * is non-null and not blank after trimming.
     */
    private String customFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so this call
        // must stay ahead of the layout lookup.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        if (savedInstanceState != null && savedInstanceState.getString("capture_file") != null) {
            captureFile = new File(savedInstanceState.getString("capture_file"));
        }
        // Resource IDs are looked up by name at runtime, so the finder must be initialised before
        // any of the getRes calls below.
        ResourceIDFinder.init(activity);
        int layoutId = ResourceIDFinder.getResLayoutID(layoutName);
        // When the layout name does not resolve, only a toast is shown; the queue, custom fields
        // and views stay unset.
        if (layoutId > 0) {
            setContentView(layoutId);
            requestQueue = KF5Volley.newRequestQueue(activity);
            customFields = getIntent().getStringExtra("field_content");
            initViews();
            // With ADJUST_RESIZE the window shrinks when the keyboard opens, so the text box and
            // attachment row are not hidden behind it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate found no layout and never created the
        // queue.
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
     * Each view is resolved by name; a zero ID shows a toast naming the missing view and returns
     * early, so every view and listener after it stays unset.
     */
    private void initViews() {
        int attachId = ResourceIDFinder.getResIdID("feed_back_image_layout");
        if (attachId != 0) {
            attachLayout = (LinearLayout) findViewById(attachId);
        } else {
            Utils.showIDToast(activity, layoutName, "feed_back_image_layout", "LinearLayout");
            return;
        }
        int returnId = ResourceIDFinder.getResIdID("return_img");
        if (returnId != 0) {
            returnImage = (ImageView) findViewById(returnId);
        } else {
            Utils.showIDToast(activity, layoutName, "return_img", "ImageView");
            return;
        }
        returnImage.setOnClickListener(this);
        int cancelId = ResourceIDFinder.getResIdID("feed_back_cancel");
        if (cancelId != 0) {
            cancelButton = (TextView) findViewById(cancelId);
        } else {
            Utils.showIDToast(activity, layoutName, "feed_back_cancel", "TextView");
            return;
        }
        cancelButton.setOnClickListener(this);
        int submitId = ResourceIDFinder.getResIdID("feed_back_submit");
        if (submitId != 0) {
            submitButton = (TextView) findViewById(submitId);
        } else {
            Utils.showIDToast(activity, layoutName, "feed_back_submit", "TextView");
            return;
        }
        submitButton.setOnClickListener(this);
        // Submit stays disabled until the text watcher sees non-blank input and posts code 7.
        submitButton.setEnabled(false);
        // Only changes the text colour while the button is pressed; returning false lets the
        // normal click still reach onClick.
        submitButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        submitButton.setTextColor(Color.parseColor("#a0a0a0"));
                        break;
                    case MotionEvent.ACTION_UP:
                        submitButton.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        int contentId = ResourceIDFinder.getResIdID("feed_back_content_et");
        if (contentId != 0) {
            contentEditText = (EditText) findViewById(contentId);
        } else {
            Utils.showIDToast(activity, layoutName, "feed_back_content_et", "EditText");
            return;
        }
        contentEditText.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Makes the box focusable in touch mode on the first touch, so the tap gives it
                // focus and brings up the keyboard.
                if (!contentEditText.hasFocus()) {
                    contentEditText.setFocusableInTouchMode(true);
                }
                return false;
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("NewApi")
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed length, so whitespace-only text counts as empty. hasContent makes code 7
                // fire only when the text goes from empty to non-empty: typing "a" then "ab" posts
                // 7 once, and clearing the box posts 8 on every edit that leaves it blank.
                if (s.toString().trim().length() > 0) {
                    if (!hasContent) {
                        messageHandler.sendEmptyMessage(7);
                        hasContent = true;
                    }

                } else {
                    hasContent = false;
                    messageHandler.sendEmptyMessage(8);
                }
            }
        });
        int chooseId = ResourceIDFinder.getResIdID("feed_back_choice_img");
        if (chooseId != 0) {
            chooseImageView = (ImageView) findViewById(chooseId);
        } else {
            Utils.showIDToast(activity, layoutName, "feed_back_choice_img", "ImageView");
            return;
        }
        chooseImageView.setOnClickListener(this);
        // The stored title goes into the ticket title in getParams; when it is null or empty,
        // NetCloud is asked to fetch it now.
        if (TextUtils.equals(SDKPreference.getTitle(activity), null) || TextUtils.equals(SDKPreference.getTitle(activity), "")) {
            NetCloud.getTitle(activity);
        }
        // One params object is shared by every attachment row added in onActivityResult.
        attachLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attachLayoutParams.bottomMargin = 1;
    }

    /**
     * 显示加载进度框
     *
     * @param msg 显示的文字
     */
    public void showDialog(String msg) {
        if (progressDialog == null) progressDialog = new ProgressDialogView(activity);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setText(msg);
        }
    }

    /**
     * Called both from the UI thread and at the end of UploadThread.run, and a no-op if no dialog
     * was ever created.
     */
    public void closeDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == returnImage) {    //点击返回
            finish();
        } else if (v == submitButton) {    //点击提交按钮
            // Connectivity is checked first; with no network, code 0 only shows a toast and
            // nothing is uploaded or sent.
            if (!Utils.isNetworkUable(activity)) {
                messageHandler.sendEmptyMessage(0);
            } else {
                // uploadedAttachments is cleared so entries from an earlier attempt are not sent
                // twice. With files picked, submission waits for the thread's code 3; with none,
                // the ticket is sent at once.
                if (pickedFiles.size() > 0) {
                    showDialog("正在上传附件，请稍后...");
                    uploadedAttachments.clear();
                    new UploadThread(pickedFiles).start();
                } else submitFeedback();
            }
        } else if (v == chooseImageView) {    //点击添加附件图片
            // The keyboard is hidden so it does not cover the action sheet.
            Utils.hideSoftInput(activity, contentEditText);
            new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    // The count is checked when an option is chosen, before the
                                    // new file is added, so at most six files can be picked.
                                    if (pickedFiles.size() < 6) {
                                        capturePicture();
                                    } else {
                                        Utils.showMessageToast(activity, "文件数不能超过6个");
                                    }
                                }
                            })
                    .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if (pickedFiles.size() < 6) {
                                        chooseFile();
                                    } else {
                                        Utils.showMessageToast(activity, "文件数不能超过6个");
                                    }
                                }
                            }).show();
        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main looper and handleMessage runs on the UI thread. Codes: 0 no network, 3 uploads
     * finished, 4 upload failed, 5 server error response in obj, 7 enable submit, 8 disable submit.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Utils.showMessageToast(activity, "网络未连接，请检查网络");
                    break;
                case 3:
                    submitFeedback();
                    break;
                case 4:
                    Utils.showMessageToast(activity, "附件上传失败，请重试");
                    break;
                case 5:
                    try {
                        // msg.obj is the raw upload response string; only its "message" field is
                        // shown in the dialog.
                        JSONObject object = new JSONObject((String) msg.obj);
                        new MessageBox(activity).setTitle("温馨提示").setMessage(object.getString("message")).setButton1("确定", null).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                    submitButton.setEnabled(true);
                    break;
                case 8:
                    submitButton.setTextColor(Color.parseColor("#a0a0a0"));
                    submitButton.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * 上传附件
     */
    class UploadThread extends Thread {

        /**
         * The same list object as pickedFiles is passed in, not a copy, so removing a row changes
         * what the thread iterates over.
         */
        private List<File> files;

        public UploadThread(List<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            super.run();
            // Files are handled in order, and code 3 is posted only after the file at the last
            // index succeeds or is found in the cache, so submission starts once per run.
            for (int i = 0; i < files.size(); i++) {
                // The cache is read by local file name but written by the attachment name the
                // server returns, so a hit occurs only when those names match. In that case a
                // retry after a failed submit reuses the earlier upload.
                if (attachmentCache.containsKey(files.get(i).getName())) {
                    uploadedAttachments.add(attachmentCache.get(files.get(i).getName()));
                    if (i == files.size() - 1) {
                        closeDialog();
                        messageHandler.sendEmptyMessage(3);
                        return;
                    }
                } else {
                    // Each request carries exactly one file, keyed by its name, plus the appid and
                    // jwttoken from preferences.
                    Map<String, File> maps = new ArrayMap<String, File>();
                    maps.put(files.get(i).getName(), files.get(i));
                    Map<String, String> params = new ArrayMap<String, String>();
                    params.put("appid", SDKPreference.getUserInfo(activity).getAppId());
                    params.put("jwttoken", SDKPreference.getUser(activity).getJwtToken());
                    try {
                        String result = HttpUpload.post(NewSDKInterface.uploadAttachment(activity), maps, params);
                        if (result != null && result.length() < 1) {
                            messageHandler.sendEmptyMessage(4);
                            break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject != null) {
                                // An "error" value of 0 means success. Every entry in "datas"
                                // becomes an Attachment that is queued for the ticket and cached
                                // under its name.
                                if (EntityBuilder.safeInt(jsonObject, "error").intValue() == 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                    if (jsonArray != null) {
                                        for (int m = 0; m < (jsonArray.length()); m++) {
                                            Attachment attachment = KFSDKEntityBuilder.buildAttachment(jsonArray.getJSONObject(m));
                                            uploadedAttachments.add(attachment);
                                            if (attachmentCache.containsKey(attachment.getName())) {
                                                attachmentCache.remove(attachment.getName());
                                            }
                                            attachmentCache.put(attachment.getName(), attachment);
                                        }
                                        if (i == files.size() - 1) {
                                            closeDialog();
                                            messageHandler.sendEmptyMessage(3);
                                            return;
                                        }
                                    }
                                } else {
                                    // A non-zero error hands the raw response to code 5 and breaks
                                    // out of the loop, so the remaining files are skipped and code
                                    // 3 is never posted, meaning no ticket is sent.
                                    Message message = new Message();
                                    message.obj = result;
                                    message.what = 5;
                                    messageHandler.sendMessage(message);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            messageHandler.sendEmptyMessage(4);
                            break;
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        messageHandler.sendEmptyMessage(4);
                        break;
                    }
                }
            }
            // Runs when the loop ended without submitting or broke on an error; before code 3 is
            // posted the dialog is closed above, and submitFeedback opens the submit dialog.
            closeDialog();
        }
    }

    /**
     * 提交
     */
    private void submitFeedback() {
        try {
            showDialog("正在提交...");
            KF5StringRequest request = new KF5StringRequest(1,
                    NewSDKInterface.createOrder(activity),
                    new KF5Response.Listener() {
                        @Override
                        public void onResponse(Object str) {
                            handleResponse((String) str);
                        }

                        public void handleResponse(String result) {
                            try {
                                closeDialog();
                                JSONObject jsonObject = new JSONObject(result);
                                // Success is recognised by the absence of an "error" key, unlike
                                // the upload response, where the value of "error" is checked.
                                if (!jsonObject.has("error")) {
                                    // On success a toast is shown and the activity closes,
                                    // discarding picked files and cached uploads.
                                    Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("submit_success")));
                                    finish();
                                } else {
                                    String message = jsonObject.getString("message");
                                    new MessageBox(activity).setTitle("温馨提示").setMessage(message + "").setButton1("确定", null).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new KF5Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeDialog();
                            Utils.showMessageToast(activity, "提交失败，请稍后重试");
                        }
                    }) {

                /**
                 * Passing the request's params to the server.
                 */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> maps = new ArrayMap<String, String>();
                    // Uses whatever title is stored; if the fetch in initViews has not finished,
                    // the stored value is placed as-is between the fixed words.
                    maps.put("title", "来自" + SDKPreference.getTitle(activity) + "的工单请求");
                    maps.put("content", contentEditText.getText().toString());
                    if (uploadedAttachments.size() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < uploadedAttachments.size(); i++) {
                            buffer.append(uploadedAttachments.get(i).getToken() + "");
                            try {
                                // Builds a JSON array of tokens: two attachments with tokens a and
                                // b give the string ["a","b"] in the uploads field.
                                jsonArray.put(i, uploadedAttachments.get(i).getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        maps.put("uploads", jsonArray.toString());
                        // Clearing here means a second getParams call on the same request would
                        // send no uploads; a new submit rebuilds the list from the cache.
                        uploadedAttachments.clear();
                    }
                    maps.put("appid", SDKPreference.getUserInfo(activity).getAppId());
                    maps.put("jwttoken", SDKPreference.getUser(activity).getJwtToken());
                    if (customFields != null && !TextUtils.equals(customFields.trim(), "")) {
                        maps.put("custom_fields", customFields);
                    }
                    return maps;
                }
            };
            // Requests are only queued; the response listener closes the dialog and then either
            // finishes the activity or shows the server's message.
            request.setTag(this);
            requestQueue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * 添加附件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAPTURE_IMAGE) {
                if (captureFile != null) {
                    captureFile.delete();
                }
            }
            return;
        }
        File file = null;
        switch (requestCode) {
            case REQUEST_CHOOSE_FILE:
                if (data != null) {
                    String imagePath = FilePathUtils.getPath(activity, data.getData());
                    // A file whose size is below 30720 in the unit selected by the argument 1 is
                    // attached as-is. Otherwise ByteArrayUtil.needFile supplies the file to attach
                    // instead.
                    double size = FileSizeUtil.getFileOrFilesSize(imagePath, 1);
                    if (size < 30720) {
                        file = new File(imagePath);
                    } else {
                        file = ByteArrayUtil.needFile(imagePath);
                    }
                }
                break;
            case REQUEST_CAPTURE_IMAGE:
                // captureFile is the file that capturePicture created and handed to the camera as
                // its output target.
                if (FileSizeUtil.getFileOrFilesSize(captureFile.getAbsolutePath(), 1) < 30720) {
                    file = captureFile;
                } else {
                    file = ByteArrayUtil.needFile(captureFile.getAbsolutePath());
                }
                break;
        }
        // Only a file that exists is recorded and shown, so a null path result or a missing output
        // adds nothing.
        if (file != null && file.exists()) {
            pickedFiles.add(file);
            attachLayout.setVisibility(View.VISIBLE);
            View view = getView(file);
            attachLayout.addView(view, attachLayoutParams);
        }
    }

    /**
     * 返回添加的附件的视图
     */
    public View getView(File uri) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceIDFinder.getResLayoutID("upload_attach_item"), null);
        TextView textView = (TextView) view.findViewById(ResourceIDFinder.getResIdID("value"));
        TextView removeTxt = (TextView) view.findViewById(ResourceIDFinder.getResIdID("scan"));
        textView.setText(uri.getName());
        removeTxt.setOnClickListener(new OnItemListener(uri, view));
        return view;
    }

    public void capturePicture() {
        // A random UUID name in the external storage root avoids clashes. The file is created
        // empty up front and passed as EXTRA_OUTPUT so the camera app writes the photo into it.
        captureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
        try {
            if (!captureFile.exists())
                captureFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Removes one attachment's row and its file, matched by object identity. It does not touch
     * attachmentCache, so a removed file's upload can still be reused if it is picked again.
     */
    public class OnItemListener implements View.OnClickListener {
        private File file;
        private View itemView;

        public OnItemListener(File file, View itemView) {
            this.file = file;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            attachLayout.removeView(itemView);
            pickedFiles.remove(file);
            // The container is hidden again once the last attachment is removed, matching how
            // onActivityResult shows it on the first add.
            if (pickedFiles.size() == 0) {
                attachLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择文件
     */
    public void chooseFile() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CHOOSE_FILE);
    }
}

/*
 * Collects a free-text feedback message and up to six picked or photographed image files, then
 * submits them as a ticket. Tapping submit first checks connectivity. With no files, the POST is
 * sent at once. With files, an UploadThread posts each one and fills uploadedAttachments, then
 * sends message 3 so the handler calls submitFeedback on the main thread, which puts the
 * attachment tokens into the form as a JSON array. attachmentsByName caches uploads by file name
 * across submit attempts, so a file already uploaded is not sent again.
 */
package com.example.demo;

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
 * Activity that is its own click listener for the return image, submit text and choose-image
 * views; these fields stay null when onCreate or initViews stops early on a missing resource.
 */
public class ItoFeedbackActivity extends Activity implements View.OnClickListener {
    private Activity activity;
    private ImageView returnImg;
    private TextView cancelView,submitView;
    private EditText contentEditText;
    private ImageView chooseImageView;
    private ProgressDialogView progressDialog;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE = 100;
    private static final int REQUEST_CODE_CAPTURE_PICTURE = 200;

    /**
     * Created in onCreate only when the layout resolves, which is why onDestroy checks it for
     * null.
     */
    private KF5RequestQueue requestQueue;

    /**
     * Files picked or captured, in the order they were added; the action sheet refuses new ones
     * once six are held, and OnItemListener removes entries when a row is deleted.
     */
    private List<File> selectedFiles = new ArrayList<File>();

    private LinearLayout imageLayout;

    /**
     * Attachments for the current submit; cleared before each upload run and again by getParams
     * once their tokens are copied into the request.
     */
    private List<Attachment> uploadedAttachments = new ArrayList<Attachment>();
    /**
     * Kept for the activity's whole life and keyed by file name, so a later attempt can reuse
     * attachments already uploaded; two different files with the same name map to one entry.
     */
    private TreeMap<String, Attachment> attachmentsByName = new TreeMap<String, Attachment>();

    /**
     * Built at the end of initViews and used for every attachment row added to imageLayout.
     */
    private LinearLayout.LayoutParams itemLayoutParams = null;

    /**
     * Resource name resolved through ResourceIDFinder rather than a generated id; also shown in
     * the missing-resource toasts.
     */
    private String layoutFileName = "activity_feed_back";

    /**
     * Target file handed to the camera; set by capturePicture and read back in onActivityResult,
     * which deletes it if the capture did not return RESULT_OK.
     */
    private File captureFile;

    /**
     * Value of the field_content extra; it may be null and is sent as a custom field only when
     * non-blank.
     */
    private String fieldContent;

    /**
     * True while the content box holds non-whitespace text, so message 7 is sent only on the
     * change from empty to filled.
     */
    private boolean hasContent = false;
    /**
     * Created during activity construction on the main thread, so messages posted from
     * UploadThread run these branches on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg){
            // Codes: 0 no network, 3 uploads finished so submit, 4 an upload failed, 5 upload error
            // with the raw JSON response in obj, and 7 and 8 for the submit state.
            switch(msg.what){
                case 0:
                    Utils.showMessageToast(activity, "网络未连接，请检查网络");
                    break;
                case 3:
                    // Sent by UploadThread after the last file, so the request is built with
                    // uploadedAttachments already filled.
                    submitFeedback();
                    break;
                case 4:
                    Utils.showMessageToast(activity, "附件上传失败，请重试");
                    break;
                case 5:
                    try {
                        // msg.obj holds the whole upload response; only its message field is
                        // shown, and if that field is missing the catch prints a trace and no
                        // dialog appears.
                        JSONObject json = new JSONObject((String) msg.obj);
                        new MessageBox(activity)
                                .setTitle("温馨提示")
                                .setMessage(json.getString("message"))
                                .setButton1("确定", (MessageBox.onClickListener) null)
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 7: content entered, enable submit; 8: content empty, disable submit
                case 7:
                    submitView.setTextColor(Color.parseColor("#ffffff"));
                    submitView.setEnabled(true);
                    break;
                case 8:
                    submitView.setTextColor(Color.parseColor("#a0a0a0"));
                    submitView.setEnabled(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        if (savedInstanceState != null && savedInstanceState.getString("capture_file") != null) {
            captureFile = new File(savedInstanceState.getString("capture_file"));
        }

        // Must run before any by-name lookup here or in initViews and getView.
        ResourceIDFinder.init(activity);

        int layoutId = ResourceIDFinder.getResLayoutID(layoutFileName);

        // A non-positive id means no layout has that name; nothing else is set up and only a toast
        // is shown.
        if(layoutId > 0){
            setContentView(layoutId);
            requestQueue = KF5Volley.newRequestQueue(activity);
            fieldContent = getIntent().getStringExtra("field_content");
            initViews();
            // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the content box
            // and attachment rows visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }else{
            Utils.showMessageToast(activity, "名为："+layoutFileName +"的布局文件不存在!\n亲检查您的代码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestQueue != null){
            // Cancels queued requests whose tag is this activity, so no response handler runs
            // after the activity is gone.
            requestQueue.cancelAll(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) outState.putString("capture_file", captureFile.getAbsolutePath());
    }

    private void initViews(){
        // Each view is looked up in turn; initialization stops at the first missing one
        int id = ResourceIDFinder.getResIdID("feed_back_image_layout");
        // An id of 0 means the name is unknown; the toast names the layout, the id and the
        // expected view type.
        if(id == 0){
            Utils.showIDToast(activity, layoutFileName, "feed_back_image_layout", "LinearLayout");
        }else {
            imageLayout = (LinearLayout) findViewById(id);

            id = ResourceIDFinder.getResIdID("return_img");
            if(id == 0){
                Utils.showIDToast(activity, layoutFileName, "return_img", "ImageView");
            }else{
                returnImg = (ImageView) findViewById(id);
                returnImg.setOnClickListener(this);

                id = ResourceIDFinder.getResIdID("feed_back_cancel");
                if(id == 0){
                    Utils.showIDToast(activity, layoutFileName, "feed_back_cancel", "TextView");
                }else{
                    cancelView = (TextView) findViewById(id);
                    cancelView.setOnClickListener(this);

                    id = ResourceIDFinder.getResIdID("feed_back_submit");
                    if(id == 0) {
                        Utils.showIDToast(activity, layoutFileName, "feed_back_submit", "TextView");
                    }else {
                        submitView = (TextView) findViewById(id);
                        submitView.setOnClickListener(this);
                        // Stays disabled until the TextWatcher reports non-blank text through
                        // message 8 or 7.
                        submitView.setEnabled(false);
                        // Only tints the label while it is pressed; returning false lets the
                        // normal click handling still fire onClick.
                        submitView.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                switch(event.getAction()){
                                    case MotionEvent.ACTION_DOWN:
                                        submitView.setTextColor(Color.parseColor("#a0a0a0"));
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        submitView.setTextColor(Color.parseColor("#ffffff"));
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });

                        id = ResourceIDFinder.getResIdID("feed_back_content_et");
                        if(id == 0){
                            Utils.showIDToast(activity, layoutFileName, "feed_back_content_et", "EditText");
                        }else{
                            contentEditText = (EditText) findViewById(id);
                            contentEditText.setOnTouchListener(new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    // Touching the box turns on focus in touch mode; returning
                                    // false keeps the default touch behaviour, such as placing the
                                    // cursor.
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
                                    // Trimmed length decides the state. Typing "a" into an empty
                                    // box sends 7 once, and further letters send nothing. Clearing
                                    // the box to "" or "  " sends 8 on every change while it stays
                                    // blank.
                                    if(s.toString().trim().length() > 0){
                                        if(!hasContent){
                                            handler.sendEmptyMessage(7);
                                            hasContent = true;
                                        }
                                    }else{
                                        hasContent = false;
                                        handler.sendEmptyMessage(8);
                                    }
                                }
                            });

                            id = ResourceIDFinder.getResIdID("feed_back_choice_img");
                            if(id == 0){
                                Utils.showIDToast(activity, layoutFileName, "feed_back_choice_img", "ImageView");
                            }else{
                                chooseImageView = (ImageView) findViewById(id);
                                chooseImageView.setOnClickListener(this);
                                // If no title is stored yet, NetCloud.getTitle is called with this
                                // activity; getParams later puts the stored title into the ticket
                                // title.
                                if(TextUtils.equals(SDKPreference.getTitle(activity), null) ||
                                        TextUtils.equals(SDKPreference.getTitle(activity), "")){
                                    NetCloud.getTitle(activity);
                                }
                                itemLayoutParams = new android.widget.LinearLayout.LayoutParams(
                                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                                // One-pixel gap between stacked attachment rows.
                                itemLayoutParams.bottomMargin = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog is created lazily and its text is set only when it is shown, so a second call
     * while it is visible keeps the old text.
     */
    public void showDialog(String str) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogView(activity);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setText(str);
        }
    }

    /**
     * Can be called when the dialog was never created or is already hidden.
     */
    public void closeDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == returnImg) {
            finish();
        }else if(view == submitView){
            // Connectivity is checked before any upload or request; message 0 shows the toast.
            if(!Utils.isNetworkUable(activity)){
                handler.sendEmptyMessage(0);
                return;
            }
            // With files selected, uploading runs off the main thread and the submit is triggered
            // later by message 3; with none, the request is queued at once.
            if (selectedFiles.size() > 0) {
                showDialog("正在上传附件，请稍后...");
                // Emptied first so tokens from an earlier attempt are not sent twice.
                uploadedAttachments.clear();
                new UploadThread(selectedFiles).start();
            }else{
                submitFeedback();
            }
        }else if(view == chooseImageView){
            // The keyboard is hidden before the action sheet opens so it does not cover the sheet.
            Utils.hideSoftInput(activity, contentEditText);
            new ActionSheetDialog(activity).builder().setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // The limit of six is checked when an option is tapped,
                                    // counting files already added.
                                    if(selectedFiles.size() < 6){
                                        capturePicture();
                                    }else{
                                        Utils.showMessageToast(activity, "文件数不能超过6个");
                                    }
                                }
                            })
                    .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if(selectedFiles.size() < 6){
                                        chooseFile();
                                    }else{
                                        Utils.showMessageToast(activity, "文件数不能超过6个");
                                    }
                                }
                            }).show();
        }
    }

    /**
     * Queues the ticket POST with a progress dialog showing. The dialog closes when the response
     * arrives, and the activity finishes on success.
     */
    private void submitFeedback(){
        try{
            showDialog("正在提交...");
            // method 1 = POST
            KF5StringRequest request = new KF5StringRequest(1, NewSDKInterface.createOrder(activity),
                    new KF5Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            handleSubmitResult(s);
                        }

                        // Any response without an error key counts as success; a body that is not
                        // JSON only prints a trace and leaves the activity and form as they are.
                        public void handleSubmitResult(String result) {
                            try {
                                closeDialog();
                                JSONObject json = new JSONObject(result);
                                if(!json.has("error")){
                                    Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("submit_success")));
                                    finish();
                                }else{
                                    String message = json.getString("message");
                                    new MessageBox(activity)
                                            .setTitle("温馨提示")
                                            .setMessage(message)
                                            .setButton1("确定", (MessageBox.onClickListener) null)
                                            .show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new KF5Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            closeDialog();
                            Utils.showMessageToast(activity, "提交失败，请稍后重试");
                        }
                    }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new ArrayMap<String, String>();
                    // Title is the stored title wrapped in the fixed Chinese phrase for a ticket
                    // request from that source.
                    params.put("title", "来自"+SDKPreference.getTitle(activity)+"的工单请求");
                    params.put("content", contentEditText.getText().toString());

                    // Tokens keep upload order: attachments with tokens t1 and t2 give uploads =
                    // ["t1","t2"].
                    if (uploadedAttachments.size() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < uploadedAttachments.size(); i++) {
                            buffer.append(uploadedAttachments.get(i).getToken());
                            try {
                                jsonArray.put(i, uploadedAttachments.get(i).getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        params.put("uploads", jsonArray.toString());
                        // Cleared after copying so a repeated submit without re-uploading does not
                        // carry old tokens.
                        uploadedAttachments.clear();
                    }
                    params.put("appid", SDKPreference.getUserInfo(activity).getAppId());
                    params.put("jwttoken", SDKPreference.getUser(activity).getJwtToken());
                    // Blank or whitespace-only values are skipped. For example, "abc" gives
                    // custom_fields = [{"name":"field_4787","value":"abc"}].
                    if(fieldContent != null && !TextUtils.equals(fieldContent.trim(), "")){
                        try {
                            JSONObject field = new JSONObject();
                            field.put("name", "field_4787");
                            field.put("value", fieldContent);
                            params.put("custom_fields", new JSONArray().put(field).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return params;
                }
            };
            // Sent asynchronously; the listeners above run on the main thread when the response
            // arrives.
            requestQueue.add(request);
        }catch(Exception e){

        }

    }


    /**
     * Only RESULT_OK adds a file. A cancelled capture deletes the empty placeholder that
     * capturePicture created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            File file = null;
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_FILE:
                    if (data != null) {
                        // Resolves the returned content Uri to a file path before its size is
                        // checked.
                        String filePath = FilePathUtils.getPath(activity, data.getData());
                        double fileSize = FileSizeUtil.getFileOrFilesSize(filePath, 1);
                        // Sizes below 30*1024, as measured with argument 1, keep the picked file
                        // itself; larger ones use whatever File ByteArrayUtil.needFile returns for
                        // that path.
                        if(fileSize < 30*1024){
                            file = new File(filePath);
                        }else{
                            file = ByteArrayUtil.needFile(filePath);
                        }
                    }
                    break;
                case REQUEST_CODE_CAPTURE_PICTURE:
                    // captureFile was set by capturePicture before this request code could be
                    // returned.
                    double fileSize = FileSizeUtil.getFileOrFilesSize(captureFile.getAbsolutePath(), 1);
                    if(fileSize < 30*1024){
                        file = captureFile;
                    }else{
                        file = ByteArrayUtil.needFile(captureFile.getAbsolutePath());
                    }
                    break;
                default:
                    break;
            }
            // Only a file that exists is kept; it gets a row in imageLayout, and the layout is
            // made visible.
            if (file != null && file.exists()) {
                selectedFiles.add(file);
                imageLayout.setVisibility(View.VISIBLE);
                imageLayout.addView(getView(file), itemLayoutParams);
            }
        }else{
            if(requestCode == REQUEST_CODE_CAPTURE_PICTURE){
                if(captureFile != null){
                    captureFile.delete();
                }
            }
        }
    }

    /**
     * Inflates one attachment row showing the file name; its scan view removes the row and the
     * file again through OnItemListener.
     */
    public View getView(File file) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(ResourceIDFinder.getResLayoutID("upload_attach_item"), null);
        TextView fileName = (TextView) vi.findViewById(ResourceIDFinder.getResIdID("value"));
        ImageView typeIcon = (ImageView) vi.findViewById(ResourceIDFinder.getResIdID("type_icon"));
        TextView scan = (TextView) vi.findViewById(ResourceIDFinder.getResIdID("scan"));
        fileName.setText(file.getName());
        scan.setOnClickListener(new OnItemListener(file, vi));
        return vi;
    }

    public void capturePicture() {
        // A random UUID name under the external storage root gives every capture a new file.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg";
        captureFile = new File(path);
        try {
            if (!captureFile.exists()) {
                // Created empty beforehand for the camera to write into; an IOException only
                // prints a trace and the camera still starts.
                captureFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full image at this Uri, which onActivityResult
        // then reads through captureFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    public void chooseFile() {
        Intent intent = new Intent();
        // Restricts the picker to images.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * Uploads the files one at a time in list order on a background thread, adding each result to
     * uploadedAttachments and caching it by name. After the last file, it sends message 3 so the
     * submit runs on the main thread.
     */
    class UploadThread extends Thread {
        private List<File> files;

        public UploadThread(List<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            super.run();
            for (int i = 0; i < files.size(); i++) {
                // Files uploaded earlier reuse their cached attachment
                if (attachmentsByName.containsKey(files.get(i).getName())) {
                    uploadedAttachments.add(attachmentsByName.get(files.get(i).getName()));
                    // The last file may already be cached, so the submit trigger is checked here
                    // as well as after a fresh upload; the upload dialog is closed before it.
                    if (i == files.size() - 1) {
                        closeDialog();
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    continue;
                }
                Map<String, File> fileMap = new ArrayMap<String, File>();
                fileMap.put(files.get(i).getName(), files.get(i));

                Map<String, String> parameMap = new ArrayMap<String, String>();
                // Credentials are read again for each file and sent as form fields with it.
                parameMap.put("appid", SDKPreference.getUserInfo(activity).getAppId());
                parameMap.put("jwttoken", SDKPreference.getUser(activity).getJwtToken());

                try {
                    // Blocking call on this thread; an IOException ends the run as message 4.
                    String result = HttpUpload.post(NewSDKInterface.uploadAttachment(activity), fileMap, parameMap);
                    // An empty response ends the run as message 4; no submit follows.
                    if (result != null && result.length() < 1) {
                        handler.sendEmptyMessage(4);
                        break;
                    }
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson != null) {
                            // A non-zero error value stops the loop and forwards the raw response
                            // as message 5; no submit follows.
                            int err = EntityBuilder.safeInt(resultJson, "error");
                            if (err != 0) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = result;
                                handler.sendMessage(msg);
                                break;
                            }
                            JSONArray array = resultJson.getJSONArray("datas");
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    // Each returned entry replaces any cached attachment of the
                                    // same name, so a later attempt reuses the newest one.
                                    Attachment model = KFSDKEntityBuilder.buildAttachment(object);
                                    uploadedAttachments.add(model);
                                    if (attachmentsByName.containsKey(model.getName())) {
                                        attachmentsByName.remove(model.getName());
                                    }
                                    attachmentsByName.put(model.getName(), model);
                                }
                                // The submit trigger depends on a datas array being present in the
                                // response for the last file.
                                if (i == files.size() - 1) {
                                    closeDialog();
                                    handler.sendEmptyMessage(3);
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(4);
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                    break;
                }
            }
            // Reached when the loop breaks without submitting; it dismisses the upload dialog.
            closeDialog();
        }
    }

    /**
     * Tied to one row and its file. A tap removes both and hides imageLayout once no files remain,
     * while any cached upload in attachmentsByName stays.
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
            imageLayout.removeView(itemView);
            // Removes the first entry equal to this File.
            selectedFiles.remove(file);
            if (selectedFiles.size() == 0) {
                imageLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Screen for writing a post, reply or similar item and sending it with optional image, audio or
 * video attachments. The field mediaType records which kind of attachment is in progress. Activity
 * results, two local broadcasts, the voice recorder callbacks and the image panel's delete-all
 * listener set it. The bottom buttons read it to refuse clashing kinds, and msgIsEmpty, isCanLoad
 * and sendMsg read it to choose which widget's checks apply. onCreate must run initView before
 * initData, since initData writes to the views and action bar. Pressing the send menu item locks
 * it, runs the checks, and then uploadText sends postData on a background task; the item is
 * unlocked again on any failure.
 */
package com.bralanor.home.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.bralanor.ApiWebServiceClientImpl;
import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.helpers.CommonUtil;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.CommonHelper;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.mobile.util.VideoUtils;
import com.bralanor.utils.ToastShow;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.bralanor.view.FeedAudioView;
import com.bralanor.view.FeedAudioView.LoadAudioInterface;
import com.bralanor.view.FeedImageView;
import com.bralanor.view.FeedVideoView;
import com.bralanor.view.FeedVideoView.LoadVideoInterface;
import com.bralanor.view.RecorderVoiceDialog;
import com.bralanor.view.RecorderVoiceDialog.RecorderCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.MediaEntity;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.dto.v2.PostTopicData;
import com.cylavo.network.sync.log.LogUtil;
import com.cylavo.pay.util.ToastViewUtil;
import com.cylavo.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.apmem.tools.layouts.FlowLayout.OnImageDelAllListener;

import roboguice.util.RoboAsyncTask;

/**
 * Serves as the click listener for the four bottom action buttons and receives the voice recorder
 * callbacks; the audio and video load-finish callbacks have empty bodies.
 */
public class FeedActivity extends ChatBaseActivity implements OnClickListener, LoadAudioInterface, LoadVideoInterface, RecorderCallBack {

    private RadioGroup mRadioGroup;
    private RadioButton RadioButtonPriority;
    private LinearLayout btnWithScope;
    private LinearLayout btnAt;
    private TextView tagRangeList;
    private EditText contentEdit;
    /**
     * Holds the image thumbnails after the single "add" tile created in initView; it also reports
     * limits, emptiness, upload completion and the uploaded attachments.
     */
    private FlowLayout imagePanel;
    private FeedVideoView feedVideoView;
    private FeedAudioView feedAudioView;

    /**
     * The send menu item, null until onCreateOptionsMenu runs; its checkable flag is used as a
     * busy lock, so openFeedButton and clossFeedButton depend on the menu having been created.
     */
    MenuItem actionItem;
    private ActionBar actionBar;

    /**
     * Request codes for startActivityForResult, handled in onActivityResult;
     * PHOTO_PICKED_WITH_DATA is accepted but does nothing, and SELECT_PIC_BY_PICK_PHOTO has no
     * case there, so picked images only reach imagePanel through mMessageReceiver.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 5;
    private static final int DEL_IMAGE = 8;
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    public static final int SELECT_PIC_BY_TACK_VIDEO = 3;
    public static final int SELECT_PIC_BY_PICK_VIDEO = 4;
    public static final int STAY_WITH = 6;
    public static final int AT_WITH = 7;

    /**
     * Images and audio may sit together under either "image" or "audio", but "video" excludes
     * both, as enforced by onClickImage, onClickVideo and onClickAudio.
     */
    private String mediaType = "text"; // 保存在准备发送的类型 image audio video text

    private ApiWebServiceClientImpl webServiceClient;
    private Gson gson;

    /**
     * Request body built up across the screen: moment ID and type, object type, priority, target,
     * recipients, times and stream come from extras and pickers, and uploadText adds content,
     * location, media type and attachments.
     */
    private PostTopicData postData;
    /**
     * Set by takePhoto and read back when SELECT_PIC_BY_TACK_PHOTO returns; if it is still null
     * then, the user gets an error toast and no image is added.
     */
    Uri photoUri;
    PowerManager pManager;
    /**
     * Acquired fresh in each onResume and released in onPause, so the screen stays bright only
     * while this screen is in front.
     */
    private WakeLock mWakeLock;

    /**
     * Kept so the progress dialog's cancel listener can cancel the running upload.
     */
    private RoboAsyncTask<APIResponse> uploadTask;

    // 是否是公开学圈
    private boolean isSquare;

    /**
     * Shared by both receivers, so any broadcast arriving within 3000 ms of the last accepted one
     * of either kind is dropped; for example, with an image accepted at 10000 ms, a video at 12000
     * ms is ignored and one at 13000 ms is accepted.
     */
    private long last = 0;
    /**
     * Switches to image mode, refreshes the bottom icons, and hands the whole broadcast intent to
     * imagePanel with the flag false, whereas the camera result below passes true.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long now = System.currentTimeMillis();
            if (now - last >= 3000) {
                last = now;
                mediaType = "image";
                changgeBottom();
                imagePanel.onActivityResult(intent, mediaType, false);
            }
        }
    };

    /**
     * Same throttled path for videos; the flag passed is false, matching the recorded-video result
     * rather than the picked-video one.
     */
    private BroadcastReceiver mMessageVedioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long now = System.currentTimeMillis();
            if (now - last >= 3000) {
                last = now;
                mediaType = "video";
                changgeBottom();
                feedVideoView.OnActivityResult(intent, false);
            }
        }
    };

    /**
     * PropertiesConfig.init runs before initData because initSelectSomeBodyAndCircle reads
     * PropertiesConfig.isFamily.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_mian);
        PropertiesConfig.init(this);
        initView();
        initData();
        registerReceiver();
    }

    /**
     * 注册通知
     */
    private void registerReceiver() {
        // These local broadcasts are delivered only inside this app's process; both receivers are
        // unregistered in onDestroy.
        IntentFilter filterPic = new IntentFilter("com.bralanor.pickupimages");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, filterPic);
        IntentFilter filterVideo = new IntentFilter("com.bralanor.video");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageVedioReceiver, filterVideo);

    }

    /**
     * Reads launch extras into postData and adjusts the UI; each setFilters call replaces the
     * earlier filters, so the length limit is 5000 by default, 500 for replies and 20 for square
     * posts, whichever is applied last.
     */
    private void initData() {
        webServiceClient = new ApiWebServiceClientImpl();
        UpLoadQingNiuUtil.getInstance(this).getTokenForNet();//请求clouds
        postData = new PostTopicData();
        gson = new Gson();
        Bundle extras = getIntent().getExtras();
        // Default limit, set before the extras check so it applies even when the screen is opened
        // without extras.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
        if (extras != null) {
            postData.setMomentID(extras.getString("moment_id"));
            postData.setMomentType(TextUtils.isEmpty(extras.getString("moment_type")) ? "" : extras.getString("moment_type"));
            // An empty moment ID means a new topic, which shows the scope picker; a non-empty ID
            // with type "reply" instead shows the @ button, hides the type selector and lowers the
            // limit to 500.
            if (TextUtils.isEmpty(postData.getMomentID())) {
                actionBar.setTitle(R.string.title_newtopic);
                btnWithScope.setVisibility(View.VISIBLE);
                btnAt.setVisibility(View.GONE);
            } else {
                if ("reply".equals(postData.getMomentType())) {
                    actionBar.setTitle(R.string.title_replytopic);
                    btnWithScope.setVisibility(View.GONE);
                    btnAt.setVisibility(View.VISIBLE);
                    findViewById(R.id.feed_mian_selecttype_contain).setVisibility(View.GONE);
                    InputFilter[] filters = {new InputFilter.LengthFilter(500)};
                    contentEdit.setFilters(filters);
                } else if ("forward".equals(postData.getMomentType())) {
                    // 转发暂无额外处理
                }
            }
            // With extras present, objectType falls back to "post", so it is non-empty and passes
            // the category check in the send handler.
            postData.setObjectType(TextUtils.isEmpty(extras.getString("objectType")) ? "post" : extras.getString("objectType"));

            // The priority radio group is shown only for "notice"; the send handler counts the
            // priority button only while the group is visible.
            int mPriorityStatus = View.GONE;
            if("notice".equals(postData.getObjectType())){
                mPriorityStatus = View.VISIBLE ;
            }else{
                mPriorityStatus = View.GONE;
            }
            mRadioGroup.setVisibility(mPriorityStatus);

            // A priority extra of "1" pre-checks the priority button; the value stored here is
            // replaced at send time by the value read from the radio group.
            postData.setPriority(getIntent().getStringExtra("priority") == null ? "" : getIntent().getStringExtra("priority"));
            RadioButtonPriority.setChecked("1".equals(postData.getPriority()));
        }
        btnWithScope.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 跳转到可见范围选择页面
                Intent intent = new Intent(FeedActivity.this, StayWithActivity.class);
                // The scope picker gets ISSHOW true only when the "id" extra is "post".
                intent.putExtra("ISSHOW", "post".equals(getIntent().getStringExtra("id")));
                startActivityForResult(intent, STAY_WITH);
            }
        });

        btnAt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(FeedActivity.this, SelectContacterActivity.class); // 跳转联系人选择界面
                intent.putExtra("title", "选择联系人"); // 标题
                startActivityForResult(intent, AT_WITH); // 跳转到联系人界面，给定code，onActivityResult时候判断
            }
        });
        // Runs after the moment-type branch above, so its btnWithScope visibility overrides the
        // one set there; a new topic launched without showTarget ends up with the scope button
        // hidden.
        initSelectSomeBodyAndCircle();
        // The window hides the keyboard on entry (see initView); this opens it explicitly 500 ms
        // later.
        contentEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(contentEdit, 0);
            }
        }, 500);
        // Start and end times are copied as given and may be null.
        postData.setStarttime(getIntent().getStringExtra("startTime"));
        postData.setEndTime(getIntent().getStringExtra("endTime"));

        // 是否是公开学圈 公开学圈限制条数为20个字
        isSquare = getIntent().getBooleanExtra("isSquare", false);
        // Called last, so square mode's 20-character limit and hidden controls override everything
        // set earlier.
        initIsQuare();
    }

    /**
     * 初始化公开学圈
     */
    private void initIsQuare() {
        // Square posts lose the @, scope and audio buttons; sendMsg also requires an image or
        // video and a stream extra for them.
        if (isSquare) {
            contentEdit.setHint("广场发布内容限制为20个字符");
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            contentEdit.setFilters(filters);
            btnAt.setVisibility(View.GONE);
            btnWithScope.setVisibility(View.GONE);
            findViewById(R.id.action_send_audio).setVisibility(View.GONE);
        }
    }

    /**
     * Only shows a toast; it sends nothing.
     */
    private void sendSquareMsg(String contents) {
        ToastShow.show(FeedActivity.this, "后台无发布广场活动接口");
    }

    /**
     * Resolves the post target. An empty circle name or ID falls back to the account's primary
     * display name and class ID, but only when that name is non-null; otherwise the target may
     * stay empty, which sendMsg rejects when showTarget is set.
     */
    private void initSelectSomeBodyAndCircle() {
        String circleName = getIntent().getStringExtra("circleName"); // 专班圈名
        String circleId = getIntent().getStringExtra("circleId"); // 专班圈id
        boolean needShowTarget = getIntent().getBooleanExtra("showTarget", false);
        String circleType = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(circleName) || TextUtils.isEmpty(circleId)) {
            if (EyeApplication.getInstance().mAccessTokenManager.getPrimaryDisplayName(this) != null) {
                circleName = EyeApplication.getInstance().mAccessTokenManager.getPrimaryDisplayName(this);
                circleId = EyeApplication.getInstance().mAccessTokenManager.getClassId(this);
            }
        }
        postData.setTarget(circleId);
        tagRangeList.setText(circleName);
        // The scope button is shown only when showTarget is set, and is hidden again for replies.
        btnWithScope.setVisibility(needShowTarget ? View.VISIBLE : View.GONE);
        if ("reply".equals(postData.getMomentType())) {
            btnWithScope.setVisibility(View.GONE);
        }
        // The "mail", "growth" and "dm" values of the "id" extra each hide and disable the scope
        // button; "mail" and "dm" also hide @, and "mail" also hides the bottom link-contact
        // button.
        if ("mail".equals(circleType)) {
            btnWithScope.setEnabled(false);
            btnWithScope.setClickable(false);
            btnAt.setVisibility(View.GONE);
            btnWithScope.setVisibility(View.GONE);
            findViewById(R.id.action_send_linksomeone).setVisibility(View.GONE);
        }
        // 提交作业给家长发消息时，隐藏目标选择
        if ("homework".equals(postData.getObjectType()) && PropertiesConfig.isFamily()) {
            btnWithScope.setVisibility(View.GONE);
            actionBar.setTitle("提交互动");
        }
        // 成长记录
        if ("growth".equals(circleType)) {
            actionBar.setTitle("成长记录");
            btnWithScope.setEnabled(false);
            btnWithScope.setClickable(false);
            btnWithScope.setVisibility(View.GONE);
        }
        // 我的私信
        if ("dm".equals(circleType)) {
            actionBar.setTitle("我的私信");
            btnWithScope.setEnabled(false);
            btnWithScope.setClickable(false);
            btnWithScope.setVisibility(View.GONE);
            btnAt.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views, sets up the action bar, and leaves the video, audio and image widgets
     * hidden until content arrives.
     */
    private void initView() {

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        mRadioGroup = (RadioGroup) findViewById(R.id.root_fr_radio);
        RadioButtonPriority = (RadioButton) findViewById(R.id.root_fr_radio_priority);
        final RadioButton radioButtonUnPriority = (RadioButton) findViewById(R.id.root_fr_radio_unpriority);
        // These listeners only swap text colours between the two buttons; the RadioGroup itself
        // keeps track of which one is checked.
        RadioButtonPriority.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButtonPriority.setTextColor(getResources().getColor(R.color.publish_roradio_slelct));
                radioButtonUnPriority.setTextColor(getResources().getColor(R.color.dark_alpha_black));
            }
        });
        radioButtonUnPriority.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                radioButtonUnPriority.setTextColor(getResources().getColor(R.color.publish_roradio_slelct));
                RadioButtonPriority.setTextColor(getResources().getColor(R.color.dark_alpha_black));
            }
        });
        // Keeps the keyboard hidden when the window opens; initData opens it later on purpose.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btnWithScope = (LinearLayout) findViewById(R.id.add_contact);
        btnAt = (LinearLayout) findViewById(R.id.sns_tag_range);

        tagRangeList = (TextView) findViewById(R.id.with_who_tv);
        contentEdit = (EditText) findViewById(R.id.input_text);

        feedVideoView = (FeedVideoView) findViewById(R.id.feed_video_view);
        // The type strings passed to init ("video", "audio") match the mediaType values that
        // select these widgets.
        feedVideoView.init(this, "video");
        feedVideoView.setVisibility(View.GONE);

        feedAudioView = (FeedAudioView) findViewById(R.id.feed_audio_view);
        feedAudioView.init("audio", this);
        feedAudioView.setVisibility(View.GONE);

        findViewById(R.id.action_send_video).setOnClickListener(this);
        findViewById(R.id.action_send_camera).setOnClickListener(this);
        findViewById(R.id.action_send_linksomeone).setOnClickListener(this);
        findViewById(R.id.action_send_audio).setOnClickListener(this);

        imagePanel = (FlowLayout) findViewById(R.id.attached_grid_images);
        // The panel starts with one "add" tile, so thumbnails added later sit next to it.
        FeedImageView imageView = new FeedImageView(this, imagePanel);
        imageView.init("", "add", false);
        imagePanel.addView(imageView);
        imagePanel.setVisibility(View.GONE);

        // When the last image is removed, the mode falls back to "audio" if a recording is still
        // shown and to "text" otherwise, so video becomes selectable again.
        imagePanel.setOnImageDelAllListener(new OnImageDelAllListener() {

            @Override
            public void onAllDelFinish() {
                mediaType = "text";
                if (feedAudioView.getVisibility() == View.VISIBLE) {
                    mediaType = "audio";
                }
                changgeBottom();
            }
        });
    }

    /**
     * Inflates the send item and attaches the submit handler, which uses the item's checkable flag
     * as a lock against double submission.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.submit_topic_action_menu, menu);
        actionItem = menu.findItem(R.id.action_save);
        actionItem.setCheckable(true);
        // A tap while the item is unchecked does nothing and returns false. Otherwise the item is
        // locked and the content, upload state and category are checked in that order; each
        // failure unlocks it and shows a message. On success the item stays locked until sendMsg
        // or the upload result unlocks it.
        actionItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean continueProcess = true;
                if (!actionItem.isCheckable()) {
                    continueProcess = false;
                } else {
                    clossFeedButton();
                    String contents = contentEdit.getText().toString();
                    if (msgIsEmpty(contents)) {
                        openFeedButton();
                        CommonHelper.display(FeedActivity.this, "消息内容不能为空.");
                        continueProcess = true;
                    } else {
                        if (!isCanLoad()) {
                            CommonHelper.display(FeedActivity.this, "文件正在上传,不能发布话题.");
                            continueProcess = true;
                            openFeedButton();
                        } else {
                            // Sending continues for replies or whenever objectType is non-empty;
                            // otherwise the user is asked to pick a category.
                            if ((!TextUtils.isEmpty(postData.getMomentType()) && "reply".equals(postData.getMomentType())) || !TextUtils.isEmpty(postData.getObjectType())) {
                                // 设置提交话题的 优先级
                                boolean b = mRadioGroup.getVisibility() == View.VISIBLE && RadioButtonPriority.isChecked();
                                postData.setPriority(b ? String.valueOf(1) : String.valueOf(0));

                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(), 0);
                                sendMsg(contents);
                            } else {
                                ToastUtils.show(FeedActivity.this, "请选择你要发表话题类别.");
                                openFeedButton();
                                continueProcess = false;
                            }
                        }
                    }
                }
                return continueProcess;
            }
        });
        return true;
    }

    /**
     * The Up button hides the keyboard before closing, so it does not stay open on the previous
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean continueProcess = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(), 0);
                finish();
            }
            break;
            default:
                continueProcess = super.onOptionsItemSelected(item);
        }
        return continueProcess;
    }

    /**
     * Works out whether the current mode can be sent. The later checks (square stream, target, @
     * recipients) run after the per-mode one and overwrite its message, so the last failing
     * check's message is shown. For example, a square post with no stream extra reports the
     * missing-field message even when the text-only check also failed.
     */
    private void sendMsg(String contents) {
        String msg = "";
        boolean canSend = false;
        List<MediaResourceDto> uploadMedia = null;
        if (mediaType == null) {
            msg = "程序错误,发送类型错误.";
        } else if ("video".equals(mediaType)) {
            canSend = feedVideoView.isFinishLoad();
            uploadMedia = feedVideoView.getAttachments();
            msg = "视频正在上传,请稍后.";
        } else if ("image".equals(mediaType) || "audio".equals(mediaType)) {
            // For image and audio, both the image panel and the audio view must have finished
            // uploading; their attachments are merged, images first.
            canSend = imagePanel.isFinishLoad() && feedAudioView.isFinishLoad();
            uploadMedia = new ArrayList<MediaResourceDto>();

            List<MediaResourceDto> url = imagePanel.getAttachments();
            if (url != null) {
                uploadMedia.addAll(url);
            }
            List<MediaResourceDto> audioUrl = feedAudioView.getAttachments();
            if (audioUrl != null) {
                uploadMedia.addAll(audioUrl);
            }
            msg = "正在上传,请稍后.";
        } else if ("text".equals(mediaType)) {
            if (TextUtils.isEmpty(contents)) {
                canSend = false;
                msg = "请输入发布内容.";
            } else {
                canSend = true;
            }

            // 公开学圈的文字判断
            if (isSquare) {
                msg = "请选择图片或者视频.";
                canSend = false;
            }
        }
        // ****************发送到广场的时候设置字段**************************************************
        if (isSquare) {
            String stream = getIntent().getStringExtra("stream");
            if (!TextUtils.isEmpty(stream)) {
                postData.setStream(stream);
            } else {
                msg = "发布广场字段为空.请退出后重新发布";
                canSend = false;
            }
        }
        // When showTarget was requested, a target must be set, either from the launch extras or
        // from the scope picker.
        if (getIntent().getBooleanExtra("showTarget", false) && TextUtils.isEmpty(postData.getTarget())) {
            msg = "请选择可选范围";
            canSend = false;
        }
        // A target of "0" also requires @ recipients, which only the AT_WITH result fills in.
        if ("0".equals(postData.getTarget()) && TextUtils.isEmpty(postData.getTo())) {
            msg = "请选择需要仅@的联系人";
            canSend = false;
        }

        if (canSend) {
            uploadText(contents, uploadMedia);
        } else {
            ToastUtils.show(this, msg);
            openFeedButton();
        }
    }

    /**
     * In media modes, emptiness depends only on the attachments and the text is ignored; image and
     * audio count as empty only when both widgets are empty. A null mode is reset to "text" before
     * the text is checked.
     */
    private boolean msgIsEmpty(String contents) {
        boolean isEmpty = false;
        if (mediaType == null) {
            mediaType = "text";
            isEmpty = TextUtils.isEmpty(contents);
        } else if ("video".equals(mediaType)) {
            isEmpty = feedVideoView.isEmpty();
        } else if ("image".equals(mediaType) || "audio".equals(mediaType)) {
            if (feedAudioView.isEmpty() && imagePanel.isEmpty()) {
                isEmpty = true;
            }
        } else if ("text".equals(mediaType)) {
            isEmpty = TextUtils.isEmpty(contents);
        }
        return isEmpty;
    }

    /**
     * For image and audio this checks only imagePanel; sendMsg later also requires feedAudioView
     * to have finished. Any mode outside the four known values gives false.
     */
    private boolean isCanLoad() {
        boolean isCanLoad = false;
        if ("video".equals(mediaType)) {
            isCanLoad = feedVideoView.isFinishLoad();
        } else if ("image".equals(mediaType) || "audio".equals(mediaType)) {
            isCanLoad = imagePanel.isFinishLoad();
        } else if ("text".equals(mediaType)) {
            isCanLoad = true;
        }
        return isCanLoad;
    }

    /**
     * Bright screen lock with ON_AFTER_RELEASE; paired with the release in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pManager = ((PowerManager) getSystemService(POWER_SERVICE));
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SnSNewActivity");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null)
            mWakeLock.release();
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers leave everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    break;
                // Each result switches mode before handing over the data; a recorded video passes
                // false and a picked video passes true.
                case SELECT_PIC_BY_TACK_VIDEO: {
                    mediaType = "video";
                    changgeBottom();
                    feedVideoView.OnActivityResult(data, false);
                }
                break;
                case SELECT_PIC_BY_PICK_VIDEO: {
                    mediaType = "video";
                    changgeBottom();
                    feedVideoView.OnActivityResult(data, true);
                }
                break;
                // Looks up the file path for photoUri through the MediaStore DATA column. It wraps
                // the path in a "pickup_urls" list, the same shape the image broadcast carries,
                // and passes true to imagePanel.
                case SELECT_PIC_BY_TACK_PHOTO: {
                    mediaType = "image";
                    changgeBottom();
                    if (photoUri == null) {
                        Toast.makeText(this, "选择图片文件出错", 1).show();
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(photoUri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                            cursor.moveToFirst();
                            ArrayList<String> uploads = new ArrayList<String>();
                            String path = cursor.getString(column_index);
                            uploads.add(path);
                            Intent popupImage = new Intent();
                            popupImage.putStringArrayListExtra("pickup_urls", uploads);
                            imagePanel.onActivityResult(popupImage, mediaType, true);
                        }
                    }
                }
                break;
                // Bracketed list strings are stripped; for example, a selectedUser of "[12, 34]"
                // becomes the target "12, 34".
                case STAY_WITH: {
                    // 获取可见范围
                    if (data.getExtras() != null) {
                        String postToString = data.getExtras().getString("selectedUser").replace("[", "").replace("]", "");
                        // 把获取到的可见范围名字
                        String persons = data.getExtras().getString("selectedUserName").replace("[", "").replace("]", "");
                        postData.setTarget(postToString);
                        tagRangeList.setText(persons);
                    }
                }
                break;
                // IDs become a comma list for postData.to. Names become @-mentions: "[a, b]" turns
                // into " @a, b]", is trimmed to "@a, b]", loses the bracket to give "@a, b", and
                // then becomes "@a @b".
                case AT_WITH: {
                    // 获取艾特某个用户
                    if (data.getExtras() != null) {
                        String postToString = data.getExtras().getString("selectedUser").replace("[", "").trim().replace("]", "").trim();
                        postData.setTo(postToString);
                        // 把获取到的联系人名字插入到输入框
                        String persons = data.getExtras().getString("selectedUserName").replace("[", " @").trim().replace("]", "").trim().replace(", ", " @").trim();

                        // A missing selection can report -1, so both ends are clamped to 0. min
                        // and max handle a selection made backwards, and the names replace the
                        // selection; the trailing space is appended at the end of the text, not at
                        // the cursor.
                        int selectionStart = Math.max(contentEdit.getSelectionStart(), 0);
                        int selectionEnd = Math.max(contentEdit.getSelectionEnd(), 0);

                        Editable editable = contentEdit.getText();
                        editable.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), persons, 0, persons.length());
                        contentEdit.append(" ");
                    }
                }
                break;
                // The "del" list of removed entries is passed to imagePanel; a result without the
                // extra passes null.
                case DEL_IMAGE: {
                    ArrayList<String> pickList = data.getStringArrayListExtra("del");
                    ArrayList<String> uploadList = (pickList instanceof ArrayList<?>) ? (ArrayList<String>) pickList : null;
                    imagePanel.onDelItem(uploadList);
                }
            }
        }
    }

    @Override
    public void onLoadViDeoFinish(boolean isMask, MediaEntity value) {

    }

    @Override
    public void onLoadAudioFinish(boolean isMask, MediaEntity value) {

    }

    /**
     * Hides the previous audio widget while a new recording is made; recorderCancle does the same
     * and re-enables the text field.
     */
    @Override
    public void recorderStart() {
        feedAudioView.setVisibility(View.GONE);
        contentEdit.setEnabled(true);
    }

    @Override
    public void recorderCancle() {
        feedAudioView.setVisibility(View.GONE);
        contentEdit.setEnabled(true);
    }

    /**
     * A time string starting with "0" is treated as a failed recording and produces the permission
     * hint; any other value switches to audio mode and shows the clip. The text field is
     * re-enabled in both cases.
     */
    @Override
    public void recorderStop(String timeLength, String time) {

        if (!time.startsWith("0")) {
            mediaType = "audio";
            changgeBottom();
            feedAudioView.setVisibility(View.VISIBLE);
            feedAudioView.onActivityResult(timeLength, time);
        } else {
            ToastShow.show(this, "录音失败，请确认是否开启录音权限");
        }
        contentEdit.setVisibility(View.VISIBLE);
        contentEdit.setEnabled(true);
    }

    @Override
    public void recorderPause() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_send_camera:
                onClickImage();
                break;
            case R.id.action_send_video:
                onClickVideo();
                break;
            case R.id.action_send_audio:
                onClickAudio();
                break;
            case R.id.action_send_linksomeone:
                onClickLikeSome();
                break;
            default:
                break;
        }
    }

    /**
     * Same contact picker as the @ button, returning through the AT_WITH case.
     */
    private void onClickLikeSome() {
        Intent intent = new Intent(FeedActivity.this, SelectContacterActivity.class); // 跳转联系人选择界面
        intent.putExtra("title", "选择联系人"); // 标题
        startActivityForResult(intent, AT_WITH); // 跳转到联系人界面，给定code，onActivityResult时候判断
    }

    /**
     * Refused while video is chosen or when the free-space check fails. The text field is disabled
     * while the recorder dialog is open and re-enabled by the recorder callbacks.
     */
    private void onClickAudio() {
        if (mediaType.length() > 0 && mediaType.equals("video")) {
            CommonHelper.display(this, "已经选择了上传视频,不能录音.");
        } else {
            if (!UpLoadQingNiuUtil.isAvaiableSpace(5)) {
                Toast.makeText(this, "内存卡空间不足,请先清理你的内存卡空间", 1).show();
            } else {
                contentEdit.setEnabled(false);
                new RecorderVoiceDialog(this, this).show();
            }
        }
    }

    /**
     * Refused while images or audio are present, or while a video is still uploading; a finished
     * video can be replaced. The chooser's first item picks a file and the second records with
     * SELECT_PIC_BY_TACK_VIDEO.
     */
    private void onClickVideo() {
        if (!TextUtils.isEmpty(mediaType) && "image".equals(mediaType)) {
            CommonHelper.display(this, "已经选择了上传照片,不能选择视频.");
        } else if (!TextUtils.isEmpty(mediaType) && "audio".equals(mediaType)) {
            CommonHelper.display(this, "已经选择了上传语音,不能选择视频.");
        } else if (!TextUtils.isEmpty(mediaType) && "video".equals(mediaType) && !feedVideoView.isFinishLoad()) {
            CommonHelper.display(this, "视频正在上传,不能选择视频.");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pick_video).setItems(R.array.pick_video_where, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            pickVideo();
                            break;
                        case 1:
                            VideoUtils.recordVedio(FeedActivity.this, SELECT_PIC_BY_TACK_VIDEO, null);
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton("取消", null);
            builder.create().show();
        }
    }

    /**
     * Refused in video mode, when the panel reports its limit, or for a square post that already
     * has one image; otherwise the first item picks photos and the second takes one.
     */
    public void onClickImage() {
        if (!TextUtils.isEmpty(mediaType) && "video".equals(mediaType)) {
            CommonHelper.display(this, "已经选择了视频,不能选择照片.");
        } else if (imagePanel.isLimit()) {
            CommonHelper.display(this, "最多只能选择9张照片上传.");
        } else if (isSquare && imagePanel.getImageAttachmentsSize() >= 1) {
            ToastShow.show(this, "发布到广场的图片一次只能一张");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(FeedActivity.this);
            builder.setTitle(R.string.pick_photo).setItems(R.array.pick_photo_where, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            pickPhoto();
                            break;
                        case 1:
                            takePhoto();
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton("取消", null);
            builder.create().show();
        }
    }

    /**
     * 选择照片
     */
    private void pickPhoto() {
        Intent intent = new Intent(this, MultiPhotoBucketActivity.class);
        intent.putExtra("token", UpLoadQingNiuUtil.getInstance(this).getQingNiuToken("image"));
        // 公开学圈的图片只能上传一张
        if (isSquare) {
            intent.putExtra("total", 1 - imagePanel.getImageAttachmentsSize());
        } else {
            intent.putExtra("total", 9 - imagePanel.getImageAttachmentsSize());
        }

        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 拍照
     */
    private void takePhoto() {

        // The returned URI is kept in photoUri so the SELECT_PIC_BY_TACK_PHOTO result can read the
        // photo back.
        if (!CameraUtil.isAvaiableSpace(5)) {
            Toast.makeText(this, "内存卡空间不足,请先清理你的内存卡空间", 1).show();
        } else {
            photoUri = CameraUtil.getPhotoUri(this, SELECT_PIC_BY_TACK_PHOTO);
        }

    }

    /**
     * 选择视频
     */
    private void pickVideo() {
        // Opens the system content chooser filtered to video; the result arrives as
        // SELECT_PIC_BY_PICK_VIDEO.
        Intent intent = new Intent();
        // 设置文件类型
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "选择本地视频文件"), SELECT_PIC_BY_PICK_VIDEO);
    }

    /**
     * 摄像
     */
    private void takeVideo() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            if (!UpLoadQingNiuUtil.isAvaiableSpace(5)) {
                Toast.makeText(this, "内存卡空间不足,请先清理你的内存卡空间", 1).show();
            } else {
                Uri fileUri = CommonUtil.getOutputMediaFileUri(2);
                Intent intent = new Intent(this, VideoCaptureActivity.class);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri.getPath());
                startActivityForResult(intent, SELECT_PIC_BY_TACK_VIDEO);
            }
        } else {
            Toast.makeText(this, "内存卡不存在", 1).show();
        }
    }

    /**
     * 改变最下面的图标
     */
    public void changgeBottom() {
        if (mediaType == "text") {
            ((ImageView) findViewById(R.id.action_send_camera)).setImageResource(R.drawable.ic_send_camera_selector);
            ((ImageView) findViewById(R.id.action_send_video)).setImageResource(R.drawable.ic_send_video_selector);
            ((ImageView) findViewById(R.id.action_send_audio)).setImageResource(R.drawable.ic_send_audio_selector);
        } else if (mediaType == "audio") {
            ((ImageView) findViewById(R.id.action_send_camera)).setImageResource(R.drawable.ic_send_camera_selector);
            ((ImageView) findViewById(R.id.action_send_video)).setImageResource(R.drawable.video_no);
            ((ImageView) findViewById(R.id.action_send_audio)).setImageResource(R.drawable.ic_send_audio_selector);
        } else if (mediaType == "image") {
            ((ImageView) findViewById(R.id.action_send_camera)).setImageResource(R.drawable.ic_send_camera_selector);
            ((ImageView) findViewById(R.id.action_send_video)).setImageResource(R.drawable.video_no);
            ((ImageView) findViewById(R.id.action_send_audio)).setImageResource(R.drawable.ic_send_audio_selector);
        } else if (mediaType == "video") {
            ((ImageView) findViewById(R.id.action_send_camera)).setImageResource(R.drawable.photo_no);
            ((ImageView) findViewById(R.id.action_send_video)).setImageResource(R.drawable.ic_send_video_selector);
            ((ImageView) findViewById(R.id.action_send_audio)).setImageResource(R.drawable.audio_no);
        }
    }

    /**
     * 打开发布按钮
     */
    private void openFeedButton() {
        // Unlocks the send item so the next tap is handled again.
        actionItem.setCheckable(true);
    }

    /**
     * 禁用发布按钮
     */
    private void clossFeedButton() {
        // Locks the send item so taps are ignored while a submission is checked or sent.
        actionItem.setCheckable(false);
    }

    /**
     * Shows a cancellable progress dialog whose cancel also cancels the task. call() runs off the
     * main thread, fills the rest of postData and sends it. An empty reply is turned into an
     * exception so onException handles it. Gson parses the reply, and onSuccess treats it as sent
     * only when its metadata reports success.
     */
    public void uploadText(final String text, final List<MediaResourceDto> upLoadMedia) {
        final AlertDialog dialog = LightProgressDialog.create(this, R.string.notify_send_title);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadTask != null)
                    uploadTask.cancel(true);
            }
        });
        dialog.show();
        uploadTask = new RoboAsyncTask<APIResponse>(getApplicationContext()) {

            @Override
            public APIResponse call() throws Exception {
                // Location is "latitude,longitude", for example "30.5,114.3", taken from the
                // application's last stored fix.
                String loaction = "" + EyeApplication.getInstance().mLatitude + "," + EyeApplication.getInstance().mLongitude;
                postData.setLocation(loaction);
                postData.setContent(text);
                // The string mode is mapped to the post's media-type value by PostTopicData.
                postData.setMediaType(postData.getMediaTypeForMediaEntityType(mediaType));
                postData.setAttachments(upLoadMedia);
                String jsonResult = webServiceClient.SendMsg(postData);
                if (TextUtils.isEmpty(jsonResult))
                    throw new Exception("发送失败.");

                APIResponse apiResponse = gson.fromJson(jsonResult, new TypeToken<APIResponse>() {
                }.getType());
                return apiResponse;
            }

            @Override
            protected void onException(Exception e) {
                dialog.dismiss();
                openFeedButton();
                if (e != null && e.getMessage() != null)
                    ToastShow.show(FeedActivity.this, e.getMessage());
                // Every failure is also reported through LogUtil with the stack trace and the
                // class name.
                LogUtil.upLoadLogE(FeedActivity.this, "send msg fail", e.getStackTrace(), e.getClass().getSimpleName().toString(), getClass().getSimpleName(), "uploadText.onException");
            }

            @Override
            public void onSuccess(APIResponse apiResponse) {
                dialog.dismiss();
                if (apiResponse != null && apiResponse.get_metadata() != null && apiResponse.get_metadata().isSucessful()) {
                    ToastViewUtil.toastView(FeedActivity.this, apiResponse);
                    // On success the refresh intent is both the activity result and a local
                    // broadcast, so timeline listeners can reload before this screen closes.
                    Intent intent = new Intent("com.bralanor.timeline.reresh");
                    setResult(RESULT_OK, intent);
                    ToastShow.show(FeedActivity.this, "发送成功");
                    LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                    FeedActivity.this.finish();
                    openFeedButton();
                } else {
                    ToastShow.show(FeedActivity.this, "发送失败");
                    openFeedButton();
                }
            }
        };
        uploadTask.execute();
    }

    /**
     * Unregisters both local receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        }
        if (mMessageVedioReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageVedioReceiver);
        }
    }
}

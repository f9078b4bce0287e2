/*
 * Shows one child's profile, fetched from the server by the id in the fragment arguments, and lets
 * the family edition edit it and change the avatar. LoadData fetches the record on a pool thread.
 * The handler then feeds it to initData on the main thread, which fills the views and locks them
 * when the build is not the family edition. Field edits go out to UserActivity and come back
 * through onActivityResult, changing only the views until the menu's submit builds a map and posts
 * it. Avatar changes run from pickupImageSource through doPhoto or the pickup broadcast to the
 * image view, then to onLoadImageFinish, which uploads and reports back. All background results
 * reach the views as handler messages: 1/2 for loading, 3/4 for submit and 5/6 for the avatar.
 */
package com.bralanor.home.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.PhotoData;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.MultiPhotoBucketActivity;
import com.bralanor.home.activity.UserActivity;
import com.bralanor.home.activity.ViewPagerActivity;
import com.bralanor.mobile.ui.LightProgressDialog;
import com.bralanor.mobile.util.ToastUtils;
import com.bralanor.utils.DataUpdataUtil;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ThreadPoolUtil;
import com.bralanor.utils.ToastShow;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.bralanor.view.FeedImageView;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;
import com.cylavo.dto.v2.BabyData;
import com.cylavo.dto.v2.BabyResponse;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.dto.v2.UpdataUserResponse;
import com.cylavo.network.biz.SafeApiServiceClientImpl;
import com.cylavo.network.sync.log.LogUtil;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the loaded record in user, the child id in mParam1, and two dialogs: progressDialog for
 * load and submit, and dialog for the avatar upload.
 */
public class FragmentKidDetail extends RoboSherlockFragment implements FeedImageView.LoadImageInterface {

    /**
     * Request codes for the field editors; each one also picks which view onActivityResult fills.
     * They start at 3 so they never clash with the photo codes 1 and 2.
     */
    public static final int UPDATA_USER_SEX = 3;
    public static final int UPDATA_USER_NAME = 4;
    public static final int UPDATA_USER_PHONE = 5;
    public static final int UPDATA_USER_JIAN = 6;
    public static final int UPDATA_USER_ADRESS = 7;
    public static final int UPDATA_USER_PHONE2 = 8;
    /**
     * Time of the last pickup broadcast that was accepted, in epoch milliseconds; 0 lets the first
     * broadcast through.
     */
    private long last = 0;

    /**
     * Receives image picks sent over the local broadcast, shows the upload dialog, and hands the
     * first picked path to iv.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long now = System.currentTimeMillis();
            // Drops repeats within 3 seconds: accepted at 10000 ms, one at 11500 is ignored (1500
            // < 3000), one at 13000 is accepted and becomes the new last.
            if ((now - last) >= 3000) {
                last = now;
                dialog = LightProgressDialog.create(getActivity(),
                        R.string.notify_uploading_title);
                dialog.setCancelable(true);
                dialog.show();

                // Only the first path is used; a missing or empty list shows an error toast
                // instead.
                List<String> paths = (List<String>) intent.getSerializableExtra("pickup_urls");
                if (paths != null && paths.size() > 0) {
                    iv.init(paths.get(0), "image", false);
                } else {
                    ToastShow.show(getActivity(), "选择图片出错");
                }

            }

        }
    };


    /**
     * Argument keys; the value under ARG_PARAM1 is the child id that every server call, broadcast
     * and comparison in this fragment uses.
     */
    private static final String ARG_PARAM1 = "key";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Built in onCreate; onRightEventClick rebuilds it if it is null.
     */
    private SafeApiServiceClientImpl client;

    /**
     * Request codes for camera capture and gallery picking; onActivityResult sends both to
     * doPhoto, which tells them apart.
     */
    public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
    public final static int SELECT_PIC_BY_PICK_PHOTO = 2;

    private TextView name;
    private TextView nickName;
    private TextView birthday;
    private TextView jianHuRen;
    private TextView phone;
    private TextView phone2;
    private RelativeLayout phoneLiner;
    private RelativeLayout phoneLiner2;
    private TextView addressEdit;
    private TextView sex;
    /**
     * Set by takePhoto before the camera starts, because a capture with EXTRA_OUTPUT writes to
     * that URI and doPhoto has to read it back from here. For picker results, doPhoto overwrites
     * it with the returned URI.
     */
    private Uri photoUri;
    private FeedImageView iv;
    private LinearLayout updataIv;
    private TextView school;
    private TextView schoolNumber;
    private TextView comeTime;

    /**
     * Only built when setHasOptionsMenu was passed true, that is in the family edition. The
     * feedback item is relabelled and reused as the submit button.
     */
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        inflater.inflate(R.menu.feedback, menu);
        com.actionbarsherlock.view.MenuItem submit = menu.findItem(R.id.action_feedback);

        submit.setTitle("确定");

        submit.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
                // Submits first and then hides the keyboard; returning true consumes the click, so
                // onOptionsItemSelected is not reached for this item.
                onRightEventClick();
                closeBoard(getActivity());

                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reached by every other item, such as the home button: it hides the keyboard and closes the
     * activity without submitting.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        closeBoard(getActivity());
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Order matters: mParam1 and client must be set before LoadData, because its pool thread reads
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(" kid fragment onCreate");
        getSherlockActivity().getSupportActionBar();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        client = new SafeApiServiceClientImpl();


        setHasOptionsMenu(PropertiesConfig.isFamily());
        // Registered here and unregistered in onDestroy, so picks keep arriving for as long as the
        // fragment exists, even while its view is gone.
        registerReceiver();
        LoadData();

    }

    private void registerReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // arrive.
        IntentFilter itFilter = new IntentFilter("com.bralanor.pickupimages");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                itFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shared by LoadData and onRightEventClick; the handler dismisses it first for every message
     * it gets.
     */
    Dialog progressDialog;

    /**
     * Fetches the child on a pool thread and posts what=1 when the response is null, otherwise
     * what=2 with the response as obj.
     */
    private void LoadData() {
        progressDialog = DialogUtil.show(getActivity());
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String childId = mParam1;
                String myToken = EyeApplication.getInstance().getAccessToken();
                // Skips the request when the fragment is detached, since getBaby takes the
                // activity.
                if (null != getActivity()) {
                    BabyResponse rsp = client.getBaby(childId, myToken, getActivity());
                    Message msg = new Message();
                    // A char is used for the code; the values 1 and 2 widen to the same ints in
                    // msg.what.
                    char flag;
                    if (rsp == null) {
                        flag = 1;
                    } else {
                        flag = 2;
                    }
                    msg.what = flag;
                    msg.obj = rsp;
                    handler.sendMessage(msg);

                }

            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(" kid fragment onCreateView");
        View inflate = inflater.inflate(R.layout.fragment_baby_detail, container, false);
        init(inflate);
        return inflate;
    }

    /**
     * Binds every view and sets the listeners that need no data. Listeners that depend on the
     * record, for the avatar change and the birthday, are only added in initData.
     */
    public void init(View view) {
        updataIv = (LinearLayout) view.findViewById(R.id.updata_iv);
        iv = (FeedImageView) view.findViewById(R.id.person_setting_img_head);
        iv.setOnlyImageShow(true);
        iv.setLoadImageInterface(this);
        iv.getPhotoImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ArrayList<PhotoData> photos = new ArrayList<PhotoData>();
                // Before a successful load user is null, so tapping the avatar only shows a toast
                // instead of opening the viewer.
                if (user == null) {
                    ToastShow.show(getActivity(), "数据加载失败，请检查网络");
                } else {
                    // Opens the viewer with a single photo, the current pic, at index 0.
                    photos.add(PhotoData.StringToMe(user.getPic()));
                    ViewPagerActivity.createAndStartActivityWithPhotos(getActivity(), photos, 0, true, null);
                }
            }
        });

        name = (TextView) view.findViewById(R.id.name_tv);
        nickName = (TextView) view.findViewById(R.id.nickname_tv);
        birthday = (TextView) view.findViewById(R.id.baby_bithday);
        school = (TextView) view.findViewById(R.id.school);
        schoolNumber = (TextView) view.findViewById(R.id.school_number);
        comeTime = (TextView) view.findViewById(R.id.come_time);

        jianHuRen = (TextView) view.findViewById(R.id.jianhuren);
        phone = (TextView) view.findViewById(R.id.phone_number);
        phoneLiner = (RelativeLayout) view.findViewById(R.id.user_liner_phone);

        phone2 = (TextView) view.findViewById(R.id.phone_number_2);
        phoneLiner2 = (RelativeLayout) view.findViewById(R.id.user_liner_phone_2);

        addressEdit = (TextView) view.findViewById(R.id.adress);
        sex = (TextView) view.findViewById(R.id.user_sex);
        // Each listener carries a request code, the extra key that UserActivity must send back,
        // and a title. The key must match the one onActivityResult reads for that code, e.g.
        // UPDATA_USER_NAME with "updata_user_name".
        name.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_NAME, "updata_user_name", "姓名"));
        jianHuRen.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_JIAN, "updata_user_jianhuren", "紧急联系人"));

        addressEdit.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_ADRESS, "updata_user_adress", "地址"));
        sex.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_SEX, "updata_user_sex", "性别"));
        // Tapping the number text offers to call it, while tapping its surrounding row
        // (phoneLiner) opens the editor. An empty number shows a toast instead of a dialog.
        phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String value = phone.getText().toString();
                if (!TextUtils.isEmpty(value)) {

                    // The dialog shows the number and the child's name with a suffix; its button
                    // dials the number read again at click time.
                    DialogUtil.showSelectDailog(getActivity(), value,
                            name.getText().toString() + "的家长"
                            , "呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    UserActivity.Util.callPhone(getActivity(), phone.getText().toString());
                                }
                            });
                } else {
                    ToastShow.show(getActivity(), "您要拨打的电话号为空");
                }
            }
        });
        // The editor for phone 1 is opened from the row, so UpdataUserLisenter gets a non-TextView
        // and falls back to phone for the prefilled text.
        phoneLiner.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_PHONE, "updata_user_jj_phone", "紧急联系电话1"));


        // Same call behaviour as phone, for the second number.
        phone2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String value = phone2.getText().toString();
                if (!TextUtils.isEmpty(value)) {

                    DialogUtil.showSelectDailog(getActivity(), value,
                            name.getText().toString() + "的家长"
                            , "呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    UserActivity.Util.callPhone(getActivity(), phone2.getText().toString());
                                }
                            });
                } else {
                    ToastShow.show(getActivity(), "您要拨打的电话号为空");
                }
            }
        });
        // Row click for phone 2; requsetCode UPDATA_USER_PHONE2 makes the listener prefill from
        // phone2.
        phoneLiner2.setOnClickListener(new UpdataUserLisenter(UPDATA_USER_PHONE2, "updata_user_jj_phone2", "紧急联系电话2"));

    }


    /**
     * Opens UserActivity prefilled with a view's current text; the edited value comes back to
     * onActivityResult under requsetCode and the key in molde.
     */
    public class UpdataUserLisenter implements View.OnClickListener {
        private int requsetCode;
        private String molde;
        private String title;

        public UpdataUserLisenter(int requsetCode, String molde, String title) {
            this.requsetCode = requsetCode;
            this.molde = molde;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            // Picks the text to prefill. A clicked TextView uses itself; a row defaults to phone.
            // The PHONE2 code always switches to phone2. Example: tapping phoneLiner2 gives a
            // RelativeLayout, so tv starts as phone, then code 8 switches it to phone2.
            TextView tv = phone;
            if (v instanceof TextView) {
                tv = (TextView) v;
            }
            if (UPDATA_USER_PHONE2 == requsetCode) {
                tv = phone2;
            }
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("modle", molde);
            intent.putExtra("content", tv != null ? tv.getText().toString() : "");
            intent.putExtra("title", title);
            startActivityForResult(intent, requsetCode);

        }

    }

    /**
     * Last record received from the server; null until a load succeeds. onLoadImageFinish updates
     * its pic, and the handler and onRightEventClick read that pic.
     */
    private BabyData user;

    /**
     * Fills every view from the record, showing null strings as empty text. It then sets the
     * avatar and birthday listeners and applies the family flag to clickability and to hint and
     * icon visibility.
     */
    private void initData(BabyData user) {
        this.user = user;
        ImageLoaderUtil.load(getActivity(), user.getPic(), R.drawable.touxiang_moren, iv.getPhotoImage());
        name.setText((user.getFullName() == null ? "" : user.getFullName()));
        nickName.setText((user.getNickName() == null ? "" : user.getNickName()));
        birthday.setText((user.getBirth() == null ? "" : user.getBirth()));
        school.setText((user.getSchoolName() == null ? "" : user.getSchoolName()));
        schoolNumber.setText((user.getNumber() == null ? "" : user.getNumber()));
        comeTime.setText((user.getStart() == null ? "" : user.getStart()));
        jianHuRen.setText((user.getParent() == null ? "" : user.getParent()));
        jianHuRen.setVisibility(View.VISIBLE);
        phone.setText((user.getEmergencyPhone() == null ? "" : user.getEmergencyPhone()));
        phone2.setText((user.getEmergencyPhone2() == null ? "" : user.getEmergencyPhone2()));
        addressEdit.setText((user.getAddress() == null ? "" : user.getAddress()));
        // Only sex 1 shows the first label; 0 or any other value shows the second.
        // onRightEventClick maps the labels back to "1" and "0".
        sex.setText(1 == user.getSex() ? "男" : "女");
        updataIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickupImageSource();
            }
        });

        // Opens a date picker starting at the shown birthday, read as year-month-day with a
        // 1-based month, hence the -1. Text with parts 2015, 03 and 08 starts the picker at
        // y=2015, m=2, d=8.
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = FragmentKidDetail.this.birthday.getText().toString();
                String[] timeArgs = time.split("-");
                int y, m, d;

                try {
                    y = Integer.valueOf(timeArgs[0]);
                    m = Integer.valueOf(timeArgs[1]) - 1;
                    d = Integer.valueOf(timeArgs[2]);
                } catch (Exception e) {
                    y = Calendar.getInstance().get(Calendar.YEAR);
                    m = Calendar.getInstance().get(Calendar.MONTH);
                    d = Calendar.getInstance().get(Calendar.DATE);
                }
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateListener, y, m, d);
                // 限制可选日期在 2000 年与今天之间
                dialog.getDatePicker().init(y, m, d, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Clamps the year to between 2000 and the current year; a year past the
                        // current one becomes the current year.
                        if (year >= Calendar.getInstance().get(Calendar.YEAR)) {
                            year = Calendar.getInstance().get(Calendar.YEAR);
                        }
                        if (year < 2000) {
                            year = 2000;
                        }

                        // In the current year the month cannot pass the current month; in the
                        // current month the day cannot pass today. For example, with today the
                        // 10th, picking the 20th of this month resets the day to 10.
                        if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                            if (monthOfYear > Calendar.getInstance().get(Calendar.MONTH)) {
                                monthOfYear = Calendar.getInstance().get(Calendar.MONTH);
                            }
                        }

                        if (year == Calendar.getInstance().get(Calendar.YEAR) && monthOfYear == Calendar.getInstance().get(Calendar.MONTH)) {
                            if (dayOfMonth > Calendar.getInstance().get(Calendar.DATE)) {
                                dayOfMonth = Calendar.getInstance().get(Calendar.DATE);
                            }
                        }
                        // Writes the clamped values back and keeps this same listener, so later
                        // changes are clamped too.
                        view.init(year, monthOfYear, dayOfMonth, this);

                    }
                });
                dialog.show();
            }
        });
        // Outside the family edition every editable field is made unclickable and disabled, so the
        // profile is read-only. nickName is disabled in both cases.
        boolean family = PropertiesConfig.isFamily();
        sex.setClickable(family);
        updataIv.setClickable(family);
        updataIv.setEnabled(family);

        iv.setClickable(family);
        iv.getPhotoImage().setClickable(family);

        name.setClickable(family);
        name.setEnabled(family);

        nickName.setClickable(false);
        nickName.setEnabled(false);

        birthday.setClickable(family);
        birthday.setEnabled(family);

        jianHuRen.setClickable(family);
        jianHuRen.setEnabled(family);

        phoneLiner.setClickable(family);
        phoneLiner.setEnabled(family);

        phoneLiner2.setClickable(family);
        phoneLiner2.setEnabled(family);

        addressEdit.setClickable(family);
        addressEdit.setEnabled(family);

        // The hint and icon views are only reachable once the fragment's view exists; when getView
        // is null their visibility is left unchanged.
        if (null != getView()) {
            (getView().findViewById(R.id.updata_flag_hint)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_text_start)).setVisibility(family ? View.VISIBLE : View.INVISIBLE);
            (getView().findViewById(R.id.user_text_parent_start)).setVisibility(family ? View.VISIBLE : View.INVISIBLE);
            (getView().findViewById(R.id.user_text_phone_start)).setVisibility(family ? View.VISIBLE : View.INVISIBLE);

            (getView().findViewById(R.id.user_icon)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_text_sex_icon)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_text_birth_icon)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_parent_icon)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_phone_icon)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_phone_icon_2)).setVisibility(family ? View.VISIBLE : View.GONE);
            (getView().findViewById(R.id.user_text_adress_icon)).setVisibility(family ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes the chosen date as year-MM-dd with zero padding: monthOfYear 2 and dayOfMonth 8 give
     * "-03-08" after the year. This changes only the text; the server sees it on submit.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StringBuffer timeBuffer = new StringBuffer();
            timeBuffer.append(year).append("-").append((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))).append("-").append(dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
            birthday.setText(timeBuffer.toString());
        }
    };

    /**
     * Runs on the looper of the thread that builds the fragment, so background results can touch
     * views. Codes 1/2 come from loading, 3/4 from submit and 5/6 from the avatar upload; these
     * are separate from the request codes of the same values.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismiss(progressDialog);
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastShow.show(getActivity(), "获取数据失败");
                    break;
                case 2: {
                    BabyResponse rsp = (BabyResponse) msg.obj;
                    initData(rsp.getData());
                    break;
                }
                case 3: {
                    // Uses the server's message when the worker sent a String, otherwise this
                    // default text.
                    String error = "更新数据失败";

                    if (null != msg.obj && msg.obj instanceof String) {
                        error = (String) msg.obj;
                    }
                    ToastShow.show(getActivity(), error);
                    break;
                }
                case 4:
                    // On a successful save it broadcasts the child's id, name, pic and age to
                    // other screens, stores the name, and closes the activity.
                    UpdataUserResponse response = (UpdataUserResponse) msg.obj;
                    ToastViewUtil.toastView(getActivity(), response);
                    ToastShow.show(getActivity(), "修改信息成功");
                    Intent intent = new Intent("com.bralanor.home.kidsetting.changge");
                    intent.putExtra("kidid", mParam1);
                    intent.putExtra("name", name.getText().toString());
                    if (user != null) {
                        intent.putExtra("path", user.getPic());
                    }
                    // Age is the current year minus the part before the first "-": text starting
                    // "2015-" gives current year minus 2015. With no "-" the age is 0.
                    String timeBuffer = birthday.getText().toString();
                    int age = 0;
                    if (timeBuffer.contains("-")) {
                        String year_str = timeBuffer.substring(0, timeBuffer.indexOf("-"));
                        age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year_str);
                    }
                    intent.putExtra("age", age);
                    // When the fragment is already detached it stops before the broadcast, the
                    // name update and finish, since all of them need the activity.
                    if (null == getActivity()) {
                        break;
                    }
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    if (null != getActivity()) {
                        EyeApplication.getInstance().mAccessTokenManager.setKidName(getActivity(), name.getText().toString());
                    }
                    getActivity().finish();
                    ToastViewUtil.toastView(getActivity(), response);
                    break;
                case 5:
                    // Codes 5 and 6 close the upload dialog, dialog, not progressDialog.
                    ToastShow.show(getActivity(), "更新图像失败");
                    dialog.dismiss();
                    break;
                case 6:
                    dialog.dismiss();
                    ToastUtils.show(getActivity(), "更新头像成功!");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Upload progress dialog, created by the pickup receiver and by doPhoto and closed by handler
     * codes 5 and 6.
     */
    AlertDialog dialog;

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Callback registered on iv in init. When media has a local URL, its URL is sent to the server
     * as this child's photo on a pool thread. A non-null reply is saved locally, copied into user,
     * broadcast, and stored as the current kid's pic when the ids match, then code 6 is posted. A
     * null reply or media without a local URL posts code 5.
     */
    @Override
    public void onLoadImageFinish(boolean succ, final MediaResourceDto media) {
        if (null != media && media.getLocalUrl() != null) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    String imageUrl = client.uploadUserPhoto(mParam1, media.getUrl(), EyeApplication.getInstance().getAccessToken());
                    if (imageUrl != null) {
                        DataUpdataUtil.setKidPic(getActivity(), mParam1, imageUrl);

                        Intent intent = new Intent("com.bralanor.home.kidsetting.changge");
                        intent.putExtra("kidid", mParam1);
                        intent.putExtra("path", imageUrl);
                        if (user != null) {
                            // Keeps the loaded record current, so a later submit sends the new pic
                            // and not the old one.
                            user.setPic(imageUrl);// 同步已加载数据的头像
                        }
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        String kidid = EyeApplication.getInstance().getKidId();
                        // Updates the stored pic only when this child is the one the app holds as
                        // current.
                        if (mParam1.equals(kidid) && null != getActivity()) {
                            EyeApplication.getInstance().mAccessTokenManager.setKidPic(getActivity(), imageUrl);
                        }
                        handler.sendEmptyMessage(6);

                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            });

        } else {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onDelItem(String key, View item) {

    }

    @Override
    public void onViewItem(String s, View view) {

    }

    /**
     * Item 0 opens the gallery picker and item 1 the camera; the order follows
     * R.array.pick_photo_where.
     */
    public void pickupImageSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pick_photo).setItems(R.array.pick_photo_where, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pickPhoto();
                        break;

                    case 1:
                        takePhoto();
                        break;
                }

            }
        });
        builder.create().show();
    }

    /**
     * Only works with external storage mounted. An empty MediaStore row is inserted to get a URI
     * for the camera to write to, and that URI is kept in photoUri for doPhoto.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            try {
                photoUri = getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(imageCaptureIntent, SELECT_PIC_BY_TACK_PHOTO);
            } catch (IllegalStateException e) {
                Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "没有找到储存目录，请从相册选取照片上传", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(getActivity(), MultiPhotoBucketActivity.class);
        // Passes an upload token for images, and total 1 so only one photo can be chosen.
        intent.putExtra("token", UpLoadQingNiuUtil.getInstance(getActivity()).getQingNiuToken("image"));
        intent.putExtra("total", 1);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. The photo codes go to doPhoto; each edit code
        // copies its returned extra into the matching view, and nothing reaches the server until
        // submit.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case SELECT_PIC_BY_TACK_PHOTO:
                    doPhoto(requestCode, data);
                    break;
                case SELECT_PIC_BY_PICK_PHOTO:
                    doPhoto(requestCode, data);
                    break;
                case UPDATA_USER_SEX:
                    sex.setText(data.getStringExtra("updata_user_sex"));
                    break;
                case UPDATA_USER_NAME:
                    name.setText(data.getStringExtra("updata_user_name"));
                    break;
                case UPDATA_USER_PHONE:
                    phone.setText(data.getStringExtra("updata_user_jj_phone"));
                    break;
                case UPDATA_USER_PHONE2:
                    phone2.setText(data.getStringExtra("updata_user_jj_phone2"));
                    break;
                case UPDATA_USER_JIAN:
                    jianHuRen.setText(data.getStringExtra("updata_user_jianhuren"));
                    break;
                case UPDATA_USER_ADRESS:
                    addressEdit.setText(data.getStringExtra("updata_user_adress"));
                    break;
            }
    }

    /**
     * Gets a content URI: the picker's returned data for a gallery pick, or photoUri from
     * takePhoto for the camera. It resolves the URI to a file path through the DATA column, shows
     * the upload dialog, and passes the path to iv.
     */
    private void doPhoto(int requestCode, Intent data) {

        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) { // 从相册取图片
            if (data == null) {
                Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
        }
        if (photoUri == null) {
            Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG).show();
            return;
        }
        String[] pojo = {MediaStore.Images.Media.DATA};
        // A null cursor leaves path null, which is still passed on to iv.
        Cursor cursor = getActivity().managedQuery(photoUri, pojo, null, null, null);
        String path = null;
        if (cursor != null) {
            int colunm_index = cursor.getColumnIndexOrThrow(pojo[0]);
            cursor.moveToFirst();
            path = cursor.getString(colunm_index);
        }
        dialog = LightProgressDialog.create(getActivity(),
                R.string.notify_uploading_title);
        dialog.setCancelable(true);
        dialog.show();
        // The last argument is false for gallery picks and true for camera shots.
        iv.init(path, "image", requestCode == SELECT_PIC_BY_PICK_PHOTO ? false : true);

    }


    /**
     * Checks the required fields in order: name, contact person, then phone 1, and only the first
     * empty one is reported. It then sends the full profile under the server's field names on a
     * pool thread and posts code 3 with an error text or code 4 with the response.
     */
    public void onRightEventClick() {

        if (null == client) {
            client = new SafeApiServiceClientImpl();
        }
        final Map<String, String> map = new HashMap<String, String>();

        // Only the exact first label becomes "1"; any other text, including empty, becomes "0".
        String sexvalue = "男".equals(sex.getText().toString()) ? "1" : "0";
        String errorMessage = null;

        String nameValue = name.getText().toString();
        String nickValue = nickName.getText().toString();
        String birthValue = birthday.getText().toString();
        String parenValue = jianHuRen.getText().toString();
        String phoneValue = phone.getText().toString();
        String phone2Value = phone2.getText().toString();

        if (TextUtils.isEmpty(nameValue)) {
            errorMessage = "姓名不能为空";
        } else if (TextUtils.isEmpty(parenValue)) {
            errorMessage = "紧急联系人不能为空";
        } else if (TextUtils.isEmpty(phoneValue)) {
            errorMessage = "紧急联系电话不能为空";
        }
        if (null != errorMessage) {
            ToastShow.show(getActivity(), errorMessage);
            return;
        }

        map.put("sex", sexvalue);
        map.put("nickName", nickValue);
        map.put("FullName", nameValue);
        map.put("birth", birthValue);
        map.put("number", schoolNumber.getText().toString());
        map.put("start", comeTime.getText().toString());
        map.put("EmergencyPhone", phoneValue);
        map.put("EmergencyPhone2", phone2Value);
        map.put("parent", parenValue);
        map.put("Address", addressEdit.getText().toString());
        // The pic is sent only after a successful load; before that the key is left out.
        if (user != null) {
            map.put("pic", user.getPic());
        }
        progressDialog = DialogUtil.show(getActivity(), "正在修改信息", "请稍后");
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                char flag;
                String kidid = mParam1;
                UpdataUserResponse rsp = client.updatababy(map, kidid, EyeApplication.getInstance().getAccessToken());

                // A null response, missing metadata or unsuccessful metadata counts as failure;
                // the server's message is used whenever metadata exists.
                if (rsp == null || rsp.get_metadata() == null || !rsp.get_metadata().isSucessful()) {
                    if (null != rsp && null != rsp.get_metadata()) {
                        msg.obj = rsp.get_metadata().getMessage();
                    } else {
                        msg.obj = "修改数据失败";
                    }
                    flag = 3;
                } else {
                    msg.obj = rsp;
                    flag = 4;
                }
                msg.what = flag;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Compiles the mobile-number pattern from UmengUtil on each call; matches() requires the whole
     * string to fit, not just a part.
     */
    public boolean matcherNum(String str) {
        Pattern pattern = Pattern.compile(UmengUtil.getInstance().getRegularMobile(getActivity()));
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
    /**
     * 关闭软键盘
     */
    public void closeBoard(Context context) {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE. It needs init to have run,
        // since it reads the windows of the bound views.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(name.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(nickName.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(birthday.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(jianHuRen.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(phone.getWindowToken(), 0);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}

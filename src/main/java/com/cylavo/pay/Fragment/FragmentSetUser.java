/*
 * Collects the user's nickname and, outside "setnick" mode, a baby's name, birthday and both
 * genders, writing them into the shared postData; checking a radio button stores "1" or "0" for
 * sex or babysex. In "setnick" mode the right button passes postData on to a FragmentPhone step;
 * otherwise it serializes postData with Gson and POSTs it. On success it opens LoginActivity by
 * class name and finishes the tracked activities. The birthday label opens a DatePickerDialog
 * clamped between 2000 and today and writes the chosen date back as yyyy-MM-dd text, which is
 * parsed again on the next open.
 */
package com.cylavo.pay.Fragment;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.RegitRoboAsyncTask;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v3.PostRejistData;
import com.cylavo.pay.RegistActivity;
import com.cylavo.pay.util.ActivityManager;
import com.cylavo.pay.util.IdentifierUtil;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.Calendar;

/**
 * 设置用户信息
 */

public class FragmentSetUser extends FragmentPhonePassBass implements CompoundButton.OnCheckedChangeListener, AsyncTaskCallBack {
    /**
     * key and tv hide the base fields of the same names: this class reads and writes its own
     * copies, while base code uses the inherited ones.
     */
    public String key;
    public TextView tv;
    public EditText displayName;
    public EditText displayNameKid;
    private RadioButton radioMan;
    private RadioButton radioWoman;
    private RadioButton radioManKid;
    private RadioButton radioWomanKid;

    /**
     * super.onCreate may already have read postData from the arguments; an empty one is created
     * only when arguments exist but carried no data.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
            if (postData == null) {
                postData = new PostRejistData();
            }
        }
    }

    /**
     * Hides the keyboard again on stop; the base onPause calls the overridden closeBoard below as
     * well.
     */
    @Override
    public void onStop() {
        super.onStop();
        closeBoard(getActivity());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(IdentifierUtil.getInstance().getLayout(getActivity(), "fragment_setuser"), null);
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayName = (EditText) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "display_name"));
        displayNameKid = (EditText) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "display_name_kid"));
        tv = (TextView) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "birth_kid"));
        radioMan = (RadioButton) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "radio_man"));
        radioWoman = (RadioButton) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "radio_woman"));
        radioManKid = (RadioButton) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "radio_man_kid"));
        radioWomanKid = (RadioButton) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "radio_woman_kid"));
        radioMan.setOnCheckedChangeListener(this);
        radioWoman.setOnCheckedChangeListener(this);
        radioManKid.setOnCheckedChangeListener(this);
        radioWomanKid.setOnCheckedChangeListener(this);
        // Listeners are attached first, so checking both female buttons fires onCheckedChanged and
        // sets postData's sex and babysex defaults to "0".
        radioWomanKid.setChecked(true);
        radioWoman.setChecked(true);
        View user_other = getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "user_other"));
        View hint = getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "hint"));
        // "setnick" mode hides the extra user fields and shows the hint view instead.
        if ("setnick".equals(key)) {
            user_other.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
        } else {
            user_other.setVisibility(View.VISIBLE);
            hint.setVisibility(View.GONE);
        }
        tv.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override public void onClick(View v) {
                // Reads the label back as year-month-day; the month drops by one because
                // DatePicker months start at 0, and any failure (empty label, fewer than three
                // parts, non-numbers) falls back to today.
                String[] birth = tv.getText().toString().split("-");
                int yearDefault = Calendar.getInstance().get(Calendar.YEAR);
                int monthDefault = Calendar.getInstance().get(Calendar.MONTH);
                int dayDefault = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                int year;
                int month;
                int day;
                try {
                    year = Integer.valueOf(birth[0]);
                    month = Integer.valueOf(birth[1]) - 1;
                    day = Integer.valueOf(birth[2]);
                } catch (Exception e) {
                    year = yearDefault;
                    month = monthDefault;
                    day = dayDefault;
                }
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateListener, year, month, day);
                // 限制可选日期：不早于2000年，不晚于今天
                dialog.getDatePicker().init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override public void onDateChanged(DatePicker datePicker, int years, int monthOfYear, int dayOfMonth) {
                        int yearsResult;
                        int monthOfYearResult;
                        int dayOfMonthResult;
                        if (years >= Calendar.getInstance().get(Calendar.YEAR)) {
                            yearsResult = Calendar.getInstance().get(Calendar.YEAR);
                        } else {
                            yearsResult = years;
                        }
                        if (years < 2000) {
                            yearsResult = 2000;
                        }

                        if (yearsResult == Calendar.getInstance().get(Calendar.YEAR) && monthOfYear > Calendar.getInstance().get(Calendar.MONTH)) {
                            monthOfYearResult = Calendar.getInstance().get(Calendar.MONTH);
                        } else {
                            monthOfYearResult = monthOfYear;
                        }
                        if (yearsResult == Calendar.getInstance().get(Calendar.YEAR) && monthOfYearResult == Calendar.getInstance().get(Calendar.MONTH) && dayOfMonth > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                            dayOfMonthResult = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        } else {
                            dayOfMonthResult = dayOfMonth;
                        }

                        datePicker.init(yearsResult, monthOfYearResult, dayOfMonthResult, this);
                    }
                });


                dialog.show();

            }
        });
    }

    /**
     * In "setnick" mode postData moves on to phone verification with key "setnick"; otherwise the
     * registration is POSTed from here.
     */
    @Override public void onRightClick() {
        if (!verificationEdittext() && postData != null && getActivity() != null) {
            if ("setnick".equals(key)) {
                RegistActivity.actionStart(getActivity(), "FragmentPhone", "setnick", "手机验证", "下一步", postData);
            } else {
                cancelAsyncTask(regitRoboAsyncTask);
                Gson gson = new Gson();
                String jsonData = gson.toJson(postData);
                regitRoboAsyncTask = new RegitRoboAsyncTask(getActivity(), jsonData, this, "post");
                regitRoboAsyncTask.execute();
            }
        }
    }

    /**
     * Returns false only when the fields are valid, and as a side effect copies them into
     * postData; in "setnick" mode only the nickname is required and sex and babysex are set to
     * null, which Gson's default settings leave out of the JSON.
     */
    private boolean verificationEdittext() {
        boolean verification = true;
        if (getActivity() != null) {
            closeBoard(getActivity());
            String displayNameStr = displayName.getText().toString();
            String displayNameKidStr = displayNameKid.getText().toString();
            if (TextUtils.isEmpty(displayNameStr)) {
                Toast.makeText(getActivity(), "请输入昵称", Toast.LENGTH_SHORT).show();
            } else if (!"setnick".equals(key)) {
                if (TextUtils.isEmpty(displayNameKidStr)) {
                    Toast.makeText(getActivity(), "请输入宝宝姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(displayNameKidStr)) {
                    Toast.makeText(getActivity(), "请输入宝宝姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tv.getText())) {
                    Toast.makeText(getActivity(), "请输入宝宝生日", Toast.LENGTH_SHORT).show();
                } else {
                    verification = false;
                    if (postData != null) {
                        postData.setBabynickname(displayNameKidStr);
                        postData.setNickname(displayNameStr);
                        postData.setBirthday(tv.getText().toString());
                    }
                }
            } else {
                if (postData != null) {
                    postData.setNickname(displayNameStr);
                    postData.setBabysex(null);
                    postData.setSex(null);
                }
                verification = false;
            }
        }
        return verification;
    }

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {

            StringBuffer stringBuffer = new StringBuffer();
            // Month is shifted back to 1-based and day and month are zero-padded, so monthOfYear 0
            // and dayOfMonth 5 become "-01-05" after the year.
            stringBuffer.append(years).append("-").append(monthOfYear + 1 > 9 ? (monthOfYear + 1) : "0" + (monthOfYear + 1)).append("-").append(dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
            tv.setText(stringBuffer.toString());
        }
    };

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Uncheck events are ignored; only the newly checked button in each pair writes its value.
        if (!b) return;
        if (compoundButton == radioMan) {
            postData.setSex("1");
        } else if (compoundButton == radioWoman) {
            postData.setSex("0");
        } else if (compoundButton == radioManKid) {
            postData.setBabysex("1");
        } else if (compoundButton == radioWomanKid) {
            postData.setBabysex("0");
        }
    }

    /**
     * Every successful callback here is treated as finished registration: the result is toasted
     * and the login screen opened.
     */
    @Override public void onSuccess(String what, Object response) {
        if (getActivity() != null) {
            if (response instanceof APIResponse) {
                ToastViewUtil.toastView(getActivity(), (APIResponse) response);
            }
            ToastShow.show(getActivity(), "注册成功");
            Intent intent = new Intent();
            // The component name is the app's package name plus ".activity.LoginActivity", so that
            // class must exist at that path inside the app package.
            intent.setComponent(new ComponentName(getActivity().getPackageName(), getActivity().getPackageName() + ".activity.LoginActivity"));
            startActivity(intent);
            ActivityManager.create().finishAll();
        }
    }

    @Override public void cancel(String what) {

    }

    @Override public void onException(String what, String error) {
        ToastShow.show(getActivity(), error);

    }

    /**
     * Overrides the base version so keyboard hiding uses this layout's two name fields; it is
     * called from the base onPause, from onStop and before validation.
     */
    @Override public void closeBoard(Context context) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(displayName.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(displayNameKid.getWindowToken(), 0);
    }
}

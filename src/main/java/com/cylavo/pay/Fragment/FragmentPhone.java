/*
 * Runs the phone-verification step: the user enters a phone number, taps the tv label to request
 * an SMS code, then submits the number and code through onRightClick. verificationPhone and
 * verificationEdittext gate both actions. A Timer posts a countdown once per second to mHandler,
 * which shows it in tv and restores the label when it reaches zero or a code request fails.
 * Requests run as RoboAsyncTasks and report back through onSuccess/onException, tagged with the
 * task class's simple name. After the code check, key decides the next step: return the number to
 * the calling activity, register via PUT, or open the password step.
 */
package com.cylavo.pay.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bralanor.utils.ToastShow;
import com.google.gson.Gson;
import com.cylavo.asynctask.AsyncTaskCallBack;
import com.cylavo.asynctask.CodeGetRoboAsyncTask;
import com.cylavo.asynctask.JudgesmsPhoneRoboAsyncTask;
import com.cylavo.asynctask.JudgesmscodeRoboAsyncTask;
import com.cylavo.asynctask.RegitRoboAsyncTask;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v3.PostRejistData;
import com.cylavo.network.PrefUtils;
import com.cylavo.pay.RegistActivity;
import com.cylavo.pay.util.ActivityManager;
import com.cylavo.pay.util.ToastViewUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入手机页面
 */

public class FragmentPhone extends FragmentPhonePassBass implements View.OnClickListener, AsyncTaskCallBack {
    /**
     * Null whenever no countdown is running; cancelTimer cancels the timer and clears this field.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown; startTimer sets it to 60 and the timer thread decrements it.
     */
    private int time;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the timer thread's
     * messages update tv on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Because the timer sends time and then decrements it, the ticks carry 60, 59,
                    // …, 1 and then 0, so the label counts down for 60 seconds before the 0 tick
                    // resets it.
                    if (msg.arg1 > 0) {
                        tv.setText(String.valueOf(msg.arg1));
                    } else {
                        cancelTimer();
                    }

                    break;
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * isPhone relies on the view fields that the base onActivityCreated looks up, so super must
     * run first.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPhone(true);
        tv.setOnClickListener(this);
        // postData may already come from the fragment arguments; a new one is made only when none
        // was passed, so later setMobile calls have an object to write to.
        if (postData == null) {
            postData = new PostRejistData();
        }
    }

    @Override public void onClick(View view) {
        // verificationPhone returns true on invalid input, so the negation proceeds only with a
        // valid number; the countdown starts before the request, locking the label at once.
        if (getActivity() != null && !verificationPhone()) {
            cancelTimer();
            startTimer();
            cancelAsyncTask(codeGetRoboAsyncTask);
            // In "regist" mode the number is first checked by JudgesmsPhoneRoboAsyncTask, and
            // onSuccess then requests the code; every other key requests the code directly.
            if ("regist".equals(key)) {
                judgesmsPhoneRoboAsyncTask = new JudgesmsPhoneRoboAsyncTask(getActivity(), phone.getText().toString(), this);
                judgesmsPhoneRoboAsyncTask.execute();
            } else {
                codeGetRoboAsyncTask = new CodeGetRoboAsyncTask(getActivity(), phone.getText().toString(), this);
                codeGetRoboAsyncTask.execute();
            }

        }
    }

    private void startTimer() {
        // Kept unclickable for the whole countdown so repeated taps cannot start further requests.
        tv.setClickable(false);
        time = 60;
        timer = new Timer();
        // Zero delay and a 1000 ms period, so the first tick, showing 60, arrives immediately.
        timer.schedule(new TimerTask() {

            @Override public void run() {
                Message message = new Message();
                message.what = 1;
                message.arg1 = time--;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);

    }

    /**
     * Runs even when no timer exists, because of the null check; it always restores the label text
     * and clickability.
     */
    private void cancelTimer() {
        tv.setText("重新获取");
        tv.setClickable(true);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Mobile and code are stored in postData before the check, so whichever step follows carries
     * them.
     */
    @Override public void onRightClick() {
        super.onRightClick();
        if (!verificationEdittext()) {
            cancelAsyncTask(judgesmscodeRoboAsyncTask);
            String mobile = phone.getText().toString();
            String verify = verification.getText().toString();
            postData.setMobile(mobile);
            postData.setVerifycode(verify);
            judgesmscodeRoboAsyncTask = new JudgesmscodeRoboAsyncTask(getActivity(), mobile, verify, key, postData, this);
            judgesmscodeRoboAsyncTask.execute();
        }
    }

    /**
     * Returns true when input is invalid; the code field is checked only after the phone number
     * passes, so at most one toast is shown.
     */
    private boolean verificationEdittext() {
        boolean verification = true;
        if (!verificationPhone()) {
            if (TextUtils.isEmpty(this.verification.getText().toString())) {
                Toast.makeText(getActivity(), "请输入手机验证码", Toast.LENGTH_SHORT).show();
            } else {
                verification = false;
            }
        }
        return verification;
    }

    /**
     * Also returns true when the fragment is detached; false only with an attached activity and a
     * number that matches matcherNum.
     */
    private boolean verificationPhone() {
        boolean verification = true;
        String phoneStr = phone.getText().toString();
        if (getActivity() != null) {
            if (TextUtils.isEmpty(phoneStr)) {
                Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else if (!matcherNum(phoneStr)) { // 匹配验证手机号码是否正确
                Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            } else {
                verification = false;
            }
        }
        return verification;
    }

    /**
     * Accepts 11 digits starting with 1, where the next two digits are 3, 7 or 8 followed by any
     * digit, 5 followed by any digit but 4, or 47; "15912345678" matches, "15412345678" does not.
     */
    public boolean matcherNum(String mobileNum) {
        Pattern p = Pattern.compile("^1(([378][0-9])|(5[^4,\\D])|(47))\\d{8}$");
        Matcher m = p.matcher(mobileNum);
        return m.matches();
    }

    @Override public void onSuccess(String what, Object response) {
        if (getActivity() != null) {
            if (response instanceof APIResponse) {
                ToastViewUtil.toastView(getActivity(), (APIResponse) response);
            }
            // The registration number check passed, so the SMS code is requested now.
            if (JudgesmsPhoneRoboAsyncTask.class.getSimpleName().equals(what)) {
                codeGetRoboAsyncTask = new CodeGetRoboAsyncTask(getActivity(), phone.getText().toString(), this);
                codeGetRoboAsyncTask.execute();
            }
            if (JudgesmscodeRoboAsyncTask.class.getSimpleName().equals(what)) {
                // Hands the number and code back to the calling activity as its result and closes
                // this screen.
                if ("updataPhone".equals(key)) {
                    if (phone != null && phone.getText() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("updata_user_phone", phone.getText().toString());
                        intent.putExtra("verifycode", verification.getText().toString());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                } else if ("bindPhone".equals(key)) {
                    bindPhone(phone.getText().toString());
                } else if ("setnick".equals(key)) {
                    // In "setnick" mode the accumulated postData is sent as JSON with "put" once
                    // the code is confirmed.
                    cancelAsyncTask(regitRoboAsyncTask);
                    Gson gson = new Gson();
                    String jsonData = gson.toJson(postData);
                    regitRoboAsyncTask = new RegitRoboAsyncTask(getActivity(), jsonData, this, "put");
                    regitRoboAsyncTask.execute();
                } else {
                    // Remaining keys go to the password fragment; its button reads "完成" for "pass"
                    // and "下一步" otherwise.
                    String shuoMing = "pass".equals(key) ? "完成" : "下一步";
                    if (getActivity() != null)
                        RegistActivity.actionStart(getActivity(), "FragmentPass", key, "密码验证", shuoMing, postData);
                }

            } else if (RegitRoboAsyncTask.class.getSimpleName().equals(what)) {
                // After the "setnick" PUT succeeds, a flag keyed by the access token plus
                // "isbindphone" is saved in the "eye_config" preferences before every activity
                // tracked by ActivityManager is finished.
                if ("setnick".equals(key) && getActivity() != null)
                    getActivity().getSharedPreferences("eye_config", 0).edit().putBoolean(PrefUtils.getAccessToken(getActivity()) + "isbindphone", true).commit();
                ActivityManager.create().finishAll();
            }
        }
    }

    private void bindPhone(String phone) {
    }

    @Override public void cancel(String what) {
    }

    /**
     * Only failures of the two code-request tasks reset the countdown so the label becomes
     * tappable again; a failed code check leaves it running.
     */
    @Override public void onException(String what, String error) {
        ToastShow.show(getActivity(), error);
        if (JudgesmsPhoneRoboAsyncTask.class.getSimpleName().equals(what)
                || CodeGetRoboAsyncTask.class.getSimpleName().equals(what)) cancelTimer();
    }
}

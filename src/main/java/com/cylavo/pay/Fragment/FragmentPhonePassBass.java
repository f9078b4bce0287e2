/*
 * Base fragment for the phone/password and user-info screens: it reads "key" and a serialized
 * PostRejistData from the arguments, inflates a layout found by resource name through
 * IdentifierUtil, and holds the view and task fields that subclasses use. The view fields are set
 * in onActivityCreated, so subclasses must call super there before touching them. isPhone switches
 * the shared layout between code-entry mode and password mode.
 */
package com.cylavo.pay.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavo.dto.v3.PostRejistData;
import com.cylavo.pay.util.IdentifierUtil;

import roboguice.util.RoboAsyncTask;

public class FragmentPhonePassBass extends Fragment {
    public EditText phone;
    public EditText pass;
    public EditText verification;
    public TextView tv;
    public LinearLayout phoneLiner;
    /**
     * Selects the flow a subclass follows, compared against values such as "regist", "pass",
     * "updataPhone", "bindPhone" and "setnick".
     */
    public String key;
    public int textid;
    public int passid;
    public int phoneid;
    public int verificationid;
    public PostRejistData postData;
    /**
     * One reference per kind of request, so a subclass can cancel the earlier task of the same
     * kind before starting a new one.
     */
    public RoboAsyncTask codeGetRoboAsyncTask = null;
    public RoboAsyncTask judgesmscodeRoboAsyncTask = null;
    public RoboAsyncTask regitRoboAsyncTask = null;
    public RoboAsyncTask postPassRoboAsyncTask = null;
    public RoboAsyncTask judgesmsPhoneRoboAsyncTask = null;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
            postData = (PostRejistData) getArguments().getSerializable("data");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout id is resolved by name at runtime, and inflating with a null parent means the
        // root's layout params from XML are not applied.
        View view = inflater.inflate(IdentifierUtil.getInstance().getLayout(getActivity(), "fragment_phone"), null);
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        passid = IdentifierUtil.getInstance().getID(getActivity(), "edit_pass");
        phoneid = IdentifierUtil.getInstance().getID(getActivity(), "edit_phone");
        verificationid = IdentifierUtil.getInstance().getID(getActivity(), "edit_verification");
        textid = IdentifierUtil.getInstance().getID(getActivity(), "text_phone_verification");
        // Views are searched in the activity's hierarchy, which holds the fragment view by this
        // point; only pass is null-checked.
        pass = (EditText) getActivity().findViewById(passid);
        if (pass != null)
            pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        phone = (EditText) getActivity().findViewById(phoneid);
        verification = (EditText) getActivity().findViewById(verificationid);
        tv = (TextView) getActivity().findViewById(textid);
        phoneLiner = (LinearLayout) getActivity().findViewById(IdentifierUtil.getInstance().getID(getActivity(), "edit_phone_liner"));

    }

    /**
     * true hides the password field, shows the phone row and limits verification to digits with no
     * sign; false turns verification into a masked repeat-password field.
     */
    public void isPhone(boolean is) {
        pass.setVisibility(is ? View.GONE : View.VISIBLE);
        phoneLiner.setVisibility(is ? View.VISIBLE : View.GONE);
        if (is) {
            verification.setHint("请输入验证码");
            verification.setKeyListener(new DigitsKeyListener(false, true));
        } else {
            verification.setHint("请重复输入密码");
            verification.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Hook for the host's right-hand button; subclasses override it to validate and submit.
     */
    public void onRightClick() {
    }

    /**
     * 关闭异步任务
     */
    public void cancelAsyncTask(RoboAsyncTask asyncTask) {
        // A null task means none was started; cancel(true) also interrupts one that is running.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Dispatches to the subclass's closeBoard when it overrides it, so the keyboard is hidden
        // for whichever fields that class uses.
        closeBoard(getActivity());
    }

    public void closeBoard(Context context) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(pass.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(phone.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(verification.getWindowToken(), 0);
    }
}

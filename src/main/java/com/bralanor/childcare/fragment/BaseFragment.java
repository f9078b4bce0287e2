/*
 * Base class for the child care fragments. Background work posts a Message to mHandler, which runs
 * on the Looper of the thread that created the fragment and sends it by its what code to
 * loadFinish, netFail or error. Each of the three first dismisses loadDialog, so a loading dialog
 * is closed whatever the outcome; subclasses override them, call super, then update their lists.
 * The fragment is also its own click listener, with an empty default, and sends the m_search menu
 * item to an empty private method.
 */
package com.bralanor.childcare.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.bralanor.home.R;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

public class BaseFragment extends RoboSherlockFragment implements View.OnClickListener {
    /**
     * Message codes placed in Message.what by background code and read by mHandler; any other code
     * is ignored.
     */
    public static final int WAHT_FINISH = 1;
    public static final int WAHT_NET_FAIL = 2;
    public static final int WAHT_ERROR = 3;
    Dialog loadDialog;

    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WAHT_FINISH:
                    loadFinish(msg.obj);
                    break;
                case WAHT_NET_FAIL:
                    netFail();
                    break;
                case WAHT_ERROR:
                    error(msg.obj);
                    break;
            }

        };

    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void netFail() {
        DialogUtil.dismiss(loadDialog);
        ToastShow.show(getActivity(), "网络连接失败，请稍后重试");
    }

    public void loadFinish(Object obj) {
        DialogUtil.dismiss(loadDialog);
    }

    public void error(Object obj) {
        DialogUtil.dismiss(loadDialog);
        String string = "";
        // Only a non-empty String payload becomes a toast; null or any other object is dropped
        // silently.
        if (obj != null && obj instanceof String) {
            string = (String) obj;
        }
        if (!TextUtils.isEmpty(string)) {
            ToastShow.show(getActivity(), string);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Returning true marks this menu item as handled; other items go to the superclass.
            case R.id.m_search:
                moveToFavorites();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void moveToFavorites() {
    }

}

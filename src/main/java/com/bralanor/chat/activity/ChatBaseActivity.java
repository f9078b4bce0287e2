/*
 * Hosts a chat screen whose mode, title and right-hand menu label come from Intent extras, and
 * puts the matching chat fragment into the container on first creation. The nested Handler sends
 * load-finished, network-failure and error messages to overridable hooks that subclasses or
 * fragments can use. A connection listener is built in onCreate, added to the chat manager in
 * onResume and removed in onStop. When the account is signed in on another device it offers a
 * logout that clears the access token and returns to LoginActivity; other disconnects trigger a
 * new login when the network is up.
 */
package com.bralanor.chat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.util.EasyUtils;
import com.easemob.util.NetUtils;
import com.bralanor.chat.CommonUtils;
import com.bralanor.chat.HXUtil;
import com.bralanor.chat.activity.fragment.ChatAllHistoryFragment;
import com.bralanor.home.EyeApplication;
import com.bralanor.home.R;
import com.bralanor.home.activity.LoginActivity;
import com.bralanor.home.activity.fragment.FragmentFactory;
import com.bralanor.utils.DialogUtil;
import com.bralanor.utils.ToastShow;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.cylavo.PropertiesConfig;
import com.cylavo.UmengUtil;

/**
 * Subclasses replace loadFinish, netFail and error to react to messages posted to mHandler.
 */
public class ChatBaseActivity extends RoboSherlockFragmentActivity {
    public static final String TITLE = "title";
    public static final String TO_PIC = "pic";
    public static final String TITLE_RIGHT = "title_right";
    public static final String MODLE = "modle";

    public interface ModelInterface {
        public static final String CONTACT = "contact";//联系人
        public static final String CHAT_HISTORY = "chat_history";//聊天界面
        public static final String CHAT_UI = "chat_ui";//聊天界面
    }

    /**
     * These are the what codes that mHandler dispatches on; any other code is ignored.
     */
    public static final int WAHT_FINISH = 1;
    public static final int WAHT_NET_FAIL = 2;
    public static final int WAHT_ERROR = 3;

    public void netFail() {
        ToastShow.show(this, "网络连接失败，请稍后重试");
    }

    public void loadFinish(Object o) {
    }

    /**
     * A non-String or null object shows an empty toast, not the object's text.
     */
    public void error(Object o) {
        ToastShow.show(this, o != null && o instanceof String ? (String) o : "");
    }

    public ChatBaseActivity() {
    }

    /**
     * Because it is built with no Looper, the Handler is bound to the thread that creates the
     * activity, so the hooks run there even when messages are posted from a background thread.
     */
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
        }
    };
    /**
     * This is set only when onCreate adds a fragment, so it stays null after a restore from saved
     * state and in CHAT_UI mode.
     */
    private Fragment currentFragment;
    ActionBar actionBar;
    String title;
    String pic;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_container);
        PropertiesConfig.init(this);
        title = getIntent().getStringExtra(TITLE);
        pic = getIntent().getStringExtra(TO_PIC);
        String modle = getIntent().getStringExtra(MODLE);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (ModelInterface.CONTACT.equals(modle)) {
                // Contact mode pads the title with spaces until it is 45 characters long; a
                // 3-character title gets 42 spaces. Because of Math.abs, a 50-character title
                // still gets 5 extra spaces.
                int space = Math.abs(title.length() - 45);
                for (int i = 0; i < space; i++) {
                    title += " ";
                }
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title == null ? "" : title);

        }
        // On recreation the fragment manager restores the earlier fragment itself, and adding one
        // here would stack a second copy.
        if (savedInstanceState == null) {//优化并不是每次都先加载默认的
            // An empty mode or CHAT_UI adds no fragment, which leaves the container empty for
            // other code to fill.
            if (!TextUtils.isEmpty(modle) && !ModelInterface.CHAT_UI.equals(modle)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                currentFragment = FragmentFactory.createInstanceChatFragment(modle);
                Bundle bundle = new Bundle();
                // The fragment receives the padded title, the same string the action bar shows.
                bundle.putString(TITLE, title);
                bundle.putString(MODLE, modle);
                currentFragment.setArguments(bundle);
                ft.replace(R.id.vp_pages, currentFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        }

        // Both are made here because onResume registers the listener and notifyNewMessage uses the
        // manager.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        myConnectionListener = new ConnectionStatusListener();//监听环信
    }

    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title == null ? "" : title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {// Inflate the menu; this adds items to the action bar if it is present.
        // The menu item exists only when a right title was passed, so home_action can be selected
        // only in that case.
        String title_right = getIntent().getStringExtra(TITLE_RIGHT);
        if (!TextUtils.isEmpty(title_right)) {
            getSupportMenuInflater().inflate(R.menu.main_menu, menu);
            MenuItem item = menu.findItem(R.id.home_action);
            item.setTitle(title_right);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://返回
                onFinish();
                break;
            case R.id.home_action://设置 注销 联系人
                onRightTitleClick();
                break;
        }
        // The call to super still runs after a matched item is handled, so the framework sees
        // every selection.
        return super.onOptionsItemSelected(item);
    }

    public void onRightTitleClick() {
        // The new screen gets an empty right title, so it shows no menu item and cannot open a
        // further contacts screen from there.
        ChatBaseActivity.startActivity(this, "联系人", "", ModelInterface.CONTACT);

    }

    public void onFinish() {
        // The keyboard is hidden before finish so it does not stay open once the activity goes
        // away.
        if(currentFragment instanceof ChatAllHistoryFragment) {
            ((ChatAllHistoryFragment)currentFragment).hideSoftKeyboard();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on every resume and removed in onStop, so disconnect dialogs
        // appear only while the activity is visible.
        EMChatManager.getInstance().addConnectionListener(myConnectionListener);
        EMChatManager.getInstance().activityResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMChatManager.getInstance().removeConnectionListener(myConnectionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A single fixed id is reused, so each new message replaces the previous notification.
     */
    private static final int notifiId = 11;
    protected NotificationManager notificationManager = null;

    /**
     * 当应用在前台时，在状态栏提示一下
     */
    protected void notifyNewMessage(EMMessage message) {
        // The early return means nothing is posted while the app is in the background.
        if (!EasyUtils.isAppRunningForeground(this)) //if the app is background
            return;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        String ticker = CommonUtils.getMessageDigest(message, this);
        if (message.getType() == EMMessage.Type.TXT)
            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
        builder.setTicker(message.getFrom() + ": " + ticker);


        Notification notification = builder.build();
        notificationManager.notify(notifiId, notification);
        // Cancelling right after notify removes the entry at once, so only the ticker text is
        // briefly shown.
        notificationManager.cancel(notifiId);
    }

    public void back(View v) {
        finish();
    }

    /**
     * 启动单独的activity
     */
    public static void startActivity(Activity activity, String title, String titleRight, String type) {
        // The screen is not opened when HXUtil reports no registration; a toast asks the user to
        // log in again.
        if (!HXUtil.isRegistration()) {
            ToastShow.show(activity, "初始化信息出错，请从新登录");
            return;
        }
        Intent intent = new Intent(activity, ChatBaseActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(TITLE_RIGHT, titleRight);
        intent.putExtra(MODLE, type);
        activity.startActivity(intent);
    }

    /*************
     * 环信监听
     */

    ConnectionStatusListener myConnectionListener;

    class ConnectionStatusListener implements EMConnectionListener {
        private ConnectionStatusListener() {
        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            // The work is moved to the UI thread because it shows dialogs and toasts, which must
            // not be done from the SDK's callback thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // -1014: 帐号在其他设备登录
                    if (error == -1014) {
                        // No dialog is shown while the activity is finishing, because there would
                        // be no live window to attach it to.
                        if (!isFinishing()) {
                            String suffix = UmengUtil.getInstance().getConfigParams(ChatBaseActivity.this, "login_hint");
                            DialogUtil.showDailogCancle(ChatBaseActivity.this, "提示", TextUtils.isEmpty(suffix) ? "您的帐号已在其他设备登录" : suffix, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logout();
                                }
                            });
                        }

                    } else {
                        // Any other disconnect code starts a new login through HXUtil, but only
                        // when a network is available.
                        if (NetUtils.hasNetwork(ChatBaseActivity.this)) {
                            HXUtil.login(ChatBaseActivity.this);
                        } else
                            ToastShow.show(ChatBaseActivity.this, "当前网络不可用，请检查网络设置");
                    }
                }
            });
        }
    }

    private void logout() {
        // The dialog field is shared with both callbacks, and each one dismisses it before acting.
        loadingDialog = DialogUtil.show(this, "提示", "正在退出应用");
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (loadingDialog != null) loadingDialog.dismiss();
                // The access token is cleared before LoginActivity starts, so the next screen
                // starts signed out.
                EyeApplication.getInstance().mAccessTokenManager.clearAccessToken();
                finish();
                startActivity(new Intent(ChatBaseActivity.this, LoginActivity.class));
            }

            @Override
            public void onError(int i, String s) {
                if (loadingDialog != null) loadingDialog.dismiss();
                ToastShow.show(ChatBaseActivity.this, "退出失败");
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

    }
}

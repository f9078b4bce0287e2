/*
 * Shows a splash screen with another app's icon, then after a two-second delay launches that app's
 * activity by package and class name and closes itself. The names and icon URL come from the
 * launching intent on first creation and from saved state after recreation. onSaveInstanceState
 * writes them back under the same keys. Leaving the screen before the delay ends cancels the
 * launch.
 */
package com.bralanor.app;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bralanor.chat.activity.ChatBaseActivity;
import com.bralanor.home.R;
import com.bralanor.utils.ImageLoaderUtil;
import com.bralanor.utils.ToastShow;

public class APPWelActivity extends ChatBaseActivity {
    private ImageView appIcon;
    private String packageName;
    private String className;
    private String icon;
    Handler handler;

    /**
     * The splash finishes whether the launch succeeds or throws, for example when the named
     * component does not exist. In that case an error toast is shown first.
     */
    public Runnable r = new Runnable() {
        public void run() {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, className));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastShow.show(APPWelActivity.this, "应用信息错误");
            } finally {
                finish();
            }

        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the values come from what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            packageName = getIntent().getStringExtra("packageName");
            className = getIntent().getStringExtra("className");
            icon = getIntent().getStringExtra("icon");
        } else {
            packageName = savedInstanceState.getString("packageName");
            className = savedInstanceState.getString("className");
            icon = savedInstanceState.getString("icon");
        }
        setContentView(R.layout.app_wel);

        appIcon = (ImageView) findViewById(R.id.app_icon);

        ImageLoaderUtil.load(this, icon, R.color.white, appIcon);

        // Without both names there is nothing to launch, so the splash shows an error toast and
        // closes at once without scheduling the runnable.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            ToastShow.show(APPWelActivity.this, "应用信息错误");
            APPWelActivity.this.finish();

        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("智能设备");
            }

            handler = new Handler();
            handler.postDelayed(r, 2000);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("packageName", packageName);
        outState.putString("className", className);
        outState.putString("icon", icon);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null && r != null) {
            // Removing the pending runnable stops the delayed launch if the screen is left within
            // two seconds. Nothing here schedules it again on return.
            handler.removeCallbacks(r);
        }
    }

}

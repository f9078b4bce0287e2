package com.cylavo.pay.util;

import android.app.Activity;

import com.cylavo.network.sync.log.LogUtil;

import java.util.ArrayList;

public class ActivityManager {
    Activity homeActivity;
    private ArrayList<Activity> activities = new ArrayList<Activity>();
    private static ActivityManager manager;

    public static ActivityManager create() {
        if (manager == null) {
            manager = new ActivityManager();
        }
        return manager;
    }

    public void finishAll() {
        if (activities == null)
            return;
        for (Activity activity : activities) {
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            activity.finish();
        }
    }

    public void add(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }

    public void addHomeActivity(Activity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public void disMissHome() {
        if (homeActivity != null) {
            LogUtil.debug("homeActivity disMissHome");
            homeActivity.finish();
        }
    }
}

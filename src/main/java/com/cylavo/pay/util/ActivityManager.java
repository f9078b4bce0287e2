/*
 * Keeps one shared list of open activities so that they can all be finished together. It also
 * holds a home activity on its own, which finishAll does not touch. Callers get the instance from
 * create(), register each activity with add(), and later call finishAll() or disMissHome().
 */
package com.cylavo.pay.util;

import android.app.Activity;
import android.os.Build;

import com.cylavo.network.sync.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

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

    /**
     * Finishes every listed activity that is non-null and not already finishing, then empties the
     * list so that a later call starts fresh.
     */
    public void finishAll() {
        if (activities == null)
            return;
        for (Activity activity : activities) {
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            activity.finish();
        }
        activities.clear();
    }

    public void add(Activity activity) {
        if (activity != null) {
            // Before appending, drops entries that are null, finishing or destroyed, checking
            // destroyed only on API 17 and above where isDestroyed exists. The same live activity
            // added twice is kept twice.
            for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
                Activity a = it.next();
                if (a == null || a.isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed())) {
                    it.remove();
                }
            }
            activities.add(activity);
        }
    }

    public void addHomeActivity(Activity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /**
     * Finishes the home activity but keeps the reference, so a second call calls finish() on it
     * again.
     */
    public void disMissHome() {
        if (homeActivity != null) {
            LogUtil.debug("homeActivity disMissHome");
            homeActivity.finish();
        }
    }
}

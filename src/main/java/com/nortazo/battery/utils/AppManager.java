/*
 * Process-wide list of activities registered through addActivity. AppExit finishes each one not
 * already finishing, then empties the list.
 */
package com.nortazo.battery.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the app's open activities so that sign-out can close them all.
 */
public class AppManager {

    /**
     * Static, so one list is shared by every caller. Entries stay referenced until AppExit clears
     * them.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 关闭所有还开着的页面
     */
    public void AppExit(Context context) {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}

/*
 * Keeps one shared list of activities that callers register through addActivity; the single
 * instance is created on first use by getInstance.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面
 */
public class ExitApplication {
    private static ExitApplication instance;
    /**
     * Each added activity stays referenced in this list; only adding is provided here.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    public static ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
}

/*
 * Keeps one process-wide stack of live activities so all open screens can be closed together.
 * BaseActivity adds each activity when created and removes it when destroyed via finishActivity,
 * and finishAllActivity closes whatever is still listed.
 */
package com.evtanex.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 已打开界面的栈（单例），用于退出程序时关闭全部界面。
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈并关闭界面（已在关闭中的只移出）
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * 关闭所有界面
     */
    public void finishAllActivity() {
        // Iterates over a copy because finishActivity removes entries from the stack, which would
        // break iteration over the stack itself.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
    }
}

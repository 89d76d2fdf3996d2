/*
 * Keeps a synchronized list of live SDK activities so they can all be finished together.
 */
package com.allenix.facelib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面管理：基类页面创建时加入、销毁时移除，closePbSdk 时全部关闭
 */
public class ActivityController {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ActivityController sInstance = new ActivityController();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityController getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Adding the same activity twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivity() {
        // A copy, because finishing may call back into removeActivity.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied right away, so the removeActivity calls that follow from onDestroy
        // find nothing left.
        activities.clear();
    }
}

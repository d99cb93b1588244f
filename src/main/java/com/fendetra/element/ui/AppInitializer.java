package com.fendetra.element.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the opened screens so their lists can be rebuilt after a package change.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private AppInitializer() {
    }

    /**
     * synchronized so two threads never create two instances.
     */
    public static synchronized AppInitializer getInstance() {
        if(instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Entries leave only in refresh, once the activity is finishing or destroyed.
     */
    public void register(Activity activity) {
        activities.add(activity);
    }

    // 重建仍在运行的界面，忘掉已结束的
    public void refresh() {
        // 遍历副本：重建出的新界面会在 onCreate 中再次 register
        for(Activity activity : new ArrayList<Activity>(activities)) {
            // isDestroyed needs API 17 or later.
            if(activity.isFinishing() || activity.isDestroyed()) {
                activities.remove(activity);
            } else {
                activity.recreate();
            }
        }
    }
}

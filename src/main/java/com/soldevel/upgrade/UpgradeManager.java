package com.soldevel.upgrade;

import android.app.Application;

import com.soldevel.upgrade.util.AppTracker;

/**
 * Entry of the upgrade module: init, called once when the app starts, tracks its activities so
 * that an upgrade can be offered over the top one.
 */
public class UpgradeManager {

    private static AppTracker sAppTracker;

    public static void init(Application application) {
        sAppTracker = new AppTracker();
        application.registerActivityLifecycleCallbacks(sAppTracker);
    }

    /**
     * Null until init.
     */
    public static AppTracker getAppTracker() {
        return sAppTracker;
    }
}

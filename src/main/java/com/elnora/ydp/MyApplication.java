package com.elnora.ydp;

import com.soldevel.common.CommonApplication;
import com.soldevel.upgrade.UpgradeManager;

/**
 * The app's Application, named in the manifest. CommonApplication sets up the shared parts; the
 * upgrade module's tracker is set up here so that a positive upgrade check can show its dialog.
 */
public class MyApplication extends CommonApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess) {
            UpgradeManager.init(this);
        }
    }
}

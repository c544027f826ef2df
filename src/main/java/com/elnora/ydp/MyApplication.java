package com.elnora.ydp;

import com.soldevel.common.CommonApplication;

/**
 * The app's Application, named in the manifest. CommonApplication sets up the shared parts.
 */
public class MyApplication extends CommonApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

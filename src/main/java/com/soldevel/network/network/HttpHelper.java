package com.soldevel.network.network;

import android.content.Context;

import java.io.File;

/**
 * Where downloads are kept. init must run first, from the application's onCreate.
 */
public class HttpHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The app's external cache directory, or its internal one when no external storage is there.
     */
    public static String getDownloadCacheDir() {
        File dir = sContext.getExternalCacheDir();
        if (dir == null) {
            dir = sContext.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}

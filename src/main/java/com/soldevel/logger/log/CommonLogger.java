package com.soldevel.logger.log;

import android.content.Context;
import android.util.Log;

/**
 * Log wrapper over android.util.Log. The user id and user data tag the current user in the log,
 * the way a crash reporter tags its reports.
 */
public class CommonLogger {
    private static final String TAG = "CommonLogger";

    private static String sUserId;

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        Log.i(TAG, "setUserId: " + userId);
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, "putUserData: userId=" + sUserId + "," + key + "=" + value);
    }
}

/*
 * Serves as the application base. At process start it stores the application context in a static
 * field, initializes toasts, MMKV storage and the HTTP helper, and opens two MMKV stores in their
 * own directories. It registers itself for activity lifecycle callbacks and keeps each created
 * activity in a static list until that activity is destroyed. The static finish and kill methods
 * work on that list, finishing activities from the newest backwards.
 */
package com.soldevel.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.multidex.MultiDex;

import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.network.HttpHelper;
import com.hjq.toast.ToastUtils;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommonApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "CommonApplication";

    protected static Context mApplicationContext;

    /**
     * Live activities in creation order, oldest at index 0; the synchronized wrapper guards each
     * single call, not a whole loop.
     */
    private static List<Activity> mActivities = Collections.synchronizedList(new LinkedList<Activity>());

    /**
     * Throws until onCreate has run, since that is where the field is set.
     */
    public static Context getContext() {
        if (mApplicationContext == null) {
            throw new NullPointerException("App is not registered in the manifest");
        }
        return mApplicationContext;
    }

    protected boolean isMainProcess;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes from them can load during
        // initialization.
        MultiDex.install(this);
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        isMainProcess = Utils.isMainProcess(mApplicationContext);
        ToastUtils.init(this);
        long startTime = System.currentTimeMillis();
        CommonLogger.d(TAG, "onCreate: startTime:" + startTime);
        // MMKV.initialize has to run before the mmkvWithID calls below, which open two named
        // stores under the app's files directory.
        MMKV.initialize(this);
        HttpHelper.init(this);
        String reportPath = getFilesDir().getAbsolutePath() + "/mmkv_report";
        MMKV.mmkvWithID("report_data", reportPath);
        String webPath = getFilesDir().getAbsolutePath() + "/mmkv_web";
        MMKV.mmkvWithID("web_data", webPath);
        CommonLogger.d(TAG, "onCreate: mmkvTime:" + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (null == activity) {
            return;
        }
        if (null != mActivities && !mActivities.isEmpty()) {
            // The finish methods may already have removed or cleared this activity before its
            // destroy callback arrives, so absence is expected and ignored.
            if (mActivities.contains(activity)) {
                mActivities.remove(activity);
            }

        }
    }

    /**
     * 结束进程
     */
    public static void killProcess() {
        exitApp();
        // finish() only schedules each activity's teardown, so killing the own process right after
        // can end the app before those callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * 关闭应用
     */
    public static void exitApp() {
        finishAllActivity();
    }


    /**
     * 关闭所有 Activity
     */
    public static void finishAllActivity() {
        if (null != mActivities && !mActivities.isEmpty()) {
            // Walks from the newest activity to the oldest and skips those already finishing; the
            // list is emptied in one step afterwards rather than per item.
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity activity = mActivities.get(i);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mActivities.clear();
        }
    }


    /**
     * 关闭几个activity
     *
     * @param num 要关闭的个数
     */
    public static void finishActivity(@IntRange(from = 1) int num) {
        if (null == mActivities || mActivities.isEmpty()) {
            return;
        }
        int size = mActivities.size();
        // A num larger than the list is clamped to it; a num below 1 finishes nothing.
        // Only the finished ones leave the list; the older ones stay tracked.
        for (int i = size - 1; i >= Math.max(0, size - num); i--) {
            // Example: with size 5 and num 2 this removes index 4 and then index 3, the two most
            // recently created activities.
            Activity activity = mActivities.remove(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

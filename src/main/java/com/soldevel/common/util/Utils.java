/*
 * Static helpers that read device, package and display facts and style the status bar. System bar
 * heights come from the framework's own dimension resources, looked up by name, with 0 when the
 * platform defines none. initStatusBar combines window flags, the status bar color and the decor
 * view's system UI flags, depending on whether a spacer view is given and on the API level.
 * Version data comes from one PackageManager lookup whose failure turns into 0 or an empty string
 * rather than an exception.
 */
package com.soldevel.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.common.R;

import java.util.List;

/**
 * Device, package and system bar helpers.
 */
public class Utils {

    /**
     * Resolves the app's status bar color resource to a packed ARGB int through ContextCompat,
     * which works on every API level.
     */
    @ColorInt
    public static int getStatusBarColor(Context context) {
        return ContextCompat.getColor(context, R.color.common_color_status_bar);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Returns the resource value whether or not a bar is on screen; checkDeviceHasNavigationBar
     * tells whether one is actually shown.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * getIdentifier returns 0 when the framework ("android" package) has no dimen of that name, so
     * the result is then 0 instead of a lookup failure; the size is rounded to whole pixels.
     */
    private static int getSystemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the decor view holds the system's navigation bar background, i.e. a navigation
     * bar is shown.
     */
    public static boolean checkDeviceHasNavigationBar(@NonNull Activity activity) {
        // Only the decor view's direct children are scanned; a deeper view with that entry name is
        // not found.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < vp.getChildCount(); i++) {
            int id = vp.getChildAt(i).getId();
            // NO_ID (-1) is skipped before the name lookup, because getResourceEntryName throws
            // Resources.NotFoundException for an id with no resource entry.
            if (id != View.NO_ID && "navigationBarBackground".equals(activity.getResources().getResourceEntryName(id))) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenHeight(Context context) {
        // Pixel sizes from the current display metrics, which follow the configuration, so width
        // and height swap on rotation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Colors the status bar and sets its icons dark or light. With a spacer view the content is
     * laid out under a transparent bar and the spacer shows the color; without one the bar itself
     * takes it.
     */
    public static void initStatusBar(@Nullable View statusBarPaddingView, Window window, @ColorInt int color, boolean isDarkFont) {
        // The spacer is colored even below Lollipop, where everything after it is skipped and the
        // bar keeps its default look.
        if (statusBarPaddingView != null) {
            statusBarPaddingView.setBackgroundColor(color);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Translucent status has to be cleared and system bar backgrounds enabled, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Starts from the decor view's current flags so bits set elsewhere are kept; only the
        // layout bits and the light status bit are added or changed.
        int flags = decorView.getSystemUiVisibility();
        if (statusBarPaddingView != null) {
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets the content draw under the transparent bar so the spacer
            // shows through it; LAYOUT_STABLE keeps the insets steady when bar visibility changes.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists from API 23 and gives dark icons; it is cleared in
            // the other case so a previous call's setting does not linger.
            flags = isDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * True when this process is the app's main process (its name is the package name), or when
     * the name can't be found.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        // Application.getProcessName needs API 28; before that, or when it yields null, the
        // running-process list is searched for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (processName == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // The loop does not break, so the last entry with a matching pid sets the name.
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // An unknown name counts as main; a process named "pkg:remote" differs from the package
        // name "pkg" and gives false.
        return processName == null || processName.equals(context.getPackageName());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for package info that could not be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never returns null: a missing package and a manifest without a versionName both give an
        // empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only; NameNotFoundException becomes null,
            // which both callers map to a default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * These three getters return the raw Build strings unchanged.
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}

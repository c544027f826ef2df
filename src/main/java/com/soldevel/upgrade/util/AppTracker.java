/*
 * Follows the activity lifecycle to keep a weak reference to the last resumed activity and uses it
 * as the window for the upgrade offer. showDialog reads the shared UpgradeInfo through a
 * DownloadManager, compares its version code with the installed app's and shows an alert whose
 * confirm button hands off to download. download shows a horizontal progress dialog fed by the
 * manager's main-thread callbacks and, on failure, calls showDialog(true) so that the offer comes
 * back. Of the lifecycle callbacks only onActivityResumed and onActivityDestroyed do any work.
 */
package com.soldevel.upgrade.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.soldevel.common.util.Utils;
import com.soldevel.upgrade.DownloadManager;
import com.soldevel.upgrade.UpgradeInfo;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Knows the app's top (last resumed) activity and offers the upgrade that DownloadManager holds
 * in a dialog over it.
 */
public class AppTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts empty, so get returns null and showDialog does nothing until some activity has
     * resumed; the reference is weak, so a destroyed activity can still be collected.
     */
    private WeakReference<Activity> mTopActivity = new WeakReference<>(null);
    /**
     * Not cleared on dismiss; showDialog uses isShowing on it to avoid stacking a second alert.
     */
    private AlertDialog mDialog;

    /**
     * With true, shows the upgrade dialog over the top activity when the version on offer is newer
     * than the app's and no such dialog is open; with false, closes it. A forced upgrade's dialog
     * can't be dismissed.
     */
    public void showDialog(boolean isShow) {
        if (!isShow) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }
        final Activity activity = mTopActivity.get();
        // A dialog still showing stops a repeat call; once its confirm button is pressed and the
        // dialog closes, the failure path can show a new one.
        if (activity == null || activity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        final DownloadManager downloadManager = DownloadManager.with(activity);
        final UpgradeInfo info = downloadManager.getUpgradeInfo();
        // With installed version code 5, an offer of 5 shows nothing and an offer of 6 shows the
        // dialog; a missing offer also shows nothing.
        if (info == null || info.versionCode <= Utils.getVersionCode(activity)) {
            return;
        }
        final boolean isForce = info.upgradeType == UpgradeInfo.UPGRADE_TYPE_FORCE;
        // The release notes are added after a blank line only when non-empty; the size is
        // info.fileSize formatted for the activity's locale.
        String message = "版本：" + info.versionName
                + "\n大小：" + Formatter.formatFileSize(activity, info.fileSize)
                + (TextUtils.isEmpty(info.newFeature) ? "" : "\n\n" + info.newFeature);
        // A forced upgrade turns off cancelling, so the back key and outside touches leave the
        // dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(info.title) ? "发现新版本" : info.title)
                .setMessage(message)
                .setCancelable(!isForce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the activity captured when the dialog was built, not whichever
                        // activity is on top at click time.
                        download(activity, downloadManager, isForce);
                    }
                });
        // A forced upgrade gets no dismiss button, so its only button is the one that downloads.
        if (!isForce) {
            builder.setNegativeButton("以后再说", null);
        }
        mDialog = builder.show();
    }

    /**
     * Shows the progress while downloading; on a failure the upgrade is offered again.
     */
    private void download(final Activity activity, DownloadManager downloadManager, boolean isForce) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        // Matches the 0 to 100 percents that DownloadManager reports.
        progressDialog.setMax(100);
        // Dismissing the non-forced progress dialog only closes it; nothing here cancels the
        // request.
        progressDialog.setCancelable(!isForce);
        progressDialog.show();
        downloadManager.download(new DownloadManager.OnDownloadListener() {
            @Override
            public void onProgress(int percent) {
                progressDialog.setProgress(percent);
            }

            @Override
            public void onSuccess(File file) {
                // By this point DownloadManager has already opened the installer.
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(Exception e) {
                progressDialog.dismiss();
                // The application context keeps the toast independent of the activity that started
                // the download.
                Toast.makeText(activity.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                // Offers the same version again over the current top activity, so the user can
                // retry.
                showDialog(true);
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume replaces the reference, so it always names the most recently resumed
        // activity.
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
        // Cleared only when the tracked activity itself is destroyed; a different activity going
        // away leaves the top in place.
        if (mTopActivity.get() == activity) {
            mTopActivity.clear();
        }
    }
}

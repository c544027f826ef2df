/*
 * Downloads the APK of the version set through setUpgradeInfo with the app's shared OkHttp client,
 * writes it into the download cache folder and opens the system installer on it. The version lives
 * in a static field, so every instance made by with, including the one AppTracker builds for each
 * dialog, reads the same value, and setUpgradeInfo has to run before download. download enqueues
 * the request and onResponse streams the body through writeFile. Every listener call, whether
 * progress, success or failure, is posted to the main looper through mHandler. On success install
 * runs first and onSuccess second, in the same posted task.
 */
package com.soldevel.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.network.HttpHelper;
import com.soldevel.network.network.RetrofitFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the version on offer and downloads its APK through the app's HTTP client into the
 * download folder, then hands the file to the system installer.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * The version on offer, shared by every instance.
     */
    private static UpgradeInfo sUpgradeInfo;

    private final Context mContext;
    /**
     * Bound to the main looper so that OkHttp's callback thread never calls the listener itself;
     * all three listener methods are reached only through posts to this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        mContext = context;
    }

    public static DownloadManager with(Context context) {
        // The caller's context is swapped for the application one, so an activity passed in is not
        // held by the instance, and install later starts the installer from that application
        // context.
        return new DownloadManager(context.getApplicationContext());
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        sUpgradeInfo = upgradeInfo;
    }

    public UpgradeInfo getUpgradeInfo() {
        return sUpgradeInfo;
    }

    /**
     * Downloads on the client's thread; the listener hears on the main thread. On success the
     * installer is started before onSuccess.
     */
    public void download(final OnDownloadListener listener) {
        final UpgradeInfo info = sUpgradeInfo;
        // Named after the version code: versionCode 42 gives upgrade_42.apk in the download cache
        // folder. A second download of the same version writes over that file, since
        // FileOutputStream truncates it.
        final File file = new File(HttpHelper.getDownloadCacheDir(), "upgrade_" + info.versionCode + ".apk");
        Request request = new Request.Builder().url(info.apkUrl).build();
        RetrofitFactory.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call that got no response at all, such as a refused connection, takes the same
                // failure path as a bad response.
                onFailed(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status, such as 404, becomes an IOException with the message
                        // HTTP 404, so the listener hears it through onFailed like a broken
                        // stream.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Without a length from the server the size the check reported is used.
                    long total = response.body().contentLength();
                    writeFile(response.body().byteStream(), file, total > 0 ? total : info.fileSize, listener);
                } catch (IOException e) {
                    onFailed(listener, e);
                    // Returning here keeps the success task from being posted after a failure; the
                    // finally block still closes the response first.
                    return;
                } finally {
                    // Runs on both paths, so the response is closed whether writing finished or
                    // threw.
                    response.close();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress posts from writeFile were queued earlier on the same
                        // handler, so onSuccess arrives after the last onProgress and after the
                        // installer has been asked to open.
                        install(file);
                        listener.onSuccess(file);
                    }
                });
            }
        });
    }

    /**
     * Copies the stream in 8192-byte reads and posts a percent only when its whole value changes.
     * With total 2,000,000 the first read gives 8192*100/2000000 = 0, which is posted because last
     * starts at -1, and later reads post only on a new whole percent. A body longer than total is
     * capped at 100, and a total of 0 or less keeps every value at 0.
     */
    private void writeFile(InputStream is, File file, long total, final OnDownloadListener listener) throws IOException {
        // The result of mkdirs is not checked, so a folder that can't be made shows up as the
        // exception from FileOutputStream.
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int last = -1;
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
                sum += len;
                final int progress = total > 0 ? (int) Math.min(100, sum * 100 / total) : 0;
                if (progress != last) {
                    last = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            // Closes the file even when a read or write throws; the input stream belongs to the
            // response, which the caller closes.
            os.close();
        }
    }

    private void onFailed(final OnDownloadListener listener, final Exception e) {
        // Logged on the OkHttp thread before the listener is told on the main thread.
        CommonLogger.e(TAG, "download failed: " + e);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(e);
            }
        });
    }

    /**
     * Opens the system installer on the APK, through the app's file provider from Android 7 on.
     */
    public void install(File file) {
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not an
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7 a file URI passed to another app is refused, so the installer gets a
        // FileProvider content URI with read permission granted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileProvider and has to match a FileProvider
            // the app declares, or getUriForFile throws.
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    public interface OnDownloadListener {
        void onProgress(int percent);

        void onSuccess(File file);

        void onFailed(Exception e);
    }
}

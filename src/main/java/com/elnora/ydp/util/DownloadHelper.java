/*
 * Downloads a URL into a file through the shared OkHttp client, either asynchronously with
 * OnDownloadListener callbacks or synchronously with a boolean result. Both paths end in
 * writeFile. writeFile creates the folder, rejects unsuccessful statuses, copies the body in 2 KB
 * chunks while reporting progress, and reports success or failure. Without a folder argument,
 * files go to the download cache plus APK_DIRECTORY, the path getDownloadDir also returns.
 * downloadImage targets the camera gallery folder, and scanPhotos asks the media scanner to index
 * a file there.
 */
package com.elnora.ydp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.network.HttpHelper;
import com.soldevel.network.network.RetrofitFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    /**
     * Subfolder under the download cache, used by downloadAsync, download and getDownloadDir.
     */
    private static final String APK_DIRECTORY = "elnora";

    /**
     * The default directory is the download cache plus "elnora", the same path getDownloadDir
     * returns.
     */
    public static void downloadAsync(String url, String fileName, final OnDownloadListener listener) {
        String cacheRootDir = HttpHelper.getDownloadCacheDir();
        String fileDir = cacheRootDir + File.separator + APK_DIRECTORY;
        downloadAsync(url, fileDir, fileName, listener);
    }

    public static void downloadAsync(String url, final String fileDir, final String fileName, final OnDownloadListener listener) {
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = RetrofitFactory.getHttpClient();
        // OkHttp runs these callbacks on its own worker threads, so listener methods are not
        // called on the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The boolean from writeFile is dropped; the listener has already been told of
                // success or failure.
                writeFile(response, fileDir, fileName, listener);
            }
        });
    }

    private static boolean writeFile(Response response, String fileDir, String fileName, OnDownloadListener listener) {
        // Copy buffer size in bytes.
        int byteCount = 2048;
        long total;

        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[byteCount];
        int len;
        long sum;

        File dir = new File(fileDir);
        if (!dir.exists()) {
            // If the folder cannot be made, opening the output stream fails below and takes the
            // failure path.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // Because the body stream is assigned before the status check, the finally block closes it
        // on the error path too.
        try {
            is = response.body().byteStream();
            // An error status is a failure; its page is not saved as the file.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, which the progress step turns
            // into 0.
            total = response.body().contentLength();

            fos = new FileOutputStream(file);
            sum = 0;
            // The loop ends when read returns -1 at the end of the body.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
                sum += len;
                if (listener != null) {
                    // Percent of the reported length, e.g. 512 KB of 2048 KB gives 25; 0 while the
                    // server reports no length.
                    int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                    listener.onDownloading(progress);
                }
            }
            fos.flush();
            // 下载完成
            if (listener != null) {
                // Success is reported only after the whole body is written and flushed; the
                // streams are closed afterwards in finally.
                listener.onDownloadSuccess(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the block, including an unsuccessful status or a write error,
            // reaches onDownloadFailed and makes writeFile return false.
            if (listener != null) {
                listener.onDownloadFailed(e);
            }
            return false;
        } finally {
            // Streams are closed on success and failure alike; close errors are only printed.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Synchronous counterpart of downloadAsync: it blocks the calling thread and returns true only
     * when the file was fully written.
     */
    public static boolean download(String url, String fileName) {
        String cacheRootDir = HttpHelper.getDownloadCacheDir();
        String fileDir = cacheRootDir + File.separator + APK_DIRECTORY;
        return download(url, fileDir, fileName);
    }
    public static boolean download(String url, String fileDir, String fileName) {
        CommonLogger.d(TAG, "download: fileDir=" + fileDir);
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = RetrofitFactory.getHttpClient();
        try {
            // A network IOException from execute returns false here, while status and write errors
            // come back as false from writeFile.
            Response response = httpClient.newCall(request).execute();
            return writeFile(response, fileDir, fileName, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean downloadImage(String url, String fileName) {
        // Saves into the camera gallery folder instead of the download cache.
        return download(url, getGalleryPath(), fileName);
    }

    public static String getDownloadDir() {
        String cacheRootDir = HttpHelper.getDownloadCacheDir();
        return cacheRootDir + File.separator + APK_DIRECTORY;
    }

    public static String getGalleryPath() {
        // E.g. the external storage root followed by /DCIM/Camera/, with a trailing separator.
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
    }

    public static void scanPhotos(String fileName, Context context) {
        String galleryPath= getGalleryPath();
        String filePath = galleryPath + File.separator + fileName;

        // This broadcast asks the media scanner to index the file so it appears in gallery apps;
        // errors from sending it are only printed.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(new File(filePath));
        intent.setData(localUri);
        try {
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks from writeFile and downloadAsync: onDownloading with a percentage after each
     * chunk, then onDownloadSuccess or onDownloadFailed.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}

/*
 * Turns a Uri from a picker into a file path. getPath tries three sources in order: a file: Uri's
 * own path, then a primary external-storage document id, then the provider's data column. If none
 * of them gives a readable file, copyToCache streams the content into the app's cache folder.
 * queryString and copyToCache log their failures instead of throwing. A copy that fails still
 * yields a path, and that file may be absent or partly written.
 */
package com.elnora.ydp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.soldevel.logger.log.CommonLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentUriUtils {
    private static final String TAG = "ContentUriUtils";

    /**
     * The file path behind a picked Uri. A document with no readable path of its own (download,
     * media and cloud providers on newer systems) is copied into the cache folder under its display
     * name, and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Returned as it is, without the readability check the other sources get.
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids look like "primary:Download/a.txt".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // The split limit of 2 keeps later colons in the path, so "primary:a:b" gives "a:b".
            // Volumes other than primary leave path null and fall through to the copy.
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else {
            // This covers every other Uri, including documents from other providers. Those
            // providers may answer with null.
            path = queryString(context, uri, MediaStore.MediaColumns.DATA);
        }
        // A path that exists but cannot be read by this app also falls through to the copy.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // The index is -1 when the provider left the column out of the result.
                return index == -1 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // Providers that do not know the column throw instead of leaving it out.
            CommonLogger.d(TAG, "queryString: " + column + " " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The display name comes first. The last path segment of the Uri is used only when the
        // name is null or empty.
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // getName drops directories, so "a/b/c.pdf" becomes "c.pdf" and the copy stays in the
        // cache folder. A null name becomes "null". Copying two Uris with the same name overwrites
        // the earlier copy.
        File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream. Each chunk of up to 8192 bytes is written
            // as it arrives.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            CommonLogger.e(TAG, "copyToCache: " + uri + " " + e);
        } finally {
            // Both streams are closed even when opening one of them failed, because closeQuietly
            // skips a null stream.
            closeQuietly(in);
            closeQuietly(out);
        }
        return file.getAbsolutePath();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}

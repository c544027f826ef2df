package com.soldevel.common.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /**
     * The size in bytes, 0 for a missing file or a null one.
     */
    public static long getFileLength(File file) {
        return file == null || !file.isFile() ? 0 : file.length();
    }

    /**
     * The MIME type by the file's extension, never null: the wildcard type when it is unknown.
     */
    public static String getMIMEType(File file) {
        String suffix = CommonUtils.getFileSuffixNameNoDot(file.getName());
        String type = suffix == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        return type == null ? "*/*" : type;
    }
}

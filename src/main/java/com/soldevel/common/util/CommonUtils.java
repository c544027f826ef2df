package com.soldevel.common.util;

import android.text.TextUtils;

public class CommonUtils {

    /**
     * The part after the last dot, e.g. "pdf" for "a.b.pdf"; null when the name has no dot or
     * ends with one.
     */
    public static String getFileSuffixNameNoDot(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 || index == fileName.length() - 1 ? null : fileName.substring(index + 1);
    }
}

package com.elnora.ydp.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static boolean isGif(String fileName) {
        String suffix = parseFormat(fileName);
        return "gif".equalsIgnoreCase(suffix);
    }

    /**
     * Null or empty input comes back unchanged. With no dot, lastIndexOf gives -1 and the whole
     * name is returned; "a.b.gif" gives "gif".
     */
    public static String parseFormat(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * 根据 目录 和 文件名 获取文件
     *
     * @param dir      目录
     * @param fileName 文件名
     * @return 文件
     */
    public static File getFile(String dir, String fileName) {
        return new File(dir, fileName);
    }

}

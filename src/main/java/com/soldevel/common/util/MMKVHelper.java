/*
 * Wraps MMKV key-value storage in static helpers over three stores. The default instance holds
 * general strings, ints, booleans and JSON-serialized objects. Two named instances, "report_data"
 * and "web_data", can each be wiped as a whole. The web store also keeps the first page origin it
 * sees, and isSameOrigin compares later origins against it.
 */
package com.soldevel.common.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldevel.network.util.JacksonEngine;
import com.tencent.mmkv.MMKV;

public class MMKVHelper {
    public static final String ID_REPORT_DATA = "report_data";
    public static final String ID_WEB_DATA = "web_data";

    public static void putStringForReport(@NonNull String key, String value) {
        MMKV mmkv = MMKV.mmkvWithID(ID_REPORT_DATA);
        mmkv.putString(key, value);
    }

    public static String getStringForReport(@NonNull String key, String defValue) {
        MMKV mmkv = MMKV.mmkvWithID(ID_REPORT_DATA);
        return mmkv.getString(key, defValue);
    }

    /**
     * clear drops every key in the report store, and clearMemoryCache then releases the in-memory
     * copy.
     */
    public static void clearReportData() {
        MMKV mmkv = MMKV.mmkvWithID(ID_REPORT_DATA);
        mmkv.clear();
        mmkv.clearMemoryCache();
    }

    public static void putString(@NonNull String key, String value) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(key, value);
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String getString(@NonNull String key) {
        return getString(key, "");
    }

    public static String getString(@NonNull String key, String defValue) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getString(key, defValue);
    }

    public static void putInt(@NonNull String key, int value) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(key, value);
    }

    /**
     * A missing key reads as -1, so a stored -1 can't be told apart from absence; isContainsKey
     * separates the two.
     */
    public static int getInt(@NonNull String key) {
        return getInt(key, -1);
    }

    public static int getInt(@NonNull String key, int defValue) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(key, defValue);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(key, value);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(@NonNull String key, boolean defValue) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(key, defValue);
    }

    /**
     * Serializes the object with JacksonEngine and stores the JSON in the default store; getObject
     * reads it back given the same class.
     */
    public static void putObject(@NonNull String key, @NonNull Object object) {
        String json = JacksonEngine.toJson(object);
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(key, json);
    }

    /**
     * A missing key or an empty stored string returns null without calling the parser; otherwise
     * the JSON is parsed into tClass.
     */
    public static <T> T getObject(@NonNull String key, @NonNull Class<T> tClass) {
        String json = MMKV.defaultMMKV().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JacksonEngine.fromJson(json, tClass);
    }

    public static boolean isContainsKey(@NonNull String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.contains(key);
    }

    public static void remove(@NonNull String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.remove(key).apply();
    }

    /**
     * A single String argument resolves to remove(String) above, so this overload runs only for
     * two or more keys or an explicit array.
     */
    public static void remove(@NonNull String... key) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.removeValuesForKeys(key);
    }

    public static void putStringForWeb(@NonNull String key, String value) {
        MMKV mmkv = MMKV.mmkvWithID(ID_WEB_DATA);
        mmkv.putString(key, value);
    }

    public static String getStringForWeb(@NonNull String key, String defValue) {
        MMKV mmkv = MMKV.mmkvWithID(ID_WEB_DATA);
        return mmkv.getString(key, defValue);
    }

    public static void removeStringForWeb(String key) {
        MMKV mmkv = MMKV.mmkvWithID(ID_WEB_DATA);
        mmkv.removeValueForKey(key);
    }

    /**
     * This also erases the stored origin, since KEY_WEB_ORIGIN lives in the web store; the next
     * isSameOrigin call then records a fresh one.
     */
    public static void clearWebData() {
        MMKV mmkv = MMKV.mmkvWithID(ID_WEB_DATA);
        mmkv.clear();
        mmkv.clearMemoryCache();
    }

    private static final String KEY_WEB_ORIGIN = "ydp_web_origin";

    public static void putOriginForWeb(String value) {
        MMKV mmkv = MMKV.mmkvWithID(ID_WEB_DATA);
        mmkv.putString(KEY_WEB_ORIGIN, value);
    }

    public static String getOriginForWeb(String defValue) {
        MMKV mmkv = MMKV.mmkvWithID(ID_WEB_DATA);
        return mmkv.getString(KEY_WEB_ORIGIN, defValue);
    }

    /**
     * An empty origin gives false. With no stored origin, the given one is recorded and isSetItem
     * is returned as the answer. After that the comparison ignores case, so a stored "abc" and a
     * given "ABC" give true, and this method never replaces an origin already stored.
     */
    public static boolean isSameOrigin(String origin, boolean isSetItem) {
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        String oldOrigin = getOriginForWeb(null);
        if (TextUtils.isEmpty(oldOrigin)) {
            putOriginForWeb(origin);
            return isSetItem;
        } else {
            return oldOrigin.equalsIgnoreCase(origin);
        }
    }
}

/*
 * Builds absolute web addresses by joining a path onto a fixed API base.
 */
package com.elnora.ydp.util;

import com.soldevel.logger.log.CommonLogger;

public class UrlHelper {
    private static final String TAG = "UrlHelper";

    /**
     * Cuts the five-character "/api/" tail off the base, then appends "/manage" and link, so link
     * "/x" gives the bare host followed by "/manage/x".
     */
    public static String getRightUrl(String link) {
        String flag = "/api/";
        String base = "https://web.vendor.example/api/";
        int index = base.length() - flag.length();
        base = base.substring(0, index);
        link = base + "/manage" + link;
        return link;
    }

    /**
     * Drops only the base's trailing slash, so link "/user" gives the base path ending in
     * "/api/user".
     */
    public static String getApiUrl(String link) {
        String base = "https://web.vendor.example/api/";
        int index = base.length() - 1;
        base = base.substring(0, index);
        link = base + link;
        CommonLogger.d(TAG, "getApiUrl: link=" + link);
        return link;
    }
}

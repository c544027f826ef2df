package com.soldevel.network.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie 操作接口
 */
public interface CookieStore {
    /**
     * 存储 Cookie
     */
    void saveCookie(HttpUrl url, Cookie cookie);

    /**
     * 存储该hostname下的所有cookies
     */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /**
     * 加载指定hostname下的所有cookies
     */
    List<Cookie> loadCookie(HttpUrl url);

    /**
     * 移除指定hostname下的cookie
     */
    boolean removeCookie(HttpUrl url, Cookie cookie);

    /**
     * 移除指定hostname下的所有cookies
     */
    boolean removeCookie(HttpUrl url);

    /**
     * 移除所有存储的cookie
     */
    boolean removeAllCookie();

    /**
     * 获取所有指定hostname下的cookie
     */
    List<Cookie> getCookie(HttpUrl uri);

    /**
     * 获取所有本地存储的cookie
     */
    List<Cookie> getAllCookie();
}

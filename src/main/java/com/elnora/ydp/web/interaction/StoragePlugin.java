/*
 * Exposes a localStorage-style key-value store to the page in an AgentWebX5 web view through four
 * JavaScript bridge methods backed by MMKVHelper's web storage. Each method first checks its key,
 * if it takes one. It then derives the page origin from the web view's current URL with
 * getWebOrigin and hands it to MMKVHelper.isSameOrigin, and storage is read or changed only after
 * those checks pass. setItem passes true as the second argument of isSameOrigin, and the other
 * three pass false. A failed check shows a toast and returns false, or null from getItem.
 */
package com.elnora.ydp.web.interaction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;
import com.just.agentwebX5.AgentWebX5;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class StoragePlugin {
    private final AgentWebX5 agentWebX5;
    private AppActivity mActivity;



    /**
     * mActivity is set only when the given activity is an AppActivity and stays null otherwise.
     */
    public StoragePlugin(AgentWebX5 agent, Activity activity) {
        if (activity instanceof AppActivity)
            mActivity = (AppActivity) activity;
        agentWebX5 = agent;
    }


    /**
     * Returns the current page's protocol and host joined by "//", leaving out port, path and
     * query. It returns null when agentWebX5 is null, the URL is empty or malformed, or waiting
     * for the URL fails.
     */
    private String getWebOrigin() {
        String origin = null;
        String url = null;
        if (agentWebX5 != null) {
            // Web view methods belong to the UI thread; a bridge call waits there for the URL.
            FutureTask<String> urlTask = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() {
                    return agentWebX5.getWebCreator().get().getUrl();
                }
            });
            // On the main thread the task runs inline, because posting it and then blocking in
            // get() would stall the very looper that has to run it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                urlTask.run();
            } else {
                new Handler(Looper.getMainLooper()).post(urlTask);
            }
            try {
                // get() blocks the calling thread until the task has run; on an interrupt or a
                // failed call, url stays null and the origin becomes null.
                url = urlTask.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        URL uri = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                uri = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
        if (uri != null) {
            String host = uri.getHost();
            String protocol = uri.getProtocol();
            origin = protocol + "//" + host;
        }


        return origin;
    }

    /**
     * JS 调用本地 方法
     */
    @JavascriptInterface
    public boolean setItem(String key, String json) {
        // An empty or null key shows a null-parameter message formatted with "key" and returns
        // false before any origin lookup.
        if (TextUtils.isEmpty(key)) {
            ToastUtil.toast(String.format(
                    MyApplication.getContext().getResources().getString(R.string.common_exception_null_params)
                    , "key"));
            return false;
        }

        String destOrigin = getWebOrigin();
        if (!MMKVHelper.isSameOrigin(destOrigin, true)) {
            ToastUtil.toast(MyApplication.getContext().getResources().getString(R.string.common_exception_url_origin));
            return false;
        }

        MMKVHelper.putStringForWeb(key, json);
        return true;
    }

    @JavascriptInterface
    public String getItem(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtil.toast(String.format(
                    MyApplication.getContext().getResources().getString(R.string.common_exception_null_params)
                    , "key"));
            return null;
        }
        String destOrigin = getWebOrigin();
        if (!MMKVHelper.isSameOrigin(destOrigin, false)) {
            ToastUtil.toast(MyApplication.getContext().getResources().getString(R.string.common_exception_url_origin));
            return null;
        }
        // Null here means either a failed check or no stored value, so a caller cannot tell the
        // two apart.
        return MMKVHelper.getStringForWeb(key, null);
    }

    @JavascriptInterface
    public boolean removeItem(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtil.toast(String.format(
                    MyApplication.getContext().getResources().getString(R.string.common_exception_null_params)
                    , "key"));
            return false;
        }
        String destOrigin = getWebOrigin();
        if (!MMKVHelper.isSameOrigin(destOrigin, false)) {
            ToastUtil.toast(MyApplication.getContext().getResources().getString(R.string.common_exception_url_origin));
            return false;
        }
        MMKVHelper.removeStringForWeb(key);
        return true;
    }

    @JavascriptInterface
    public boolean clear() {
        // clear takes no key, so the origin check is the only guard before clearWebData.
        String destOrigin = getWebOrigin();
        if (!MMKVHelper.isSameOrigin(destOrigin, false)) {
            ToastUtil.toast(MyApplication.getContext().getResources().getString(R.string.common_exception_url_origin));
            return false;
        }
        MMKVHelper.clearWebData();
        return true;
    }


}

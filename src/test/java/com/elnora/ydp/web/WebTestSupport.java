package com.elnora.ydp.web;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Support for the web pages' tests: a page opened in its host, the bridge objects the page
 * calls, and the page functions that the app calls back (the system web view runs no JavaScript
 * here, so calls are read from what the X5 stand-in hands to it).
 */
public final class WebTestSupport {

    private WebTestSupport() {
    }

    public static <T extends FragmentActivity> T open(Class<T> host, String url) {
        T activity = Robolectric.buildActivity(host, new Intent().putExtra(WebActivity.KEY_URL, url)).setup().get();
        idle();
        return activity;
    }

    /**
     * The system web view inside the page's X5 web view.
     */
    public static WebView webView(FragmentActivity host) {
        YdpWebFragment fragment = (YdpWebFragment) host.getSupportFragmentManager().findFragmentByTag(YdpWebFragment.class.getName());
        return (WebView) fragment.mAgentWebX5.getWebCreator().get().getView();
    }

    public static ShadowWebView page(FragmentActivity host) {
        return shadowOf(webView(host));
    }

    public static Object bridge(FragmentActivity host, String name) {
        return page(host).getJavascriptInterface(name);
    }

    /**
     * The argument of the page function the app called last, which must be the given one.
     */
    public static JSONObject lastCall(FragmentActivity host, String function) throws Exception {
        idle();
        String script = page(host).getLastEvaluatedJavascript();
        assertTrue(script, script != null && script.startsWith(function + "("));
        String argument = new JSONArray("[" + script.substring(function.length() + 1, script.length() - 1) + "]").getString(0);
        return new JSONObject(argument);
    }

    /**
     * WeChat is not installed here: the served WeChat SDK takes a request and declines it, which
     * it logs.
     */
    public static boolean weChatSdkTookARequest() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq failed")) {
                return true;
            }
        }
        return false;
    }

    public static String lastToast() {
        idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

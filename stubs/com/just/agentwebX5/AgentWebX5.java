// Stand-in for AgentWebX5 (com.just.agentwebX5, not served by the registry): puts a Tencent X5
// WebView (the served tbssdk) into a parent view, with JavaScript and DOM storage on, the caller's
// settings and clients, and offers what the app uses of it: loading URLs, adding JavaScript
// interfaces, calling page functions and resuming the view. The accessors (getWebCreator,
// getLoader, getWebLifeCycle, getJsInterfaceHolder, getJsEntraceAccess) hand back this object,
// which carries their members. Calls from other threads are run on the main thread.
package com.just.agentwebX5;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

public final class AgentWebX5 {

    /** From API 17 on (the app needs 19), pages reach only @JavascriptInterface methods: no check is added. */
    public enum SecurityType {
        strict
    }

    private final WebView mWebView;

    private AgentWebX5(Builder builder) {
        mWebView = new WebView(builder.mActivity);
        builder.mParent.addView(mWebView, builder.mLayoutParams);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (builder.mWebSettings != null) {
            builder.mWebSettings.toSetting(mWebView);
        }
        if (builder.mWebViewClient != null) {
            mWebView.setWebViewClient(builder.mWebViewClient);
        }
        if (builder.mWebChromeClient != null) {
            mWebView.setWebChromeClient(builder.mWebChromeClient);
        }
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public AgentWebX5 ready() {
        return this;
    }

    public AgentWebX5 go(String url) {
        loadUrl(url);
        return this;
    }

    public AgentWebX5 getWebCreator() {
        return this;
    }

    public WebView get() {
        return mWebView;
    }

    public AgentWebX5 getLoader() {
        return this;
    }

    public void loadUrl(final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    public AgentWebX5 getWebLifeCycle() {
        return this;
    }

    public void onResume() {
        mWebView.onResume();
    }

    public AgentWebX5 getJsInterfaceHolder() {
        return this;
    }

    /** Page scripts reach the object's @JavascriptInterface methods under this name. */
    public AgentWebX5 addJavaObject(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
        return this;
    }

    public AgentWebX5 getJsEntraceAccess() {
        return this;
    }

    public void quickCallJs(String method, String... params) {
        quickCallJs(method, (ValueCallback<String>) null, params);
    }

    /**
     * Calls the page's function with the params as JavaScript strings; the callback, if any, gets
     * what the function returns, as JSON text ("true", "\"text\"", "null").
     */
    public void quickCallJs(String method, final ValueCallback<String> callback, String... params) {
        StringBuilder script = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            script.append(i == 0 ? "" : ",").append(JSONObject.quote(params[i]));
        }
        final String call = script.append(')').toString();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(call, new com.tencent.smtt.sdk.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (callback != null) {
                            callback.onReceiveValue(value);
                        }
                    }
                });
            }
        });
    }

    /**
     * Collects the web view's parent, settings and clients. What AgentWeb adds around a web view
     * beyond that is not rebuilt, and its options are taken and left unused: the progress
     * indicator, permission checks, downloads started by page links (the pages download through the
     * app's own bridge), asking before other apps open, the key-event handler (the app relays back
     * presses to the page itself) and the security type.
     */
    public static final class Builder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebSettings mWebSettings;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public Builder setIndicatorColorWithHeight(int color, int heightDp) {
            return this;
        }

        public Builder setWebSettings(WebSettings webSettings) {
            mWebSettings = webSettings;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            mWebViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            mWebChromeClient = client;
            return this;
        }

        public Builder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        public Builder setNotifyIcon(int icon) {
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public Builder interceptUnkownScheme() {
            return this;
        }

        public Builder openParallelDownload() {
            return this;
        }

        public Builder setEventHanadler(IEventHandler handler) {
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder addDownLoadResultListener(DownLoadResultListener listener) {
            return this;
        }

        /** Makes the web view in its parent; go(url) then loads the page. */
        public AgentWebX5 createAgentWeb() {
            return new AgentWebX5(this);
        }
    }
}

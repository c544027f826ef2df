package com.elnora.ydp.web;

import com.elnora.ydp.AppFragment;
import com.just.agentwebX5.AgentWebX5;
import com.just.agentwebX5.DownLoadResultListener;
import com.just.agentwebX5.PermissionInterceptor;
import com.just.agentwebX5.WebSettings;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Base of the fragments that show a page in an AgentWebX5 view. The subclass creates mAgentWebX5
 * in its root view with the settings and clients held here; the page url is the "url_key"
 * argument.
 */
public abstract class WebFragment extends AppFragment {

    protected AgentWebX5 mAgentWebX5;
    /**
     * Keeps links the page opens inside this web view.
     */
    protected WebViewClient mWebViewClient = new WebViewClient();
    protected WebChromeClient mWebChromeClient = new CommonWebChromeClient(new WebChromeClient());
    /**
     * No interceptor and no listener: the pages ask for permissions and download through the
     * JavaScript bridge.
     */
    protected PermissionInterceptor mPermissionInterceptor;
    protected DownLoadResultListener mDownLoadResultListener;

    protected String getUrl() {
        return getArguments() == null ? null : getArguments().getString("url_key");
    }

    /**
     * Pages are laid out for the device width, at their own text size whatever the system's.
     */
    protected WebSettings getSettings() {
        return new WebSettings() {
            @Override
            public void toSetting(WebView webView) {
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setTextZoom(100);
            }
        };
    }
}

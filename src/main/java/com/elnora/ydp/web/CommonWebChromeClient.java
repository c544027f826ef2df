/*
 * Wraps another TBS WebChromeClient, and its onProgressChanged only passes each progress value
 * through to the wrapper's own handling.
 */
package com.elnora.ydp.web;

import com.just.agentwebX5.WebChromeClientWrapper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class CommonWebChromeClient extends WebChromeClientWrapper {
    public CommonWebChromeClient(WebChromeClient realWebChromeClient) {
        super(realWebChromeClient);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }

}

// Stand-in for AgentWebX5's WebChromeClientWrapper (com.just.agentwebX5, not served by the
// registry): an X5 WebChromeClient that passes progress on to the client it wraps.
package com.just.agentwebX5;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class WebChromeClientWrapper extends WebChromeClient {
    private final WebChromeClient mRealWebChromeClient;

    public WebChromeClientWrapper(WebChromeClient realWebChromeClient) {
        mRealWebChromeClient = realWebChromeClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mRealWebChromeClient.onProgressChanged(view, newProgress);
    }
}

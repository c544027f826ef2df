// Stand-in for AgentWebX5's WebSettings (com.just.agentwebX5, not served by the registry): the
// caller's settings for the web view, applied once it is made (JavaScript and DOM storage are
// already on).
package com.just.agentwebX5;

import com.tencent.smtt.sdk.WebView;

public interface WebSettings {

    void toSetting(WebView webView);
}

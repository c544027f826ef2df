/*
 * Web page fragment that builds an AgentWebX5 view the first time it becomes visible, loads
 * getUrl() and exposes a HybridPlugin to page scripts under the name "suite". index and flag are
 * set in newInstance, read in init() and prefixed to every log line. Demo buttons call named
 * JavaScript functions with zero, one or several arguments. The jump button opens WebActivity with
 * request code 1, and an OK result for that code is sent back to the page's callByNativeParam.
 */
package com.elnora.ydp.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.OnClick;

import com.soldevel.logger.log.CommonLogger;
import com.elnora.ydp.R;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.just.agentwebX5.AgentWebX5;
import com.just.agentwebX5.DefaultWebClient;

import org.json.JSONObject;

public class BridgeFragment extends WebFragment {
    private int index;
    private String flag;
    private static final String TAG = "YdpWebFragment";

    /**
     * The url is stored under "url_key" alongside index and flag; a fragment made without these
     * arguments has null arguments in init().
     */
    public static BridgeFragment newInstance(int index, String flag, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("flag", flag);
        bundle.putString("url_key", url);
        BridgeFragment bridgeFragment = new BridgeFragment();
        bridgeFragment.setArguments(bundle);
        return bridgeFragment;
    }

    /**
     * Prefixes each message with flag and index, e.g. "home(0)  init: ", to tell several instances
     * apart in logs.
     */
    private void d(String tag, String content) {
        CommonLogger.d(tag, flag + "(" + index + ")  " + content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bridge;
    }

    @Override
    protected void init() {
        Bundle bundle = getArguments();
        flag = bundle.getString("flag");
        // Defaults to -1 when absent; -1 also disables the jump button in onViewClick.
        index = bundle.getInt("index", -1);
        d(TAG, "init: ");
    }

    @Override
    protected void onVisible(boolean isFirstVisible) {
        d(TAG, "onVisible  isFirstVisible=" + isFirstVisible);
        // Later visibility changes only log; the web view is built once.
        if (isFirstVisible) {
            createWebView();
        }
    }

    private void createWebView() {
        d(TAG, "createWebView: mAgentWebX5=" + mAgentWebX5);
        // An existing view is resumed rather than rebuilt, keeping the loaded page.
        if (mAgentWebX5 != null) {
            mAgentWebX5.getWebLifeCycle().onResume();
            return;
        }
        // Requires the root of fragment_bridge to be a FrameLayout, or the cast throws
        // ClassCastException.
        mAgentWebX5 = AgentWebX5.with(this)
            .setAgentWebParent((FrameLayout) mRootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .setIndicatorColorWithHeight(-1, 2)
            .setWebSettings(getSettings())
            .setWebViewClient(mWebViewClient)
            .setWebChromeClient(mWebChromeClient)
            .setPermissionInterceptor(mPermissionInterceptor)
            .setNotifyIcon(R.mipmap.download)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownScheme()
            .openParallelDownload()
            .setSecurityType(AgentWebX5.SecurityType.strict)
            .addDownLoadResultListener(
                mDownLoadResultListener
            )
            .createAgentWeb()
            .ready()
            .go(getUrl());
        // Registered after go() has started loading, under the name "suite" that page scripts use.
        mAgentWebX5.getJsInterfaceHolder().addJavaObject("suite", new HybridPlugin(mAgentWebX5, getActivity()));
    }

    /**
     * The JavaScript buttons dereference mAgentWebX5, so they assume the fragment has already been
     * visible once.
     */
    @OnClick({R.id.callJsOneParamsButton, R.id.jsJavaCommunicationButton, R.id.callJsNoParamsButton, R.id.callJsMoreParamsButton, R.id.bt_jump})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bt_jump:
                if (index != -1) {
                    WebActivity.start(this, 1);
                }
                break;
            case R.id.callJsOneParamsButton:
                mAgentWebX5.getJsEntraceAccess().quickCallJs("callByNativeParam", "123456");
                break;
            case R.id.jsJavaCommunicationButton:
                mAgentWebX5.getJsEntraceAccess().quickCallJs("callByNativeInteraction", "你好Js");
                break;
            case R.id.callJsNoParamsButton:
                mAgentWebX5.getJsEntraceAccess().quickCallJs("callByNative");
                break;
            case R.id.callJsMoreParamsButton:
                // The page's return value arrives in the callback and is shown as a toast; the
                // arguments are the JSON from getJson() and two plain strings.
                mAgentWebX5.getJsEntraceAccess().quickCallJs("callByNativeMoreParams", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Toast.makeText(getContext(), "回调：" + value, Toast.LENGTH_LONG).show();
                    }
                }, getJson(), "param1:", " param2");
                break;

        }
    }


    /**
     * Returns an empty string if building the object throws.
     */
    private String getJson() {
        String json = "";
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("id", 1);
            mJSONObject.put("name", "Agentweb");
            mJSONObject.put("age", 18);
            json = mJSONObject.toString();
        } catch (Exception ignore) {

        }
        return json;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLogger.d(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Matches request code 1 used by the jump button; other codes and cancelled results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 给js接口的 callByNativeParam 传值
                    mAgentWebX5.getJsEntraceAccess().
                        quickCallJs("callByNativeParam", "我是二级页面返回的数据");
                    break;
            }
        }
    }
}

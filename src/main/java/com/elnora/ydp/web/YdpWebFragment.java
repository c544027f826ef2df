/*
 * Hosts one web page inside a fragment. The AgentWebX5 view is built the first time the fragment
 * becomes visible and loads the fragment's URL. Before that first load, a saved login JWT is
 * written as a cookie if the URL matches a fixed domain and no jwt cookie exists yet. Native
 * results (uploads, barcodes, payment codes, page refreshes, back presses) reach the page by
 * calling named JavaScript functions, and the page calls native code through the "suite" and
 * "irStorage" objects. Long-pressing an image offers to download it to the gallery once storage
 * permission is granted.
 */
package com.elnora.ydp.web;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;


import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.SaveImageDialog;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elnora.ydp.MainFragment;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.elnora.ydp.web.interaction.StoragePlugin;
import com.just.agentwebX5.AgentWebX5;
import com.just.agentwebX5.DefaultWebClient;
import com.just.agentwebX5.IEventHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Registers itself as the web view's long-click listener in createWebView and as the
 * DownloadHelper listener in saveImage.
 */
public class YdpWebFragment extends WebFragment implements View.OnLongClickListener, DownloadHelper.OnDownloadListener  {

    /**
     * Set by YdpWebFragment_ViewBinding from R.id.webContainer. The web view itself is attached to
     * mRootView, not to this view.
     */
    View webContainer;

    /**
     * Read from the arguments in init and prefixed, with index, to every line logged through d;
     * index defaults to -1 when absent.
     */
    private String flag;
    private int index;

    /**
     * Created on the first image long-press and reused for later ones.
     */
    private SaveImageDialog mSaveImageDialog;
    private String mSaveImageUrl;
    private WebActivity mActivity;
    private static final String TAG = "YdpWebFragment";
    private StoragePlugin storagePlugin;

    /**
     * init reads index and flag back from these arguments; the page address is stored under
     * "url_key".
     */
    public static YdpWebFragment newInstance(int index, String flag, String url) {

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("flag", flag);
        args.putString("url_key", url);
        YdpWebFragment fragment = new YdpWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void lazyLoad(boolean isRefresh) {
        if (isRefresh && !mFlag) {
            mFlag = true;
            mAgentWebX5.getLoader().loadUrl(getUrl());
        }
    }

    /**
     * Tags each log line with flag and index; for example, flag "home" and index 2 give "home(2)
     * msg".
     */
    private void d(String tag, String msg) {
        CommonLogger.d(tag, flag + "(" + index + ")  " + msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void init() {
        Bundle bundle = getArguments();
        flag = bundle.getString("flag");
        index = bundle.getInt("index",-1);
        d(TAG,"init: ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebActivity) {
            mActivity = (WebActivity) context;
        }
    }

    @Override
    protected void onVisible(boolean isFirstVisible) {

        d(TAG,"onVisible  isFirstVisible="+isFirstVisible);

        if (isFirstVisible) {
            createWebView();
        }

    }

    /**
     * A call on an existing view only resumes its lifecycle. Otherwise the cookie step runs before
     * go(url), so the jwt is in the cookie store before the first load.
     */
    private void createWebView() {
        d(TAG,"createWebView: "+"mAgentWebX5="+mAgentWebX5);

        if (mAgentWebX5 != null) {
            mAgentWebX5.getWebLifeCycle().onResume();
            return;
        }

        String url = getUrl();
        // The cookie is written only for URLs under this domain, and only when the store has no
        // cookie for the URL or has one without "jwt".
        if (!TextUtils.isEmpty(url) && url.contains(".77ircloud.com")) {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                String cookie = cookieManager.getCookie(url);
                if (TextUtils.isEmpty(cookie)) {
                    // The saved login is stored as JSON under "loginResult"; nothing is written if
                    // parsing gives null.
                    LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult",null),LoginResult.class);
                    if (loginResult != null) {
                        String jwt = loginResult.getJwtToken();
                        cookieManager.setCookie(".77ircloud.com","jwt="+jwt);
                    }
                } else {
                    if (!cookie.contains("jwt")) {
                        // Existing cookies are split on ';' only to log each one.
                        String[] cookies = cookie.split(";");
                        for (String s : cookies) {
                            CommonLogger.d(TAG, "createWebView: s="+s);
                        }

                        LoginResult loginResult = JacksonEngine.fromJson(MMKVHelper.getString("loginResult",null),LoginResult.class);
                        if (loginResult != null) {
                            String jwt = loginResult.getJwtToken();
                            cookieManager.setCookie(".77ircloud.com","jwt="+jwt);
                        }
                    }
                }


            }
        }
        // The web view fills the root view.
        mAgentWebX5 = AgentWebX5.with(this)
                .setAgentWebParent((FrameLayout) mRootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .setIndicatorColorWithHeight(-1, 2)
                .setWebSettings(getSettings())
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(mWebChromeClient)
                .setPermissionInterceptor(mPermissionInterceptor)
                .setNotifyIcon(R.mipmap.download)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownScheme()//拦截找不到相关页面的Scheme
                .openParallelDownload()//打开并行下载
                .setEventHanadler(new IEventHandler() {
                    // Both handlers only log and return false, so neither claims the key or back
                    // event.
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        CommonLogger.d(TAG, "onKeyDown: keyCode="+keyCode);
                        return false;
                    }

                    @Override
                    public boolean back() {
                        CommonLogger.d(TAG, "back: ");
                        return false;
                    }
                })
                .setSecurityType(AgentWebX5.SecurityType.strict)

                .addDownLoadResultListener(mDownLoadResultListener)
                .createAgentWeb()
                .ready()
                .go(url);

        // Long-clicks go to onLongClick, which checks whether an image was pressed.
        WebView webView = mAgentWebX5.getWebCreator().get();
        webView.setOnLongClickListener(this);

        // Page JavaScript reaches HybridPlugin as the object "suite".
        mAgentWebX5.getJsInterfaceHolder().addJavaObject("suite", new HybridPlugin(mAgentWebX5, getActivity()));

        // Kept in a field so setItem can write through the same plugin the page sees as
        // "irStorage".
        storagePlugin = new StoragePlugin(mAgentWebX5, getActivity());
        mAgentWebX5.getJsInterfaceHolder().addJavaObject("irStorage", storagePlugin);
    }

    /**
     * Does nothing until createWebView has built the storage plugin.
     */
    public void setItem() {
        if (storagePlugin != null) {
            storagePlugin.setItem("124","true");
        }
    }

    /**
     * Makes the view focusable in touch mode before requesting focus, so the request can succeed
     * on touch devices.
     */
    public void requestWebFocus() {
        WebView webView = mAgentWebX5.getWebCreator().get();
        if (webView != null ){
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CommonLogger.d(TAG, "goBack  onResume: activity="+getActivity()+",isRefresh="+ HybridPlugin.isRefresh+",flag="+flag+",mAgentWebX5="+mAgentWebX5);
        if (getActivity().isFinishing()) {
            return;
        }

        if (HybridPlugin.isRefresh) {
            // The static flag and page name are cleared even when no web view exists, so only the
            // first fragment resumed after they were set receives them.
            HybridPlugin.isRefresh = false;
            PageData pageData = new PageData();
            pageData.setPageName(HybridPlugin.pageName);
            // For example, page name "order" becomes {"pageName":"order"}.
            String json = JacksonEngine.toJson(pageData);
            HybridPlugin.pageName = "";
            if (mAgentWebX5 != null) {
                mAgentWebX5.getJsEntraceAccess().quickCallJs("refreshPage", json);
            }
        }

        if (getParentFragment() instanceof MainFragment && ((MainFragment) getParentFragment()).isRefresh()) {
            mFlag = true;
            if (mAgentWebX5 != null) {
                mAgentWebX5.getLoader().loadUrl(getUrl());
            }
        }
    }
    /**
     * Serialised by Jackson through its getter into the JSON passed to refreshPage.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PageData {
        private String pageName;

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }
    }

    /**
     * Toasts success and passes the upload result JSON to the page's uploadImageCallback;
     * uploadFileSuccess does the same with uploadFileCallback.
     */
    public void uploadImageSuccess(String json) {
        ToastUtil.toast("上传成功");
        if (mAgentWebX5 != null) {
            mAgentWebX5.getJsEntraceAccess().quickCallJs("uploadImageCallback", json);
        }
    }

    public void uploadFileSuccess(String json) {
        ToastUtil.toast("上传成功");
        if (mAgentWebX5 != null) {
            mAgentWebX5.getJsEntraceAccess().quickCallJs("uploadFileCallback", json);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        Class<? extends View> aClass = v.getClass();
        try {
            Method getHitTestResult = aClass.getMethod("getHitTestResult");
            getHitTestResult.setAccessible(true);
            Object hitTestResult = getHitTestResult.invoke(v);
            Class<?> hitTestResultClass = hitTestResult.getClass();
            Method getType = hitTestResultClass.getMethod("getType");
            getType.setAccessible(true);
            int type = (Integer) getType.invoke(hitTestResult);

            // 5: image, 8: image inside a link
            if (type == 5
                    || type == 8) {
                Method getExtra = hitTestResultClass.getMethod("getExtra");
                getExtra.setAccessible(true);
                String picUrl = (String) getExtra.invoke(hitTestResult);
                saveImage(v, picUrl);
                return true;
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void saveImage(View v, String picUrl) {
        // Without write-storage permission it only requests the permission and shows no dialog.
        if (PermissionManager.hasPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The dialog is reused, so the listener reads the latest image url from the field
            mSaveImageUrl = picUrl;
            if (mSaveImageDialog == null) {
                mSaveImageDialog = new SaveImageDialog.Builder(v.getContext())
                        .setCancelableType(BaseDialog.NO_CANCELED)
                        .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                            @Override
                            public void onPositive() {

                                if (v != null) {
                                    // The file name is the last path segment of the URL; for
                                    // example, "a/b/c.png" gives "c.png".
                                    String[] str = mSaveImageUrl.split("/");
                                    String fileName = str[str.length - 1];

                                    // Downloads asynchronously into the gallery directory; the
                                    // result comes back to this fragment's onDownloadSuccess or
                                    // onDownloadFailed.
                                    DownloadHelper.downloadAsync(mSaveImageUrl, DownloadHelper.getGalleryPath(), fileName, YdpWebFragment.this);
                                }
                            }

                            @Override
                            public void onNegative() {

                            }
                        })
                        .build();
            }

            mSaveImageDialog.show();
        } else {
            PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onDownloadSuccess(File file) {

        ToastUtil.toast(MyApplication.getContext().getString(R.string.common_success_save_image));


        DownloadHelper.scanPhotos(file.getName(), MyApplication.getContext());

    }

    @Override
    public void onDownloading(int progress) {

    }

    @Override
    public void onDownloadFailed(Exception e) {

    }

    /**
     * 返回键逻辑
     */
    public boolean onBackPressed() {
        // Returns true whenever a web view exists, before the page has answered.
        boolean isHandle = false;
        if (mAgentWebX5 != null) {
            isHandle = true;
            CommonLogger.d(TAG, "onReceiveValue: onBackPressed=");
            mAgentWebX5.getJsEntraceAccess().quickCallJs("goBack", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    // Boolean.valueOf turns only "true" (any case) into true; null or any other
                    // reply becomes false before it is forwarded to the WebActivity.
                    CommonLogger.d(TAG, "onReceiveValue: value=" + value + ",id=" + Thread.currentThread().getId());
                    if (mActivity != null) {
                        mActivity.onBackPressedHandle(Boolean.valueOf(value));
                    }
                }
            });
        }

        return isHandle;
    }

    /**
     * Sends the scanned code as JSON to the page's getBarcode; for example, 123 becomes
     * {"barcode":"123"}.
     */
    public void onHandleResult(String barcode) {
        if (mAgentWebX5 != null) {
            mAgentWebX5.getJsEntraceAccess().quickCallJs("getBarcode", JacksonEngine.toJson(Collections.singletonMap("barcode", barcode)));
        }
    }

    /**
     * Sends the payment result code as {"code": ...} to the page's CMBPayCallback.
     */
    public void cmbPayCallback(String code) {
        if (mAgentWebX5 != null) {
            mAgentWebX5.getJsEntraceAccess().quickCallJs("CMBPayCallback", JacksonEngine.toJson(Collections.singletonMap("code", code)));
        }
    }

}

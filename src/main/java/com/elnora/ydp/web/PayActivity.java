/*
 * Hosts a web page fragment and gives it native features: a barcode camera panel over the page,
 * file picking and upload, a save popup, an upgrade check, and payment through the CMBApi SDK. The
 * page is a YdpWebFragment kept in web_container. Scanned codes, uploaded file info and payment
 * response codes all flow back to it through the getBarcode, uploadFileSuccess and cmbPayCallback
 * forwarders. Upload is a chain: setUploadData stores the settings, the SELECT_FILE result is
 * checked, a signature is fetched and the file is posted as a multipart form on a worker thread.
 * Payment intents reach the SDK from launch, onNewIntent and onActivityResult, and its answer
 * arrives in onResp.
 */
package com.elnora.ydp.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.CommonUtils;
import com.soldevel.common.util.FileUtils;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.Accessory;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.ResourceSignature;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;
import com.elnora.ydp.scan.BarcodeFragment;
import com.elnora.ydp.scan.OnBarcodeListener;
import com.elnora.ydp.scan.OnCameraListener;
import com.elnora.ydp.scan.ScannerActivity;
import com.elnora.ydp.util.ContentUriUtils;
import com.elnora.ydp.util.ThreadManager;
import com.elnora.ydp.util.UpgradeUtil;
import com.elnora.ydp.web.interaction.HybridPlugin;
import com.elnora.ydp.widget.CMBTipsDialog;
import com.elnora.ydp.widget.ProgressDialog;
import com.elnora.ydp.widget.SaveWindow;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.ViewFinderView1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the camera and barcode callbacks the web side uses to drive the scan panel, and the
 * SDK event handler that receives payment responses.
 */
public class PayActivity extends AppActivity implements OnCameraListener, OnBarcodeListener, CMBEventHandler {

    private static final String TAG = "WebActivity";
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_HANDLING = 1;

    @BindView(R.id.web_container)
    View mWebContainer;
    @BindView(R.id.camera_container)
    View mCameraContainer;
    private ApiService apiService;
    /**
     * Upload settings supplied by the page through setUploadData; uploadFile and postFile read its
     * URLs and uid, so it must be set before a SELECT_FILE result arrives.
     */
    HybridPlugin.UploadData uploadData;
    private SaveWindow saveWindow;
    private BarcodeFragment mScannerFragment;
    private InnerHandler mInnerHandler;
    YdpWebFragment mWebFragment;
    private FragmentManager mFragmentManager;
    /**
     * Set back to STATUS_IDLE when InnerHandler handles MSG_GO_BACK.
     */
    private int status = STATUS_IDLE;
    boolean isCheck = false;

    public static final String KEY_URL = "url";
    public static final String IS_TEST = "isTest";
    public static final int SELECT_FILE = 100;
    public static final int REQUEST_CODE_CHOOSE = 23;
    private CMBApi cmbApi;

    /**
     * The two request-code starters pass no URL, so init reads a null KEY_URL and IS_TEST false.
     */
    public static void start(Activity context, int requestCode) {
        Intent starter = new Intent(context, PayActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    public static void start(Fragment context, int requestCode) {
        Intent starter = new Intent(context.getContext(), PayActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    public static void start(Context context, String url, boolean isTest) {
        Intent starter = new Intent(context, PayActivity.class);
        starter.putExtra(KEY_URL, url);
        starter.putExtra(IS_TEST, isTest);
        context.startActivity(starter);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application.
     */
    public static void startInNewTask(Context context, String url, boolean isTest) {
        Intent starter = new Intent(context, PayActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(KEY_URL, url);
        starter.putExtra(IS_TEST, isTest);
        context.startActivity(starter);
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }


    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // createCMB runs first so the SDK can inspect the launching intent before the page loads.
        createCMB();
        mInnerHandler = new InnerHandler(new WeakReference<>(this));
        mFragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_URL);
        boolean isTest = intent.getBooleanExtra(IS_TEST, false);
        if (isTest) {
            String ip = MMKVHelper.getString("ip", null);
            url = "http://" + ip + url;
        }
        // On a fresh start a new fragment is added under its class-name tag; after recreation the
        // framework has already restored it, so it is found by that tag and shown rather than
        // added a second time.
        if (savedInstanceState == null) {
            mWebFragment = YdpWebFragment.newInstance(-1, "新的web", url);
            mFragmentManager.beginTransaction().add(R.id.web_container, mWebFragment, YdpWebFragment.class.getName()).commit();
        } else {
            mWebFragment = (YdpWebFragment) mFragmentManager.findFragmentByTag(YdpWebFragment.class.getName());
            mFragmentManager.beginTransaction().show(mWebFragment).commit();
        }

        // The camera panel height comes from the usable screen area: a 1080x1920 display with a 72
        // px status bar and a 126 px navigation bar passes 1080 by 1722 to calcCameraHeight.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        int statusBarHeight = Utils.getStatusBarHeight(this);
        int navigationBarHeight = Utils.getNavigationBarHeight(this);
        heightPixels = heightPixels - statusBarHeight - navigationBarHeight;
        int cameraHeight = ViewFinderView1.calcCameraHeight(getApplicationContext(), widthPixels, heightPixels);
        ViewGroup.LayoutParams layoutParams = mCameraContainer.getLayoutParams();
        layoutParams.height = cameraHeight;
        mCameraContainer.setLayoutParams(layoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public ApiService getApiService() {
        ApiFactory apiFactory = new ApiFactory();
        // The service is created on first use and cached, so later calls reuse it.
        if (apiService == null) {
            apiService = apiFactory.createApiService();
        }
        return apiService;
    }

    @Override
    protected void goBack() {
        // RESULT_OK is set on every back exit, so callers of the request-code starters always get
        // an OK result.
        setResult(RESULT_OK);
        super.goBack();
    }

    /**
     * Told whether the page consumed the back press: if it did, any queued MSG_GO_BACK is dropped
     * and the activity stays; otherwise it leaves at once.
     */
    public void onBackPressedHandle(boolean isHandle) {
        if (isHandle) {
            if (mInnerHandler != null) {
                mInnerHandler.removeMessages(InnerHandler.MSG_GO_BACK);
            }
        } else {
            goBack();
        }
    }


    @Override
    public void onUpgradeState(int state) {
        // Answer from UpgradeUtil for a check started in checkUpgrade; the two failure states
        // toast their reason.
        switch (state) {
            case UpgradeUtil.ALLOW_UPGRADE:
                break;
            case UpgradeUtil.DISALLOW_UPGRADE:
                isCheck = false;
                ToastUtil.toast("不需要更新");
                break;
            case UpgradeUtil.NETWORK_ERROR:
                isCheck = false;
                ToastUtil.toast("网络出现异常");
                break;
        }
    }

    public void checkUpgrade() {
        String loginResultJson = MMKVHelper.getString("loginResult", null);
        LoginResult loginResult = JacksonEngine.fromJson(loginResultJson, LoginResult.class);
        // Runs only for a logged-in user, that is when a stored loginResult parses to an object.
        if (loginResult != null) {
            // isCheck stops overlapping upgrade checks. It is cleared by state 1 or 2, or by
            // MSG_UPGRADE after 3000 ms. State 0 leaves it set until the timeout.
            if (isCheck) {
                return;
            }
            isCheck = true;
            UpgradeUtil utils = new UpgradeUtil();
            utils.checkUpgrade(this, false, loginResult);

            if (mInnerHandler == null) {
                mInnerHandler = new InnerHandler(new WeakReference<>(this));
            }
            // Removing before sending keeps a single pending reset, so repeated checks do not
            // stack timers.
            mInnerHandler.removeMessages(InnerHandler.MSG_UPGRADE);
            mInnerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_UPGRADE, 3000);
        }
    }

    @Override
    public void hideCamera() {
        // Wrapped in runOnUiThread so callers on any thread can use it; view and fragment changes
        // have to run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFragment();
                // The camera is stopped only on the visible-to-gone change, so repeated hide calls
                // do not stop it again; focus goes back to the page every time.
                if (mCameraContainer.getVisibility() != View.GONE) {
                    mCameraContainer.setVisibility(View.GONE);
                    if (mScannerFragment != null) mScannerFragment.stopCamera();
                }
                if (mWebFragment != null) {
                    mWebFragment.requestWebFocus();
                }
            }
        });
    }

    @Override
    public void showCamera(int marginTop, int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing while the panel is already visible; the top margin is reapplied
                // only when it differs, e.g. a page asking for 200 px moves the panel once.
                if (mCameraContainer.getVisibility() != View.VISIBLE) {
                    Log.d(TAG, "run: updateFramingRect=VISIBLE");
                    showBarcodeFragment(type);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCameraContainer.getLayoutParams();
                    if (layoutParams.topMargin != marginTop) {
                        layoutParams.topMargin = marginTop;
                        mCameraContainer.setLayoutParams(layoutParams);
                    }
                    mCameraContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showBarcodeFragment(int type) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The scanner fragment is created once with the first type and then reused, so later types
        // have no effect; it is added on first show and only shown afterwards.
        if (mScannerFragment == null) {
            mScannerFragment = BarcodeFragment.newInstance(type);
        }
        if (!mScannerFragment.isAdded()) {
            transaction.add(R.id.camera_container, mScannerFragment, mScannerFragment.getClass().getSimpleName());
        } else {
            transaction.show(mScannerFragment);
        }
        transaction.commit();
    }

    private void hideFragment() {
        // Nothing to hide before the scanner was ever shown.
        if (mScannerFragment == null) return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mScannerFragment);
        transaction.commit();
    }

    @OnClick({R.id.bt_hide, R.id.bt_show})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_hide:
                hideCamera();
                break;
            case R.id.bt_show:
                mWebFragment.setItem();
                break;
        }
    }

    @Override
    public void updateBarcode(String barcode) {
        // Codes from the embedded scanner reach the page the same way as codes from
        // ScannerActivity.
        getBarcode(barcode);
    }

    public void showSaveWindow(HybridPlugin.ShareContent data) {
        // The popup is built once and reused, anchored to the web container.
        if (saveWindow == null) {
            saveWindow = new SaveWindow(this);
            saveWindow.init(null);
        }
        saveWindow.show(mWebContainer, data);
    }

    /**
     * Returns true only when a visible popup was dismissed, so a back handler can treat the press
     * as consumed.
     */
    public boolean closeSaveWindow() {
        boolean isDismiss = false;
        if (saveWindow != null && saveWindow.isShowing()) {
            saveWindow.dismiss();
            isDismiss = true;
        }
        return isDismiss;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to the SDK, since a payment return can come back here; the
        // request-code checks follow.
        handleCMB(data);
        if (requestCode == SELECT_FILE) {
            onSelectFileResult(resultCode, data);
        } else if (requestCode == ScannerActivity.REQUESTCODE && resultCode == RESULT_OK) {
            // Handled only on RESULT_OK; the scanner returns its code in the barcode extra.
            String barcode = data.getStringExtra("barcode");
            getBarcode(barcode);
        }
    }

    public void onSelectFileResult(int resultCode, Intent data) {
        // A cancelled picker usually gives null data, which ends here before any checks.
        if (data == null) return;
        Uri uri = data.getData();
        // The content URI is turned into a file path so the name and length can be checked.
        String path = ContentUriUtils.getPath(this, uri);
        File file = new File(path);
        boolean isSupport = isFileSupport(file);
        if (!isSupport) {
            ToastUtil.toast("文件类型不对");
            return;
        }
        // The limit is 4194304 bytes and applies only to non-images: a 5 MB docx is refused while
        // a 5 MB jpg passes. Upload also needs RESULT_OK.
        if (FileUtils.getFileLength(file) > 4 * 1024 * 1024 && !isImageFile(file)) {
            ToastUtil.toast("文件大小不能超过4M");
        } else {
            if (resultCode == RESULT_OK) {
                uploadFile(uploadData, file);
            }
        }
    }

    public void setUploadData(HybridPlugin.UploadData uploadData) {
        this.uploadData = uploadData;
    }

    public void uploadFile(HybridPlugin.UploadData uploadData, final File file) {
        // The dialog is shown on the calling thread, which has to be the main thread, and is
        // closed through runOnUiThread whether the work succeeds or throws.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在上传");
        dialog.show();
        final String uploadUrl = uploadData.getUploadUrl();
        final String signatureUrl = uploadData.getSignatureUrl();
        // Network calls run on a short-task pool because both requests use blocking execute.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String loginResultJson = MMKVHelper.getString("loginResult", null);
                    LoginResult loginResult = JacksonEngine.fromJson(loginResultJson, LoginResult.class);
                    // The stored JWT authorises the signature request; any failure from here on,
                    // including a missing login, lands in the Throwable handler below.
                    String jwtToken = loginResult.getJwtToken();
                    String fileName = file.getName();
                    // The single-argument encoder uses the platform default charset, e.g. my
                    // file.jpg becomes my+file.jpg; the encoded name serves both for the signature
                    // lookup and as the uploaded file name.
                    String encode = URLEncoder.encode(fileName);
                    // The signature path from the page gets an /api prefix.
                    Call<ApiResult<ResourceSignature>> resSignature = getApiService().getResSignature("/api" + signatureUrl, jwtToken, encode);
                    Response<ApiResult<ResourceSignature>> signResponse = resSignature.execute();
                    ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), signResponse, 19);
                    if (exception != null) {
                        ToastUtil.toast("接口报错");
                    } else {
                        ResourceSignature data = signResponse.body().data;
                        if (data == null) {
                            ToastUtil.toast("接口返回数据有误");
                        } else {
                            // The signature fields become form fields for the storage host;
                            // postFile turns each value into text, so success_action_status goes
                            // out as 200.
                            Map<String, Object> map = new HashMap<>();
                            map.put("key", data.getKey());
                            map.put("policy", data.getPolicy());
                            map.put("callback", data.getCallback());
                            map.put("signature", data.getSignature());
                            map.put("OSSAccessKeyId", data.getAccessId());
                            map.put("host", data.getHost());
                            map.put("success_action_status", 200);
                            postFile(uploadUrl, map, file, encode);
                        }
                    }
                    // The dialog is closed whether the signature step failed, returned no data or
                    // posted the file.
                    if (PayActivity.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.toast("图片选择上传异常");
                    if (PayActivity.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Adds each map entry as a text part via String.valueOf and the file as a part named file,
     * then posts synchronously, so it must run off the main thread.
     */
    protected void postFile(final String url, final Map<String, Object> map, final File file, final String fileName) {
        OkHttpClient client = RetrofitFactory.getHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addFormDataPart(key, String.valueOf(map.get(key)));
            }
        }
        if (file != null) {
            String mimeType = FileUtils.getMIMEType(file);
            RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
            builder.addFormDataPart("file", fileName, requestBody);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).tag(this).build();
        try {
            // newBuilder shares the base client's pool and settings and only raises the read
            // timeout to 20 seconds for this upload.
            OkHttpClient clone = client.newBuilder().readTimeout(20000, TimeUnit.MILLISECONDS).build();
            okhttp3.Response response = clone.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so only the failure branch closes
                // the response itself.
                String responseBody = response.body().string();
                ApiResult<Accessory> objectApiResult = JacksonEngine.fromJson(responseBody, new TypeReference<ApiResult<Accessory>>() {
                });
                Accessory data = objectApiResult.data;
                String accessoryStr = JacksonEngine.toJson(data);
                // The page gets the stored file's info with the uid it supplied, e.g. accessory
                // {"name":"a.jpg"} and uid 7 give {"fileInfo": {"name":"a.jpg"}, "uid": 7}.
                String resData = "{\"fileInfo\": " + accessoryStr + ", \"uid\": " + uploadData.getUid() + "}";
                uploadFileSuccess(resData);
            } else {
                response.close();
                ToastUtil.toast("文件上传异常");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast("文件上传异常");
        }

    }

    private boolean isImageFile(File file) {
        String mimeType = FileUtils.getMIMEType(file);
        // Any MIME type containing image counts, such as image/png.
        return mimeType.contains("image");
    }

    private boolean isFileSupport(File file) {
        // Checks by extension only, ignoring case: Report.DOCX yields docx and passes, while a
        // name for which the suffix helper returns null fails.
        String fileName = file.getName();
        String suffixName = CommonUtils.getFileSuffixNameNoDot(fileName);
        if (suffixName == null) {
            return false;
        }
        suffixName = suffixName.toLowerCase();
        return isExtensionSupport(suffixName);
    }

    /**
     * 判断后缀名是否再程序支持的范围内
     */
    private boolean isExtensionSupport(String extension) {
        // The list is rebuilt on each call; toArray gives an Object array, which contains searches
        // with equals.
        ArrayList<String> list = new ArrayList<>();
        list.add("jpg");
        list.add("jpeg");
        list.add("png");
        list.add("txt");
        list.add("xls");
        list.add("xlsx");
        list.add("doc");
        list.add("docx");
        return contains(list.toArray(), extension);
    }

    /**
     * Linear search calling equals on the needle, so the needle must not be null; an empty array
     * gives false.
     */
    public static <T> boolean contains(T[] haystack, T needle) {
        for (T item : haystack) {
            if (needle.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取Barcode,如果fragment没销毁，使用后台的fragment去说那次数据
     */
    private void getBarcode(String barcode) {
        if (mWebFragment != null) {
            mWebFragment.onHandleResult(barcode);
        }
    }

    /**
     * 上传图片后返回
     */
    public void uploadImageSuccess(String responseData) {
        if (mWebFragment != null) {
            mWebFragment.uploadImageSuccess(responseData);
        }
    }

    /**
     * Delivers the JSON built in postFile to the page; like the other forwarders it does nothing
     * without the fragment.
     */
    public void uploadFileSuccess(String fileInfo) {
        if (mWebFragment != null) {
            mWebFragment.uploadFileSuccess(fileInfo);
        }
    }

    public void cmbPayCallback(String data) {
        if (mWebFragment != null) {
            mWebFragment.cmbPayCallback(data);
        }
    }

    private void createCMB() {
        String cmbAppId = "YOUR_CMB_APP_ID";
        // The SDK instance exists before handleCMB runs, so the launch intent is checked at once.
        cmbApi = CMBApiFactory.createCMBAPI(this, cmbAppId);
        handleCMB(getIntent());
    }

    private void handleCMB(@Nullable Intent intent) {
        Log.d(TAG, "handleCMB: intent=" + intent + ",cmbApi=" + cmbApi);
        if (cmbApi != null) {
            // The returned flag is only logged; responses reach onResp because this activity is
            // passed as the event handler.
            boolean b = cmbApi.handleIntent(intent, this);
            Log.d(TAG, "handleCMB: b=" + b);
        }
    }

    /**
     * 招商支付
     * String requestData, String cmbJumpUrl, String h5Url, String method
     */
    public void cmbPay(String requestData, String cmbJumpUrl, String h5Url, String method) {
        // Two paths: with the app installed the request goes to it and needs at least one of the
        // jump URL and H5 URL; without it a dialog offers the H5 page or the store listing.
        boolean cmbAppInstalled = cmbApi.isCMBAppInstalled();
        if (cmbAppInstalled) {
            CMBRequest request = new CMBRequest();
            request.requestData = requestData;
            request.CMBJumpAppUrl = cmbJumpUrl;
            request.CMBH5Url = h5Url;
            request.method = method;
            request.isShowNavigationBar = true;   // 是否显示标题栏
            // Checked after the request is filled: both URLs empty gives a toast and no send,
            // while an empty jump URL with an H5 URL still sends.
            if (TextUtils.isEmpty(request.CMBH5Url) && TextUtils.isEmpty(request.CMBJumpAppUrl)) {
                ToastUtil.toast("cmbJumpUrl,h5Url不能同时为空");
                return;
            }
            try {
                // An IllegalArgumentException from sendReq becomes a toast instead of ending the
                // activity.
                cmbApi.sendReq(request);
            } catch (IllegalArgumentException e) {
                ToastUtil.toast("调用招行支付失败");
            }
        } else {
            CMBTipsDialog.Builder builder = new CMBTipsDialog.Builder(this)
                    .setOnCMBPayListener(new CMBTipsDialog.OnCMBPayListener() {
                        @Override
                        public void h5Pay() {
                            // The dialog callbacks reuse the request data, H5 URL and method given
                            // to cmbPay.
                            jumpH5Pay(requestData, h5Url, method);
                        }

                        @Override
                        public void gotoInstall() {
                            goToMarket("cmb.pb");
                        }
                    });
            builder.build().show();
        }
    }

    public void goToMarket(String packageName) {
        try {
            // The market scheme opens whichever store app handles it; with none installed
            // startActivity throws ActivityNotFoundException, caught below.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    private void jumpH5Pay(String requestData, String h5Url, String method) {
        CMBRequest request = new CMBRequest();
        request.requestData = requestData;
        // The jump URL is blanked so the request can only use the H5 page, which therefore must
        // not be empty.
        request.CMBJumpAppUrl = "";
        request.CMBH5Url = h5Url;
        request.method = method;
        request.isShowNavigationBar = true;   // 是否显示标题栏
        if (TextUtils.isEmpty(request.CMBH5Url)) {
            ToastUtil.toast("h5Url不能为空");
            return;
        }
        try {
            cmbApi.sendReq(request);
        } catch (IllegalArgumentException e) {
            ToastUtil.toast("调用招行支付失败");
        }
    }

    @Override
    public void onResp(CMBResponse cmbResponse) {
        Log.d(TAG, "handleCMB: response=" + cmbResponse);
        // The numeric response code reaches the page as text, e.g. respCode 0 becomes "0".
        cmbPayCallback("" + cmbResponse.respCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A payment answer can arrive as a new intent to this running instance, so it is passed to
        // the SDK as well.
        handleCMB(intent);
    }

    class InnerHandler extends Handler {
        private static final int MSG_GO_BACK = 0;
        private static final int MSG_UPGRADE = 1;
        private WeakReference<PayActivity> weakReference;

        public InnerHandler(WeakReference<PayActivity> reference) {
            // Bound to the main looper, so its messages change activity state on the UI thread.
            super(Looper.getMainLooper());
            this.weakReference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity payActivity = weakReference.get();
            if (payActivity == null) return;
            // Any message cancels a queued MSG_GO_BACK before dispatch.
            if (hasMessages(MSG_GO_BACK)) removeMessages(MSG_GO_BACK);
            switch (msg.what) {
                case MSG_GO_BACK:
                    // Back handling returns the activity to idle before leaving.
                    payActivity.status = STATUS_IDLE;
                    payActivity.goBack();
                    break;
                case MSG_UPGRADE:
                    // Clears the guard three seconds after checkUpgrade, whatever state the check
                    // reported.
                    isCheck = false;
                    break;
            }
        }
    }
}

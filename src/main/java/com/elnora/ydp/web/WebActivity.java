/*
 * Hosts a web page fragment and a barcode scanner fragment in one screen, and lets the web side
 * drive scanning, file upload and CMB payment. Barcodes from the embedded scanner or from
 * ScannerActivity reach the web fragment through getBarcode. A file pick must be preceded by
 * setUploadData. The picked file is then validated, a signature is fetched on a pool thread, the
 * file is posted as a multipart form, and the result is passed to the web fragment. The CMB API is
 * created in init and fed every activity result and new intent, and onResp forwards the payment
 * code. InnerHandler runs on the main looper, clears the upgrade-check flag and performs delayed
 * back navigation.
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

public class WebActivity extends AppActivity implements OnCameraListener, OnBarcodeListener, CMBEventHandler {

    private static final String TAG = "WebActivity";

    public static final String KEY_URL = "url";
    public static final String IS_TEST = "isTest";

    /**
     * Its height is fixed in init from the screen size, and its top margin is set per call in
     * showCamera.
     */
    @BindView(R.id.camera_container) View mCameraContainer;
    @BindView(R.id.web_container) View mWebContainer;
    private FragmentManager mFragmentManager;
    /**
     * Receives scanned barcodes, upload results and payment codes, and gets first say on back
     * presses.
     */
    YdpWebFragment mWebFragment;
    private BarcodeFragment mScannerFragment;

    private ApiService apiService;
    /**
     * Request code that onActivityResult routes to onSelectFileResult.
     */
    public static final int SELECT_FILE = 100;
    private SaveWindow saveWindow;
    /**
     * Must be set through setUploadData before a file is picked: uploadFile reads its URLs and
     * postFile reads its uid.
     */
    HybridPlugin.UploadData uploadData;
    public static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Created in init and recreated on demand in checkUpgrade; carries the delayed upgrade-reset
     * and go-back messages.
     */
    private InnerHandler mInnerHandler;
    private CMBApi cmbApi;

    /**
     * These two launchers put no URL extra, so init reads a null URL and the fragment is created
     * with it.
     */
    public static void start(Activity context, int requestCode){
        Intent starter = new Intent(context, WebActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    public static void start(Fragment context, int requestCode){
        Intent starter = new Intent(context.getContext(), WebActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    public static void start(Context context, String url, boolean isTest) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra(KEY_URL, url);
        starter.putExtra(IS_TEST, isTest);
        context.startActivity(starter);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller start this from a context that is not an Activity.
     */
    public static void startInNewTask(Context context, String url, boolean isTest) {
        Intent starter = new Intent(context, WebActivity.class);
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
        // The CMB API is created first so that an intent which launched this activity with a
        // payment result is handled right away.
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
        // On a fresh start the web fragment is added under its class name as tag; after recreation
        // the fragment manager already holds it, so it is looked up by that same tag and shown.
        if (savedInstanceState == null) {
            mWebFragment = YdpWebFragment.newInstance(-1, "新的web", url);
            mFragmentManager.beginTransaction().add(R.id.web_container, mWebFragment, YdpWebFragment.class.getName()).commit();
        } else {
            mWebFragment = (YdpWebFragment) mFragmentManager.findFragmentByTag(YdpWebFragment.class.getName());
            mFragmentManager.beginTransaction().show(mWebFragment).commit();
        }

        // The camera height is computed from the usable height, which is the screen height minus
        // the status bar and navigation bar.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        screenHeight = screenHeight - Utils.getStatusBarHeight(this) - Utils.getNavigationBarHeight(this);
        int cameraHeight = ViewFinderView1.calcCameraHeight(getApplicationContext(), screenWidth, screenHeight);
        ViewGroup.LayoutParams layoutParams = mCameraContainer.getLayoutParams();
        layoutParams.height = cameraHeight;
        mCameraContainer.setLayoutParams(layoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * The service is created on first call and cached; later calls return the same instance.
     */
    @Override
    public ApiService getApiService() {
        ApiFactory apiFactory = new ApiFactory();
        if (apiService == null) {
            apiService = apiFactory.createApiService();
        }
        return apiService;
    }

    /**
     * RESULT_OK is set before leaving so callers that used a start overload with a request code
     * get an OK result.
     */
    @Override
    protected void goBack() {
        setResult(RESULT_OK);
        super.goBack();
    }

    /**
     * The web fragment may consume the back press itself, for example to go back in page history;
     * only otherwise does the activity close.
     */
    @Override
    public void onBackPressed() {
        boolean isHandle = false;
        if (mWebFragment != null) {
            isHandle = mWebFragment.onBackPressed();
        }
        if (!isHandle) {
            goBack();
        }
    }

    /**
     * When the back press was handled, a pending MSG_GO_BACK is dropped so the delayed close does
     * not happen; otherwise the activity closes immediately.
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

    /**
     * Set back to STATUS_IDLE when InnerHandler processes MSG_GO_BACK.
     */
    private int status = STATUS_IDLE;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_HANDLING = 1;

    /**
     * Blocks a second upgrade check while one is running; it is cleared on a no-upgrade or
     * network-error result, or 3 seconds after a check starts by MSG_UPGRADE.
     */
    boolean isCheck = false;

    @Override
    public void onUpgradeState(int localCheckState) {
        switch (localCheckState) {
            // ALLOW_UPGRADE leaves isCheck set; the delayed MSG_UPGRADE clears it.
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

    /**
     * 检测升级
     */
    public void checkUpgrade() {
        // No check runs without a stored login result, because UpgradeUtil needs it.
        String loginResultJson = MMKVHelper.getString("loginResult", null);
        LoginResult loginResult = JacksonEngine.fromJson(loginResultJson, LoginResult.class);
        if (loginResult == null) return;
        if (isCheck) return;
        isCheck = true;
        UpgradeUtil upgradeUtil = new UpgradeUtil();
        upgradeUtil.checkUpgrade(this, false, loginResult);
        if (mInnerHandler == null) {
            mInnerHandler = new InnerHandler(new WeakReference<>(this));
        }
        // Removing any queued MSG_UPGRADE first leaves a single 3-second timer.
        mInnerHandler.removeMessages(InnerHandler.MSG_UPGRADE);
        mInnerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_UPGRADE, 3000);
    }

    /**
     * 相机隐藏，与之相关的fragment，activity
     */
    @Override
    public void hideCamera() {
        // Posted to the UI thread so callers off the main thread can use it, since fragment
        // transactions and view changes need the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideFragment();
                // The camera is stopped only when the container was showing, so repeated hides do
                // not stop it twice.
                if (mCameraContainer.getVisibility() != View.GONE) {
                    mCameraContainer.setVisibility(View.GONE);
                    if (mScannerFragment != null) {
                        mScannerFragment.stopCamera();
                    }
                }
                if (mWebFragment != null) {
                    mWebFragment.requestWebFocus();
                }
            }
        });
    }

    /**
     * @param type 扫码的类型
     */
    @Override
    public void showCamera(final int marginTop, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing changes if the container is already visible, so a new marginTop or type
                // has no effect until the camera is hidden again.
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

    /**
     * A single scanner fragment is reused, so type only matters on first creation; a later call
     * with another type keeps the first fragment.
     */
    private void showBarcodeFragment(int type) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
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
        if (mScannerFragment == null) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mScannerFragment);
        transaction.commit();
    }

    /**
     * bt_show does not open the camera; it calls setItem on the web fragment.
     */
    @OnClick({R.id.bt_show, R.id.bt_hide})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_hide:
                hideCamera();
                break;
            case R.id.bt_show:
                mWebFragment.setItem();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateBarcode(String barcode) {
        getBarcode(barcode);
    }

    /**
     * The window is created and initialised once, then shown anchored to the web container.
     */
    public void showSaveWindow(HybridPlugin.ShareContent data) {
        if (saveWindow == null) {
            saveWindow = new SaveWindow(this);
            saveWindow.init(null);
        }
        saveWindow.show(mWebContainer, data);
    }

    /**
     * @return true请求被处理，false请求未被处理
     */
    public boolean closeSaveWindow() {
        boolean isDismiss = false;
        if (saveWindow != null) {
            if (saveWindow.isShowing()) {
                saveWindow.dismiss();
                isDismiss = true;
            }
        }
        return isDismiss;
    }

    /**
     * Every result goes to the CMB API before being dispatched by request code, so payment results
     * are caught whatever code they arrive with.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleCMB(data);
        switch (requestCode) {
            case SELECT_FILE:
                onSelectFileResult(resultCode, data);
                break;
            // barcode scan result
            case ScannerActivity.REQUESTCODE:
                // The scanner returns its text in the "barcode" extra, and only an OK result is
                // forwarded.
                if (resultCode == RESULT_OK) {
                    String barcode = data.getStringExtra("barcode");
                    getBarcode(barcode);
                }
                break;
        }
    }

    /**
     * Checks run in this order: missing data, supported extension, size limit, then RESULT_OK. So
     * an unsupported file shows its toast whatever the result code.
     */
    public void onSelectFileResult(int resultCode, Intent data) {
        if (data == null) return;
        Uri uri = data.getData();
        String path = ContentUriUtils.getPath(this, uri);
        File file = new File(path);
        if (!isFileSupport(file)) {
            ToastUtil.toast("文件类型不对");
            return;
        }
        // The limit is 4194304 bytes and applies only to non-images: a 5 MB docx is rejected,
        // while a 5 MB jpg passes.
        if (FileUtils.getFileLength(file) > (1024 * 1024 * 4) && !isImageFile(file)) {
            ToastUtil.toast("文件大小不能超过4M");
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                uploadFile(uploadData, file);
                break;
        }
    }

    public void setUploadData(HybridPlugin.UploadData uploadData) {
        this.uploadData = uploadData;
    }

    /**
     * The progress dialog is shown on the caller's thread and the network work runs on a pool
     * thread. Both the normal path and the catch block close the dialog through runOnUiThread.
     */
    public void uploadFile(HybridPlugin.UploadData uploadData, final File file) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在上传");
        dialog.show();
        final String uploadUrl = uploadData.getUploadUrl();
        final String signatureUrl = uploadData.getSignatureUrl();
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String loginResultJson = MMKVHelper.getString("loginResult", null);
                    LoginResult loginResult = JacksonEngine.fromJson(loginResultJson, LoginResult.class);
                    // With no stored login result the dereference throws, and the catch block
                    // shows the upload-failure toast and closes the dialog.
                    String token = loginResult.getJwtToken();
                    String filename = file.getName();
                    // The encoded name is used both for the signature request and as the multipart
                    // filename.
                    filename = URLEncoder.encode(filename);
                    // The signature path gets an "/api" prefix, so "/oss/sign" becomes
                    // "/api/oss/sign".
                    Call<ApiResult<ResourceSignature>> call = getApiService().getResSignature("/api" + signatureUrl, token, filename);
                    Response<ApiResult<ResourceSignature>> response = call.execute();
                    // A non-null ApiException means the response was an error, and then no upload
                    // is attempted.
                    ApiException apiException = ApiException.analyzeResponse(MyApplication.getContext(), response, 19);
                    if (apiException != null) {
                        ToastUtil.toast("接口报错");
                    } else {
                        ApiResult<ResourceSignature> body = response.body();
                        ResourceSignature result = body.data;
                        if (result == null) {
                            ToastUtil.toast("接口返回数据有误");
                        } else {
                            // These become plain text form fields in postFile, in HashMap
                            // iteration order, ahead of the file part.
                            Map<String, Object> map = new HashMap<>();
                            map.put("key", result.getKey());
                            map.put("policy", result.getPolicy());
                            map.put("callback", result.getCallback());
                            map.put("signature", result.getSignature());
                            map.put("OSSAccessKeyId", result.getAccessId());
                            map.put("host", result.getHost());
                            map.put("success_action_status", 200);
                            // postFile runs synchronously on this same pool thread, so the dialog
                            // closes only after the upload has finished or failed.
                            postFile(uploadUrl, map, file, filename);
                        }
                    }
                    if (WebActivity.this != null) {
                        WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    ToastUtil.toast("图片选择上传异常");
                    if (WebActivity.this != null) {
                        WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Every map value is turned into text with String.valueOf, so 200 is sent as "200". The file
     * part is named "file" and typed by its MIME type. The shared client is copied with a
     * 20-second read timeout for this call only.
     */
    protected void postFile(String url, Map<String, Object> map, File file, String name) {
        OkHttpClient client = RetrofitFactory.getHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (map != null) {
            for (String key : map.keySet()) {
                builder.addFormDataPart(key, String.valueOf(map.get(key)));
            }
        }
        if (file != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse(FileUtils.getMIMEType(file)), file);
            builder.addFormDataPart("file", name, requestBody);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .tag(this)
                .build();

        try {
            okhttp3.Response response = client.newBuilder()
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute();
            if (response.isSuccessful()) {
                // The response body is read as ApiResult of Accessory and re-serialised. The uid
                // is inserted unquoted, so a uid of 7 gives {"fileInfo": {...}, "uid": 7}.
                String responseBody = response.body().string();
                ApiResult<Accessory> data = JacksonEngine.fromJson(responseBody, new TypeReference<ApiResult<Accessory>>(){});
                Accessory accessory = data.data;
                String fileInfo = JacksonEngine.toJson(accessory);
                String string = "{\"fileInfo\": " + fileInfo + ", \"uid\": " + uploadData.getUid() + "}";
                uploadFileSuccess(string);
            } else {
                response.close();
                ToastUtil.toast("文件上传异常");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast("文件上传异常");
        }
    }

    /**
     * True for any MIME type containing "image", such as "image/png".
     */
    private boolean isImageFile(File file) {
        String mimeType = FileUtils.getMIMEType(file);
        return mimeType.contains("image");
    }

    /**
     * Files without an extension are refused, and the extension is lowercased first, so
     * "PHOTO.JPG" matches "jpg".
     */
    private boolean isFileSupport(File pickedFile) {
        String suffixNameNoDot = CommonUtils.getFileSuffixNameNoDot(pickedFile.getName());
        if (suffixNameNoDot == null) {
            return false;
        }
        suffixNameNoDot = suffixNameNoDot.toLowerCase();
        return isExtensionSupport(suffixNameNoDot);
    }

    /**
     * Only these eight extensions are accepted: images, plain text and spreadsheet or
     * word-processing documents.
     */
    private boolean isExtensionSupport(String extension) {
        ArrayList<String> extensionSupports = new ArrayList<>();
        extensionSupports.add("jpg");
        extensionSupports.add("jpeg");
        extensionSupports.add("png");
        extensionSupports.add("txt");
        extensionSupports.add("xls");
        extensionSupports.add("xlsx");
        extensionSupports.add("doc");
        extensionSupports.add("docx");
        return contains(extensionSupports.toArray(), extension);
    }

    /**
     * Compares with val.equals, so val must be non-null, while null elements in the array are
     * tolerated; isFileSupport only passes non-null extensions.
     */
    public static <T> boolean contains(T[] array, T val) {
        for (T t : array) {
            if (val.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the embedded scanner and ScannerActivity results arrive here; nothing happens without a
     * web fragment.
     */
    private void getBarcode(String barcode) {
        if (mWebFragment != null) {
            mWebFragment.onHandleResult(barcode);
        }
    }

    public void uploadImageSuccess(String attachmentId) {
        if (mWebFragment != null) {
            mWebFragment.uploadImageSuccess(attachmentId);
        }
    }

    public void uploadFileSuccess(String data) {
        if (mWebFragment != null) {
            mWebFragment.uploadFileSuccess(data);
        }
    }

    public void cmbPayCallback(String code) {
        if (mWebFragment != null) {
            mWebFragment.cmbPayCallback(code);
        }
    }

    private void createCMB() {
        cmbApi = CMBApiFactory.createCMBAPI(this, "YOUR_CMB_APP_ID");
        handleCMB(getIntent());
    }

    /**
     * The activity is passed as the event handler, so a recognised payment result comes back
     * through onResp.
     */
    private void handleCMB(Intent data) {
        Log.d(TAG, "handleCMB: intent=" + data + ",cmbApi=" + cmbApi);
        if (cmbApi != null) {
            boolean b = cmbApi.handleIntent(data, this);
            Log.d(TAG, "handleCMB: b=" + b);
        }
    }

    /**
     * With the CMB app installed, the request is sent directly and needs at least one of the jump
     * URL and H5 URL. Without it, a dialog offers H5 payment or installing the app from the
     * market.
     */
    public void cmbPay(final String requestData, final String cmbJumpUrl, final String h5Url, final String method) {
        boolean cmbAppInstalled = cmbApi.isCMBAppInstalled();
        if (cmbAppInstalled) {
            CMBRequest request = new CMBRequest();
            request.requestData = requestData;
            request.CMBJumpAppUrl = cmbJumpUrl;
            request.CMBH5Url = h5Url;
            request.method = method;
            request.isShowNavigationBar = true;
            if (TextUtils.isEmpty(request.CMBH5Url) && TextUtils.isEmpty(request.CMBJumpAppUrl)) {
                ToastUtil.toast("cmbJumpUrl,h5Url不能同时为空");
                return;
            }
            try {
                cmbApi.sendReq(request);
            } catch (IllegalArgumentException e) {
                ToastUtil.toast("调用招行支付失败");
            }
        } else {
            CMBTipsDialog.Builder builder = new CMBTipsDialog.Builder(this);
            builder.setOnCMBPayListener(new CMBTipsDialog.OnCMBPayListener() {
                @Override
                public void h5Pay() {
                    jumpH5Pay(requestData, h5Url, method);
                }

                @Override
                public void gotoInstall() {
                    goToMarket("cmb.pb");
                }
            });
            CMBTipsDialog cmbTipsDialog = builder.build();
            cmbTipsDialog.show();
        }
    }

    public void goToMarket(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The jump URL is blanked so the request goes through the H5 page only, which is why an empty
     * h5Url is refused here.
     */
    private void jumpH5Pay(String requestData, String h5Url, String method) {
        CMBRequest request = new CMBRequest();
        request.requestData = requestData;
        request.CMBJumpAppUrl = "";
        request.CMBH5Url = h5Url;
        request.method = method;
        request.isShowNavigationBar = true;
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
        // The numeric response code is passed to the web fragment as text, for example 0 becomes
        // "0".
        cmbPayCallback("" + cmbResponse.respCode);
    }

    /**
     * Runs on the main looper and reaches the activity through a WeakReference, dropping a message
     * if the activity has been collected.
     */
    class InnerHandler extends Handler {
        private static final int MSG_GO_BACK = 0;
        private static final int MSG_UPGRADE = 1;

        private WeakReference<WebActivity> weakReference;

        public InnerHandler(WeakReference<WebActivity> reference) {
            super(Looper.getMainLooper());
            this.weakReference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            WebActivity web = weakReference.get();
            if (web == null) {
                return;
            }
            // Any queued MSG_GO_BACK is cancelled whenever a message is handled, so a pending
            // go-back never fires after another message runs.
            if (hasMessages(MSG_GO_BACK)) {
                removeMessages(MSG_GO_BACK);
            }
            switch (msg.what) {
                case MSG_UPGRADE:
                    isCheck = false;
                    break;
                case MSG_GO_BACK:
                    web.status = STATUS_IDLE;
                    web.goBack();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleCMB(intent);
    }
}

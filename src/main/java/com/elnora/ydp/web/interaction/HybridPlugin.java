/*
 * Bridges a web page hosted in an AgentWebX5 view to native Android features. Each
 * @JavascriptInterface method parses the page's JSON string into one of the nested DTOs with
 * JacksonEngine, checks its required fields, and toasts a parameter error when a check fails.
 * Calls from the page arrive off the UI thread, so screen work is posted to the hosting
 * AppActivity with runOnUiThread. Login data is kept in MMKV under "loginResult"; several methods
 * read it and saveAccountData rewrites it, while the static fields isRefresh,
 * isFromAccountAssistant and pageName carry navigation hints to other screens. Image upload
 * compresses, signs and posts files on a pool thread, and the three print methods reach a
 * Bluetooth printer through toConnectSocket and the shared socket and outputStream fields.
 */
package com.elnora.ydp.web.interaction;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.soldevel.common.BaseActivity;
import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PrintTipsDialog;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.Accessory;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrderPrintVo;
import com.soldevel.network.entity.PrintSetting;
import com.soldevel.network.entity.PrintSettingResult;
import com.soldevel.network.entity.ResourceSignature;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.DebugActivity;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;
import com.elnora.ydp.login.LoginActivity;
import com.elnora.ydp.print.BluePrintConnectActivity;
import com.elnora.ydp.print.CustomerOrderReceipts;
import com.elnora.ydp.print.PrintEquipmentSetActivity;
import com.elnora.ydp.print.PrintHelper;
import com.elnora.ydp.print.SaleOrderReceipts;
import com.elnora.ydp.scan.OnCameraListener;
import com.elnora.ydp.scan.ScannerActivity;
import com.elnora.ydp.util.BitmapUtil;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.util.FileUtils;
import com.elnora.ydp.util.ThreadManager;
import com.elnora.ydp.web.FileDisplayActivity;
import com.elnora.ydp.web.ImageDisplayActivity;
import com.elnora.ydp.web.PayActivity;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.widget.ProgressDialog;
import com.just.agentwebX5.AgentWebX5;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ReaderWizard;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnResultListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.ViewFinderView1;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.Luban;

/**
 * One instance serves one host activity. Most methods return true once their input parses, whether
 * or not the posted UI work later succeeds, so a true result means "accepted", not "done".
 */
public class HybridPlugin {
    private static final String TAG = "HybridPlugin";
    /**
     * Null unless the constructor received an AppActivity; most UI paths check it before posting,
     * so on any other host they quietly do nothing.
     */
    private AppActivity mActivity;

    /**
     * Static, so it outlives the activity that goBack finishes and can be read by whichever screen
     * is shown next. goBack only ever sets it to true; nothing in this class sets it back to
     * false.
     */
    public static boolean isRefresh = false;

    /**
     * Set to true by switchAccount inside the posted runnable, just before finish(); this class
     * never clears it.
     */
    public static boolean isFromAccountAssistant = false;

    /**
     * Written together with isRefresh, and only when the page asks for a refresh, so without that
     * request it keeps whatever value an earlier goBack left.
     */
    public static String pageName;

    /**
     * Only an AppActivity host is stored; any other Activity leaves mActivity null, which turns
     * most bridge methods into no-ops that still return true.
     */
    public HybridPlugin(AgentWebX5 webX5, Activity activity) {
        if (activity instanceof AppActivity) {
            mActivity = (AppActivity) activity;
        }
    }

    /**
     * Always answers with a JSON object, even with no stored login. When the stored value is
     * missing or does not parse, userName and jwtToken stay null; JSONObject.put with a null value
     * removes the key. The page then receives
     * {"dbid":-1,"hasMoreAccount":false,"isPassPortAccount":false}, so it should check for
     * jwtToken before using it.
     */
    @JavascriptInterface
    public String getAccountData() {
        String json = MMKVHelper.getString("loginResult", null);
        LoginResult loginResult = JacksonEngine.fromJson(json, LoginResult.class);
        String userName = null;
        String jwtToken = null;
        int dbid = -1;
        boolean hasMoreAccount = false;
        boolean isPassPortAccount = false;
        if (loginResult != null) {
            userName = loginResult.getUserName();
            jwtToken = loginResult.getJwtToken();
            dbid = loginResult.getDbid();
            hasMoreAccount = loginResult.isHasMoreAccount();
            isPassPortAccount = loginResult.isIsPassPortAccount();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("userName", userName);
            object.put("jwtToken", jwtToken);
            object.put("dbid", dbid);
            object.put("hasMoreAccount", hasMoreAccount);
            object.put("isPassPortAccount", isPassPortAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * finish() is posted, so the page gets true before the activity actually closes; without an
     * AppActivity host nothing happens and true is still returned.
     */
    @JavascriptInterface
    public boolean finishPage() {
        CommonLogger.d(TAG, "finishPage:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }
        return true;
    }

    /**
     * The static flag is set in the same UI-thread runnable, just before finish(), so it is
     * already true when the finishing activity and the screen that appears next run their
     * lifecycle callbacks.
     */
    @JavascriptInterface
    public boolean switchAccount() {
        CommonLogger.d(TAG, "switchAccount:  ");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isFromAccountAssistant = true;
                    mActivity.finish();
                }
            });
        }
        return true;
    }

    /**
     * Merges only dbid, jwtToken and userName from the page into the stored login and marks it as
     * logged in. Every other stored field, such as hasMoreAccount or isPassPortAccount, keeps its
     * old value.
     */
    @JavascriptInterface
    public boolean saveAccountData(String jsonData) {
        LoginResult resultFromH5 = JacksonEngine.fromJson(jsonData, LoginResult.class);
        if (resultFromH5 != null) {
            int dbid = resultFromH5.getDbid();
            String jwtToken = resultFromH5.getJwtToken();
            String userName = resultFromH5.getUserName();

            String json = MMKVHelper.getString("loginResult", null);
            LoginResult loginResult = JacksonEngine.fromJson(json, LoginResult.class);
            // If no login was stored, nothing is written and true is still returned; the result
            // depends only on whether the page's JSON parsed.
            if (loginResult != null) {
                loginResult.setDbid(dbid);
                loginResult.setJwtToken(jwtToken);
                loginResult.setUserName(userName);
                loginResult.setLogin(true);
                MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            }
            return true;
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
    }

    /**
     * Only image is required here; the rest of ShareContent (webpageUrl, mini program fields) is
     * passed whole to WebActivity.showSaveWindow. On any other host type the call is accepted and
     * returns true but shows nothing.
     */
    @JavascriptInterface
    public boolean shareContent(String data) {
        ShareContent result = JacksonEngine.fromJson(data, ShareContent.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String image = result.getImage();
        if (TextUtils.isEmpty(image)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "image"));
            return false;
        }
        if (mActivity != null && mActivity instanceof WebActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity) mActivity).showSaveWindow(result);
                }
            });
        }
        return true;
    }

    /**
     * Builds a WeChat mini program launch request from userName, which is required, an optional
     * path, and miniprogramType. miniprogramType is a primitive int, so it is 0 when the JSON
     * omits it.
     */
    @JavascriptInterface
    public boolean launchMiniProgram(String data) {
        MiniProgram result = JacksonEngine.fromJson(data, MiniProgram.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        String userName = result.getUserName();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "userName"));
            return false;
        }
        int miniprogramType = result.getMiniprogramType();
        String path = result.getPath();

        // Any exception from the SDK call is caught and toasted; true is returned in both cases.
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            // An empty or missing path leaves req.path unset instead of sending an empty string.
            if (!TextUtils.isEmpty(path)) {
                req.path = path;
            }
            req.miniprogramType = miniprogramType;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toast("打开小程序异常");
        }
        return true;
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB". A null or unparseable
     * backgroundColor throws inside the try and is ignored, so the status bar simply stays as it
     * was while the page still receives true.
     */
    @JavascriptInterface
    public boolean statusBar(String json) {
        CommonLogger.d(TAG, "statusBar: json:" + json);
        StatusBar statusBar = JacksonEngine.fromJson(json, StatusBar.class);
        if (statusBar == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String backgroundColor = statusBar.getBackgroundColor();
                    boolean isFontColorDeep = statusBar.isIsDeepTextColor();
                    // Hosts that expose no status bar padding view skip the change entirely.
                    View statusBarPaddingView = mActivity.getStatusBarPaddingView();
                    if (statusBarPaddingView != null) {
                        try {
                            int color = Color.parseColor(backgroundColor);
                            Utils.initStatusBar(statusBarPaddingView, mActivity.getWindow(), color, isFontColorDeep);
                        } catch (Exception e) {
                            // 颜色格式无效时忽略
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Nothing is written to storage here: after checking url and name, it only opens
     * ImageDisplayActivity with both values on the UI thread.
     */
    @JavascriptInterface
    public boolean saveImage(String json) {
        CommonLogger.d(TAG, "saveImage: json:" + json);
        DownloadFile downloadFile = JacksonEngine.fromJson(json, DownloadFile.class);
        if (downloadFile == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }

        final String downloadUrl = downloadFile.getUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "downloadUrl"));
            return false;
        }

        final String fileName = downloadFile.getName();
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "fileName"));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageDisplayActivity.start(mActivity, downloadUrl, fileName);
                }
            });
        }
        return true;
    }

    /**
     * Takes one of three paths, chosen by file name. If the X5 ReaderWizard supports the platform
     * and the file's extension, FileDisplayActivity shows it. Otherwise a GIF opens in
     * ImageDisplayActivity, and any other file is downloaded on the calling thread.
     */
    @JavascriptInterface
    public boolean downloadFile(String json) {
        CommonLogger.d(TAG, "downloadFile: json:" + json);
        DownloadFile downloadFile = JacksonEngine.fromJson(json, DownloadFile.class);
        if (downloadFile == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        final String downloadUrl = downloadFile.getUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "downloadUrl"));
            return false;
        }
        final String fileName = downloadFile.getName();
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "fileName"));
            return false;
        }

        // The reader check comes first, so an extension the reader supports never reaches the GIF
        // or download branches. mActivity is passed to isSupportCurrentPlatform before the null
        // check below.
        if (ReaderWizard.isSupportCurrentPlatform(mActivity) && ReaderWizard.isSupportExt(FileUtils.parseFormat(fileName))) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileDisplayActivity.start(mActivity, downloadUrl, fileName);
                    }
                });
            }
            return true;
        }
        // DownloadHelper.download returns its boolean only after finishing, so this call blocks
        // the calling thread for the whole transfer. showLoading and hideLoading are only posted,
        // which places the loader around the blocking call, and the page gets isSuccess only once
        // the transfer has ended.
        if(!FileUtils.isGif(fileName)) {
            showLoading();
            boolean isSuccess = DownloadHelper.download(downloadUrl, fileName);
            CommonLogger.d(TAG, "downloadFile: isSuccess=" + isSuccess);
            hideLoading();
            if (!isSuccess) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_file_download));
            } else {
                // The success toast appends DownloadHelper.getDownloadDir() so the user can see
                // where the file was saved.
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_success_file_download) + ",路径:" + DownloadHelper.getDownloadDir());
            }
            return isSuccess;
        } else {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageDisplayActivity.start(mActivity, downloadUrl, fileName);
                    }
                });
            }
            return true;
        }
    }

    /**
     * Callable from any thread: the host's loader is shown through runOnUiThread, and mActivity is
     * checked both before posting and inside the runnable.
     */
    private void showLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.showLoading();
                    }
                }
            });
        }
    }

    /**
     * Counterpart of showLoading, also posted, so the loader disappears only once the UI thread
     * runs the runnable.
     */
    private void hideLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * The upload parameters are stored on the host before the picker starts, because the chosen
     * file comes back later through the host's activity result for WebActivity.SELECT_FILE. A host
     * other than WebActivity, DebugActivity or PayActivity still opens the picker but keeps no
     * parameters. true is returned even when the JSON does not parse.
     */
    @JavascriptInterface
    public boolean uploadFile(String json) {
        HybridPlugin.UploadData uploadData = JacksonEngine.fromJson(json, HybridPlugin.UploadData.class);
        if (uploadData != null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent wrapperIntent = Intent.createChooser(intent, "选择一个文件上传");
            if (mActivity != null) {
                if (mActivity instanceof WebActivity) {
                    ((WebActivity) mActivity).setUploadData(uploadData);
                } else if (mActivity instanceof DebugActivity) {
                    ((DebugActivity) mActivity).setUploadData(uploadData);
                } else if (mActivity instanceof PayActivity) {
                    ((PayActivity) mActivity).setUploadData(uploadData);
                }
                mActivity.startActivityForResult(wrapperIntent, WebActivity.SELECT_FILE);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传图片
     */
    @JavascriptInterface
    public boolean uploadImage(String json) {
        // max starts at 1 and is raised to the page's max only when multiple is true. A max of
        // zero or less is rejected even for a single pick. Example: {max:9, multiple:false} allows
        // one image, {max:9, multiple:true} up to nine, and {max:0} toasts the limit text and
        // returns false.
        HybridPlugin.UploadData uploadImage = JacksonEngine.fromJson(json, HybridPlugin.UploadData.class);
        if (uploadImage != null) {
            int max = 1;
            int maxParams = uploadImage.getMax();
            if (maxParams <= 0) {
                String text = MyApplication.getContext().getString(R.string.common_upload_image_limit);
                ToastUtil.toast(text);
                return false;
            }
            boolean multiple = uploadImage.isMultiple();
            if (multiple) {
                max = maxParams;
            }
            // Both storage permissions must already be granted. Otherwise only
            // WRITE_EXTERNAL_STORAGE is requested, with code 106, and true is returned without
            // opening the picker; nothing here starts the pick again after the grant.
            if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Matisse is set up for all MIME types, numbered selection, and camera capture
                // inside the picker, saved through the "<package>.fileProvider" authority under
                // "common". It is locked to portrait, with original-image mode enabled and
                // maxOriginalSize 10. The result listener runs the upload instead of relying on
                // onActivityResult.
                Matisse.from(mActivity)
                        .choose(MimeType.ofAll(), false)
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, mActivity.getPackageName() + ".fileProvider", "common"))
                        .maxSelectable(max)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 竖屏
                        .thumbnailScale(0.85f)
                        .originalEnable(true)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .setOnResultListener(new OnResultListener() {
                            // A null or empty path list uploads nothing and gives the page no
                            // callback.
                            @Override
                            public void onHandleResult(List<Uri> result, List<String> pathList) {
                                //返回图片地址
                                if (pathList != null && !pathList.isEmpty()) {
                                    uploadImages(uploadImage, pathList);
                                }
                            }
                        })
                        .forResult(WebActivity.REQUEST_CODE_CHOOSE);
            } else {
                PermissionManager.requestPermission(mActivity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 上传图片
     */
    public void uploadImages(HybridPlugin.UploadData uploadImage, List<String> pathList) {
        // The dialog is created and shown on the calling thread. The worker dismisses it through
        // runOnUiThread on both the success and the failure path, so the dialog never outlives the
        // job while the host is alive.
        ProgressDialog pDialog = new ProgressDialog(mActivity);
        pDialog.setMessage("正在上传");
        pDialog.show();

        // All compression, signing and posting run on a pool thread, because every network call
        // below uses the blocking execute().
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Accessory> accessorys = new ArrayList<>();
                    // With exactly one image, BitmapUtil scales it down and then writes a
                    // quality-compressed copy back over the original path. With two or more, Luban
                    // writes compressed copies to the external cache dir and leaves the originals
                    // alone. ignoreBy(512) skips files under 512 KB, so a 300 KB photo is passed
                    // through while a 2 MB one is shrunk.
                    if (pathList.size() == 1) {
                        String json = MMKVHelper.getString("loginResult", null);
                        LoginResult loginResult = JacksonEngine.fromJson(json, LoginResult.class);
                        String jwtToken = loginResult.getJwtToken();
                        ApiService apiService = mActivity.getApiService();
                        // 先压缩尺寸，再用质量压缩写回文件
                        File file = BitmapUtil.compressBmpToFile(BitmapUtil.compressImageFromFile(pathList.get(0)), new File(pathList.get(0)));
                        executeUploadImage(accessorys, jwtToken, apiService, file, uploadImage);
                        // Results reach the page only through WebActivity.uploadImageSuccess,
                        // wrapped as {"imageInfo": [...]} with one Accessory per uploaded file.
                        // Files that failed add nothing, and if every file fails no callback is
                        // sent, only toasts.
                        if (accessorys.size() > 0) {
                            String imageData = JacksonEngine.toJson(accessorys);
                            if (mActivity != null && mActivity instanceof WebActivity) {
                                ((WebActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + imageData + "}");
                            }
                        }
                    } else {
                        List<File> files = Luban.with(MyApplication.getContext())
                                .load(pathList)                   //传人要压缩的图片列表
                                .ignoreBy(512)                  //忽略不压缩图片的大小 单位kb
                                .setTargetDir(MyApplication.getContext().getExternalCacheDir().getAbsolutePath())          //设置压缩后文件存储位置
                                .get();
                        String json = MMKVHelper.getString("loginResult", null);
                        LoginResult loginResult = JacksonEngine.fromJson(json, LoginResult.class);
                        String jwtToken = loginResult.getJwtToken();
                        ApiService apiService = mActivity.getApiService();
                        // Files upload one after another in the order of Luban's output list, each
                        // appending its Accessory to the same list on success.
                        for (File file : files) {
                            executeUploadImage(accessorys, jwtToken, apiService, file, uploadImage);
                        }
                        if (accessorys.size() > 0) {
                            String imageData = JacksonEngine.toJson(accessorys);
                            if (mActivity != null && mActivity instanceof WebActivity) {
                                ((WebActivity) mActivity).uploadImageSuccess("{\"imageInfo\": " + imageData + "}");
                            }
                        }
                    }
                    // The dialog is dismissed from the UI thread, because the dialog belongs to it
                    // and this code runs on a pool thread.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Throwable rather than Exception, so Errors as well as exceptions from
                    // compression, login parsing or the network end here and still dismiss the
                    // dialog.
                    e.printStackTrace();
                    ToastUtil.toast("图片选择上传异常");
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 上传单张图片
     */
    private void executeUploadImage(List<Accessory> accessorys, String jwtToken, ApiService apiService, File file, UploadData uploadData) throws IOException {
        // Each file is uploaded in two steps. First a signed policy is fetched from "/api" +
        // signatureUrl with the encoded file name, then postFile sends the file with those signed
        // fields to uploadUrl.
        String uploadUrl = uploadData.getUploadUrl();
        String signatureUrl = uploadData.getSignatureUrl();
        String name = file.getName();
        // The single-argument URLEncoder.encode uses the platform default charset. The same
        // encoded string is sent to the signature call and used as the multipart file name, so "my
        // photo.jpg" travels as "my+photo.jpg" in both places.
        String encode = URLEncoder.encode(name);
        Call<ApiResult<ResourceSignature>> resSignature = apiService.getResSignature("/api" + signatureUrl, jwtToken, encode);
        Response<ApiResult<ResourceSignature>> signatureResponse = resSignature.execute();
        // analyzeResponse returns an exception object instead of throwing. A non-null result means
        // the signing call failed: it is toasted and this file is skipped, while the caller's loop
        // moves on to the next file.
        ApiException e = ApiException.analyzeResponse(MyApplication.getContext(), signatureResponse, 19);
        if (e != null) {
            ToastUtil.toast("接口报错");
        } else {
            ApiResult<ResourceSignature> signatureApiResult = signatureResponse.body();
            ResourceSignature resourceSignature = signatureApiResult.data;
            if (resourceSignature == null) {
                ToastUtil.toast("接口返回数据有误");
            } else {
                // Initial capacity 7 with load factor 1.0 gives a table of 8 with a resize
                // threshold of 8, so the seven form fields fit without rehashing.
                Map<String, Object> map = new HashMap<>(7, 1.0f);
                map.put("key", resourceSignature.getKey());
                map.put("policy", resourceSignature.getPolicy());
                map.put("callback", resourceSignature.getCallback());
                map.put("signature", resourceSignature.getSignature());
                map.put("OSSAccessKeyId", resourceSignature.getAccessId());
                map.put("host", resourceSignature.getHost());
                // postFile sends every value through String.valueOf, so the integer 200 goes out
                // as the text "200".
                map.put("success_action_status", 200);
                postFile(uploadUrl, map, file, encode, accessorys);
            }
        }
    }

    /**
     * Builds a multipart form from every param as a text part plus an optional "file" part, then
     * posts it synchronously. On a 2xx response the parsed Accessory is appended to accessorys.
     * Failures only toast and nothing is thrown, so a caller's loop always continues. Because
     * execute() blocks and Android forbids network I/O on the main thread, this must be called
     * from a worker.
     */
    protected void postFile(String url, Map<String, Object> params, File file, String fileName, List<Accessory> accessorys) {
        OkHttpClient client = RetrofitFactory.getHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        if (file != null) {
            // The part's media type comes from FileUtils.getMIMEType for the file, while the
            // declared file name is the encoded name the caller passes in, not file.getName().
            RequestBody fileBody = RequestBody.create(MediaType.parse(com.soldevel.common.util.FileUtils.getMIMEType(file)), file);
            builder.addFormDataPart("file", fileName, fileBody);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).tag(mActivity).build();
        try {
            // newBuilder() keeps the shared client's connection pool and settings and only
            // overrides the read timeout, 20000 ms, for this call.
            okhttp3.Response response = client.newBuilder().readTimeout(20000L, TimeUnit.MILLISECONDS).build().newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it; the failure branch closes the
                // response explicitly instead.
                String body = response.body().string();
                ApiResult<Accessory> result = JacksonEngine.fromJson(body, new TypeReference<ApiResult<Accessory>>() {
                });
                Accessory accessory = result.data;
                if (accessory != null) {
                    accessorys.add(accessory);
                }
            } else {
                response.close();
                ToastUtil.toast("图片选择上传异常");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast("图片选择上传异常");
        }
    }

    /**
     * Opens login with false and finishes only the current activity, while logOut passes true and
     * finishes every activity; unlike most bridge methods, this one returns nothing.
     */
    @JavascriptInterface
    public void openLoginActivity() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.start(mActivity, false);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Starts the login screen first and only then calls finishAllActivity. The login data stored
     * under "loginResult" is not touched here.
     */
    @JavascriptInterface
    public boolean logOut() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.start(mActivity, true);
                    MyApplication.finishAllActivity();
                }
            });
        }
        return true;
    }

    /**
     * Acts only when the host is a PayActivity: the page's info string, together with fixed URL
     * strings and the "pay" tag, goes to PayActivity.cmbPay on the UI thread. On any other host,
     * or with mActivity null, nothing happens and true is still returned.
     */
    @JavascriptInterface
    public boolean CMBPay(String json) {
        CMBPay pay = JacksonEngine.fromJson(json, CMBPay.class);
        if (pay != null) {
            final String info = pay.getInfo();
            if (mActivity instanceof PayActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PayActivity) mActivity).cmbPay(info, "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here", "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK", "pay");
                    }
                });
            }
        } else {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
        }
        return true;
    }

    /**
     * 回到主页
     */
    @JavascriptInterface
    public boolean goHome() {
        // Starts MainActivity on top of the current page without finishing it.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.start(mActivity);
                }
            });
        }
        return true;
    }

    /**
     * Only url is read from PageData, and it must be non-empty. The page opens in a new
     * WebActivity with false as the third argument.
     */
    @JavascriptInterface
    public boolean openPage(String json) {
        CommonLogger.d(TAG, "openPage: json=" + json);
        PageData pageData = JacksonEngine.fromJson(json, PageData.class);
        if (pageData == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        final String url = pageData.getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "url"));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebActivity.start(mActivity, url, false);
                }
            });
        }
        return true;
    }

    /**
     * Same validation as openPage but opens PayActivity, the only host type on which CMBPay does
     * anything.
     */
    @JavascriptInterface
    public boolean openPayPage(String json) {
        CommonLogger.d(TAG, "openPage: json=" + json);
        PageData pageData = JacksonEngine.fromJson(json, PageData.class);
        if (pageData == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        final String url = pageData.getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "url"));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayActivity.start(mActivity, url, false);
                }
            });
        }
        return true;
    }

    /**
     * 获取安卓app版本号和版本名称
     */
    @JavascriptInterface
    public String getVersion() {
        // Returns an empty string, not JSON, when there is no AppActivity host, so the page must
        // handle both shapes.
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int versionCodeInt = Utils.getVersionCode(mActivity);
            String versionNameStr = Utils.getVersionName(mActivity);
            jsonObject.put("platform", "Android");
            // versionCode is sent as a string, for example
            // {"platform":"Android","versionCode":"123","versionName":"1.2.3"}.
            jsonObject.put("versionCode", String.valueOf(versionCodeInt));
            jsonObject.put("versionName", versionNameStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The answer comes from the boolean resource is_brand, so it is fixed by the app's resources
     * rather than by anything the page or the server sends. Returns {"isBrand":true} or
     * {"isBrand":false}, or "" without a host.
     */
    @JavascriptInterface
    public String isBrandApp() {
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            boolean isBrand = mActivity.getResources().getBoolean(R.bool.is_brand);
            jsonObject.put("isBrand", isBrand);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reports the constants 1.0.0 and 100 in the same shape as getVersion, regardless of the
     * installed app version; it still returns "" when there is no AppActivity host.
     */
    @JavascriptInterface
    public String getPluginVersion() {
        if (mActivity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String versionNameStr = "1.0.0";
            int versionCodeInt = 100;
            jsonObject.put("platform", "Android");
            jsonObject.put("versionCode", String.valueOf(versionCodeInt));
            jsonObject.put("versionName", versionNameStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Constant answer built without JSONObject, so it is returned even when there is no host.
     */
    @JavascriptInterface
    public String appType() {
        return "{\"type\":\"Android\"}";
    }

    /**
     * With CALL_PHONE granted, ACTION_CALL dials immediately without the dialer's confirmation.
     * Otherwise permission is requested with code 105 and nothing is dialled; no code here dials
     * once the grant arrives. The number is appended to "tel:" unchanged.
     */
    @JavascriptInterface
    public boolean call(String data) {
        PhoneInfo phoneInfo = JacksonEngine.fromJson(data, PhoneInfo.class);
        if (phoneInfo == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        final String phone = phoneInfo.getPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "phone"));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CALL_PHONE)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        mActivity.startActivity(intent);
                    } else {
                        PermissionManager.requestPermission(mActivity, 105, Manifest.permission.CALL_PHONE);
                    }
                }
            });
        }
        return true;
    }

    /**
     * hierarchy 1 or less, which includes 0 when the key is absent, only finishes this activity.
     * Larger values go to MyApplication.finishActivity(hierarchy). Example:
     * {"hierarchy":3,"isRefresh":true,"pageName":"list"} sets isRefresh=true and pageName="list",
     * then calls finishActivity(3).
     */
    @JavascriptInterface
    public boolean goBack(String json) {
        CommonLogger.d(TAG, "goBack: json=" + json);
        GoBack goBack = JacksonEngine.fromJson(json, GoBack.class);
        if (goBack == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        CommonLogger.d(TAG, "goBack: " + goBack.toString());
        if (goBack.getHierarchy() <= 1) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The statics are written in the same runnable before finishing, so they
                        // are set by the time the screen underneath resumes; isRefresh false
                        // leaves any earlier true unchanged.
                        if (goBack.isIsRefresh()) {
                            isRefresh = true;
                            pageName = goBack.getPageName();
                        }
                        mActivity.finish();
                    }
                });
            }
        } else {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (goBack.isIsRefresh()) {
                            isRefresh = true;
                            pageName = goBack.getPageName();
                        }
                        MyApplication.finishActivity(goBack.getHierarchy());
                    }
                });
            }
        }
        return true;
    }

    /**
     * Echoes its argument back unchanged; nothing is refreshed natively.
     */
    @JavascriptInterface
    public String refreshPage(String data) {
        return data;
    }

    /**
     * 邮箱
     */
    @JavascriptInterface
    public boolean openEmail(String data) {
        // Both parse failure and a missing email return false with a toast.
        EmailInfo emailInfo = JacksonEngine.fromJson(data, EmailInfo.class);
        if (emailInfo == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        final String email = emailInfo.getEmail();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getString(R.string.common_exception_null_params), "email"));
            return false;
        }
        // Unlike most bridge methods, this returns false when there is no AppActivity host.
        if (mActivity == null) return false;
        // The address is appended to "mailto:" as given; ACTION_SENDTO with a mailto URI limits
        // the chooser to apps that handle mailto links.
        Uri uri = Uri.parse("mailto:" + email);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email); // 收件人
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
        emailIntent.putExtra(Intent.EXTRA_TEXT, ""); // 正文
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.startActivity(Intent.createChooser(emailIntent, "选择邮箱"));
                }
            });
        }
        return true;
    }

    /**
     * Returns the stored string as saved, or null when nothing is stored under
     * "organizationResult".
     */
    @JavascriptInterface
    public String getOrganization() {
        return MMKVHelper.getString("organizationResult", null);
    }

    /**
     * Same as getOrganization, but for the "rolePermissions" key; null when absent.
     */
    @JavascriptInterface
    public String getRolePermissions() {
        return MMKVHelper.getString("rolePermissions", null);
    }

    @JavascriptInterface
    public boolean copyText(final String data) {
        // Empty text is rejected before the clipboard is touched. The write itself is posted to
        // the UI thread, so true is returned before the text is actually on the clipboard.
        CopyText result = JacksonEngine.fromJson(data, CopyText.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        final String text = result.getText();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.toast(String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params), "text"));
            return false;
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label "Copy Text" is only the clip's description; the plain text content
                    // is what other apps paste.
                    ClipboardManager mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Copy Text", text);
                    mClipboardManager.setPrimaryClip(mClipData);
                }
            });
        }

        return true;
    }

    /**
     * Delegates to WebActivity or MainActivity on the UI thread; on any other host type nothing
     * happens and true is returned.
     */
    @JavascriptInterface
    public boolean checkUpgrade() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity instanceof WebActivity) {
                        ((WebActivity) mActivity).checkUpgrade();
                    } else if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).checkUpgrade();
                    }
                }
            });
        }
        return true;
    }

    @JavascriptInterface
    public boolean scanCode() {
        // Runs without runOnUiThread. With CAMERA granted it opens ScannerActivity for
        // ScannerActivity.REQUESTCODE; otherwise it requests CAMERA with code 101 and returns true
        // anyway.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            ScannerActivity.start(mActivity, ScannerActivity.REQUESTCODE);
        } else {
            PermissionManager.requestPermission(mActivity, 101, Manifest.permission.CAMERA);
        }
        return true;
    }

    /**
     * 判断是否授权
     */
    @JavascriptInterface
    public boolean requestCameraPermission() {
        // Reports the current grant state: true if granted, or false after starting a request. A
        // later call returns true only once the user has granted it. It uses request code 101, the
        // same as scanCode.
        if (PermissionManager.hasPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            return true;
        } else {
            PermissionManager.requestPermission(mActivity, 101, Manifest.permission.CAMERA);
            return false;
        }
    }

    /**
     * 开启扫码
     */
    @JavascriptInterface
    public String showCamera(String data) {
        // Only hosts that implement OnCameraListener take part; other hosts, and JSON that does
        // not parse, get null.
        if (mActivity instanceof OnCameraListener) {
            CameraLayout cameraLayout = JacksonEngine.fromJson(data, CameraLayout.class);
            if (cameraLayout == null) {
                ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
                return null;
            }
            int targetMarginTop = cameraLayout.getMarginTop();

            int height = Utils.getScreenHeight(mActivity);
            int width = Utils.getScreenWidth(mActivity);
            int statusBarHeight = Utils.getStatusBarHeight(mActivity);
            int navigationBarHeight = Utils.getNavigationBarHeight(mActivity);

            // The usable height leaves out the status and navigation bars. Example: a 2340 px
            // screen with an 80 px status bar and a 130 px navigation bar gives 2130 px, which
            // ViewFinderView1.calcCameraHeight turns into the height reported to the page.
            int virtualHeight = height - statusBarHeight - navigationBarHeight;
            int cameraHeight = ViewFinderView1.calcCameraHeight(MyApplication.getContext(), width, virtualHeight);

            ((OnCameraListener) mActivity).showCamera(targetMarginTop, cameraLayout.getType());
            // The host's showCamera runs on the calling thread without runOnUiThread. The page
            // receives JSON such as {"cameraHeight": 900} to lay out around the preview.
            return "{\"cameraHeight\": " + cameraHeight + "}";
        }
        return null;
    }

    @JavascriptInterface
    public boolean hideCamera() {
        // A host without OnCameraListener ignores the call and still returns true.
        if (mActivity instanceof OnCameraListener) {
            ((OnCameraListener) mActivity).hideCamera();
        }
        return true;
    }

    @JavascriptInterface
    public boolean saveVoiceSetting(String data) {
        // type 1 stores the customer-order switch and type 2 the member-order switch. Any other
        // type, including 0 when the key is missing, stores nothing and still returns true.
        // Example: {"type":2,"turnOn":true} writes true under VOICE_MEMBER_ORDER_KEY.
        VoiceSetting result = JacksonEngine.fromJson(data, VoiceSetting.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        boolean turnOn = result.isTurnOn();
        if (result.getType() == 1) {
            MMKVHelper.putBoolean(VoiceSetting.VOICE_CUSTOMER_ORDER_KEY, turnOn);
        } else if (result.getType() == 2) {
            MMKVHelper.putBoolean(VoiceSetting.VOICE_MEMBER_ORDER_KEY, turnOn);
        }
        return true;
    }

    @JavascriptInterface
    public String getVoiceSetting() {
        // Both switches read false when they have never been saved.
        boolean customerOrderVoice = MMKVHelper.getBoolean(VoiceSetting.VOICE_CUSTOMER_ORDER_KEY, false);
        boolean memberOrderVoice = MMKVHelper.getBoolean(VoiceSetting.VOICE_MEMBER_ORDER_KEY, false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberOrderVoice", memberOrderVoice);
            jsonObject.put("customerOrderVoice", customerOrderVoice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Shared by all print jobs: toConnectSocket replaces socket and outputStream for each job, and
     * PrintHelper writes to whatever outputStream holds when that job's success callback runs.
     */
    public BluetoothSocket socket = null;
    public OutputStream outputStream = null;

    /**
     * 小票打印
     */
    @JavascriptInterface
    public boolean bluetoothPrint(String json) {
        // The receipt is parsed before Bluetooth is touched; the Bluetooth checks then run on the
        // UI thread, after true has already been returned.
        CustomerOrderReceipts result = JacksonEngine.fromJson(json, CustomerOrderReceipts.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Four failures lead to the same dialog offering BluePrintConnectActivity: no
                    // adapter, adapter switched off, no printer chosen in
                    // PrintEquipmentSetActivity, or no device for its address.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        showPrintDialog();
                        return;
                    }

                    //判断蓝牙设备是否开启了蓝牙
                    if (!mBluetoothAdapter.isEnabled()) {
                        showPrintDialog();
                        return;
                    }

                    if (PrintEquipmentSetActivity.mBluetoothDeviceVo == null || PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() == null) {
                        showPrintDialog();
                        return;
                    }
                    // The stored printer's address is resolved again through the current adapter
                    // instead of reusing the stored BluetoothDevice.
                    final String bluetoothAddress = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
                    BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
                    if (bluetoothDevice == null) {
                        showPrintDialog();
                        return;
                    }

                    List<CustomerOrderReceipts.OrderDetail> orderDetails = result.getOrderDetails();
                    int listSize = 0;
                    if (orderDetails != null) {
                        listSize = orderDetails.size();
                    }
                    // timeOut is how long the completion handler waits before closing the socket.
                    // Example: 30 details in a 2500-character JSON give 300 ms; 45 or more
                    // details, or 3000 or more characters, give 1000 ms.
                    int lengh = json.length();
                    int timeOut = 300;
                    if (listSize < 45 && lengh < 3000) {
                        timeOut = 300;
                    } else {
                        timeOut = 1000;
                    }
                    toConnectSocket(timeOut, bluetoothDevice, mActivity, new OnPrintListener() {
                        @Override
                        public void onPrintSuccess(PrintSettingResult printSettingResult) {
                            // The server's print settings hold a JSON array of PrintSetting in
                            // their value field. An empty value leaves the footer null, which is
                            // passed to setFooter as-is.
                            List<PrintSetting> printSettings = null;
                            if (printSettingResult != null) {
                                String value = printSettingResult.getValue();
                                if (!TextUtils.isEmpty(value)) {
                                    printSettings = JacksonEngine.fromJson(value, new TypeReference<List<PrintSetting>>() {
                                    });
                                }
                            }
                            result.setFooter(printSettings);
                            // The listener passes itself along with the outputStream that
                            // toConnectSocket has just set for this job.
                            PrintHelper.printCustomerOrderTicket58(result, outputStream, this);
                        }

                        @Override
                        public void onPrintError() {
                            showPrintDialog();
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * 销售订单打印
     */
    @JavascriptInterface
    public boolean printSaleOrder(String json) {
        // Same flow as bluetoothPrint; only the receipt type and the PrintHelper call differ.
        SaleOrderReceipts result = JacksonEngine.fromJson(json, SaleOrderReceipts.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        showPrintDialog();
                        return;
                    }

                    //判断蓝牙设备是否开启了蓝牙
                    if (!mBluetoothAdapter.isEnabled()) {
                        showPrintDialog();
                        return;
                    }

                    if (PrintEquipmentSetActivity.mBluetoothDeviceVo == null || PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() == null) {
                        showPrintDialog();
                        return;
                    }
                    final String bluetoothAddress = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
                    BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
                    if (bluetoothDevice == null) {
                        showPrintDialog();
                        return;
                    }

                    List<SaleOrderReceipts.OrderDetail> orderDetails = result.getOrderDetails();
                    int listSize = 0;
                    if (orderDetails != null) {
                        listSize = orderDetails.size();
                    }
                    // Same size rule as bluetoothPrint, counted on the sale order's details and
                    // the raw JSON length.
                    int lengh = json.length();
                    int timeOut = 300;
                    if (listSize < 45 && lengh < 3000) {
                        timeOut = 300;
                    } else {
                        timeOut = 1000;
                    }
                    toConnectSocket(timeOut, bluetoothDevice, mActivity, new OnPrintListener() {
                        @Override
                        public void onPrintSuccess(PrintSettingResult printSettingResult) {
                            List<PrintSetting> printSettings = null;
                            if (printSettingResult != null) {
                                String value = printSettingResult.getValue();
                                if (!TextUtils.isEmpty(value)) {
                                    printSettings = JacksonEngine.fromJson(value, new TypeReference<List<PrintSetting>>() {
                                    });
                                }
                            }
                            result.setFooter(printSettings);
                            // The footer comes from the same print settings parse as the customer
                            // receipt, then the sale order layout is written to the shared stream.
                            PrintHelper.printSaleOrderTicket58(result, outputStream, this);
                        }

                        @Override
                        public void onPrintError() {
                            showPrintDialog();
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * 应用于各单据的小票打印
     */
    @JavascriptInterface
    public boolean printTicket(String json) {
        // Same Bluetooth checks as the other print methods, but the size rule counts middleList
        // rows.
        OrderPrintVo result = JacksonEngine.fromJson(json, OrderPrintVo.class);
        if (result == null) {
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_exception_error_params));
            return false;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        showPrintDialog();
                        return;
                    }

                    //判断蓝牙设备是否开启了蓝牙
                    if (!mBluetoothAdapter.isEnabled()) {
                        showPrintDialog();
                        return;
                    }

                    if (PrintEquipmentSetActivity.mBluetoothDeviceVo == null || PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice() == null) {
                        showPrintDialog();
                        return;
                    }
                    final String bluetoothAddress = PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress();
                    BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
                    if (bluetoothDevice == null) {
                        showPrintDialog();
                        return;
                    }

                    List<OrderPrintVo.TableType> middleList = result.getMiddleList();
                    int listSize = 0;
                    if (middleList != null) {
                        listSize = middleList.size();
                    }
                    int lengh = json.length();
                    int timeOut = 300;
                    if (listSize < 45 && lengh < 3000) {
                        timeOut = 300;
                    } else {
                        timeOut = 1000;
                    }
                    toConnectSocket(timeOut, bluetoothDevice, mActivity, new OnPrintListener() {
                        @Override
                        public void onPrintSuccess(PrintSettingResult printSettingResult) {
                            // The fetched print settings are ignored here, so this ticket never
                            // gets a settings footer.
                            PrintHelper.printTicket58(result, outputStream, this);
                        }

                        @Override
                        public void onPrintError() {
                            showPrintDialog();
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Like every DTO here, it ignores unknown JSON keys, so a page can send extra fields without
     * breaking parsing; a missing text stays null and copyText rejects it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CopyText {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Input for launchMiniProgram; userName is required, path optional, and miniprogramType is 0
     * when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class MiniProgram {
        private String userName;
        private String path;
        private int miniprogramType;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }
    }

    /**
     * Passed whole to WebActivity.showSaveWindow; only image is checked here, and miniprogramType
     * starts at 0 unless the page sends one.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareContent {
        private String image;
        private String webpageUrl;
        private String userName;
        private String path;
        private boolean withShareTicket;
        private boolean shareMiniProgram;
        private int miniprogramType = 0;

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isWithShareTicket() {
            return withShareTicket;
        }

        public void setWithShareTicket(boolean withShareTicket) {
            this.withShareTicket = withShareTicket;
        }

        public boolean isShareMiniProgram() {
            return shareMiniProgram;
        }

        public void setShareMiniProgram(boolean shareMiniProgram) {
            this.shareMiniProgram = shareMiniProgram;
        }

        public int getMiniprogramType() {
            return miniprogramType;
        }

        public void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * Also owns the MMKV keys used by saveVoiceSetting and getVoiceSetting, so both methods read
     * and write the same entries.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VoiceSetting {

        public static final String VOICE_MEMBER_ORDER_KEY = "voice_member_order";
        public static final String VOICE_CUSTOMER_ORDER_KEY = "voice_customer_order";

        private int type;
        private boolean turnOn;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isTurnOn() {
            return turnOn;
        }

        public void setTurnOn(boolean turnOn) {
            this.turnOn = turnOn;
        }
    }

    /**
     * Both values go straight to OnCameraListener.showCamera; marginTop is not adjusted here and
     * is 0 when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CameraLayout {
        private int type;
        private int marginTop;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public void setMarginTop(int marginTop) {
            this.marginTop = marginTop;
        }
    }

    /**
     * Holds the single address used by openEmail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class EmailInfo {
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Holds the opaque info string that CMBPay hands to PayActivity.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CMBPay {
        private String info;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Holds the number used by call; it is not checked beyond being non-empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PhoneInfo {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Only url is read by openPage and openPayPage.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class PageData {

        private String url;
        private String title;
        private String data;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * With the getter isIsRefresh and the setter setIsRefresh, Jackson's bean naming strips the
     * prefix, so the JSON key for the flag is "isRefresh". hierarchy is 0 when absent, which
     * goBack treats like 1.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class GoBack {
        private String data;
        private String pageName;
        private int hierarchy;
        private boolean isRefresh;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public int getHierarchy() {
            return hierarchy;
        }

        public void setHierarchy(int hierarchy) {
            this.hierarchy = hierarchy;
        }

        public boolean isIsRefresh() {
            return isRefresh;
        }

        public void setIsRefresh(boolean refresh) {
            isRefresh = refresh;
        }

        @Override
        public String toString() {
            // Used only for goBack's debug log of the parsed request.
            return "GoBack{" +
                    "data='" + data + '\'' +
                    ", pageName='" + pageName + '\'' +
                    ", hierarchy=" + hierarchy +
                    ", isRefresh=" + isRefresh +
                    '}';
        }
    }

    /**
     * As with GoBack, the isIsDeepTextColor and setIsDeepTextColor accessors map to the JSON key
     * "isDeepTextColor".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class StatusBar {

        private String backgroundColor;
        private boolean isDeepTextColor;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public boolean isIsDeepTextColor() {
            return isDeepTextColor;
        }

        public void setIsDeepTextColor(boolean deepTextColor) {
            isDeepTextColor = deepTextColor;
        }
    }

    /**
     * Shared by saveImage and downloadFile; both url and name must be non-empty, and name's
     * extension decides the display path.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DownloadFile {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Carries the page's upload settings: signatureUrl is appended to "/api" for the signing call,
     * uploadUrl receives the multipart post, and max and multiple size the picker. uid and code
     * are not read in this class; uploadFile stores the whole object on the host.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UploadData {

        private String uid;

        private String code;

        private String signatureUrl;

        private int max;

        private boolean multiple;

        private String uploadUrl;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSignatureUrl() {
            return signatureUrl;
        }

        public void setSignatureUrl(String signatureUrl) {
            this.signatureUrl = signatureUrl;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public void setMultiple(boolean multiple) {
            this.multiple = multiple;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }
    }

    private void showPrintDialog() {
        // The dialog cannot be cancelled by back or outside touch. Its positive button opens
        // BluePrintConnectActivity so the user can choose or reconnect a printer; the negative
        // button only closes it.
        PrintTipsDialog dialog = new PrintTipsDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.common_text_tips)).setMessage(mActivity.getString(R.string.print_attention_text)).setCancelableType(BaseDialog.NO_CANCELED).setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onPositive() {
                BluePrintConnectActivity.start(mActivity);
            }

            @Override
            public void onNegative() {
            }
        }).build();
        dialog.show();
    }

    /**
     * Replaced on every connection attempt after the previous timer is cancelled, so at most one
     * timeout task is pending.
     */
    private Timer timer;
    /**
     * True only while socket.connect() is blocking; the timer task reads it after 15 seconds to
     * decide whether to show the timeout toast.
     */
    boolean isOverTime = false;

    /**
     * 连接打印机
     */
    public void toConnectSocket(int timeOut, BluetoothDevice bluetoothDevice, BaseActivity activity, OnPrintListener listener) {
        CommonLogger.d(TAG, "toConnectSocket: timeOut=" + timeOut);
        // Each job runs on RxJava's single thread from connecting to closing, one after another,
        // so the socket, stream and timer fields belong to one job until it ends.
        Observable.create(new ObservableOnSubscribe<PrintSettingResult>() {
            @Override
            public void subscribe(ObservableEmitter<PrintSettingResult> emitter) throws Exception {
                //连接
                UUID uuid = UUID.fromString(PrintEquipmentSetActivity.CONTENT_UUID);
                // A new RFCOMM socket is created for PrintEquipmentSetActivity.CONTENT_UUID on
                // every job; a just-created socket is not yet connected, so the connect branch
                // runs each time.
                socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                if (!socket.isConnected()) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    isOverTime = true;
                    // The timer never interrupts connect; it only toasts if connect is still
                    // blocking at 15 s. Example: a connect that takes 20 s shows the timeout toast
                    // at 15 s and then either returns or throws.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CommonLogger.d(TAG, "subscribe: timer");
                            if (isOverTime) {
                                ToastUtil.toast("蓝牙连接超时");
                            }
                        }
                    }, 15 * 1000);
                    try {
                        // A failed connect throws out of subscribe. RxJava sends that to the error
                        // consumer, which closes the socket, so the stream line below is never
                        // reached.
                        socket.connect();
                    } finally {
                        // Connected or failed, the timeout no longer applies.
                        isOverTime = false;
                        timer.cancel();
                    }
                    CommonLogger.d(TAG, "subscribe: connected");
                }
                // outputStream is assigned only after a connect succeeds; the success consumer
                // treats a null stream as a print error.
                outputStream = socket.getOutputStream();
                //获取小票配置信息
                PrintSettingResult printSettingResult = null;
                // Print settings are fetched on the same scheduler thread after connecting. A
                // missing token skips the request, and an API error only toasts, so printing still
                // goes ahead without settings.
                ApiService apiService = mActivity.getApiService();
                if (apiService != null) {
                    String json = MMKVHelper.getString("loginResult", null);
                    LoginResult loginResult = JacksonEngine.fromJson(json, LoginResult.class);
                    String jwtToken = null;
                    if (loginResult != null) {
                        jwtToken = loginResult.getJwtToken();
                    }
                    if (!TextUtils.isEmpty(jwtToken)) {
                        Call<ApiResult<PrintSettingResult>> printSettings = apiService.getPrintSettings(jwtToken);
                        Response<ApiResult<PrintSettingResult>> response = printSettings.execute();
                        ApiException e = ApiException.analyzeResponse(MyApplication.getContext(), response, 17);
                        if (e != null) {
                            ToastUtil.toast(MyApplication.getContext().getString(R.string.tips_print_footer));
                        } else {
                            ApiResult<PrintSettingResult> body = response.body();
                            printSettingResult = body.data;
                        }
                    }
                }
                // RxJava 2 rejects null in onNext, so when there are no settings a new empty
                // PrintSettingResult is emitted instead, and its value is empty to the callbacks.
                emitter.onNext(printSettingResult == null ? new PrintSettingResult() : printSettingResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single())
                .as(activity.bindAutoDispose())
                .subscribe(new Consumer<PrintSettingResult>() {
                    @Override
                    public void accept(PrintSettingResult printSettingResult) throws Exception {
                        // With no observeOn, this consumer runs on the single scheduler thread, so
                        // the listener and PrintHelper's writes run there as well, not on the UI
                        // thread.
                        if (outputStream != null) {
                            if (listener != null) {
                                listener.onPrintSuccess(printSettingResult);
                            }
                        } else {
                            if (listener != null) {
                                listener.onPrintError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from connect, the settings call, or the success consumer itself
                        // all end here: the loader is hidden, a failure is toasted, and the socket
                        // is closed.
                        CommonLogger.d(TAG, "subscribe: error");
                        if (mActivity != null) {
                            mActivity.hideLoading();
                        }
                        ToastUtil.toast("打印失败");
                        closeSocket();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // After the success toast the thread sleeps timeOut ms, 300 or 1000, and
                        // only then closes the socket, so closing always happens at least that
                        // long after the print call returned; the finally closes even if the sleep
                        // is interrupted.
                        CommonLogger.d(TAG, "subscribe: 打印成功:" + timeOut);
                        if (mActivity != null) {
                            mActivity.hideLoading();
                        }
                        ToastUtil.toast("打印成功");
                        try {
                            Thread.sleep(timeOut);
                            CommonLogger.d(TAG, "subscribe: sleep:" + timeOut);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeSocket();
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when the subscription starts, on the subscribing thread; the print
                        // methods call toConnectSocket from a runnable posted to the UI thread.
                        if (mActivity != null) {
                            mActivity.showLoading();
                        }
                    }
                });
    }

    /**
     * Closes the stream first and then the socket. Both closes share one try, so an IOException
     * from the stream close skips the socket close. The fields keep their old references after
     * closing.
     */
    private void closeSocket() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            // A socket whose connect failed is closed too.
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each print method implements this inline. onPrintSuccess receives the settings once
     * outputStream is set, and onPrintError is called when the stream is still null after the
     * connection step.
     */
    public interface OnPrintListener {
        void onPrintSuccess(PrintSettingResult printSettingResult);

        void onPrintError();
    }
}

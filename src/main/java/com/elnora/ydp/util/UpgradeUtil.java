/*
 * Asks the upgrade server whether a newer build is allowed and, when it is, hands the details to
 * DownloadManager and later shows the download dialog. checkUpgrade() runs the request on an IO
 * thread and handles the result on the main thread. It reports ALLOW_UPGRADE, DISALLOW_UPGRADE or
 * NETWORK_ERROR to an optional listener. The class is also the Runnable posted with a delay, whose
 * run() shows the dialog through the AppTracker held by UpgradeManager.
 */
package com.elnora.ydp.util;

import android.content.Context;
import android.os.Handler;

import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.UpgradeService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.UpgradeResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.upgrade.DownloadManager;
import com.soldevel.upgrade.UpgradeInfo;
import com.soldevel.upgrade.UpgradeManager;
import com.soldevel.upgrade.util.AppTracker;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class UpgradeUtil implements Runnable {
    private static final String TAG = "UpgradeUtil";
    /**
     * 升级状态 可升级
     */
    public static final int ALLOW_UPGRADE = 0x0;
    /**
     * 升级状态 不可升级
     */
    public static final int DISALLOW_UPGRADE = 0x1;
    /**
     * 升级状态 网络错误
     */
    public static final int NETWORK_ERROR = 0x2;
    /**
     * Update mode that skips building the UpgradeInfo and the dialog here, though the listener
     * still gets ALLOW_UPGRADE for it.
     */
    private static final int BUGLY_UPGRADE = 2;

    /**
     * Posted by checkUpgrade() only after DownloadManager has the UpgradeInfo; if no AppTracker
     * exists, nothing is shown.
     */
    @Override
    public void run() {
        AppTracker appTracker = UpgradeManager.getAppTracker();
        CommonLogger.d(TAG, "run: appTracker=" + appTracker);
        if (appTracker != null) {
            // 显示下载对话框
            appTracker.showDialog(true);
        }
    }

    /**
     * 升级 检测 监听器
     */
    public interface OnUpgradeStateListener {
        void onUpgradeState(int upgradeState);
    }

    /**
     * loginResult may be null, in which case an empty token is sent. isShowToast only picks the
     * dialog delay.
     */
    public void checkUpgrade(final OnUpgradeStateListener listener, final boolean isShowToast, final LoginResult loginResult) {
        final UpgradeService upgradeService = RetrofitFactory.create("https://api.vendor.example/").create(UpgradeService.class);
        Observable.create(new ObservableOnSubscribe<UpgradeResult>() {
            @Override
            public void subscribe(ObservableEmitter<UpgradeResult> e) throws Exception {
                CommonLogger.d(TAG, "accept: subscribe");
                int versionCode = Utils.getVersionCode(MyApplication.getContext());
                String jwtToken = loginResult == null ? "" : loginResult.getJwtToken();
                // 用品牌id来判断升级包
                int brandTenantId = MyApplication.getContext().getResources().getInteger(R.integer.brand_tenant_id);
                // execute() is a blocking call, acceptable because this subscribe body runs on the
                // IO scheduler; the brand tenant resource picks which package the server answers
                // with.
                Response<ApiResult<UpgradeResult>> response = upgradeService.checkAppUpgrade(jwtToken, versionCode, 6, brandTenantId).execute();
                ApiException apiException = ApiException.analyzeResponse(MyApplication.getContext(), response, 8);
                // Throwing here sends the error to the error consumer, which reports NETWORK_ERROR.
                if (apiException != null) {
                    throw apiException;
                }
                // Reached only when analyzeResponse found no error; the data field is then checked
                // by throwNullException before being emitted.
                ApiResult<UpgradeResult> apiResult = response.body();
                UpgradeResult result = apiResult.data;
                CommonLogger.d(TAG, "subscribe: result:" + result);
                ApiException.throwNullException(MyApplication.getContext(), 8, result);
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpgradeResult>() {
            @Override
            public void accept(UpgradeResult data) throws Exception {
                // A null result or isIsAllowUpdate false ends as DISALLOW_UPGRADE.
                boolean isUpgrade = false;
                if (data != null) {
                    isUpgrade = data.isIsAllowUpdate();
                    if (isUpgrade && data.getUpdateMode() != BUGLY_UPGRADE) {
                        // 非Bugly升级策略
                        UpgradeInfo upgradeInfo = new UpgradeInfo();
                        upgradeInfo.title = data.getTitle();
                        upgradeInfo.newFeature = data.getNewFeature();
                        upgradeInfo.upgradeType = data.getUpdateStrategy();
                        upgradeInfo.versionCode = data.getVersionCode();
                        upgradeInfo.versionName = data.getVersionName();
                        upgradeInfo.apkUrl = data.getApkUrl();
                        upgradeInfo.fileSize = data.getFileSize();
                        Context context = MyApplication.getContext();
                        // The info must be stored before run() fires. The Handler is created on
                        // the main thread because of observeOn. The delay is 500 ms when
                        // isShowToast is true, else 1500 ms.
                        DownloadManager.with(context).
                            setUpgradeInfo(upgradeInfo);
                        // 延迟显示升级对话框
                        new Handler().postDelayed(UpgradeUtil.this, isShowToast ? 500 : 1500);
                    }
                }
                // The listener is optional; with null, the check only has side effects.
                if (listener != null) {
                    listener.onUpgradeState(isUpgrade ? ALLOW_UPGRADE : DISALLOW_UPGRADE);
                }
            }
        }, new Consumer<Throwable>() {
            // Errors go to ExceptionHandler, and the listener hears NETWORK_ERROR.
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The error is handed to ExceptionHandler before the listener is told, so the
                // listener sees NETWORK_ERROR for server and parsing failures alike.
                ExceptionHandler.handleError(throwable);
                if (listener != null) {
                    listener.onUpgradeState(NETWORK_ERROR);
                }
            }
        });
    }
}

/*
 * Registers and unregisters this device for push delivery with the app's backend. bindPush and
 * clearPush each build a push service from a fixed base URL, run one blocking HTTP call on the
 * RxJava io scheduler, and log the success flag on the main thread. bindPush is reached from
 * GetuiIntentService when a client id arrives and needs a logged-in user; clearPush first turns
 * Getui push off, then sends the client and brand ids that GetuiIntentService saved in MMKV.
 */
package com.elnora.ydp.push;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.common.BuildConfig;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.AppPushService;
import com.soldevel.network.entity.LoginResult;
import com.igexin.sdk.PushManager;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.util.AuthHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class PushHelper {
    private static final String TAG = "PushHelper";

    /**
     * PUSH_TYPE is sent only by bindPush; PUSH_DEVICE_TYPE and PUSH_APP_TYPE are sent by both
     * calls.
     */
    private static final String PUSH_TYPE = "2";
    private static final String PUSH_DEVICE_TYPE = "3";
    private static final String PUSH_APP_TYPE = "lvt-admin";

    /**
     * 绑定推送
     */
    public static void bindPush(String brandId, String clientId) {
        // A missing login result and a logged-out one both end the call quietly, with nothing sent
        // and nothing logged.
        LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        if (!loginResult.isLogin()) {
            return;
        }

        String apiUrl = "https://suite-app.example/api/";
        String baseUrlKey = "api/";
        // Cuts the four-character suffix "api/" off the URL, leaving the host root with its
        // trailing slash: the 30-character URL keeps its first 26 characters.
        String baseUrl = apiUrl.substring(0, apiUrl.length() - baseUrlKey.length());

        ApiFactory apiFactory = new ApiFactory();
        AppPushService pushService = apiFactory.createPushService(baseUrl);

        // The request runs inside subscribe so that the blocking execute() happens on the io
        // thread chosen by subscribeOn rather than on the caller's thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // A release build registers the device as a real one, not a test device.
                boolean isTest = BuildConfig.DEBUG;
                String isTestStr = String.valueOf(isTest);
                // time is the current epoch milliseconds, and expiresIn is sent empty.
                String time = String.valueOf(System.currentTimeMillis());
                String expiresIn = "";

                String osVersion = Utils.getSystemVersion();
                // The device model with all spaces removed is sent in the udid slot.
                String udid = Utils.getSystemModel().replaceAll(" ", "");
                String brand = Utils.getDeviceBrand();

                String jwtToken = loginResult.getJwtToken();
                // The JWT fills both token parameters and the client id fills both id parameters;
                // a null brand id becomes an empty string.
                Response<Object> response = pushService.bindPush(jwtToken, jwtToken, clientId,
                        clientId, time, expiresIn, isTestStr, PUSH_TYPE, PUSH_DEVICE_TYPE, PUSH_APP_TYPE,
                        osVersion, udid, brand, TextUtils.isEmpty(brandId) ? "" : brandId)
                        .execute();
                // Only the HTTP status is judged here: any non-2xx reply yields false, while
                // network failures throw from execute() and reach the error consumer instead.
                boolean result = response.isSuccessful();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        CommonLogger.d(TAG, "bindPush: result=" + result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are printed and logged, not retried.
                        throwable.printStackTrace();
                        CommonLogger.d(TAG, "bindPush: Exception");
                    }
                });
    }

    /**
     * 清除推送记录
     */
    public static void clearPush() {
        Context context = MyApplication.getContext();
        // Push is switched off before the login check, so it stays off even when no request is
        // sent.
        if (PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOffPush(context);
        }
        String brandId = MMKVHelper.getString(GetuiIntentService.KEY_BRAND_ID, null);
        String clientId = MMKVHelper.getString(GetuiIntentService.KEY_CID, null);

        // Unlike bindPush, only a missing login result stops here; the login flag is not checked.
        LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }

        String apiUrl = "https://suite-app.example/api/";
        String baseUrlKey = "/api/";
        // Removing the five-character "/api/" leaves the host with no trailing slash: the
        // 30-character URL keeps its first 25 characters.
        String baseUrl = apiUrl.substring(0, apiUrl.length() - baseUrlKey.length());

        ApiFactory apiFactory = new ApiFactory();
        AppPushService pushService = apiFactory.createPushService(baseUrl);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String jwtToken = loginResult.getJwtToken();
                // Sends the ids saved by GetuiIntentService; a null client id is passed as is,
                // while a null brand id becomes an empty string.
                Response<Object> response = pushService.deletePush(jwtToken, jwtToken,
                        clientId, PUSH_DEVICE_TYPE, PUSH_APP_TYPE,
                        TextUtils.isEmpty(brandId) ? "" : brandId)
                        .execute();
                boolean result = response.isSuccessful();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        CommonLogger.d(TAG, "clearPush: result=" + result);
                    }
                }, new Consumer<Throwable>() {
                    // Supplying this consumer keeps RxJava from sending the error to its global
                    // handler; the failure is dropped without a log.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}

/*
 * Fetches account, dashboard and report data from backend services for the presenter and passes
 * each result to an optional ICallback. Every public method wraps one synchronous Retrofit call in
 * an RxJava Observable: the call runs on the io scheduler, a failed response is turned into an
 * ApiException and thrown, and the response data is emitted and observed on the Android main
 * thread. Each subscription goes through bindAutoDispose, so it is disposed when the presenter's
 * lifecycle reaches ON_DESTROY. All methods except getVerifyCode and checkUpgrade first read the
 * stored login result and return without a request when there is none. The report methods also
 * build a JSON body from the organization that the constructor reads from MMKV.
 */
package com.elnora.ydp;

import android.arch.lifecycle.Lifecycle;

import com.soldevel.common.mvp.ICallback;
import com.soldevel.common.mvp.MvpModel;
import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.api.UpgradeService;
import com.soldevel.network.api.UserService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.GoodsAnalysisByCateResult;
import com.soldevel.network.entity.GoodsAnalysisByGoodsResult;
import com.soldevel.network.entity.LineFormResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.MessageCountResult;
import com.soldevel.network.entity.NoticeResult;
import com.soldevel.network.entity.OrderAnalysisResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.PerformanceResult;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.entity.TodoResult;
import com.soldevel.network.entity.UpgradeResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.ydp.util.AuthHelper;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Model side of the debug screen's MVP pair. It holds two service proxies and one cached
 * organization, and these are shared by every request method.
 */
public class DebugModel extends MvpModel<DebugPresenter> {
    private static final String TAG = "DebugModel";
    /**
     * Used only by getVerifyCode and getSetting. Every other request except checkUpgrade goes
     * through apiService.
     */
    private UserService userService;
    private ApiService apiService;
    /**
     * Read once in the constructor and never reassigned afterwards, so report bodies use the
     * organization stored at construction time. When it is null, those bodies carry orgId 0 and a
     * null orgType.
     */
    private OrganizationResult mOrganizationResult;

    /**
     * Each instance binds itself to one presenter and creates its services before any request
     * method can run.
     */
    public DebugModel(DebugPresenter presenter) {
        registerPresenter(presenter);
        initService();
        // MMKV returns the given default, null, when the "organizationResult" key has never been
        // written.
        String orgString = MMKVHelper.getString("organizationResult", null);
        // A later refresh of the stored organization is not seen by this instance, because nothing
        // else assigns this field.
        mOrganizationResult = JacksonEngine.fromJson(orgString, OrganizationResult.class);
    }

    /**
     * The null checks leave an existing service in place. A fresh ApiFactory is still created on
     * every call, even when both services are already set. The constructor is the only caller
     * shown.
     */
    private void initService() {
        ApiFactory apiFactory = new ApiFactory();
        if (userService == null) {
            userService = apiFactory.createUserService();
        }
        if (apiService == null) {
            apiService = apiFactory.createApiService();
        }
    }

    /**
     * Generic in T so the same converter fits each Observable's .as(...). A new scope provider is
     * built on every call from the presenter's lifecycle, with ON_DESTROY as the end event. A
     * subscription made after that event is disposed at once. mPresenter must be registered and
     * able to supply a lifecycle before any request method runs.
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        AndroidLifecycleScopeProvider provider = AndroidLifecycleScopeProvider.from(mPresenter.getLifecycle(),
                Lifecycle.Event.ON_DESTROY);
        return AutoDispose.autoDisposable(provider);
    }

    /**
     * Needs no login. It emits Boolean true instead of the response data, and it is the only
     * method that forwards all four callback events and drives the loading indicator.
     */
    public void getVerifyCode(String phone, final ICallback callback) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {

                // execute() blocks. That is acceptable here only because the subscribe body runs
                // on Schedulers.io().
                Call<ApiResult<Object>> codeCall = userService.getPhoneVerifyCode(phone);
                Response<ApiResult<Object>> response = codeCall.execute();
                // This call passes an extra true argument that the other requests do not. A
                // non-null result is thrown so that RxJava delivers it to the error consumer
                // instead of onNext.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 2, true);
                if (exception != null) {
                    throw exception;
                }
                // The data is only logged. No null check is made because the value emitted below
                // does not depend on it.
                ApiResult<Object> result = response.body();
                Object obj = result.data;

                CommonLogger.d(TAG, "getVerifyCode: data:" + obj);

                // A fixed true tells the callback that the code request succeeded. RxJava 2 would
                // reject a null value here.
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .as(bindAutoDispose())

                .subscribe(new Consumer<Object>() {
                    // Runs on the main thread because of observeOn, so the callback may touch
                    // views.
                    @Override
                    public void accept(Object result) throws Exception {
                        CommonLogger.d(TAG, "getVerifyCode: onNext=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // RxJava ends the stream with either error or completion, never both. The
                        // loading view therefore has to be hidden here as well as in the
                        // completion action.
                        CommonLogger.d(TAG, "getVerifyCode: onError");
                        hideLoading();
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Reached only when the subscribe body got past onNext without throwing.
                        // It hides the loading view that was shown when the subscription started.
                        CommonLogger.d(TAG, "getVerifyCode: onComplete:");
                        hideLoading();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs as soon as the subscription is made, before the network call
                        // finishes. The showLoading here is paired with the hideLoading in the
                        // error and completion handlers.
                        CommonLogger.d(TAG, "getVerifyCode: onSubscribe:");
                        showLoading();
                        if (callback != null) {
                            callback.onSubscribe();
                        }
                    }
                });
    }

    /**
     * Works with or without a login. Without one, the request is sent with an empty token.
     */
    public void checkUpgrade(final ICallback callback) {
        // The login result is read once on the caller's thread and captured for the background
        // body.
        final LoginResult result = AuthHelper.getLoginResult();
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Unlike the other requests, this builds its own UpgradeService from a separate
                // base URL on every call, instead of using the services created in initService.
                UpgradeService upgradeService = RetrofitFactory.create("https://api.vendor.example/")
                        .create(UpgradeService.class);
                // The integer version code is the only one of these device values that reaches the
                // request.
                int appVersionCode = Utils.getVersionCode(MyApplication.getContext());
                String appVersionName = Utils.getVersionName(MyApplication.getContext());
                String osVersion = Utils.getSystemVersion();
                String jwtToken = "";
                String username = "";
                String dbid = "";
                if (result != null) {
                    dbid += result.getDbid();
                }
                if (result != null) {
                    username = result.getUserName();
                }
                // jwtToken keeps its empty-string default when no user is logged in, so the
                // upgrade check is still sent, just without a token.
                if (result != null) {
                    jwtToken = result.getJwtToken();
                }
                // Application type 6 and the brand id, as UpgradeUtil sends them.
                Call<ApiResult<UpgradeResult>> call = upgradeService.checkAppUpgrade(jwtToken, appVersionCode, 6,
                        MyApplication.getContext().getResources().getInteger(R.integer.brand_tenant_id));
                // A blocking call, made safe by the io scheduler applied below.
                Response<ApiResult<UpgradeResult>> response = call.execute();
                // Each request passes its own integer to analyzeResponse and throwNullException.
                // The upgrade check uses 8 for both.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 8);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<UpgradeResult> apiResult = response.body();
                UpgradeResult upgradeResult = apiResult.data;
                CommonLogger.d(TAG, "checkUpgrade: data=" + upgradeResult);
                // The data is checked before onNext, since RxJava 2 does not allow emitting a null
                // item.
                ApiException.throwNullException(MyApplication.getContext(), 8, upgradeResult);
                emitter.onNext(upgradeResult);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    // Only a value consumer and an error consumer are attached, so a normal
                    // completion never reaches the callback. The same pattern holds for every
                    // method below.
                    @Override
                    public void accept(Object result) throws Exception {
                        CommonLogger.d(TAG, "checkUpgrade: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are reported centrally first, and only then is the callback told,
                        // without the throwable.
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Loads performance figures for the logged-in user with an empty second argument. Returns
     * without any callback event when no login result is stored.
     */
    public void getPerformanceResult(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        // A caller waiting for onNext or onError gets neither in this case, so it must not rely on
        // a callback to end a pending state.
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The token is captured from the login result read on the calling thread, not read
                // again inside the background body.
                Call<ApiResult<PerformanceResult>> call = apiService.getPerformance(loginResult.getJwtToken(), "");
                Response<ApiResult<PerformanceResult>> response = call.execute();
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 3);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<PerformanceResult> apiResult = response.body();
                PerformanceResult result = apiResult.data;
                CommonLogger.d(TAG, "getPerformanceResult: data=" + result);
                // Uses the same integer, 3, that was passed to analyzeResponse above, so both
                // failure paths share one code.
                ApiException.throwNullException(MyApplication.getContext(), 3, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Delivered on the main thread, and only when a non-null result was
                        // emitted.
                        CommonLogger.d(TAG, "getPerformanceResult: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Called for network failures, for ApiExceptions thrown from
                        // analyzeResponse and for null data alike.
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * The statuses array is passed to the service unchanged. An empty or null array is not checked
     * here.
     */
    public void getTodoList(final String[] statuses, final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Only the token comes from the login result. The second argument is an empty
                // string, the same as in the performance and notice calls.
                Call<ApiResult<TodoResult>> call = apiService.getTodoList(loginResult.getJwtToken(), "", statuses);
                Response<ApiResult<TodoResult>> response = call.execute();
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 4);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<TodoResult> apiResult = response.body();
                TodoResult result = apiResult.data;
                CommonLogger.d(TAG, "getTodoList: data=" + result);
                ApiException.throwNullException(MyApplication.getContext(), 4, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Each method logs under its own name, which keeps log lines traceable
                        // when several requests run at once.
                        CommonLogger.d(TAG, "getTodoList: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Fetches configuration with the token alone and follows the same guard, call, check and emit
     * sequence as the methods above.
     */
    public void getConfig(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                Call<ApiResult<ConfigResult>> call = apiService.getConfig(loginResult.getJwtToken());
                Response<ApiResult<ConfigResult>> response = call.execute();
                // Code 5 is shared by the response check and the null check in this method.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 5);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<ConfigResult> apiResult = response.body();
                ConfigResult result = apiResult.data;
                CommonLogger.d(TAG, "getConfig: data=" + result);
                ApiException.throwNullException(MyApplication.getContext(), 5, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // The value reaches the callback as a plain Object, so the receiver has to
                        // cast it to ConfigResult.
                        CommonLogger.d(TAG, "getConfig: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * The organization fetched here goes only to the callback. mOrganizationResult, used by the
     * report methods, keeps the value the constructor read.
     */
    public void getOrganizationResult(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                Call<ApiResult<OrganizationResult>> call =
                        apiService.getEmployeesOrganization(loginResult.getJwtToken());
                Response<ApiResult<OrganizationResult>> response = call.execute();
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 6);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<OrganizationResult> apiResult = response.body();
                OrganizationResult result = apiResult.data;
                CommonLogger.d(TAG, "getOrganizationResult: data=" + result);
                // Code 6 is used for both the failure check and the null check.
                ApiException.throwNullException(MyApplication.getContext(), 6, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // The receiver gets an OrganizationResult typed as Object.
                        CommonLogger.d(TAG, "getOrganizationResult: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Loads notices with the token and an empty second argument.
     */
    public void getNoticeResult(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The response is checked with code 4, the same value getTodoList passes.
                Call<ApiResult<NoticeResult>> call = apiService.getNotice(loginResult.getJwtToken(), "");
                Response<ApiResult<NoticeResult>> response = call.execute();
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 4);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<NoticeResult> apiResult = response.body();
                NoticeResult result = apiResult.data;
                CommonLogger.d(TAG, "getNoticeResult: data=" + result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Delivered only after the response check passed.
                        CommonLogger.d(TAG, "getNoticeResult: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Requests the unread message count. The second argument is a fixed string literal, not
     * something derived from the login.
     */
    public void getUnreadMessage(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Both arguments are fixed for a given login, so repeated calls send identical
                // requests.
                Call<ApiResult<MessageCountResult>> call = apiService.getUnreadMessageCount(loginResult.getJwtToken(), "https://app.vendor.example/api/dfsfsdf");
                Response<ApiResult<MessageCountResult>> response = call.execute();
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 7);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<MessageCountResult> apiResult = response.body();
                MessageCountResult result = apiResult.data;
                CommonLogger.d(TAG, "getUnreadMessage: data=" + result);
                // Code 7 covers both the response check and the null check here.
                ApiException.throwNullException(MyApplication.getContext(), 7, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        CommonLogger.d(TAG, "getNoticeResult: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Reads the user's settings through userService rather than apiService.
     */
    public void getSetting(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Only the token is needed, taken from the login result captured before
                // subscribing.
                Call<ApiResult<SettingResult>> call = userService.getSettings(loginResult.getJwtToken());
                Response<ApiResult<SettingResult>> response = call.execute();
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 10);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<SettingResult> apiResult = response.body();
                SettingResult result = apiResult.data;
                CommonLogger.d(TAG, "getSetting: data=" + result);
                // Code 10 is used for both checks in this method.
                ApiException.throwNullException(MyApplication.getContext(), 10, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // The result reaches the callback as an Object that holds a SettingResult.
                        CommonLogger.d(TAG, "getSetting: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Posts a JSON body to the revenue endpoint. Only onNext and onError reach the callback.
     */
    public void getPlatformRevenue(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Without a cached organization, orgType stays null and orgId stays 0, and the
                // request is still sent with those values.
                String orgType = null;
                long orgId = 0;
                if (mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    orgId = mOrganizationResult.getId();
                }
                // Capacity 4 with load factor 1 gives a resize threshold of 4 × 1 = 4. The four
                // entries below bring size to exactly 4, which does not exceed the threshold, so
                // the map never rehashes.
                Map<String, Object> param = new HashMap<>(4, 1);
                // The fields are fixed numbers apart from the organization values. For a cached
                // organization with id 12, the body holds dateSegment 8, sellerType 0, orgId 12
                // and that organization's hierarchy code.
                param.put("dateSegment", 8);
                param.put("sellerType", 0);
                param.put("orgId", orgId);
                param.put("orgType", orgType);
                // Serializing the map by hand and wrapping it in a RequestBody lets the service
                // method take a raw JSON body.
                String json = JacksonEngine.toJson(param);
                // The media type is parsed again on every call. It marks the body as UTF-8 JSON.
                MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
                RequestBody body = RequestBody.create(JSON, json);
                // The token travels separately from the JSON body.
                Call<ApiResult<List<LineFormResult>>> call = apiService.getRevenue(loginResult.getJwtToken(), body);
                Response<ApiResult<List<LineFormResult>>> response = call.execute();
                // The revenue and customer-money requests both check their responses with 14.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 14);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<LineFormResult>> apiResult = response.body();
                List<LineFormResult> result = apiResult.data;
                CommonLogger.d(TAG, "getPlatformRevenue: data=" + result);
                // An empty list is not null, so it passes this check and is emitted. Only a
                // missing list fails.
                ApiException.throwNullException(MyApplication.getContext(), 14, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // The list arrives as Object, so the receiver casts it to
                        // List<LineFormResult>.
                        CommonLogger.d(TAG, "getPlatformRevenue: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure from JSON building, the call or the checks ends up here.
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Builds the same four-field body as getPlatformRevenue, but posts it to the line-report
     * endpoint with an extra empty-string argument. Only onNext and onError reach the callback.
     */
    public void getCustomerMoney(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Same fallback as the revenue request: no cached organization means orgId 0 and a
                // null orgType.
                String orgType = null;
                long orgId = 0;
                if (mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    orgId = mOrganizationResult.getId();
                }
                // Sized as in the revenue request, so the four puts fit without a resize.
                Map<String, Object> param = new HashMap<>(4, 1);
                param.put("dateSegment", 8);
                param.put("sellerType", 0);
                param.put("orgId", orgId);
                param.put("orgType", orgType);
                String json = JacksonEngine.toJson(param);
                MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
                // The body content matches the revenue request field for field.
                RequestBody body = RequestBody.create(JSON, json);
                // The endpoint differs from the revenue call, and an empty string is passed
                // between the token and the body.
                Call<ApiResult<List<LineFormResult>>> call = apiService.getLineReport(loginResult.getJwtToken(), "", body);
                Response<ApiResult<List<LineFormResult>>> response = call.execute();
                // This reuses 14, the same code the revenue request passes for its response and
                // null checks.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 14);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<LineFormResult>> apiResult = response.body();
                List<LineFormResult> result = apiResult.data;
                CommonLogger.d(TAG, "getCustomerMoney: data=" + result);
                // The null check also uses 14, matching the response check above.
                ApiException.throwNullException(MyApplication.getContext(), 14, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Receives a List<LineFormResult> typed as Object.
                        CommonLogger.d(TAG, "getCustomerMoney: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reports the failure centrally and then tells the callback without
                        // passing the throwable.
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Posts the same four-field body to the customer order analysis endpoint and checks the
     * response with its own code. Only onNext and onError reach the callback.
     */
    public void getCustomerAnalysis(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Organization values fall back to 0 and null when none was read at construction.
                String orgType = null;
                long orgId = 0;
                if (mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    orgId = mOrganizationResult.getId();
                }
                // The same pre-sized four-entry map holds the same field values as the two
                // previous requests.
                Map<String, Object> param = new HashMap<>(4, 1);
                param.put("dateSegment", 8);
                param.put("sellerType", 0);
                param.put("orgId", orgId);
                param.put("orgType", orgType);
                String json = JacksonEngine.toJson(param);
                MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
                RequestBody body = RequestBody.create(JSON, json);
                // The response type is OrderAnalysisResult rather than a list, unlike the two
                // previous requests.
                Call<ApiResult<OrderAnalysisResult>> call = apiService.getCustomerOrderAnalysis(loginResult.getJwtToken(), "", body);
                Response<ApiResult<OrderAnalysisResult>> response = call.execute();
                // Code 13 is unique to this request among the methods here.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 13);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<OrderAnalysisResult> apiResult = response.body();
                OrderAnalysisResult result = apiResult.data;
                CommonLogger.d(TAG, "getCustomerAnalysis: data=" + result);
                // The null check also uses 13, which keeps it consistent with the response check.
                ApiException.throwNullException(MyApplication.getContext(), 13, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Receives an OrderAnalysisResult typed as Object.
                        CommonLogger.d(TAG, "getCustomerAnalysis: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Posts category-level goods analysis. Its body puts statisticType in place of sellerType and
     * leaves the other three fields as in the revenue requests.
     */
    public void getGoodAnalysisByCategory(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Without a cached organization, the body carries orgId 0 and a null orgType.
                String orgType = null;
                long orgId = 0;
                if (mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    orgId = mOrganizationResult.getId();
                }
                // Four entries against a threshold of 4, so the map is built without a resize.
                Map<String, Object> param = new HashMap<>(4, 1);
                param.put("dateSegment", 8);
                // statisticType 0 replaces the sellerType key used by the revenue and order
                // bodies. A server reading sellerType would not find it here.
                param.put("statisticType", 0);
                param.put("orgId", orgId);
                param.put("orgType", orgType);
                String json = JacksonEngine.toJson(param);
                MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
                RequestBody body = RequestBody.create(JSON, json);
                // Returns a list of per-category results, with an empty string between the token
                // and the body.
                Call<ApiResult<List<GoodsAnalysisByCateResult>>> call = apiService.getCustomerGoodAnalysisByCategory(loginResult.getJwtToken(), "", body);
                Response<ApiResult<List<GoodsAnalysisByCateResult>>> response = call.execute();
                // Code 15 is used for this request's response check.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 15);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<GoodsAnalysisByCateResult>> apiResult = response.body();
                List<GoodsAnalysisByCateResult> result = apiResult.data;
                CommonLogger.d(TAG, "getGoodAnalysisByCategory: data=" + result);
                // An empty category list passes. Only a null list becomes an error.
                ApiException.throwNullException(MyApplication.getContext(), 15, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // The receiver has to cast the value to List<GoodsAnalysisByCateResult>.
                        CommonLogger.d(TAG, "getGoodAnalysisByCategory: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    /**
     * Same body as getGoodAnalysisByCategory, including statisticType, posted to the per-goods
     * analysis endpoint. Only onNext and onError reach the callback.
     */
    public void getGoodAnalysisByGood(final ICallback callback) {
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Falls back to orgId 0 and a null orgType in the same way as the category
                // request.
                String orgType = null;
                long orgId = 0;
                if (mOrganizationResult != null) {
                    orgType = mOrganizationResult.getHierarchyCode();
                    orgId = mOrganizationResult.getId();
                }
                // The pre-sized map again takes the four entries without rehashing.
                Map<String, Object> param = new HashMap<>(4, 1);
                param.put("dateSegment", 8);
                param.put("statisticType", 0);
                param.put("orgId", orgId);
                param.put("orgType", orgType);
                String json = JacksonEngine.toJson(param);
                MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
                RequestBody body = RequestBody.create(JSON, json);
                // The request shape matches the category call. Only the endpoint and the element
                // type of the list differ.
                Call<ApiResult<List<GoodsAnalysisByGoodsResult>>> call = apiService.getCustomerGoodAnalysisByGood(loginResult.getJwtToken(), "", body);
                Response<ApiResult<List<GoodsAnalysisByGoodsResult>>> response = call.execute();
                // Code 16 distinguishes this response check from the category request's 15.
                ApiException exception = ApiException.analyzeResponse(MyApplication.getContext(), response, 16);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<GoodsAnalysisByGoodsResult>> apiResult = response.body();
                List<GoodsAnalysisByGoodsResult> result = apiResult.data;
                CommonLogger.d(TAG, "getGoodAnalysisByCategory: data=" + result);
                // The null check uses the same 16 as the response check.
                ApiException.throwNullException(MyApplication.getContext(), 16, result);
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // The receiver gets a List<GoodsAnalysisByGoodsResult> typed as Object.
                        CommonLogger.d(TAG, "getGoodAnalysisByCategory: result=" + result);
                        if (callback != null) {
                            callback.onNext(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed per-goods request ends here without an onNext, and the callback
                        // only receives onError.
                        ExceptionHandler.handleError(throwable);
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }
}

/*
 * Runs the login screen: a pager holding a password login page and a quick login page, plus the
 * chain of network calls that follows a login. Each request is wrapped in an RxJava Observable
 * that makes a blocking Retrofit or OkHttp call on the io scheduler, turns a bad response into a
 * thrown ApiException, and delivers the result on the main thread. A successful login is stored
 * under "loginResult". Organization (and then permissions) and settings are then fetched side by
 * side, and two counters decide when to open the main screen and when to hide the loading
 * indicator. A failed login asks the server for a retry count; from three upward it loads an image
 * verification code, whose cookie key is kept in img_verifyCode for the next attempt. Accounts
 * that need an account choice, and password recovery, are sent to web pages instead.
 */
package com.elnora.ydp.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.UserService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;
import com.elnora.ydp.adapter.MainFragmentPagerAdapter;
import com.elnora.ydp.push.PushHelper;
import com.elnora.ydp.util.AuthHelper;
import com.elnora.ydp.web.WebActivity;
import com.elnora.ydp.web.interaction.HybridPlugin;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

//登录页面
public class LoginActivity extends AppActivity {

    private static final String TAG = "LoginActivity";

    //登录
    private static final int INDEX_LOGIN = 0;
    //快捷登录
    private static final int INDEX_QUICK_LOGIN = 1;
    //两个登录fragment
    private static final int FRAGMENT_SIZE = 2;

    /**
     * Injected by ButterKnife from the layout. setCurrentItem still null-checks it, so a call made
     * before binding is ignored.
     */
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    /**
     * Sized FRAGMENT_SIZE and handed to the pager adapter. Slot 0 is meant for the password page
     * and slot 1 for the quick login page. getImgVerifyCode reads the slot at mCurrentPos to hand
     * the image over.
     */
    private AppFragment[] mAppFragments;
    private MainFragmentPagerAdapter mPagerAdapter;
    /**
     * Built once by initLoginService during init. Every request method here calls it, so none of
     * them may run before init.
     */
    private UserService userService;

    //当前位置
    private int mCurrentPos = INDEX_LOGIN;

    //成功任务数
    private int mSuccessCount;
    //完成任务数
    private int mFinishCount;

    /**
     * Image verify-code key taken from a Set-Cookie header in getImgVerifyCode. Once it is
     * non-empty, login() switches to loginWithImgVerifyCode and sends it along.
     */
    private String img_verifyCode;

    /**
     * Its text always names the mode a tap will switch to, not the page on screen.
     */
    @BindView(R.id.bt_login_toggle)
    TextView btLoginToggle;

    /**
     * With isLogout true, the stored login result is kept but rewritten with its login flag false,
     * and push is cleared before the screen opens. If fromJson yields null, nothing is rewritten.
     * With isLogout false, it only starts the activity.
     */
    public static void start(Context context, boolean isLogout) {
        if (isLogout) {
            String loginResultStr = MMKVHelper.getString("loginResult", null);
            LoginResult loginResult = JacksonEngine.fromJson(loginResultStr, LoginResult.class);
            if (loginResult != null) {
                loginResult.setLogin(false);
                MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
            }

            PushHelper.clearPush();
        }

        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared before the fetches run, so a later resume does not repeat
        // them. These calls reuse whatever values mSuccessCount and mFinishCount hold at that
        // moment.
        if (HybridPlugin.isFromAccountAssistant) {
            CommonLogger.d(TAG, "onResume: getOrganization");
            HybridPlugin.isFromAccountAssistant = false;

            getOrganization();
            getSettings();
        }
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Report data is cleared first, then the pager is built, then the service is created;
        // requests from the fragments rely on userService being set by the end of init.
        MMKVHelper.clearReportData();

        initFragment();
        initLoginService();
    }

    private void initLoginService() {
        // Guarded so a second call keeps the existing service. When no "domain" is stored, or it
        // is empty, the built-in base address is used instead.
        if (userService == null) {
            ApiFactory apiFactory = new ApiFactory();
            String domain = MMKVHelper.getString("domain", null);
            if (TextUtils.isEmpty(domain)) {
                domain = "https://app.example/api/";
            }
            userService = apiFactory.createUserService(domain);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    //初始化登录和快捷登录Fragment
    private void initFragment() {
        mAppFragments = new AppFragment[FRAGMENT_SIZE];
        // The factory maps position 0 to LoginFragment and position 1 to QuickLoginFragment. Any
        // other position falls through the switch and returns null.
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mAppFragments, new MainFragmentPagerAdapter.FragmentFactory() {
            @Override
            public AppFragment newFragment(int pos) {
                AppFragment appFragment = null;
                switch (pos) {
                    case INDEX_LOGIN:
                        appFragment = LoginFragment.newInstance();
                        break;
                    case INDEX_QUICK_LOGIN:
                        appFragment = QuickLoginFragment.newInstance();
                        break;
                }
                return appFragment;
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }

    //切换当前页面
    private void setCurrentItem(final int pos) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
    }

    @OnClick({R.id.bt_find_password, R.id.bt_login_toggle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Flips between the two pages. mCurrentPos is updated together with the pager, because
            // getImgVerifyCode uses it to find the fragment that should receive the image.
            case R.id.bt_login_toggle:
                if (mCurrentPos == INDEX_QUICK_LOGIN) {
                    btLoginToggle.setText(getString(R.string.text_verify_code_login));
                    mCurrentPos = INDEX_LOGIN;
                    setCurrentItem(INDEX_LOGIN);
                } else {
                    btLoginToggle.setText(getString(R.string.text_password_login));
                    mCurrentPos = INDEX_QUICK_LOGIN;
                    setCurrentItem(INDEX_QUICK_LOGIN);
                }
                break;
            case R.id.bt_find_password:
                // Before opening the recovery page, the stored login result keeps everything
                // except its JWT token, which is set to null. If nothing usable is stored, the web
                // page still opens.
                String loginResultStr = MMKVHelper.getString("loginResult", null);
                LoginResult loginResult = JacksonEngine.fromJson(loginResultStr, LoginResult.class);
                if (loginResult != null) {
                    loginResult.setJwtToken(null);
                    MMKVHelper.putString("loginResult", JacksonEngine.toJson(loginResult));
                }
                String url;
                String path = "/api/";
                // The base address is 24 characters long and path is 5, so substring(0, 19) drops
                // the trailing "/api/" and leaves only scheme and host. The page path is then
                // appended directly to that.
                url = "https://app.example/api/".substring(0, "https://app.example/api/".length() - path.length());

                url += "/manage/pages/forgetpassword/index";
                startWebActivity(url);
                break;
        }
    }

    //账号密码登录
    public void login(@NonNull final Map<String, Object> params) {
        // Checked at run time despite @NonNull. A null map only shows a toast and starts no
        // request.
        if (params == null) {
            ToastUtil.toast(getString(R.string.error_login_params));
            return;
        }

        //成功任务数、完成任务数都还原为0
        mSuccessCount = 0;
        // Both counters restart at zero for this login's follow-up calls; onSuccess and onFinish
        // each act when their counter reaches 2.
        mFinishCount = 0;

        // Read before the async work starts, because the error handler needs it to ask for a retry
        // count.
        final String userName = (String) params.get("userName");
        Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(final ObservableEmitter<LoginResult> emitter) throws Exception {
                String json = JacksonEngine.toJson(params);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                CommonLogger.d(TAG, "subscribe: img_verifyCode=" + img_verifyCode);
                Response<ApiResult<LoginResult>> response;
                // An empty or null key sends the plain login. Any key left from an earlier image
                // code goes with loginWithImgVerifyCode.
                if (!TextUtils.isEmpty(img_verifyCode)) {
                    response = userService.loginWithImgVerifyCode(requestBody, img_verifyCode).execute();
                } else {
                    response = userService.login(requestBody).execute();
                }
                // A non-null result means the response was rejected. Throwing it inside subscribe
                // sends it to the error consumer below instead of onNext.
                ApiException exception = ApiException.analyzeResponse(getContext().getApplicationContext(), response, 1);
                if (exception != null) {
                    throw exception;
                }

                ApiResult<LoginResult> result = response.body();
                LoginResult loginResult = result.data;
                CommonLogger.d(TAG, "login: loginResult:" + loginResult);
                ApiException.throwNullException(MyApplication.getContext(), 1, loginResult);
                emitter.onNext(loginResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<LoginResult>() {
                               @Override
                               public void accept(LoginResult result) throws Exception {
                                   CommonLogger.d(TAG, "login: onNext:" + result);
                                   if (result != null) {
                                       boolean isPassPortAccount = result.isIsPassPortAccount();
                                       boolean isHasMoreAccount = result.isHasMoreAccount();
                                       // A passport account that has more than one account is not
                                       // logged in here. The result is saved without setting the
                                       // login flag, and the account list web page is shown.
                                       if (isPassPortAccount && isHasMoreAccount) {
                                           hideLoading();

                                           // Loading is hidden first because the follow-up calls
                                           // are not made in this branch.
                                           MMKVHelper.putString("loginResult", JacksonEngine.toJson(result));

                                           String url;
                                           String path = "/api/";
                                           url = "https://app.example/api/".substring(0, "https://app.example/api/".length() - path.length());

                                           url += "/manage/pages/accountList/index";
                                           startWebActivity(url);
                                       } else {
                                           // The login flag is set and the result is saved before
                                           // the follow-up calls. Those calls take their login
                                           // from AuthHelper.getLoginResult, not from this object.
                                           result.setLogin(true);
                                           MMKVHelper.putString("loginResult", JacksonEngine.toJson(result));

                                           // The two calls run at the same time. The main screen
                                           // opens only after settings and permissions have both
                                           // reported success through onSuccess.
                                           getOrganization();
                                           getSettings();
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Any login failure, including a rejected password, leads to a
                                // retry-count request for the same user name. Loading is not
                                // hidden here; requestImgVerifyCode hides it on each of its
                                // outcomes, or hands over to getImgVerifyCode, which also hides
                                // it.
                                ExceptionHandler.handleError(throwable);
                                requestImgVerifyCode(userName);
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                CommonLogger.d(TAG, "login: onComplete:");
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "login: onSubscribe:");
                                // Shown when the subscription starts, before the io work runs.
                                showLoading();
                            }
                        });
    }

    //获取organization
    private void getOrganization() {
        // Fetches the organization with the stored JWT token. On success it saves the result and
        // chains straight into getPermissions with the role ids.
        CommonLogger.d(TAG, "getOrganization: ");

        final LoginResult loginResult = AuthHelper.getLoginResult();
        // Without a stored login there is nothing to send. The method returns after hiding
        // loading, and no counter moves.
        if (loginResult == null) {
            hideLoading();
            return;
        }

        Observable.create(new ObservableOnSubscribe<OrganizationResult>() {
            @Override
            public void subscribe(final ObservableEmitter<OrganizationResult> emitter) throws Exception {

                Response<ApiResult<OrganizationResult>> response = userService.getEmployeesOrganization(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 6);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<OrganizationResult> result = response.body();
                OrganizationResult organizationResult = result.data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + organizationResult);
                ApiException.throwNullException(MyApplication.getContext(), 6, organizationResult);
                emitter.onNext(organizationResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<OrganizationResult>() {
                               @Override
                               public void accept(OrganizationResult organizationResult) throws Exception {
                                   CommonLogger.d(TAG, "accept: onNext:" + organizationResult);
                                   // Saved under "organizationResult" before permissions are
                                   // requested, so it is stored even if the permissions call fails
                                   // later.
                                   MMKVHelper.putString("organizationResult", JacksonEngine.toJson(organizationResult));
                                   List<Long> roleIds = organizationResult.getRoleIds();
                                   CommonLogger.e(TAG, "accept: roleIds=" + roleIds);

                                   getPermissions(roleIds);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ExceptionHandler.handleError(throwable);
                                // A failure here means getPermissions never runs, so this onFinish
                                // stands in for the permissions call. With the finish from
                                // settings, the count reaches 2 and loading is hidden.
                                onFinish();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                // Completion here does not count toward onFinish; the organization
                                // branch is counted once, through getPermissions or the error
                                // handler above.
                                CommonLogger.d(TAG, "accept: onComplete:");
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "accept: onSubscribe:");
                            }
                        });
    }

    //获取设置
    private void getSettings() {

        // Runs alongside getOrganization. It counts one success on its value and one finish on
        // completion or error.
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }

        Observable.create(new ObservableOnSubscribe<SettingResult>() {
            @Override
            public void subscribe(final ObservableEmitter<SettingResult> emitter) throws Exception {

                Response<ApiResult<SettingResult>> response = userService.getSettings(loginResult.getJwtToken()).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 10);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<SettingResult> result = response.body();
                SettingResult settingResult = result.data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + settingResult);
                ApiException.throwNullException(MyApplication.getContext(), 10, settingResult);
                emitter.onNext(settingResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<SettingResult>() {
                               @Override
                               public void accept(SettingResult settingResult) throws Exception {
                                   CommonLogger.d(TAG, "accept: onNext:" + settingResult);
                                   // Settings are stored under "settings", then counted as one of
                                   // the two successes needed to open the main screen.
                                   MMKVHelper.putString("settings", JacksonEngine.toJson(settingResult));
                                   onSuccess();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ExceptionHandler.handleError(throwable);
                                // An error ends the stream without onComplete, so the finish is
                                // counted here instead. That keeps this branch at exactly one
                                // finish.
                                onFinish();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                CommonLogger.d(TAG, "accept: onComplete:");
                                // After a normal result, onNext has already counted the success
                                // and this counts the finish. For example, a successful settings
                                // call plus a successful permissions call leave both counters at
                                // 2.
                                onFinish();
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "accept: onSubscribe:");
                            }
                        });
    }

    //获取permission
    private void getPermissions(final List<Long> roleIds) {

        // Called only from the organization success handler, with the role ids that call returned.
        final LoginResult loginResult = AuthHelper.getLoginResult();
        if (loginResult == null) {
            hideLoading();
            return;
        }

        Observable.create(new ObservableOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Integer>> emitter) throws Exception {

                // The role ids go to the server together with the JWT token of the stored login.
                Response<ApiResult<List<Integer>>> response = userService.getPermissions(loginResult.getJwtToken(), roleIds).execute();
                ApiException exception = ApiException.analyzeResponse(getApplicationContext(), response, 9);
                if (exception != null) {
                    throw exception;
                }
                ApiResult<List<Integer>> result = response.body();
                List<Integer> rolePermissions = result.data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + rolePermissions);
                // This is the only call here that emits its data without a null check. RxJava 2's
                // create emitter turns a null value into a NullPointerException error, which
                // reaches the error consumer below.
                emitter.onNext(rolePermissions);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<Integer>>() {
                               @Override
                               public void accept(List<Integer> rolePermissions) throws Exception {
                                   CommonLogger.d(TAG, "accept: onNext:" + rolePermissions);
                                   // Stored under "rolePermissions" as JSON. The success counted
                                   // here pairs with the one from settings.
                                   MMKVHelper.putString("rolePermissions", JacksonEngine.toJson(rolePermissions));
                                   onSuccess();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ExceptionHandler.handleError(throwable);
                                // Counts the finish for the organization-and-permissions branch.
                                // Settings supplies the other one.
                                onFinish();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                CommonLogger.d(TAG, "accept: onComplete:");
                                onFinish();
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "accept: onSubscribe:");
                            }
                        });
    }

    /**
     * base 64字符串转bitmap
     *
     * @param code base 64字符串
     */
    public static Bitmap base64ToBitmap(String code) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(code, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Downloads an image verification code. It shows the image on the login page and remembers the
     * cookie key that the next login attempt must send.
     */
    public void getImgVerifyCode() {
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {

                // Uses a fixed address and the shared OkHttp client directly, rather than
                // userService and the stored domain. This is needed because the key arrives in a
                // response header, not in the JSON body.
                String url = "https://app.example/api/authservice/img-verifyCodes";
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Call call = RetrofitFactory.getHttpClient().newCall(request);
                // try-with-resources closes the response when the block ends. The headers and the
                // image stream are therefore both read inside it.
                try (okhttp3.Response response = call.execute()) {
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:  response=" + response);
                    InputStream inputStream = response.body().byteStream();
                    CommonLogger.d(TAG, "subscribe: getImgVerifyCode:" + inputStream);
                    ApiException.throwNullException(MyApplication.getContext(), 12, inputStream);

                    /**从cookie中读取图片验证码key*/
                    Headers headers = response.headers();
                    // Every header is logged. The key is taken from a Set-Cookie header whose
                    // value contains the key name, matched without regard to case.
                    for (int i = 0; i < headers.size(); i++) {
                        String value = headers.value(i);
                        String name = headers.name(i);
                        // Only the first occurrence of the key name and "=" is removed. The rest
                        // of the header value is what loginWithImgVerifyCode later sends. If several headers
                        // match, the last one wins.
                        if ("Set-Cookie".equalsIgnoreCase(name) && value.contains("authService_img_verifyCode_key")) {
                            img_verifyCode = value.replace("authService_img_verifyCode_key=", "");
                        }
                        CommonLogger.d(TAG, "img_verifyCode: name=" + name + ",value=" + value);
                    }
                    CommonLogger.d(TAG, "subscribe: img_verifyCode=" + img_verifyCode);

                    // The image is decoded from the body stream only after the headers have been
                    // read. BitmapFactory.decodeStream returns null if the body is not an image.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                } catch (IOException e) {
                    // Network failures from execute or reading the body are turned into an
                    // ApiException path through ApiException.throwException, so they reach the
                    // error consumer.
                    ApiException.throwException();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Bitmap>() {
                               @Override
                               public void accept(Bitmap bitmap) throws Exception {
                                   CommonLogger.d(TAG, "accept: onNext:" + bitmap);
                                   // The image goes only to a LoginFragment in the current slot.
                                   // If the quick login page is showing, or the slot is null,
                                   // instanceof is false and the image is dropped.
                                   AppFragment fragment = mAppFragments[mCurrentPos];
                                   if (fragment instanceof LoginFragment) {
                                       ((LoginFragment) fragment).setImageCode(bitmap);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ExceptionHandler.handleError(throwable);
                                // Loading is hidden on both error and completion, because this
                                // request shows it when it subscribes.
                                hideLoading();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                CommonLogger.d(TAG, "accept: onComplete:");
                                hideLoading();
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "accept: onSubscribe:");
                                showLoading();
                            }
                        });
    }

    /**
     * Asks the server how many attempts this user name has made after a failed login. The reply
     * decides whether an image code is needed.
     */
    public void requestImgVerifyCode(final String userName) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {

                // Goes through userService, so it uses the stored domain. It checks the response
                // in the same way as the login call.
                Response<ApiResult<Integer>> response = userService.requestImgVerifyCode(userName).execute();
                ApiException verifyCodeEx = ApiException.analyzeResponse(getApplicationContext(), response, 12);
                if (verifyCodeEx != null) {
                    throw verifyCodeEx;
                }
                ApiResult<Integer> result = response.body();
                Integer retryCount = result.data;
                CommonLogger.d(TAG, "subscribe: organizationResult:" + retryCount);
                ApiException.throwNullException(MyApplication.getContext(), 12, retryCount);
                emitter.onNext(retryCount);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Integer>() {
                               @Override
                               public void accept(Integer retryCount) throws Exception {
                                   CommonLogger.d(TAG, "accept: onNext:" + retryCount);
                                   // For example, a count of 3 or more fetches a new image code,
                                   // which also replaces img_verifyCode; a count of 2 only hides
                                   // loading. Auto-unboxing here relies on the non-null value that
                                   // reached onNext.
                                   if (retryCount >= 3) {
                                       getImgVerifyCode();
                                   } else {
                                       hideLoading();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ExceptionHandler.handleError(throwable);
                                // On error no image is fetched, and the next login attempt sends
                                // whatever key img_verifyCode already holds.
                                hideLoading();
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                CommonLogger.d(TAG, "accept: onComplete:");
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "accept: onSubscribe:");
                                showLoading();
                            }
                        });
    }

    /**
     * Counts successes from settings and from permissions. The second one resets the counter and
     * opens the main screen. The order does not matter, since both handlers run on the main
     * thread.
     */
    private void onSuccess() {
        mSuccessCount++;
        if (mSuccessCount == 2) {
            mSuccessCount = 0;
            startMainActivity();
        }
    }

    /**
     * Counts completed branches (settings, and organization-then-permissions) whether they
     * succeeded or failed. At 2 the counter resets and loading is hidden. This can happen after
     * startMainActivity has already been called.
     */
    private void onFinish() {
        mFinishCount++;
        if (mFinishCount == 2) {
            mFinishCount = 0;
            hideLoading();
        }
    }

    /**
     * Every web page opened here, the account list and password recovery alike, goes through this
     * with the same false flag.
     */
    private void startWebActivity(String url) {
        WebActivity.start(LoginActivity.this, url, false);
    }

    //登录成功、主页面
    private void startMainActivity() {
        // The login activity is finished after the main screen starts, so going back does not
        // return to login.
        MainActivity.start(LoginActivity.this);
        finish();
    }

    public void getVerifyCode(final String phone) {
        // Only length is checked. For example, a 10-character number shows the input error toast
        // and sends nothing, while any 11 characters are sent as they are.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.toast(getString(R.string.error_phone_input));
            return;
        }

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                Response<ApiResult<Object>> response = userService.getPhoneVerifyCode(phone).execute();
                // This call passes an extra true argument to analyzeResponse, which the other
                // calls here do not pass.
                ApiException verifyCodeEx = ApiException.analyzeResponse(
                        getContext().getApplicationContext(), response, 2, true);
                if (verifyCodeEx != null) {
                    throw verifyCodeEx;
                }

                // The response body is never read. The emitted true only signals that the server
                // accepted the request, which triggers the sent toast.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object data) throws Exception {
                                   ToastUtil.toast(R.string.tip_code_send);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // No loading indicator is shown for this request, so the error
                                // path only reports the failure.
                                ExceptionHandler.handleError(throwable);
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                CommonLogger.d(TAG, "getVerifyCode: onComplete:");
                            }
                        },
                        new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                CommonLogger.d(TAG, "getVerifyCode: onSubscribe:");
                            }
                        });

    }
}

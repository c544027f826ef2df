package com.elnora.ydp;

import android.os.Looper;

import com.elnora.ydp.util.Constant;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.UserService;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

/**
 * Support for the jobs' tests: the stand-in backend in-process with the app's "domain" setting
 * pointing at it, the demo account logged in, and waiting for the app's background work.
 */
public final class AppTestSupport {
    public static final String USER_NAME = "demo";
    public static final String PASSWORD = "demo123";
    public static final String PHONE = "13800000000";

    private AppTestSupport() {
    }

    public static void startBackend() throws Exception {
        BackendServer.start(0);
        MMKVHelper.putString(Constant.KEY_DOMAIN, BackendServer.getBaseUrl() + "api/");
    }

    /**
     * Stops the backend once no request is running and what they posted back has run, so that no
     * work of a test answers into the next one.
     */
    public static void stopBackend() throws Exception {
        final Dispatcher dispatcher = RetrofitFactory.getHttpClient().dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() == 0);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BackendServer.stop();
    }

    /**
     * Logs the demo account in at the backend and stores what LoginActivity stores after a login.
     */
    public static LoginResult logIn() throws Exception {
        UserService service = new ApiFactory().createUserService(MMKVHelper.getString(Constant.KEY_DOMAIN, null));
        Map<String, Object> params = new HashMap<>();
        params.put("userName", USER_NAME);
        params.put("password", PASSWORD);
        params.put("loginType", 1);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JacksonEngine.toJson(params));
        LoginResult login = service.login(body).execute().body().data;
        login.setLogin(true);
        MMKVHelper.putString(Constant.KEY_LOGIN_RESULT, JacksonEngine.toJson(login));
        String token = login.getJwtToken();
        OrganizationResult organization = service.getEmployeesOrganization(token).execute().body().data;
        MMKVHelper.putString(Constant.KEY_ORGANIZATION_RESULT, JacksonEngine.toJson(organization));
        MMKVHelper.putString(Constant.KEY_ROLE_PERMISSIONS,
                JacksonEngine.toJson(service.getPermissions(token, organization.getRoleIds()).execute().body().data));
        MMKVHelper.putString(Constant.KEY_SETTINGS, JacksonEngine.toJson(service.getSettings(token).execute().body().data));
        return login;
    }

    /**
     * Runs the main looper until the condition holds, so that work the app does on background
     * threads can post its results back; fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

package com.soldevel.network.api;

import com.soldevel.network.network.RetrofitFactory;

import retrofit2.Retrofit;

/**
 * @Description: API工厂，动态生成各种Api接口
 */
public class ApiFactory implements IApiFactory {
    /**
     * Uses the default base URL from RetrofitFactory. Nothing is cached here, so each call builds
     * a new service and callers should keep the one returned.
     */
    @Override
    public UserService createUserService() {
        Retrofit retrofit = RetrofitFactory.create();
        UserService userService = retrofit.create(UserService.class);
        return userService;
    }

    @Override
    public UserService createUserService(String baseUrl) {
        Retrofit retrofit = RetrofitFactory.create(baseUrl);
        UserService userService = retrofit.create(UserService.class);
        return userService;
    }

    @Override
    public ApiService createApiService() {
        Retrofit retrofit = RetrofitFactory.create();
        ApiService userService = retrofit.create(ApiService.class);
        return userService;
    }

    /**
     * The push service has no default-URL variant, so a base URL must always be given.
     */
    @Override
    public AppPushService createPushService(String baseUrl) {
        Retrofit retrofit = RetrofitFactory.create(baseUrl);
        AppPushService userService = retrofit.create(AppPushService.class);
        return userService;
    }
}

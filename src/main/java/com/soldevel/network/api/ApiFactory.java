/*
 * Builds the service interfaces by asking RetrofitFactory for a Retrofit instance and letting
 * Retrofit generate a proxy for each interface. Calls with no argument use RetrofitFactory's
 * no-argument create(), while calls that take a base URL pass it on to create(baseUrl).
 */
package com.soldevel.network.api;

import com.soldevel.network.network.RetrofitFactory;

import retrofit2.Retrofit;

/**
 * @Description: API工厂，动态生成各种Api接口
 */
public class ApiFactory implements IApiFactory {
    @Override
    public UserService createUserService() {
        Retrofit retrofit = RetrofitFactory.create();
        return retrofit.create(UserService.class);
    }

    @Override
    public UserService createUserService(String baseUrl) {
        Retrofit retrofit = RetrofitFactory.create(baseUrl);
        return retrofit.create(UserService.class);
    }

    @Override
    public ApiService createApiService() {
        Retrofit retrofit = RetrofitFactory.create();
        return retrofit.create(ApiService.class);
    }

    /**
     * The push service has no no-argument variant here, so the caller must always supply the base
     * URL.
     */
    @Override
    public AppPushService createPushService(String baseUrl) {
        Retrofit retrofit = RetrofitFactory.create(baseUrl);
        return retrofit.create(AppPushService.class);
    }
}
